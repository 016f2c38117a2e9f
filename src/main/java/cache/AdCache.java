package cache;

import android.graphics.Bitmap;

import com.evrarel.ads.EvraRel;

import java.util.ArrayList;
import java.util.HashMap;

import objects.AdObject;

/**
 * Process-wide state of the ad library: the settings given to EvraRel.init, the loaded ads, the
 * callback and results of the ad screens, and the icons decoded so far.
 */
public class AdCache {

    public static String appType;
    public static String maturity;
    public static String filter;
    /** EvraRel.THEME_COLOR_STYLE_BLACK ("0") gives the ad screens their dark palette. */
    public static String themeMode;
    public static String country;

    /** Null until the first successful load. */
    public static ArrayList<AdObject> ads;

    public static EvraRel.CallbackResponse callback;
    /** Set by a screen that had no ad to show; handed to the callback when it closes. */
    public static boolean interstitialResult;
    public static boolean customInterstitialResult;
    public static boolean listResult;

    /** The two resources given to the custom interstitial, one for each orientation. */
    public static Integer portraitBackground;
    public static Integer landscapeBackground;

    private static final HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();

    /** Icon name to its bitmap. */
    public static HashMap<String, Bitmap> getBitmapHashMap() {
        return bitmapHashMap;
    }
}
