package broadcast;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether an advertised app is installed on the device.
 */
public class AppInstallChecker {

    /**
     * Only NameNotFoundException counts as not installed; flags 0 asks for no extra package
     * details.
     */
    public static boolean appIsInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
