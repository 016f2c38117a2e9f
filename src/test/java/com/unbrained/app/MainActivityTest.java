package com.unbrained.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;

import com.evrarel.ads.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsListAndKeyGeneratorUnderTheSplash() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView list = main.findViewById(R.id.rvWifiList);
        assertNotNull(list.getAdapter());
        assertEquals(8, ((Spinner) main.findViewById(R.id.spKeyKind)).getCount());
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }
}
