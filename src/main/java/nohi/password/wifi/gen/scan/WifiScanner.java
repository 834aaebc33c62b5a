/*
 * Turns the device's Wi-Fi scan results into WifiNetwork objects. getAllScannedNetworks reads the
 * results the system already holds and starts no new scan. If Wi-Fi is off, it only asks for Wi-Fi
 * to be turned on and returns an empty list, so the caller has to call again later to get
 * networks.
 */
package nohi.password.wifi.gen.scan;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiScanner {
    private WifiManager wifiManager;
    private Activity activity;

     public WifiScanner(Activity activity){
        this.activity = activity;
    }

    public ArrayList<WifiNetwork> getAllScannedNetworks(){
        ArrayList<WifiNetwork> wifiArray = new ArrayList<>();
        wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        if(!wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(true);
        }
        else {

            List<ScanResult> scanResultsArray = wifiManager.getScanResults();
            for (int i = 0; i < scanResultsArray.size(); i++) {
                String ssid = scanResultsArray.get(i).SSID;
                String bssid = scanResultsArray.get(i).BSSID;
                String security = scanResultsArray.get(i).capabilities;
                String freq = String.valueOf(scanResultsArray.get(i).frequency);
                // Level and frequency are stored as decimal text, and WifiListAdapter parses the
                // level back with Integer.valueOf.
                String level = String.valueOf(scanResultsArray.get(i).level);

                wifiArray.add(new WifiNetwork(ssid, bssid, level, security, freq));
            }
        }
        return wifiArray;
    }
}
