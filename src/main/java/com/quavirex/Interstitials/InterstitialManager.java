/*
 * Fetches interstitial ads from the ad server and hands them to InterstitialActivity. init resets
 * AdCache, stores the activity and BitmapStore in static fields, and starts FetchAdsTask, which
 * gets the advertising id off the main thread, then posts a Volley request whose response picks
 * one eligible ad, caches it and prefetches its icon. showInterstitial either opens the activity
 * or, when no activity is available, calls the stored close callback. init must run first because
 * the tasks and showInterstitial read the static fields it sets.
 */
package com.quavirex.Interstitials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.squareup.picasso.Picasso;

import ads.cache.AdCache;
import app.info.AppInfo;
import app.storage.BitmapStore;
import parser.AdJsonParser;
import broadcast.AppInstallChecker;
import network.NetworkUtils;
import net.rentarex.RequestManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class InterstitialManager {

    /**
     * Set only by init; while null, showInterstitial falls back to the close callback and
     * prefetchImage does nothing.
     */
    private static Activity activity;
    private static BitmapStore appStorage;

    /**
     * Initialize the flow of ads
     *
     * @param activity    the activity
     * @param developerId the developer id
     * @param cacheMode   if true the developer id is not sent with the request
     */
    public static void init(Activity activity, String developerId, boolean cacheMode) {
        if (activity != null) {
            appStorage = new BitmapStore(activity);
            // Clearing the cache before fetching means an interstitial shown before the response
            // arrives finds no ad and closes at once.
            AdCache.reset();
            InterstitialManager.activity = activity;
            if (NetworkUtils.isNetworkAvailable(activity)) {
                // With no network nothing is fetched and the cache stays empty.
                new FetchAdsTask(activity, developerId, cacheMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Fetch the ads
     */
    private static class FetchAdsTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private String developerId;
        private boolean cacheMode;

        private FetchAdsTask(Context context, String developerId, boolean cacheMode) {
            this.context = context;
            this.developerId = developerId;
            this.cacheMode = cacheMode;
        }

        @Override
        protected String doInBackground(Void... params) {
            String advertisingId = "";

            try {
                // The id is requested only when the user allows collection; any failure leaves it
                // empty.
                advertisingId = appStorage.userAllowCollectData() ? AdvertisingIdClient.getAdvertisingIdInfo(context).getId() : "";
            } catch (Exception ignored) {
            }

            return advertisingId;
        }

        @Override
        protected void onPostExecute(final String advertisingId) {

            Map<String, String> params = new HashMap<>();
            // cacheMode sends an empty developer id; the retry below always passes false, so it
            // sends the real id.
            if (cacheMode) {
                params.put("id_developer", "");
            } else {
                params.put("id_developer", developerId);
            }
            params.put("tag", "get_interstitial");

            // Constructing AdRequest already enqueues it, so no separate send call is needed.
            new AdRequest(context, Request.Method.POST, "https://adserver.example/advertising", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    ArrayList<AppInfo> adArray;

                    if (context != null && response != null && response.isEmpty() == false) {

                        adArray = AdJsonParser.jsonStringToArrayAdsList(response);
                        // Resumes scanning from the saved position so successive fetches rotate
                        // through the list.
                        int pos = appStorage.getPackageLastSeenByUser();
                        boolean adFound = false;

                        while (pos < adArray.size() && adFound == false) {

                            String package_name = adArray.get(pos).getPackageName();
                            // An ad qualifies only if it is not this app, not already installed,
                            // and published; the first match ends the scan, so at most one ad is
                            // cached per response.
                            if (context.getPackageName().equals(package_name) == false && AppInstallChecker.appIsInstalled(context, package_name) == false && adArray.get(pos).isPublished()) {

                                String idDeveloper = adArray.get(pos).getIdDeveloper();
                                String appName = adArray.get(pos).getAppName();
                                String iconName = adArray.get(pos).getIconName();
                                String description = adArray.get(pos).getDescription();
                                String country = "";
                                if (appStorage.userAllowCollectData()) {
                                    country = getCountryCode(context);
                                }
                                AdCache.getAdObjects().add(new AppInfo(appName, idDeveloper, package_name, iconName, description, advertisingId, country));
                                prefetchImage(adArray.get(pos).getIconName());
                                adFound = true;
                            } else {
                                pos++;
                            }
                        }

                        // Example: saved position 2 in a five-ad list, ad 2 installed, ad 3
                        // eligible: the loop stops at 3 and 4 is saved; if no ad qualifies, pos
                        // reaches 5 and wraps to 0. A saved position past a shorter list also
                        // resets to 0.
                        if (pos < adArray.size()) {
                            pos++;
                        } else {
                            pos = 0;
                        }

                        appStorage.savePackageLastSeenByUser(pos);

                        if (context != null && NetworkUtils.isNetworkAvailable(context)) {
                            if (AdCache.getAdObjects().size() <= 0) {
                                // When nothing qualified, fetches again; the saved position is now
                                // 0, so the whole list is scanned.
                                new FetchAdsTask(context, developerId, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.getMessage();
                }
            });
        }
    }

    /**
     * Perform a request
     */
    public static class AdRequest extends StringRequest {

        private Map<String, String> params;

        public AdRequest(Context context, int method, String url, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;

            // Queued through RequestManager's shared queue, which performs the POST.
            RequestManager.getInstance(context).addToRequestQueue(this);
        }

        @Override
        protected Map<String, String> getParams()
                throws com.android.volley.AuthFailureError {
            // Volley sends these as the form-encoded POST body.
            return params;
        }
    }

    /**
     * Callback for the ad closed
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Get the country code
     *
     * @param context the context
     * @return the country code
     */
    private static String getCountryCode(Context context) {

        String simCountry = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();
        simCountry = parseCountry(simCountry);

        // Falls back to the default locale's country when the SIM gives none; for example a SIM
        // value of "us" becomes "US".
        if (simCountry.isEmpty()) {
            simCountry = Locale.getDefault().getCountry().toUpperCase();
            simCountry = parseCountry(simCountry);
        } else {
            simCountry = simCountry.toUpperCase();
        }

        return simCountry;
    }

    /**
     * Parse the country
     *
     * @param simCountry the sim country
     * @return the country code
     */
    private static String parseCountry(String simCountry) {

        // Null or empty yields ""; a value without a comma is returned as given.
        if (simCountry == null || simCountry.isEmpty()) {
            simCountry = "";
        } else if (simCountry.contains(",")) {
            String[] strArray = simCountry.split(",");
            boolean validCountry = false;
            int i = 0;
            while (i < strArray.length && validCountry == false) {
                if (strArray[i].length() >= 2) {
                    validCountry = true;
                } else {
                    i++;
                }
            }
            if (validCountry) {
                // Takes the first comma-separated part of at least two characters, e.g. "x,de"
                // gives "de"; if none qualifies, the original string, commas included, is
                // returned.
                simCountry = strArray[i];
            }
        }

        return simCountry;
    }

    /**
     * Show the interstitial
     *
     * @param activity        the activity
     * @param onCloseListener the callback for the on close
     */
    public static void showInterstitial(Activity activity, OnCloseListener onCloseListener) {

        if (onCloseListener != null) {
            // A null listener keeps any previously stored callback.
            AdCache.setCallbackResponse(onCloseListener);
        }

        if (activity != null && InterstitialManager.activity != null) {
            // The intent is built on the activity stored by init but started from the caller's
            // activity.
            activity.startActivity(new Intent(InterstitialManager.activity, InterstitialActivity.class));
        } else {
            if (AdCache.getCallbackResponse() != null) {
                AdCache.getCallbackResponse().onClose();
            }
        }
    }

    /**
     * Prefetch the image
     *
     * @param imageName the name of the image
     */
    private static void prefetchImage(String imageName) {
        if (activity != null) {
            // Only runs after init has set the activity, which Picasso uses as its context.
            new ImagePrefetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageName);
        }
    }

    /**
     * Prefetch the image
     */
    private static class ImagePrefetchTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... name) {

            try {
                // Skips the download when the disk store already holds the icon; only the disk
                // store is filled here, not InterstitialActivity's memory map.
                if (appStorage.getBitmap(name[0]) == null) {
                    String iconUrl = "https://adserver.example/media/interstitial/" + name[0];
                    Bitmap icon = Picasso.with(activity).load(iconUrl).get();
                    appStorage.putBitmap(name[0], icon);
                }
            } catch (IOException ignored) {
            }

            return null;
        }
    }
}
