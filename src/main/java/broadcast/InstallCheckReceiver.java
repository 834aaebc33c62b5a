package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tracking.AdTracker;

/**
 * Receives the alarm set by AlarmScheduler and reports the install if the app is there by then.
 */
public class InstallCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("package_name");
        // One check per alarm: if the app is not there yet, nothing is reported and no later check
        // is set.
        if (AppInstallChecker.appIsInstalled(context, packageName)) {
            new AdTracker(context).registerInstall(intent.getStringExtra("id_developer"), packageName,
                    intent.getStringExtra("advertising_id"), intent.getStringExtra("country"));
        }
    }
}
