/*
 * Shows one full-screen ad for one app. The ad is restored from saved state after recreation, or
 * taken from AdUtils.getAd on first creation, and its name, description and icon fill the layout.
 * The icon comes from the AdCache bitmap map when it is there; otherwise an IconRequest is built
 * whose success listener shows the bitmap and stores it in AdPreferences and AdCache. Tapping the
 * install area records a click, schedules an alarm once per package and opens the store page. The
 * close button and the back key both go through closeAd, and an impression is recorded only on
 * first creation.
 */
package activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class InterstitialActivity extends AppCompatActivity {

    /**
     * Passed to AppStoreLauncher.go from the install listener; it is set only when an ad exists.
     */
    private Activity activity;
    /**
     * Kept across recreation under the key "ad_object"; it is null when no ad could be obtained,
     * which sends the screen straight to closeAd.
     */
    private AdObject adObject;
    private ImageView iconView;
    /**
     * Created only when an ad exists, which is the only case in which the listeners that use it
     * are attached.
     */
    private StatisticsSender adTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Any Throwable thrown during setup is caught and ignored, so a failing step leaves the
        // screen partly built instead of crashing the host app.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gap_ai);
            // setStatusBarColor exists only from Lollipop, so older devices keep their default
            // status bar.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)getWindow().setStatusBarColor(Color.BLACK);
            if(getSupportActionBar() != null)getSupportActionBar().hide();
            if(getActionBar() != null)getActionBar().hide();

            // Restoring the saved ad keeps the same ad on screen after rotation instead of
            // fetching another one.
            if (savedInstanceState != null){
                adObject = savedInstanceState.getParcelable("ad_object");
            } else {
                adObject = AdUtils.getAd(this);
            }

            // These views are looked up before the ad check because the theme block at the end
            // styles them even when there is no ad; any of them may be null.
            ImageView close = findViewById(R.id.ivClose);
            ImageView info = findViewById(R.id.ivInfo);
            TextView appTitle = findViewById(R.id.tvAppTitle);
            TextView description = findViewById(R.id.tvDescription);
            LinearLayout appInstall = findViewById(R.id.llClickInstall);

            if (adObject != null){
                activity = this;
                adTracker = new StatisticsSender(this);
                // The ad type is set before any tracking call, so the click, alarm and impression
                // from this screen all carry "1".
                adObject.setAdType("1");
                iconView = findViewById(R.id.ivIconHd);
                // The cache is keyed by the icon name: a hit is shown at once, and a miss builds a
                // request for it.
                Bitmap bitmap = AdCache.getBitmapHashMap().get(adObject.getIcon());

                if (iconView != null){
                    if(bitmap == null){
                        // The URL is the base from AdUtils.getUrlAdQuality with the icon name
                        // appended.
                        String path = AdUtils.getUrlAdQuality(this) + adObject.getIcon();
                        new IconRequest(this, path, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                iconView.setImageBitmap(response);
                                // Storing the bitmap in preferences and in the in-memory map means
                                // a later ad with the same icon name finds it in the cache check
                                // above.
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

                if (appInstall != null){
                    appInstall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click is recorded before the store opens. The alarm is scheduled
                            // only on the first click for a package, because the preference flag
                            // is set just before scheduling and checked on every later click.
                            adTracker.click(adObject.getDeveloperId(), adObject.getPlatform(), adObject.getPackageName(), adObject.getCountry(), adObject.getAdType());
                            AdPreferences adPreferences = new AdPreferences(getApplicationContext());
                            if (!adPreferences.getPackageAlarmOn(adObject.getPackageName())){
                                adPreferences.setPackageAlarmOn(adObject.getPackageName());
                                new AlarmScheduler(getApplicationContext(), 1001).startAlarm(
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

                // Skipped after recreation, so a rotation does not count a second impression for
                // the same ad.
                if (savedInstanceState == null){
                    adTracker.impression(adObject.getDeveloperId(), adObject.getPlatform(), adObject.getPackageName(), adObject.getCountry(), adObject.getAdType());
                }

            } else {
                // With no ad to show, the interstitial result flag is set and the screen closes
                // straight away.
                AdCache.interstitialResult = true;
                closeAd();
            }

            // Black-theme styling also runs when there is no ad: the text turns white, the install
            // area gets the black colour, and the close and info icons switch to their black
            // variants.
            if (AdCache.themeMode != null && AdCache.themeMode.equals(EvraRel.THEME_COLOR_STYLE_BLACK)){
                if (appTitle != null)appTitle.setTextColor(ColorResolver.getColor(this, R.color.gap_white_1001));
                if (description != null)description.setTextColor(ColorResolver.getColor(this, R.color.gap_white_1001));
                if (appInstall != null)appInstall.setBackgroundColor(ColorResolver.getColor(this, R.color.gap_black_1001));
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
        // Saved under the same key that onCreate reads, so a recreated screen shows and tracks the
        // same object.
        outState.putParcelable("ad_object", adObject);
    }

    @Override
    public void onBackPressed(){
        // Back goes through closeAd like the close button, so the showInterstitial call runs
        // before finishing.
        closeAd();
    }

    private void closeAd(){
        // The stored callback decides which showInterstitial overload is called. The screen then finishes with
        // no exit animation.
        if (AdCache.callback != null){
            EvraRel.showInterstitial(null, null);
        } else {
            EvraRel.showInterstitial(null);
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
