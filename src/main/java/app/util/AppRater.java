package app.util;

import android.app.Activity;

import util.AppStoreLauncher;

public class AppRater {

    /**
     * Opens this app's own page in the store.
     */
    public static void rateApp(Activity activity) {
        AppStoreLauncher.go(activity, activity.getPackageName());
    }
}
