/*
 * Splash screen that shows the app's own icon, colors the status bar and ignores the back button.
 * After a two-second wait off the main thread, it hands control to AdsManager.showOnLaunchAd with
 * this activity, or finishes if the wait is interrupted. The wait runs on AsyncTask's process-wide
 * serial executor, so it queues behind any other serial tasks.
 */
package com.evrarel.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * splash activity that disable back button
 */
public class SplashActivity extends AppCompatActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gap_a_splash);
        /** change status bar color */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The two-argument getColor is the static helper below, not the single-argument
            // Activity.getColor.
            getWindow().setStatusBarColor(getColor(getApplicationContext(), R.color.gap_black_1001));
        }

        // load application icon
        try {
            ImageView icon = findViewById(R.id.splashIcon);
            // On NameNotFoundException the empty catch leaves the icon view as the layout set it.
            Drawable iconDrawable = getPackageManager().getApplicationIcon(getPackageName());
            if (iconDrawable != null && icon != null) icon.setImageDrawable(iconDrawable);
        } catch (PackageManager.NameNotFoundException e) {
        }

        new SplashAsyncTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private static int getColor(Context context, int id)
    {
        // ContextCompat is used from API 23; older versions take the Resources.getColor path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return ContextCompat.getColor(context, id);
        else return context.getResources().getColor(id);
    }

    /**
     * Empty override keeps back presses from closing the splash while the delay runs.
     */
    @Override
    public void onBackPressed() {}

    /**
     * Non-static so onPostExecute can reach SplashActivity.this; the annotation silences the lint
     * warning about holding that reference.
     */
    @SuppressLint("StaticFieldLeak")
    private class SplashAsyncTask extends AsyncTask<Void, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(Void... voids)
        {
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                // Interruption returns false, which makes onPostExecute finish the splash rather
                // than show the launch ad.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            if (result) AdsManager.showOnLaunchAd(SplashActivity.this);
            else SplashActivity.this.finish();
        }
    }

}
