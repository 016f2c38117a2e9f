/*
 * Schedules a one-shot wake-up alarm five minutes ahead. When it fires, it broadcasts the ad's
 * platform, package, country and type to InstallAppBroadcastReceiver.
 */
package events;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmScheduler {
    private Context context;
    /**
     * Used both as an extra and as the PendingIntent request code, so alarms with different ids
     * stay separate.
     */
    private int alarmId;

    public AlarmScheduler(Context context, int alarmId) {
        this.context = context;
        this.alarmId = alarmId;
    }

    public void startAlarm(String platform, String packageName, String countryCode, String type) {
        Intent intent = new Intent(context, InstallAppBroadcastReceiver.class);
        intent.putExtra("id_alarm", alarmId);
        intent.putExtra("platform", platform);
        intent.putExtra("package_name", packageName);
        intent.putExtra("country_code", countryCode);
        intent.putExtra("type", type);

        // With the same request code, FLAG_UPDATE_CURRENT replaces the extras of an existing
        // intent for this id, and set() then reschedules that alarm instead of adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // 1000 * 60 * 5 = 300000 ms, which is five minutes after the current wall-clock time.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 60 * 5),
                    pendingIntent);
        }
    }
}
