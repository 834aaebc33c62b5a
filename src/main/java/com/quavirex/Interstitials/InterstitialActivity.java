/*
 * Shows one cached ad full-screen and reports what the user does with it. onCreate builds the
 * tracker and icon store, then loadAd fills the views from the first AdCache entry and wires the
 * close, install and info controls. The icon is taken from a process-wide memory map, then the
 * on-disk BitmapStore, and otherwise downloaded by ImageLoadTask, which fills both caches. Every
 * exit path (close icon, back key, empty cache) goes through closeAndFinish, which lets
 * InterstitialManager call the stored close callback.
 */
package com.quavirex.Interstitials;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import tracking.AdTracker;
import ads.cache.AdCache;
import app.info.AppInfo;
import app.storage.BitmapStore;
import broadcast.AlarmScheduler;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity to display the ad
 */
public class InterstitialActivity extends AppCompatActivity {

    /**
     * Created in onCreate; reports an impression on display and on each onRestart, and a click on
     * install.
     */
    private AdTracker adTracker;
    /**
     * First entry of AdCache; stays null when the cache is empty, which skips all view wiring in
     * loadAd and the impression in onRestart.
     */
    private AppInfo currentAd;

    /**
     * Static, so decoded icons outlive this activity and are reused by later interstitials in the
     * same process; entries are never evicted. Synchronized, as icon loads fill it from pool threads.
     */
    private static final Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Static so the static infoDialogFragment can read it; it is replaced on every onCreate and
     * must be set before loadAd, since loadIcon reads it.
     */
    private static BitmapStore appStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interstitial_activity);
        adTracker = new AdTracker(this);
        appStorage = new BitmapStore(this);
        configureWindow();
        loadAd();
    }

    /**
     * Configure window
     */
    private void configureWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getActionBar() != null) {
            getActionBar().hide();
        }
    }

    /**
     * Load the ad
     */
    private void loadAd() {

        // closeAndFinish does not return from this method, so execution falls through with
        // currentAd still null and the rest is skipped by the null check below.
        if (AdCache.getAdObjects() == null || AdCache.adObjects.size() <= 0) {
            closeAndFinish();
        } else {
            // Only the first cached ad is ever shown.
            currentAd = AdCache.adObjects.get(0);
        }

        if (currentAd != null) {

            ImageView ivIconHd = (ImageView) findViewById(R.id.ivIconHd);
            loadIcon(this, ivIconHd, currentAd.getIconName());

            TextView tvTitle = (TextView) findViewById(R.id.tvAppTitle);
            tvTitle.setText(currentAd.getAppName());

            TextView tvDescription = (TextView) findViewById(R.id.tvDescription);
            tvDescription.setText(currentAd.getDescription());

            findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    closeAndFinish();
                }
            });

            Button btnInstall = (Button) findViewById(R.id.btnInstall);
            btnInstall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openStore(currentAd.getPackageName());
                    // Runs after openStore even when no store app could be opened, because
                    // openStore swallows its failure.
                    adTracker.registerClick(currentAd.getIdDeveloper(), currentAd.getPackageName(), currentAd.getAdvertisingId(), currentAd.getCountry());
                    // The alarm receives the same four ad values as the click report.
                    AlarmScheduler.startAlarm(getApplicationContext(), currentAd.getIdDeveloper(), currentAd.getPackageName(), currentAd.getAdvertisingId(), currentAd.getCountry());
                }
            });

            ImageView ivInfo = (ImageView) findViewById(R.id.info);
            ivInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogFragment newFragment = new InterstitialActivity.infoDialogFragment();
                    newFragment.show(getFragmentManager(), "");
                }
            });

            // Register impression
            adTracker.registerImpression(currentAd.getIdDeveloper(), currentAd.getPackageName(), currentAd.getAdvertisingId(), currentAd.getCountry());
        }
    }

    /**
     * When the app comes back to the screen counts an impression
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Guards against a restart when loadAd found no ad.
        if (adTracker != null && currentAd != null) {
            adTracker.registerImpression(currentAd.getIdDeveloper(), currentAd.getPackageName(), currentAd.getAdvertisingId(), currentAd.getCountry());
        }
    }

    /**
     * Open store to the advertising package name
     *
     * @param packageName the package name
     */
    private void openStore(String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Without an app that handles the market: scheme this throws; the exception is ignored
            // so the install tap still counts as a click.
            startActivity(goToMarket);
        } catch (Exception ignored) {
        }
    }

    /**
     * Load the image icon
     *
     * @param context   the context
     * @param imageView the image view
     * @param imageName the image name
     */
    private void loadIcon(Context context, ImageView imageView, String imageName) {

        // Lookup order is memory map, then disk store, then network download.
        Bitmap bitmapIcon = bitmapCache.get(imageName);
        if (bitmapIcon != null) {
            imageView.setImageBitmap(bitmapIcon);
        } else {

            Bitmap storedIcon = appStorage.getBitmap(imageName);
            if (storedIcon != null) {
                imageView.setImageBitmap(storedIcon);
                // A disk hit is copied into the memory map so later interstitials skip disk.
                bitmapCache.put(imageName, storedIcon);
            } else {
                // Thread pool executor lets the download run alongside other tasks instead of
                // queueing on the serial executor.
                new ImageLoadTask(context, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageName);
            }
        }
    }

    /**
     * Asynchronous image loading
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView imageView;
        private Context context;

        private ImageLoadTask(Context context, ImageView imageView) {
            this.imageView = imageView;
            this.context = context;
        }

        @Override
        protected Bitmap doInBackground(String... name) {
            Bitmap icon = null;

            try {
                String url = "https://adserver.example/media/interstitial/" + name[0];
                // Picasso's get() blocks until the image arrives, which is why it runs in
                // doInBackground.
                icon = Picasso.with(context).load(url).get();

                // Both caches are filled on the background thread.
                bitmapCache.put(name[0], icon);
                appStorage.putBitmap(name[0], icon);

            } catch (IOException ignored) {
                // On a failed download null is returned and onPostExecute leaves the view without
                // an icon.
                icon = null;
            }

            return icon;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Backkey override
     */
    @Override
    public void onBackPressed() {
        // Back acts like the close icon so the close callback also fires.
        closeAndFinish();
    }

    /**
     * Close and finish the activity
     */
    private void closeAndFinish() {
        // A null activity sends showInterstitial to its else branch, which calls the stored
        // OnCloseListener instead of starting another interstitial.
        InterstitialManager.showInterstitial(null, null);
        finish();
    }

    /**
     * Privacy dialog opened from the info icon; it reads and changes the data-collection flag in
     * the shared BitmapStore.
     */
    public static class infoDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The flag is read once when the dialog is built, so the message shows the state at
            // opening time.
            String userDataSharingStatusDescription = appStorage.userAllowCollectData() ? "Enabled" : "Disabled";
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.ic_info)
                    .setMessage("The data we collect is public, it's advertiser ID and country." + "\n\n" + "If you want to stop collecting press: Stop Collect Data." + "\n\n" + "The data collection is: " + userDataSharingStatusDescription)
                    .setTitle("Manage Privacy Settings");

            builder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            // The stop button appears only while collection is enabled; this dialog offers no way
            // to re-enable it, and once off, later fetches send a blank advertising id and
            // country.
            if (appStorage.userAllowCollectData()) {
                builder.setPositiveButton("Stop Collect Data", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        appStorage.saveUserAllowCollectData(false);
                        dialog.dismiss();
                    }
                });
            }

            return builder.create();
        }
    }
}
