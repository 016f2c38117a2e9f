/*
 * Drives the app once from launch in a single Robolectric test method, building each activity by
 * hand from the intent the previous one started, because Robolectric only records started intents
 * and launches nothing itself. It waits through Waits.until for the splash to finish and for the
 * first statistics event, then clicks the key button and dumps each screen's visible text and a
 * PNG of its decor view under target.
 */
package com.unbrained.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import adserver.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: Robolectric plays the Android host. It starts the stand-in ad
 * server, gives the device some Wi-Fi networks and a granted location permission, launches the
 * launcher activity as the launcher intent would, runs the splash and the launch ad it hands over
 * to, and prints what each screen shows. Not a test: surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // A second call in the same class loader returns at once, leaving the running server as it
        // is.
        AdServerStub.start();
        Application app = RuntimeEnvironment.getApplication();
        DeviceSetup.location(true, true);
        DeviceSetup.scan(
                DeviceSetup.network("CoffeeShop", "aa:bb:cc:00:00:01", "[ESS]", 2437, -45),
                DeviceSetup.network("HomeNet", "aa:bb:cc:00:00:02", "[WPA2-PSK-CCMP][ESS]", 2412, -65),
                DeviceSetup.network("Office5G", "aa:bb:cc:00:00:03", "[WPA-PSK-TKIP][ESS]", 5180, -85));

        // The package manager's launch intent gives MainActivity the same action and category as a
        // tap on the launcher icon.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The next screen's class is read from the started intent rather than named here, so
        // whatever MainActivity starts is what gets built.
        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        Activity splash = Robolectric.buildActivity(Class.forName(splashIntent.getComponent().getClassName())
                .asSubclass(Activity.class), splashIntent).setup().get();
        // The splash counts as handed over only once it calls finish; the intent it started before
        // that is the launch ad.
        Waits.until("the splash to hand over", splash::isFinishing);

        Intent adIntent = shadowOf(splash).getNextStartedActivity();
        Activity ad = Robolectric.buildActivity(Class.forName(adIntent.getComponent().getClassName())
                .asSubclass(Activity.class), adIntent).setup().get();
        // Any recorded event ends the wait, and AdServerStub records only impression, click and
        // install, so the ad screen has reported at least one of them.
        Waits.until("the launch ad's impression", () -> !AdServerStub.STATISTICS.isEmpty());

        // Generating first gives the key field text before the main screen is printed and drawn.
        main.findViewById(R.id.btnGenerateKey).performClick();
        show("Main screen", main, "target/main_screen.png");
        show("Launch ad (" + ad.getClass().getSimpleName() + ")", ad, "target/launch_ad.png");
        System.out.println("== Statistics received by the stand-in server");
        for (Object event : AdServerStub.STATISTICS) System.out.println("  " + event);
    }

    /**
     * Renders the decor view into a bitmap of its laid-out size; the quality argument is ignored
     * for PNG, and the target directory must already exist or FileOutputStream throws.
     */
    private static void show(String title, Activity activity, String png) throws Exception {
        System.out.println("== " + title);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png);
    }

    /**
     * Depth-first walk that skips a view and its whole subtree when it is not VISIBLE, so
     * INVISIBLE and GONE branches print nothing; empty TextViews are skipped too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
