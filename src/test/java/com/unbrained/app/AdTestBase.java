package com.unbrained.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import adserver.AdServerStub;
import cache.AdCache;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The ad library's state cleared before each test, with the stand-in server running. */
public abstract class AdTestBase {

    protected Application app;

    @Before
    public void resetAdState() throws Exception {
        AdServerStub.start();
        AdServerStub.STATISTICS.clear();
        AdServerStub.ICON_REQUESTS.clear();
        AdServerStub.adsFile = "stubs/ads.json";
        AdCache.ads = null;
        AdCache.callback = null;
        AdCache.interstitialResult = AdCache.customInterstitialResult = AdCache.listResult = false;
        AdCache.getBitmapHashMap().clear();
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the app, whose first creation loads the ads, and waits for them and their icons. */
    protected MainActivity loadAds(final int count) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivity(); // the splash
        Waits.until(count + " ads", () -> AdCache.ads != null && AdCache.ads.size() == count
                && AdCache.getBitmapHashMap().size() == count);
        return main;
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Builds the screen that the last call started. */
    protected <T extends Activity> T open(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected String nextStartedUri() {
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    /** Waits for that many events of a kind at the stand-in server and returns them. */
    protected List<Map<String, String>> events(final String keyCode, final int count) throws Exception {
        final List<Map<String, String>> found = new ArrayList<>();
        Waits.until(count + " " + keyCode, () -> {
            found.clear();
            for (Map<String, String> event : AdServerStub.STATISTICS) {
                if (keyCode.equals(event.get("key_code"))) found.add(event);
            }
            return found.size() >= count;
        });
        return found;
    }
}
