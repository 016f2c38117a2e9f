/*
 * Static entry point that records configuration in the shared AdCache fields, resolves a country
 * and starts ad loading, then opens the interstitial, custom interstitial or list screens by
 * starting activities. The show methods only start activities; what appears is left to those
 * screens, which read AdCache. Each variant taking a CallbackResponse stores it in
 * AdCache.callback for the started screen. When the activity is null, such a variant instead
 * invokes whatever callback AdCache already holds, with the matching cached result. showRandomAd
 * cycles through the three screens using a counter kept in AdPreferences.
 */
package com.evrarel.ads;

import activities.InterstitialActivity;
import activities.InterstitialCustomActivity;
import activities.ListActivity;

import android.app.Activity;
import android.content.Intent;

import app.ads.AdLoader;
import app.prefs.AdPreferences;
import app.util.AdUtils;
import app.util.CountryUtils;
import util.AppStoreLauncher;

import cache.AdCache;

import events.AlarmScheduler;
import events.StatisticsSender;

import objects.AdObject;

/**
 * public class for access ads and configuration
 */
public class EvraRel
{

    /**
     * Values for the appType argument of init, kept as given in AdCache.appType.
     */
    public static final String APPLICATION = "1";
    public static final String GAME = "2";

    /**
     * Theme style values passed to init and stored in AdCache.themeMode.
     */
    public static final String THEME_COLOR_STYLE_BLACK = "0";
    public static final String THEME_COLOR_STYLE_WHITE = "1";

    /**
     * Maturity levels; MATURITY_LOW is what load receives when init gets a null maturity.
     */
    public static final String MATURITY_LOW = "0"; // low maturity
    public static final String MATURITY_MEDIUM = "1"; // normal maturity
    public static final String MATURITY_HIGH = "2"; // high maturity

    /**
     * Filter that load receives when init gets a null filter.
     */
    public static final String NO_FILTER = "0"; // no filter

    /**
     * Receives the result of a shown screen; the show methods store it in AdCache.callback, and
     * with a null activity they call the stored one directly with the cached result.
     */
    public interface CallbackResponse
    {
        void onClose(boolean result);
    }

    public static void init(Activity activity, String appType, String maturity, String filter, String themeColorStyle)
    {
        // AdCache keeps the arguments exactly as given, including nulls, while load below receives
        // MATURITY_LOW or NO_FILTER in their place.
        AdCache.appType = appType;
        AdCache.maturity = maturity;
        AdCache.filter = filter;
        AdCache.themeMode = themeColorStyle;
        load(activity, appType, maturity != null ? maturity : MATURITY_LOW, filter != null ? filter : NO_FILTER);
    }

    private static void load(Activity activity, String appType, String maturity, String filter)
    {
        AdPreferences prefs = new AdPreferences(activity);
        String country;
        // With consent, the country is detected now and persisted; without it, the last persisted
        // value is reused, so it stays whatever was saved while consent was given.
        if (prefs.grantedCollectData())
        {
            country = CountryUtils.getCountryCode(activity);
            prefs.setCountry(country);
        }
        else country = prefs.getCountry();
        AdCache.country = country;
        // Loading uses the same country just cached in AdCache.
        AdLoader.get(activity, country, appType, maturity, filter);
    }

    public static void showInterstitial(Activity activity)
    {
        // A null activity is ignored here, since this variant has no callback to report through.
        if (activity == null) return;
        Intent intent = new Intent(activity, InterstitialActivity.class);
        activity.startActivity(intent);
        // Passing 0 for both animations makes the interstitial appear without a transition; the
        // list and custom screens keep the default transition.
        activity.overridePendingTransition(0, 0);
    }

