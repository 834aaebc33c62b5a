/*
 * Stand-in for the StartApp SDK's ad, an ad service that can't be had here. It logs what it was
 * asked and shows nothing.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    /**
     * Only logs, where the SDK shows an ad.
     */
    public void showAd() {
        Log.i("StartApp", "showAd");
    }

    public void loadAd() {
        Log.i("StartApp", "loadAd");
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState) {
        Log.i("StartApp", "showSplash");
    }
}
