/*
 * Stand-in for the StartApp SDK, an ad service that can't be had here. It logs what it was asked
 * and shows nothing.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
        Log.i("StartApp", "init " + appId + " returnAds=" + returnAds);
    }
}