    public static void showInterstitial(Activity activity, CallbackResponse callback)
    {
        if (activity != null)
        {
            AdCache.callback = callback;
            Intent intent = new Intent(activity, InterstitialActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
        else {
            // With no activity the screen is not shown, and the callback already held in AdCache,
            // not the one passed in, gets AdCache.interstitialResult; if none is held nothing
            // happens.
            if (AdCache.callback != null) AdCache.callback.onClose(AdCache.interstitialResult);
        }
    }

    public static void showCustomInterstitial(Activity activity, Integer backgroundRes, Integer iconRes)
    {
        if (activity == null) return;
        // The two resources reach InterstitialCustomActivity through AdCache: backgroundRes as
        // portraitBackground and iconRes as landscapeBackground.
        AdCache.portraitBackground = backgroundRes;
        AdCache.landscapeBackground = iconRes;
        Intent intent = new Intent(activity, InterstitialCustomActivity.class);
        activity.startActivity(intent);
    }

    public static void showCustomInterstitial(Activity activity, Integer backgroundRes, Integer iconRes, CallbackResponse callback)
    {
        if (activity != null)
        {
            AdCache.callback = callback;
            AdCache.portraitBackground = backgroundRes;
            AdCache.landscapeBackground = iconRes;
            Intent intent = new Intent(activity, InterstitialCustomActivity.class);
            activity.startActivity(intent);
        }
        else {
            // Same null-activity handling as showInterstitial, but reporting
            // AdCache.customInterstitialResult.
            if (AdCache.callback != null) AdCache.callback.onClose(AdCache.customInterstitialResult);
        }
    }

    public static void showList(Activity activity)
    {
        if (activity == null) return;
        Intent intent = new Intent(activity, ListActivity.class);
        activity.startActivity(intent);
    }

    public static void showList(Activity activity, CallbackResponse callback)
    {
        if (activity != null)
        {
            AdCache.callback = callback;
            Intent intent = new Intent(activity, ListActivity.class);
            activity.startActivity(intent);
        }
        else {
            // Same null-activity handling, reporting AdCache.listResult.
            if (AdCache.callback != null) AdCache.callback.onClose(AdCache.listResult);
        }
    }

    public static void bannerDirectToStore(Activity activity)
    {
        if (activity == null) return;
        AdObject object = AdUtils.getAd(activity);
        // Returns silently when no ad is available, so no store launch, statistics or alarm
        // happen.
        if (object == null) return;
        // The ad type is set to "3" before the store opens so the click statistics and the alarm
        // below both carry it.
        object.setAdType("3");
        AppStoreLauncher.go(activity, object.getPackageName());
        /** launch statistics */
        new StatisticsSender(activity).click(object.getDeveloperId(), object.getPlatform(), object.getPackageName(), object.getCountry(), object.getAdType());
        /** launch alarm */
        AdPreferences prefs = new AdPreferences(activity);
        // The per-package flag means the alarm is scheduled only on the first click for a package;
        // later clicks still open the store and send statistics.
        if (!prefs.getPackageAlarmOn(object.getPackageName()))
        {
            prefs.setPackageAlarmOn(object.getPackageName());
            AlarmScheduler scheduler = new AlarmScheduler(activity, 3001);
            scheduler.startAlarm(object.getPlatform(), object.getPackageName(), object.getCountry(), object.getAdType());
        }
    }

    /**
     * show random ad between 3 different ads
     */
    public static void showRandomAd(Activity activity, Integer backgroundRes, Integer iconRes)
    {
        AdPreferences preferences = new AdPreferences(activity);
        // The stored counter selects the screen: values above 2 wrap to 0, so calls cycle 0
        // interstitial, 1 list, 2 custom interstitial.
        if (preferences.getAdType() > 2) preferences.saveAdType(0);
        switch (preferences.getAdType())
        {
            case 0:
                if (activity != null)
                {
                    Intent intent = new Intent(activity, InterstitialActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case 1:
                if (activity != null)
                {
                    Intent intent = new Intent(activity, ListActivity.class);
                    activity.startActivity(intent);
                }
                break;
            case 2:
                if (activity != null)
                {
                    AdCache.portraitBackground = backgroundRes;
                    AdCache.landscapeBackground = iconRes;
                    Intent intent = new Intent(activity, InterstitialCustomActivity.class);
                    activity.startActivity(intent);
                }
                break;
            // Reached only for a negative stored counter, which then rises by one per call until
            // it reaches 0.
            default:
                if (activity != null)
                {
                    Intent intent = new Intent(activity, InterstitialActivity.class);
                    activity.startActivity(intent);
                }
                break;
        }
        // Incremented even when activity is null, so the rotation still advances; for example,
        // stored 2 shows the custom screen and saves 3, and the next call resets to 0 and shows
        // the interstitial.
        preferences.saveAdType(preferences.getAdType() + 1);
    }

    /**
     * show random ad between 3 different ads
     */
    public static void showRandomAd(Activity activity, Integer backgroundRes, Integer iconRes, CallbackResponse callback)
    {
        AdPreferences preferences = new AdPreferences(activity);
        // Same rotation as the method above; each branch stores the callback before starting its
        // screen.
        if (preferences.getAdType() > 2) preferences.saveAdType(0);
        switch (preferences.getAdType())
        {
            case 0:
                if (activity != null)
                {
                    AdCache.callback = callback;
                    Intent intent = new Intent(activity, InterstitialActivity.class);
                    activity.startActivity(intent);
                }
                else
                {
                    // Each branch's null-activity fallback reports the cached result of the screen
                    // it would have shown.
                    if (AdCache.callback != null) AdCache.callback.onClose(AdCache.interstitialResult);
                }
                break;
            case 1:
                if (activity != null)
                {
                    AdCache.callback = callback;
                    Intent intent = new Intent(activity, ListActivity.class);
                    activity.startActivity(intent);
                }
                else
                {
                    if (AdCache.callback != null) AdCache.callback.onClose(AdCache.listResult);
                }
                break;
            case 2:
                if (activity != null)
                {
                    AdCache.callback = callback;
                    AdCache.portraitBackground = backgroundRes;
                    AdCache.landscapeBackground = iconRes;
                    Intent intent = new Intent(activity, InterstitialCustomActivity.class);
                    activity.startActivity(intent);
                }
                else
                {
                    if (AdCache.callback != null) AdCache.callback.onClose(AdCache.customInterstitialResult);
                }
                break;
            default:
                if (activity != null)
                {
                    AdCache.callback = callback;
                    Intent intent = new Intent(activity, InterstitialActivity.class);
                    activity.startActivity(intent);
                }
                else
                {
                    if (AdCache.callback != null) AdCache.callback.onClose(AdCache.interstitialResult);
                }
                break;
        }
        preferences.saveAdType(preferences.getAdType() + 1);
    }

}
