/*
 * Shows a list of nearby Wi-Fi networks and opens ResultActivity for the tapped one, with ads and
 * a rate prompt around it. onCreate starts the ad SDKs and binds the views. It then scans at once
 * when location permission is held or the device is below Android M; otherwise it asks for the
 * permission and onRequestPermissionsResult fills the list. When both location providers are off,
 * it shows a settings dialog and polls through handler. The tapped network is passed on through
 * the static selectedNetwork, and the back key finishes the activity only from an interstitial's
 * close callback.
 */
package nohi.password.wifi.gen.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quavirex.Interstitials.InterstitialManager;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import common.widget.dialog.MessageDialog;

import java.util.ArrayList;

import nohi.password.wifi.gen.R;
import nohi.password.wifi.gen.adapter.WifiListAdapter;
import nohi.password.wifi.gen.scan.RecyclerItemClickListener;
import nohi.password.wifi.gen.scan.WifiNetwork;
import nohi.password.wifi.gen.scan.WifiScanner;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;

public class MainActivity extends AppCompatActivity {
    @Bind(R.id.text_no_location_on)
    TextView textNoLocation;

    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.rv)
    RecyclerView listView;

    @Bind(R.id.button_location)
    Button locationButton;

    /**
     * Read both in onCreate and by the polling runnable to check provider state.
     */
    LocationManager locationManager;
    /**
     * The same list object the adapter shows, so a tapped position indexes it directly; it is null
     * until a scan runs.
     */
    private ArrayList<WifiNetwork> networks;
    private WifiListAdapter wifiAdapter;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Created on the main thread, so the runnables it runs there may touch views.
     */
    final Handler handler = new Handler();

    private WifiScanner wifiScanner;

    /**
     * Static so that ResultActivity can read the tapped network; it keeps its value until the next
     * tap.
     */
    public static WifiNetwork selectedNetwork;
    /**
     * Polling interval, in milliseconds, for the location-provider check.
     */
    private int scanDelay = 3000;
    public static StartAppAd startAppAd;

    boolean gpsEnabled = false;
    boolean networkEnabled = false;

    private String startAppId = "YOUR_STARTAPP_APP_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppSDK.init(this, startAppId, true);
        InterstitialManager.init(this, "1", false);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);


        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // A separate "dialogue" preferences file records whether the rate prompt was answered with
        // OK.
        prefs = getSharedPreferences("dialogue", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Only the value "checked", written by the OK button, stops the prompt; a missing key
        // reads as empty, so the prompt shows.
        if (!prefs.getString("key", "").toLowerCase().equals("checked"))
        {
            showRateDialog();

        }
        // An ad is shown at once, another is loaded for the back-key path, and the splash ad is
        // set up with the saved state.
        startAppAd = new StartAppAd(this);
        startAppAd.showAd();
        startAppAd.loadAd();
        StartAppAd.showSplash(this, savedInstanceState);


        wifiScanner = new WifiScanner(this);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // Added once here, so taps open the result screen whichever path later fills the list.
        listView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // startActivity only queues the launch, so selectedNetwork is set on the next line
                // before ResultActivity starts.
                startActivity(new Intent(MainActivity.this, ResultActivity.class));
                selectedNetwork = networks.get(position);
            }
        }));

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Runtime permission checks exist from Android M on; older devices scan directly in the
        // else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (checkSelfPermission(ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    networks = wifiScanner.getAllScannedNetworks();
                } else {
                    // onRequestPermissionsResult checks for request code 1; networks stays null
                    // until the answer arrives.
                    requestPermissions(new String[]{ACCESS_COARSE_LOCATION}, 1);
                    textNoLocation.setVisibility(View.VISIBLE);
                }

                try {
                    // If the provider query throws, the flag stays false, and the test below
                    // counts that as off.
                    gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception ex) {
                }


                try {
                    networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                }


                // The settings dialog and the polling start only when both providers are off; if
                // either one is on, nothing more happens here.
                if (!gpsEnabled && !networkEnabled) {
                    final MessageDialog dialog = new MessageDialog(MainActivity.this);
                    dialog.setTitle(R.string.location_title);
                    dialog.setMessage(getResources().getString(R.string.gps_network_not_enabled));
                    dialog.setPositiveButton(getResources().getString(R.string.open_location_settings), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            MainActivity.this.startActivity(myIntent);
                            dialog.dismiss();

                        }
                    });
                    dialog.setNegativeButton(getString(R.string.Cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel leaves the hint text and the settings button visible, so the
                            // user can still reach the settings.
                            dialog.dismiss();
                            textNoLocation.setVisibility(View.VISIBLE);
                            locationButton.setVisibility(View.VISIBLE);

                        }
                    });


                    // Polls every scanDelay ms, reading both providers again on each tick, until
                    // they are on; then it scans, shows the list and stops. onDestroy removes it.
                    handler.postDelayed(new Runnable() {
                        public void run() {

                            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            // Polling waits for both providers to be on, which is stricter than
                            // the test that started it, so a device with only one provider enabled
                            // keeps polling.
                            if(gpsEnabled && networkEnabled){
                                networks = wifiScanner.getAllScannedNetworks();
                                // The first scan may have found nothing and set no adapter.
                                if (wifiAdapter == null) {
                                    wifiAdapter = new WifiListAdapter(networks, MainActivity.this);
                                    listView.setAdapter(wifiAdapter);
                                }
                                wifiAdapter.setWifiArrayList(networks);
                                // This runnable is already running and is not posted again, so
                                // polling stops here.
                                handler.removeCallbacks(this);
                            } else {
                                handler.postDelayed(this, scanDelay);
                            }

                        }
                    }, scanDelay);


                    dialog.show();



                }

            }catch (Exception e) {
                // Any exception from the block above is logged, and onCreate goes on to the list
                // setup below.
                if (e.getMessage() != null)
                    Log.e("Error", e.getMessage());
                else
                    e.printStackTrace();
        }
        }// for devices less than marshmallow which doesn't need permission
        else{
            networks = wifiScanner.getAllScannedNetworks();
        }


        // networks stays null when the permission is still pending, so the list setup is skipped
        // until the grant.
        if(networks!=null) {
            // An empty scan, for example right after Wi-Fi was switched on, shows a toast and
            // leaves the list without an adapter.
            if (networks.size() != 0) {
                wifiAdapter = new WifiListAdapter(networks, this);
                listView.setAdapter(wifiAdapter);

            } else
                Toast.makeText(this, getString(R.string.no_network_error), Toast.LENGTH_SHORT).show();
        }

        // Set whether or not the permission is still pending, as the button can show on either path.
        locationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });

    }



    /**
     * OK opens the app's store page and records "checked" with commit, which writes synchronously.
     * LATER only closes the dialog, so the prompt returns on the next launch or back press.
     */
    private void showRateDialog()
    {
        final MessageDialog dialog = new MessageDialog(MainActivity.this);
        dialog.setTitle(R.string.rate_title);
        dialog.setMessage(R.string.rate_mssg);
        dialog.setPositiveButton("OK", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String url = "market://details?id=" + getApplication().getPackageName();
                MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                prefsEditor.putString("key", "checked");
                prefsEditor.commit();
            }
        });
        dialog.setNegativeButton("LATER", new View.OnClickListener() {

            @Override
            public void onClick(View v) {



                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the request code used in onCreate; a denial or an empty result array leaves the
        // hint and the button as they are.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                networks = wifiScanner.getAllScannedNetworks();
                // When the scan finds no networks, no adapter is set and the hint stays visible.
                if(networks.size() > 0){
                    wifiAdapter = new WifiListAdapter(networks,this);
                    listView.setAdapter(wifiAdapter);
                    textNoLocation.setVisibility(View.INVISIBLE);
                    locationButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape uses a two-column grid and portrait a single column; any other orientation
        // keeps the current layout manager.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            listView.setLayoutManager(new GridLayoutManager(this, 2));
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            listView.setLayoutManager(new LinearLayoutManager(this));
    }



    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * super is not called, so the back key never closes the activity by itself; finish runs only
     * when the interstitial reports that it has closed.
     */
    @Override
    public void onBackPressed() {

        if (!prefs.getString("key", "").toLowerCase().equals("checked"))
        {
            // Until the rating is recorded, the rate dialog and the interstitial are both shown.
            showRateDialog();

            InterstitialManager.showInterstitial(this, new InterstitialManager.OnCloseListener() {
                @Override
                public void onClose() {
                    MainActivity.this.finish();
                }
            });


        } else {
            InterstitialManager.showInterstitial(this, new InterstitialManager.OnCloseListener() {
                @Override
                public void onClose() {
                    MainActivity.this.finish();
                }
            });
                // Once the rating is recorded, a StartApp ad is also shown after the interstitial
                // is requested.
                startAppAd.showAd();

        }
    }
}
