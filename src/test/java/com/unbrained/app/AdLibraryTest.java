/*
 * Drives the ad library end to end under Robolectric. After the ads are loaded, each test opens a
 * screen through an EvraRel call. It then checks what the screen shows, which statistics events
 * are posted, which store page opens and how many alarms are scheduled. A shared callback records
 * the close result so tests can tell how a screen ended. The helpers at the end bundle the
 * store-click checks, open the privacy dialog and reach the shadow alarm manager.
 */
package com.unbrained.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrarel.ads.EvraRel;
import com.evrarel.ads.SplashActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import activities.InterstitialActivity;
import activities.InterstitialCustomActivity;
import activities.ListActivity;
import app.prefs.AdPreferences;
import cache.AdCache;
import dialogs.AlertDialogPrivacy;
import events.AlarmScheduler;
import events.StatisticsSender;
import objects.AdObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The ad library's jobs, through EvraRel's public calls from the app's activity. */
@RunWith(RobolectricTestRunner.class)
public class AdLibraryTest extends AdTestBase {

    /**
     * Stays null until the callback runs, so a null after a step means onClose was not called.
     */
    private Boolean closedWith;
    private final EvraRel.CallbackResponse callback = new EvraRel.CallbackResponse() {
        @Override
        public void onClose(boolean result) {
            closedWith = result;
        }
    };

    @Test
    public void initLoadsAdsSkippingInstalledAppsAndCachesIcons() throws Exception {
        // Installed before loading so that its ad is left out of what the load keeps.
        install("com.example.nightrunner");
        loadAds(3);

        AdObject first = AdCache.ads.get(0);
        // Checks all seven server fields of the first ad in constructor order, as one list so that
        // a mismatch shows every field at once.
        assertEquals(Arrays.asList("dev-7f3a", "android", "US", "Puzzle Garden", "com.example.puzzlegarden",
                "puzzle_garden.png", "Grow a garden one puzzle at a time."), Arrays.asList(first.getDeveloperId(),
                first.getPlatform(), first.getCountry(), first.getName(), first.getPackageName(), first.getIcon(),
                first.getDescription()));
        assertEquals("com.example.budgetnotes", AdCache.ads.get(1).getPackageName());
        assertEquals(EvraRel.THEME_COLOR_STYLE_WHITE, AdCache.themeMode);
        // The count saved in the preferences equals the number of ads the load kept, here three.
        assertEquals(3, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt(AdPreferences.KEY_SIZE_AD_LIST, -1));
        assertEquals("US", new AdPreferences(app).getCountry());
        // An icon is found in the preferences under its file name, so icons are saved to disk as
        // well as kept in memory.
        assertNotNull(new AdPreferences(app).getBitmap("sky_chart.png"));
    }

