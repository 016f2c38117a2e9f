/*
 * Shows a full-screen custom ad whose background image is the tap target. That image is picked by
 * orientation from AdCache, and tapping it records a click, schedules an alarm once per package
 * and opens the store page. The ad is restored from saved state after recreation, or taken from
 * AdUtils.getAd on first creation, and it fills the title, description and icon. A cached icon
 * bitmap is used when present; otherwise an IconRequest is built whose listener shows and stores
 * the result. onConfigurationChanged repeats the background choice for the new orientation, and
 * close and back both run closeAd.
 */
package activities;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrarel.ads.EvraRel;
import com.evrarel.ads.R;

import dialogs.AlertDialogPrivacy;

import events.StatisticsSender;
import events.AlarmScheduler;

import app.util.AdUtils;
import app.util.ColorResolver;
import util.AppStoreLauncher;
import app.prefs.AdPreferences;

import cache.AdCache;
import network.IconRequest;

import objects.AdObject;

public class InterstitialCustomActivity extends AppCompatActivity {

    /**
     * Passed to AppStoreLauncher.go from the background click listener; it is set only when an ad
     * exists.
     */
    private Activity activity;
    /**
     * Kept across recreation under the key "ad_object"; when it is null the screen sets the custom
     * result flag and closes.
     */
    private AdObject adObject;
    /**
     * Kept as a field so onConfigurationChanged can swap its image later. It stays null when there
     * is no ad, because it is looked up only inside the ad branch.
     */
    private ImageView backgroundView;
    /**
     * Created only when an ad exists, which is the only case in which the background click
     * listener that uses it is attached.
     */
    private StatisticsSender adTracker;
    private ImageView iconView;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Any Throwable thrown during setup is caught and ignored, leaving the screen partly built
        // rather than crashing.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gap_ac);
            // setStatusBarColor exists only from Lollipop onward.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)getWindow().setStatusBarColor(Color.BLACK);
            if(getSupportActionBar() != null)getSupportActionBar().hide();
            if(getActionBar() != null)getActionBar().hide();

            // Restoring the saved ad keeps the same ad on screen after rotation instead of
            // fetching a new one.
            if (savedInstanceState != null){
                adObject = savedInstanceState.getParcelable("ad_object");
            } else {
                adObject = AdUtils.getAd(this);
            }

            // Looked up before the ad check because the theme block at the end styles them in both
            // branches; each may be null.
            ImageView close = findViewById(R.id.ivClose);
            ImageView info = findViewById(R.id.ivInfo);
            TextView appTitle = findViewById(R.id.tvAppTitle);
            TextView description = findViewById(R.id.tvDescription);

