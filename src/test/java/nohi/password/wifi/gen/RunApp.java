package nohi.password.wifi.gen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import adserver.AdServer;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import nohi.password.wifi.gen.ui.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Robolectric is the host. It starts the stand-in ad server, does the device's part
 * (location permission and location on, a few Wi-Fi scan results), builds MainActivity and prints
 * what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        AdServer.start();
        device(true, true, network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -35),
                network("CoffeeShop", "[WEP][ESS]", -65), network("Library", "[ESS]", -85));
        MainActivity activity = startMain().get();
        System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Networks: " + ssids((RecyclerView) activity.findViewById(R.id.rv)));
        // Waits so the app's first ad request is made before the test ends.
        waitFor(() -> !AdServer.requests.isEmpty());
    }

    /** The SSIDs that the list shows, in order, separated by spaces. */
    public static String ssids(RecyclerView list) {
        StringBuilder shown = new StringBuilder();
        // Only rows laid out as children are read, so rows scrolled off screen are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.txt_ssid)).getText()).append(' ');
        }
        return shown.toString().trim();
    }

    /** The device's part: the location permission, the location providers and the scan results. */
    public static void device(boolean permissionGranted, boolean locationOn, ScanResult... results) {
        // The permission is only ever granted here; passing false leaves the current state.
        Application app = RuntimeEnvironment.getApplication();
        if (permissionGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers follow locationOn together.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(results));
    }

    public static ScanResult network(String ssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The last BSSID byte is 10 plus the SSID length, e.g. "HomeNet" gives 17; SSIDs of equal
        // length share a BSSID.
        result.BSSID = "00:11:22:33:44:" + (10 + ssid.length());
        result.capabilities = capabilities;
        result.level = level;
        // Every result is put on the same frequency.
        result.frequency = 2437;
        return result;
    }

    /** Builds MainActivity as the launcher does, and lets its screen lay out. */
    public static ActivityController<MainActivity> startMain() {
        // setup() runs create, start and resume; idling the main looper then runs what they
        // posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the ten seconds; a timeout returns quietly, so callers assert
        // the condition afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
