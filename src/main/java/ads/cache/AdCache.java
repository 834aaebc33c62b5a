package ads.cache;

import java.util.ArrayList;

import app.info.AppInfo;

import com.quavirex.Interstitials.InterstitialManager;

/**
 * Class to cache ad objects.
 */

public class AdCache {
    /**
     * Shared across the process and created lazily; callers get the same list, not a copy.
     */
    public static ArrayList<AppInfo> adObjects = null;
    public static InterstitialManager.OnCloseListener callback = null;

    /**
     * Returns a static instance of the adObjects list
     * containing the objects
     *
     * @return A list of ad objects
     */
    public static ArrayList<AppInfo> getAdObjects() {
        if (adObjects == null) {
            adObjects = new ArrayList<>();
        }
        return adObjects;
    }

    /**
     * Empties the list but keeps the instance, so earlier references see the cleared contents.
     */
    public static void reset() {
        if (adObjects != null) {
            adObjects.clear();
        }
    }

    public static InterstitialManager.OnCloseListener getCallbackResponse() {
        return callback;
    }

    public static void setCallbackResponse(InterstitialManager.OnCloseListener callBack) {
        callback = callBack;
    }
}