            if (adObject != null){
                activity = this;
                // Set before any tracking call, so the click, alarm and impression from this
                // screen all carry "2".
                adObject.setAdType("2");
                adTracker = new StatisticsSender(this);
                // The cache is keyed by icon name: a hit is shown directly, and a miss builds a
                // request.
                Bitmap bitmap = AdCache.getBitmapHashMap().get(adObject.getIcon());
                iconView = findViewById(R.id.ivIconHd);
                if (iconView != null){
                    if(bitmap == null){
                        // The URL is the base from AdUtils.getUrlAdQuality followed by the icon
                        // name.
                        String path = AdUtils.getUrlAdQuality(this) + adObject.getIcon();
                        new IconRequest(this, path, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                iconView.setImageBitmap(response);
                                // Saved to preferences and to the in-memory map, so a later ad
                                // with the same icon name hits the cache check above.
                                new AdPreferences(getApplicationContext()).putBitmap(adObject.getIcon(), response);
                                AdCache.getBitmapHashMap().put(adObject.getIcon(), response);
                            }
                        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) { }
                        });
                    } else {
                        iconView.setImageBitmap(bitmap);
                    }
                }

                if (close != null){
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeAd();
                        }
                    });
                }

                if (appTitle != null){
                    appTitle.setText(adObject.getName());
                }

                if (description != null){
                    description.setText(adObject.getDescription());
                }

                // Found only when an ad exists, so the theme block below skips the background
                // colour when there is no ad.
                backgroundView = findViewById(R.id.ivBackground);
                if (backgroundView != null){
                    // For example, in portrait with AdCache.portraitBackground set, that resource
                    // is shown; in landscape with landscapeBackground null, the view falls back to
                    // transparent. Any orientation other than these two also falls back to
                    // transparent.
                    int orientation = getResources().getConfiguration().orientation;
                    if (AdCache.portraitBackground != null && orientation == Configuration.ORIENTATION_PORTRAIT){
                        backgroundView.setImageResource(AdCache.portraitBackground);
                    } else if (AdCache.landscapeBackground != null && orientation == Configuration.ORIENTATION_LANDSCAPE){
                        backgroundView.setImageResource(AdCache.landscapeBackground);
                    } else {
                        backgroundView.setImageResource(android.R.color.transparent);
                    }
                    // The background itself, not a button, takes the install tap here, so a tap
                    // anywhere outside the other controls counts as a click.
                    backgroundView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click is recorded first. The alarm is scheduled only on the
                            // first click for a package, because the preference flag is set just
                            // before scheduling.
                            adTracker.click(adObject.getDeveloperId(), adObject.getPlatform(), adObject.getPackageName(), adObject.getCountry(), adObject.getAdType());
                            AdPreferences adPreferences = new AdPreferences(getApplicationContext());
                            if (!adPreferences.getPackageAlarmOn(adObject.getPackageName())){
                                adPreferences.setPackageAlarmOn(adObject.getPackageName());
                                new AlarmScheduler(getApplicationContext(), 2001).startAlarm(
                                        adObject.getPlatform(), adObject.getPackageName(), adObject.getCountry(), adObject.getAdType());
                            }
                            AppStoreLauncher.go(activity, adObject.getPackageName());
                        }
                    });
                }

                if (info != null){
                    info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The privacy dialog opens only when data collection has been granted;
                            // otherwise the tap does nothing.
                            if (new AdPreferences(getApplicationContext()).grantedCollectData())
                                new AlertDialogPrivacy().show(getFragmentManager(), "");
                        }
                    });
                }

                // Skipped after recreation, so a rotation does not count a second impression.
                if (savedInstanceState == null){
                    adTracker.impression(adObject.getDeveloperId(), adObject.getPlatform(), adObject.getPackageName(), adObject.getCountry(), adObject.getAdType());
                }

            } else {
                // With no ad, the custom interstitial result flag is set and the screen closes at
                // once.
                AdCache.customInterstitialResult = true;
                closeAd();
            }

            // In the black theme the background view gets the black colour behind its image, the
            // text turns white, and the close and info icons switch to their black variants.
            if (AdCache.themeMode != null && AdCache.themeMode.equals(EvraRel.THEME_COLOR_STYLE_BLACK)){
                if (appTitle != null)appTitle.setTextColor(ColorResolver.getColor(this, R.color.gap_white_1001));
                if (description != null)description.setTextColor(ColorResolver.getColor(this, R.color.gap_white_1001));
                if (backgroundView != null)backgroundView.setBackgroundColor(ColorResolver.getColor(this, R.color.gap_black_1001));
                if (close != null){
                    close.setBackgroundResource(R.drawable.gap_scb);
                    close.setImageResource(R.mipmap.gap_ic_close_black);
                }
                if (info != null)info.setImageResource(R.mipmap.gap_ic_info_black);
            }

        } catch (Throwable e){ }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back, so a recreated screen shows and tracks the
        // same ad.
        outState.putParcelable("ad_object", adObject);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the choice made in onCreate, so a rotation that does not recreate the screen
        // still shows the matching background. Nothing happens when there was no ad, because
        // backgroundView is then null.
        if (backgroundView != null){
            if (AdCache.portraitBackground != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                backgroundView.setImageResource(AdCache.portraitBackground);
            } else if (AdCache.landscapeBackground != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                backgroundView.setImageResource(AdCache.landscapeBackground);
            } else {
                backgroundView.setImageResource(android.R.color.transparent);
            }
        }
    }

    @Override
    public void onBackPressed(){
        // Back goes through closeAd like the close button, so showCustomInterstitial runs before
        // finishing.
        closeAd();
    }

    /**
     * The stored callback decides which showCustomInterstitial overload is called. The screen finishes with no
     * exit animation.
     */
    private void closeAd(){
        if (AdCache.callback != null){
            EvraRel.showCustomInterstitial(null, null, null, null);
        } else {
            EvraRel.showCustomInterstitial(null, null, null);
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
