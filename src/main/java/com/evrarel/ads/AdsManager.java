package com.evrarel.ads;

import android.app.Activity;

/**
 * What the splash hands over to once its wait is over.
 */
public class AdsManager {

    /**
     * Shows the interstitial and closes the splash, uncovering the screen beneath it.
     */
    public static void showOnLaunchAd(Activity splash) {
        EvraRel.showInterstitial(splash);
        splash.finish();
    }
}
