/*
 * Sends impression, click and install reports to the ad server: each public method passes its own
 * tag to register, which puts the tag and the four ad fields into one map and builds an AdRequest
 * for a POST to the advertising endpoint. The same context, given at construction, goes into every
 * request.
 */
package tracking;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavirex.Interstitials.InterstitialManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports what happens to an ad to the ad server.
 */
public class AdTracker {

    private Context context;

    public AdTracker(Context context) {
        this.context = context;
    }

    public void registerImpression(String idDeveloper, String packageName, String advertisingId, String country) {
        register("register_impression", idDeveloper, packageName, advertisingId, country);
    }

    public void registerClick(String idDeveloper, String packageName, String advertisingId, String country) {
        register("register_click", idDeveloper, packageName, advertisingId, country);
    }

    public void registerInstall(String idDeveloper, String packageName, String advertisingId, String country) {
        register("register_install", idDeveloper, packageName, advertisingId, country);
    }

    /**
     * tag is register_impression, register_click or register_install; the tests tell reports apart
     * by the tag and package_name keys.
     */
    private void register(String tag, String idDeveloper, String packageName, String advertisingId, String country) {
        Map<String, String> params = new HashMap<>();
        params.put("tag", tag);
        params.put("id_developer", idDeveloper);
        params.put("package_name", packageName);
        params.put("advertising_id", advertisingId);
        params.put("country", country);

        // Reports are fire and forget: a failed one is not sent again.
        new InterstitialManager.AdRequest(context, Request.Method.POST, "https://adserver.example/advertising", params, new Response.Listener<String>() {
            // Both listeners are empty, so neither the reply nor an error reaches the caller.
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