    @Test
    public void splashIgnoresBackThenShowsTheLaunchAd() throws Exception {
        loadAds(4);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(R.id.splashIcon)).getDrawable());

        // Back during the wait must not finish the splash; the test then polls until the splash
        // closes by itself.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        Waits.until("the splash to close", splash::isFinishing);
        // Once the splash has finished, the launch ad opens on the first ad in the list.
        assertEquals("Puzzle Garden", text(open(InterstitialActivity.class), R.id.tvAppTitle));
    }

    @Test
    public void interstitialShowsAdAndTracksInstallInfoAndClose() throws Exception {
        MainActivity main = loadAds(4);
        EvraRel.showInterstitial(main, callback);
        InterstitialActivity ad = open(InterstitialActivity.class);

        assertEquals("Puzzle Garden", text(ad, R.id.tvAppTitle));
        assertEquals("Grow a garden one puzzle at a time.", text(ad, R.id.tvDescription));
        assertTrue(((ImageView) ad.findViewById(R.id.ivIconHd)).getDrawable() instanceof BitmapDrawable);
        Map<String, String> impression = events("impression", 1).get(0);
        assertEquals("com.example.puzzlegarden", impression.get("package_name"));
        // Type "1" marks this interstitial; the custom interstitial, the banner and the list use
        // "2", "3" and "4" in the tests below.
        assertEquals("1", impression.get("type"));

        ad.findViewById(R.id.llClickInstall).performClick();
        assertStoreOpenedWithClickAndAlarm("com.example.puzzlegarden", "1");

        ad.findViewById(R.id.ivInfo).performClick();
        // Fragment transactions are queued, so running them now makes the privacy dialog findable
        // by its empty tag.
        ad.getFragmentManager().executePendingTransactions();
        assertTrue(ad.getFragmentManager().findFragmentByTag("") instanceof AlertDialogPrivacy);

        ad.findViewById(R.id.ivClose).performClick();
        assertTrue(ad.isFinishing());
        // FALSE because an ad was shown; screens with no ad report TRUE in AdRulesTest.
        assertEquals(Boolean.FALSE, closedWith);
    }

    @Test
    public void customInterstitialShowsBackgroundPerOrientationAndOpensStore() throws Exception {
        MainActivity main = loadAds(4);
        EvraRel.showCustomInterstitial(main, R.mipmap.ic_launcher, R.drawable.gap_scb, callback);
        InterstitialCustomActivity ad = open(InterstitialCustomActivity.class);
        ImageView background = ad.findViewById(R.id.ivBackground);
        // The first resource passed to showCustomInterstitial is the one shown when the screen
        // opens.
        assertEquals(R.mipmap.ic_launcher, shadowOf(background.getDrawable()).getCreatedFromResId());

        Configuration landscape = new Configuration(ad.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calling onConfigurationChanged directly swaps the background without recreating the
        // activity, so the same ImageView shows the landscape resource.
        ad.onConfigurationChanged(landscape);
        assertEquals(R.drawable.gap_scb, shadowOf(background.getDrawable()).getCreatedFromResId());

        background.performClick();
        assertStoreOpenedWithClickAndAlarm("com.example.puzzlegarden", "2");
    }

    @Test
    public void listShowsAdsNotInstalledAndOpensTheTappedOne() throws Exception {
        MainActivity main = loadAds(4);
        // Installed after the load, so the list screen filters installed apps when it is shown:
        // four ads are loaded and three are listed.
        install("com.example.budgetnotes");
        EvraRel.showList(main, callback);
        ListActivity screen = open(ListActivity.class);
        ListView list = screen.findViewById(R.id.lvAdList);

        assertEquals(3, list.getAdapter().getCount());
        for (Map<String, String> impression : events("impression", 3)) assertEquals("4", impression.get("type"));

        // Position 1 is the second listed ad; with budgetnotes, the second one loaded, hidden,
        // that is nightrunner.
        list.performItemClick(null, 1, 1);
        assertStoreOpenedWithClickAndAlarm("com.example.nightrunner", "4");
    }

    @Test
    public void bannerOpensStoreForTheNextAd() throws Exception {
        MainActivity main = loadAds(4);
        EvraRel.bannerDirectToStore(main);

        // The banner takes the next ad from the saved rotation position, which is the first ad
        // here.
        assertStoreOpenedWithClickAndAlarm("com.example.puzzlegarden", "3");
    }

    @Test
    public void randomAdCyclesInterstitialListCustomAndWraps() throws Exception {
        MainActivity main = loadAds(4);
        // Four calls with four ads give interstitial, list, custom, then interstitial again, so
        // the cycle is three screens long and wraps.
        List<Class<?>> expected = Arrays.<Class<?>>asList(InterstitialActivity.class, ListActivity.class,
                InterstitialCustomActivity.class, InterstitialActivity.class);
        for (Class<?> screen : expected) {
            EvraRel.showRandomAd(main, R.mipmap.ic_launcher, R.drawable.gap_scb);
            // getNextStartedActivity consumes each intent it returns, so every call is checked
            // against its own start.
            assertEquals(screen.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void privacyDialogTurnsDataCollectionOff() throws Exception {
        MainActivity main = loadAds(4);
        Dialog dialog = showPrivacy(main);
        // Collection starts enabled; one tap on the stop button turns it off, and the reopened
        // dialog then hides that button.
        assertEquals("Data collection: enabled", ((TextView) dialog.findViewById(R.id.tvEnableData)).getText().toString());

        dialog.findViewById(R.id.btnSopCollectData).performClick();
        assertFalse(new AdPreferences(app).grantedCollectData());
        // Shown again so the label reflects the state the dialog reads when it is created.
        dialog = showPrivacy(main);
        assertEquals("Data collection: disabled", ((TextView) dialog.findViewById(R.id.tvEnableData)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnSopCollectData).getVisibility());
    }

    @Test
    public void installIsReportedOnlyWhenThePackageIsInstalledByThen() throws Exception {
        // The first alarm fires while the package is absent, so it must post no install event;
        // idling the main looper lets that check finish before the package is installed.
        new AlarmScheduler(app, 1001).startAlarm("android", "com.example.skychart", "US", "1");
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        install("com.example.skychart");
        new AlarmScheduler(app, 1001).startAlarm("android", "com.example.skychart", "US", "1");
        // The second alarm fires with the package installed and posts the install event.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());

        Map<String, String> install = events("install", 1).get(0);
        assertEquals("com.example.skychart", install.get("package_name"));
        // A short wait gives any late install event time to arrive, so a count of one shows the
        // first alarm posted nothing.
        Thread.sleep(300);
        assertEquals(1, events("install", 1).size());
    }

    @Test
    public void statisticsArePostedWithAllTheirFields() throws Exception {
        new StatisticsSender(app).impression("dev-1", "android", "com.example.skychart", "FR", "4");
        // The expected text holds all six fields in one string, so a field that is extra, missing
        // or different fails the test.
        assertEquals("{country_code=FR, id_developer=dev-1, key_code=impression, package_name=com.example.skychart, "
                + "platform=android, type=4}", events("impression", 1).get(0).toString());
    }

    /** The store page of the package, its click statistic with the screen's ad type, one alarm. */
    private void assertStoreOpenedWithClickAndAlarm(String packageName, String type) throws Exception {
        // The store is opened through the market scheme; the web fallback is not reached in these
        // tests.
        assertEquals("market://details?id=" + packageName, nextStartedUri());
        Map<String, String> click = events("click", 1).get(0);
        assertEquals(packageName, click.get("package_name"));
        assertEquals(type, click.get("type"));
        // Each checked click leaves exactly one scheduled alarm, and that alarm later looks for
        // the install.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    private Dialog showPrivacy(MainActivity main) {
        // Shown from MainActivity itself, outside any ad screen.
        new AlertDialogPrivacy().show(main.getFragmentManager(), "privacy");
        main.getFragmentManager().executePendingTransactions();
        return ShadowDialog.getLatestDialog();
    }

    private ShadowAlarmManager alarms() {
        // Shadow of the app's alarm manager, used to count, peek at and fire scheduled alarms.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Reads a TextView's current text as a plain String for assertEquals.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
