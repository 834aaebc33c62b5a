package broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Sets the alarm that checks, some minutes after a click on install, whether the app was installed.
 */
public class AlarmScheduler {

    /**
     * Minutes between the click and the install check.
     */
    private static final int CHECK_DELAY_MINUTES = 5;

    /**
     * Each call reuses one PendingIntent (request code 0, same receiver), so FLAG_UPDATE_CURRENT
     * gives it the latest click's extras and the new alarm replaces any still pending.
     */
    public static void startAlarm(Context context, String idDeveloper, String packageName, String advertisingId, String country) {
        Intent intent = new Intent(context, InstallCheckReceiver.class);
        intent.putExtra("id_developer", idDeveloper);
        intent.putExtra("package_name", packageName);
        intent.putExtra("advertising_id", advertisingId);
        intent.putExtra("country", country);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Wall-clock time that wakes the device: 5 * 60 * 1000 = 300000 ms after now.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + CHECK_DELAY_MINUTES * 60 * 1000, pendingIntent);
    }
}
