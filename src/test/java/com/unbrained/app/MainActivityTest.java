/*
 * Checks the app through a Robolectric-built MainActivity: the Wi-Fi list fed from DeviceSetup's
 * scan, the location permission and GPS prompts, tapping rows, the key generator and the vote
 * dialog on back. Each test builds a fresh activity over the two-network scan set in device, then
 * changes device state and replays pause and resume so the activity reads it again. Row views come
 * from row, which lays the list out at a fixed size so RecyclerView binds holders, and waits for
 * asynchronous work go through Waits.until.
 */
package com.unbrained.app;

import static com.unbrained.app.DeviceSetup.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiConfiguration;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrarel.ads.SplashActivity;

import app.prefs.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The app's jobs, from its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    /**
     * Runs before each test: permission granted, GPS on, one open network (CoffeeShop, flags only
     * [ESS]) and one WPA2 network (HomeNet).
     */
    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        DeviceSetup.location(true, true);
        DeviceSetup.scan(network("CoffeeShop", "aa:bb:cc:00:00:01", "[ESS]", 2437, -45),
                network("HomeNet", "aa:bb:cc:00:00:02", "[WPA2-PSK-CCMP][ESS]", 2412, -65));
    }

    @Test
    public void startShowsListAndKeyGeneratorUnderTheSplash() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // One row per scan result; the spinner's eight key kinds match the options 0 to 7 that
        // WifiRulesTest walks.
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals(8, ((Spinner) main.findViewById(R.id.spKeyKind)).getCount());
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }

    @Test
    public void wifiListShowsScanResultsAndQueuesOpenNetworks() throws Exception {
        // HomeNet is saved beforehand, so once the app adds CoffeeShop the configured list holds
        // exactly two networks.
        saveNetwork("HomeNet");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        View open = row(main, 0);
        TextView ssid = open.findViewById(R.id.tvSid);
        // 2437 MHz is shown as channel 6 and an [ESS]-only flag string as OPEN; the MAC is the
        // BSSID upper-cased.
        assertEquals("CoffeeShop | OPEN | CH 6", ssid.getText().toString());
        assertEquals("FREQUENCY 2437Hz", ((TextView) open.findViewById(R.id.tvFrequency)).getText().toString());
        assertEquals("MAC AA:BB:CC:00:00:01", ((TextView) open.findViewById(R.id.tvMac)).getText().toString());
        assertEquals(app.getResources().getColor(R.color.green), ssid.getCurrentTextColor());
        // ivWifiStat is INVISIBLE on open rows and VISIBLE on secured ones; -45 dBm falls between
        // -40 and -60, giving the high-signal icon.
        assertEquals(View.INVISIBLE, open.findViewById(R.id.ivWifiStat).getVisibility());
        assertEquals(R.mipmap.ic_wifi_hight_signal, iconOf(open.findViewById(R.id.ivSignal)));
        View secured = row(main, 1);
        assertNotEquals(app.getResources().getColor(R.color.green), ((TextView) secured.findViewById(R.id.tvSid)).getCurrentTextColor());
        assertEquals(View.VISIBLE, secured.findViewById(R.id.ivWifiStat).getVisibility());

        // The open network is added to the configured list asynchronously, so this polls instead
        // of asserting at once.
        Waits.until("the open network to be configured", () -> configuredId("CoffeeShop") >= 0);
        assertEquals(2, DeviceSetup.wifi().getConfiguredNetworks().size());

        // Both rows are rebound to secured networks, so the open row's holder is reused.
        DeviceSetup.scan(network("HomeNet", "aa:bb:cc:00:00:02", "[WPA2-PSK-CCMP][ESS]", 2412, -65),
                network("Office", "aa:bb:cc:00:00:03", "[WPA-PSK-TKIP][ESS]", 2462, -75));
        // Pause then resume makes the list reload; each row must now show the secured_network
        // colour and a visible ivWifiStat, so the green colour and hidden icon set for the open
        // row must not linger on the reused holder.
        controller.pause().resume();
        for (int position = 0; position < 2; position++) {
            View rebound = row(main, position);
            assertEquals(app.getResources().getColor(R.color.secured_network), ((TextView) rebound.findViewById(R.id.tvSid)).getCurrentTextColor());
            assertEquals(View.VISIBLE, rebound.findViewById(R.id.ivWifiStat).getVisibility());
        }
    }

    @Test
    public void locationPermissionIsAskedThenGpsThenTheListLoads() {
        // Permission denied and GPS off: the activity must ask for the permission under request
        // code 1001 and leave the list empty.
        DeviceSetup.location(false, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(0, list(main).getAdapter().getItemCount());

        DeviceSetup.location(true, false);
        // Drops the intents started so far, the splash among them, so the next one read is the one
        // the dialog starts.
        shadowOf(app).clearNextStartedActivities();
        // Robolectric never answers permission requests, so the result callback is called
        // directly; GPS stays off, which makes the app show its GPS dialog.
        main.onRequestPermissionsResult(1001, new String[]{"android.permission.ACCESS_COARSE_LOCATION"},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // button1 is the dialog's positive button, which must open the location source settings.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOn(android.R.id.button1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        DeviceSetup.location(true, true);
        // With GPS now on, resuming loads both scan results.
        controller.pause().resume();
        assertEquals(2, list(main).getAdapter().getItemCount());
    }

    @Test
    public void tappingAnOpenRowJoinsItAndASecuredRowOpensWifiSettings() throws Exception {
        // Registers a settings activity so the package manager resolves ACTION_WIFI_SETTINGS to
        // something.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "WifiSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_WIFI_SETTINGS), settings);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(main).getNextStartedActivity(); // the splash
        Waits.until("the open network to be configured", () -> configuredId("CoffeeShop") >= 0);

        // Tapping the open row must enable the network id the app assigned to CoffeeShop, not any
        // other configured one.
        row(main, 0).performClick();
        Waits.until("the open network to be enabled", () -> shadowOf(DeviceSetup.wifi()).getLastEnabledNetwork() != null);
        assertEquals(configuredId("CoffeeShop"), (int) shadowOf(DeviceSetup.wifi()).getLastEnabledNetwork().first);

        // openedWifiSettings is static and outlives each activity, so it is set to false here
        // before the secured row is tapped.
        MainActivity.openedWifiSettings = false;
        row(main, 1).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(MainActivity.openedWifiSettings);
        // After the settings round trip, pause and resume must pick up the new scan: 2462 MHz maps
        // to channel 11.
        DeviceSetup.scan(network("Cafe2", "aa:bb:cc:00:00:09", "[ESS]", 2462, -50));
        controller.pause().resume();
        assertEquals("Cafe2 | OPEN | CH 11", ((TextView) row(main, 0).findViewById(R.id.tvSid)).getText().toString());
    }

    @Test
    public void keyGeneratorGivesAKeyOfTheChosenKind() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner kind = main.findViewById(R.id.spKeyKind);
        TextView key = main.findViewById(R.id.tvKey);

        // Position 7 is the 63-character kind and position 1 a 13-character kind of digits and
        // upper-case letters, as WifiRulesTest's length table also gives.
        kind.setSelection(7);
        main.findViewById(R.id.btnGenerateKey).performClick();
        assertEquals(63, key.getText().length());
        kind.setSelection(1);
        main.findViewById(R.id.btnGenerateKey).performClick();
        assertTrue(key.getText().toString().matches("[0-9A-Z]{13}"));
    }

    @Test
    public void backAsksForAVoteOnceAndRateOpensThisAppsStorePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back shows the vote dialog instead of finishing; Later closes it without
        // storing a vote, and the next back on the same activity finishes.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog vote = ShadowDialog.getLatestDialog();
        vote.findViewById(R.id.btnLater).performClick();
        assertFalse(vote.isShowing());
        assertFalse(new UserPreferences(app).isUserVote());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // A new activity asks again since no vote was stored; llRate opens this package's store
        // page and stores the vote, after which a fresh activity finishes on its first back.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.evrarel.ads.R.id.llRate).performClick();
        assertEquals("market://details?id=com.unbrained.app", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(new UserPreferences(app).isUserVote());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.rvWifiList);
    }

    /**
     * Idles the main looper to run pending adapter updates, then measures and lays out at 480 by
     * 800 so holders exist; a position outside that area has no holder, and itemView then throws a
     * NullPointerException.
     */
    private static View row(MainActivity main, int position) {
        RecyclerView list = list(main);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Gives the resource id the shadow drawable was created from, so icons compare against
     * R.mipmap ids.
     */
    static int iconOf(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /**
     * WifiConfiguration keeps SSIDs in double quotes, so this and configuredId wrap the name the
     * same way.
     */
    private static void saveNetwork(String ssid) {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"" + ssid + "\"";
        DeviceSetup.wifi().addNetwork(saved);
    }

    /**
     * Returns the networkId of the first configured network with the matching quoted SSID, or -1
     * when none matches, which the waits treat as not configured yet.
     */
    private static int configuredId(String ssid) {
        for (WifiConfiguration config : DeviceSetup.wifi().getConfiguredNetworks()) {
            if (("\"" + ssid + "\"").equals(config.SSID)) return config.networkId;
        }
        return -1;
    }
}
