/*
 * Tests, one at a time, the rules the ad library's screens rest on. These cover the order ads
 * rotate in, how a malformed server reply is parsed and where the country code comes from. They
 * also cover the connection speed that picks the icon quality, one alarm per package, how screens
 * with no ad close, and the dark theme. Some tests set AdCache.ads directly instead of loading, so
 * they see exactly the ads they build.
 */
package com.unbrained.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.evrarel.ads.EvraRel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import activities.InterstitialActivity;
import activities.InterstitialCustomActivity;
import activities.ListActivity;
import adserver.AdServerStub;
import app.prefs.AdPreferences;
import app.util.AdUtils;
import app.util.CountryUtils;
import cache.AdCache;
import objects.AdObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rules that the ad library's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest extends AdTestBase {

    /**
     * Null until a callback runs; it is reset between steps so each screen's result is checked on
     * its own.
     */
    private Boolean closedWith;

    @Test
    public void getAdRotatesFromTheSavedPositionSkippingInstalledAppsAndWraps() {
        // Rotation example: with b installed, the calls give a, then skip b to give c, then wrap
        // back to a, so three calls print "aca".
        AdCache.ads = new ArrayList<>(Arrays.asList(ad("a"), ad("b"), ad("c")));
        install("b");
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 3; i++) shown.append(AdUtils.getAd(app).getPackageName());
        assertEquals("aca", shown.toString());
        // The list holds only the two ads whose packages are not installed.
        assertEquals(2, AdUtils.getAdList(app).size());

        install("a");
        install("c");
        // With every package installed, getAd returns null rather than an installed ad, and the
        // list is empty.
        assertNull(AdUtils.getAd(app));
        assertTrue(AdUtils.getAdList(app).isEmpty());
    }

    @Test
    public void parseKeepsTheAdsBeforeAMalformedEntryAndSavesNoCount() throws Exception {
        // Points the server stub at a reply in which two good ads come before the malformed entry.
        AdServerStub.adsFile = "src/test/resources/malformed_ads.json";
        loadAds(2);
        assertEquals("com.example.second", AdCache.ads.get(1).getPackageName());
        assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).contains(AdPreferences.KEY_SIZE_AD_LIST));
    }

    @Test
    public void countryComesFromTheSimElseTheLocaleInUpperCase() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM value is cut to the part after the comma and upper-cased, so "x,mx" gives "MX".
        shadowOf(telephony).setSimCountryIso("x,mx");
        assertEquals("MX", CountryUtils.getCountryCode(app));

        shadowOf(telephony).setSimCountryIso("");
        Locale before = Locale.getDefault();
        // With no SIM country, the default locale's country is used; the locale is restored in
        // finally so other tests keep theirs.
        Locale.setDefault(new Locale("de", "de"));
        try {
            assertEquals("DE", CountryUtils.getCountryCode(app));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void savedCountryIsReusedWhenDataCollectionIsOff() throws Exception {
        AdPreferences prefs = new AdPreferences(app);
        // With collection off, the saved country is used instead of being detected, and the loaded
        // ads carry it as well.
        prefs.setCollectData(false);
        prefs.setCountry("FR");
        loadAds(4);
        assertEquals("FR", AdCache.country);
        assertEquals("FR", AdCache.ads.get(0).getCountry());
    }

    @Test
    public void iconsFollowTheConnectionSpeedAndComeFromDiskOnTheNextLoad() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile data on EDGE counts as slow, so all four icons are requested from the low-quality
        // path.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
        MainActivity main = loadAds(4);
        assertEquals(4, AdServerStub.ICON_REQUESTS.size());
        for (String path : AdServerStub.ICON_REQUESTS) assertTrue(path, path.startsWith("/assets/images/apps/icon-low/"));

        AdServerStub.ICON_REQUESTS.clear();
        AdCache.getBitmapHashMap().clear();
        AdCache.ads = null;
        // Second init with both caches emptied; the bitmaps come back from disk, so no icon
        // request reaches the server.
        EvraRel.init(main, EvraRel.APPLICATION, null, null, EvraRel.THEME_COLOR_STYLE_WHITE);
        Waits.until("the second load", () -> AdCache.ads != null && AdCache.getBitmapHashMap().size() == 4);
        assertTrue(AdServerStub.ICON_REQUESTS.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi counts as fast and picks the full-quality path; no network counts as slow and
        // picks the low-quality one.
        assertEquals("https://www.adnetwork.example/assets/images/apps/icon/", AdUtils.getUrlAdQuality(app));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("https://www.adnetwork.example/assets/images/apps/icon-low/", AdUtils.getUrlAdQuality(app));
    }

    @Test
    public void onlyOneAlarmIsScheduledPerPackageWhateverScreenOpenedIt() throws Exception {
        MainActivity main = loadAds(4);
        EvraRel.showInterstitial(main);
        open(InterstitialActivity.class).findViewById(R.id.llClickInstall).performClick();
        // Resetting the rotation makes the banner open the same first ad, giving two clicks for
        // one package but a single alarm.
        new AdPreferences(app).saveAdPosition(0);
        EvraRel.bannerDirectToStore(main);

        assertEquals(2, events("click", 2).size());
        assertEquals(1, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void screensWithNoAdCloseAndHandTheFailureToTheCallback() throws Exception {
        MainActivity main = loadAds(4);
        // An empty ad list makes every screen finish at once and pass TRUE to the callback.
        AdCache.ads = new ArrayList<>();
        EvraRel.CallbackResponse callback = new EvraRel.CallbackResponse() {
            @Override
            public void onClose(boolean result) {
                closedWith = result;
            }
        };
        EvraRel.showInterstitial(main, callback);
        assertTrue(open(InterstitialActivity.class).isFinishing());
        assertEquals(Boolean.TRUE, closedWith);

        closedWith = null;
        EvraRel.showList(main, callback);
        assertTrue(open(ListActivity.class).isFinishing());
        assertEquals(Boolean.TRUE, closedWith);

        closedWith = null;
        EvraRel.showCustomInterstitial(main, R.mipmap.ic_launcher, R.drawable.gap_scb, callback);
        assertTrue(open(InterstitialCustomActivity.class).isFinishing());
        assertEquals(Boolean.TRUE, closedWith);
    }

    @Test
    public void blackThemeGivesTheAdScreensTheDarkPalette() throws Exception {
        MainActivity main = loadAds(4);
        // Cleared so the wait ends only after the second init, with the black theme, has loaded.
        AdCache.ads = null;
        EvraRel.init(main, EvraRel.APPLICATION, EvraRel.MATURITY_LOW, EvraRel.NO_FILTER, EvraRel.THEME_COLOR_STYLE_BLACK);
        Waits.until("the ads", () -> AdCache.ads != null && AdCache.ads.size() == 4);

        EvraRel.showInterstitial(main);
        InterstitialActivity ad = open(InterstitialActivity.class);
        // The dark palette gives white title text and the gap_scb background on the close button.
        assertEquals(Color.WHITE, ((TextView) ad.findViewById(R.id.tvAppTitle)).getCurrentTextColor());
        assertEquals(R.drawable.gap_scb, shadowOf(ad.findViewById(R.id.ivClose).getBackground()).getCreatedFromResId());
    }

    private static AdObject ad(String packageName) {
        // Name and package are the same string, and the icon is that string plus ".png", so the
        // rotation can be read from getPackageName.
        return new AdObject("dev", "android", "US", packageName, packageName, packageName + ".png", "");
    }
}
