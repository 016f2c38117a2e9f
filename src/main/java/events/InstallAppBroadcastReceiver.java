/*
 * Handles the alarm set by AlarmScheduler. If the package named in its extras is now installed, it
 * reports an install through StatisticsSender. A null context, intent or extras ends the call
 * without doing anything.
 */
package events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.PackageUtils;

public class InstallAppBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent != null && context != null && intent.getExtras() != null) {
                String platform = intent.getExtras().getString("platform");
                String packageName = intent.getExtras().getString("package_name");
                String countryCode = intent.getExtras().getString("country_code");
                String type = intent.getExtras().getString("type");
                intent.getExtras().getInt("id_alarm");

                // When the package is absent nothing is sent and no new alarm is set, so each
                // alarm checks only once.
                if (PackageUtils.appIsInstalled(context, packageName)) {
                    StatisticsSender statisticsSender = new StatisticsSender(context);
                    statisticsSender.sendInstall(platform, packageName, countryCode, type);
                }
            }
        } catch (Throwable e) {

        }
    }
}
