/*
 * Shows a list of ads, restored from saved state after recreation or taken from AdUtils.getAdList.
 * Each ad is tagged with type "4" and handed to an AdListAdapter bound to a ListView. Tapping a
 * row opens that app's store page, records a click and schedules an alarm once per package, and
 * the info icon shows the privacy dialog when data collection is granted. On first creation, an
 * ImpressionTask records one impression per row on a background thread. A null or empty list sets
 * AdCache.listResult and closes the screen at once.
 */
package activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evrarel.ads.EvraRel;
import com.evrarel.ads.R;

import dialogs.AlertDialogPrivacy;

import events.StatisticsSender;
import events.AlarmScheduler;

import app.util.AdUtils;
import app.util.ColorResolver;
import util.AppStoreLauncher;
import app.prefs.AdPreferences;

import adapters.AdListAdapter;

import cache.AdCache;

import java.util.ArrayList;

import objects.AdObject;

public class ListActivity extends AppCompatActivity {

    /**
     * Created only when the list has ads; the row click listener and ImpressionTask both use it.
     */
    private StatisticsSender adTracker;
    /**
     * The click listener and ImpressionTask read this list by adapter position, so it must hold
     * the same items in the same order as the adapter, which is filled from it.
     */
    private ArrayList<AdObject> ads;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Any Throwable thrown during setup is caught and ignored, so a failure leaves the screen
        // partly built rather than crashing.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.gap_a_list);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)getWindow().setStatusBarColor(Color.BLACK);
            if(getSupportActionBar() != null)getSupportActionBar().hide();
            if(getActionBar() != null)getActionBar().hide();

            // Restoring the saved list keeps the same ads on screen after rotation.
            if (savedInstanceState != null){
                ads = savedInstanceState.getParcelableArrayList("ad_object");
            } else {
                ads = AdUtils.getAdList(this);
            }

            // Every ad, restored ones included, gets type "4" before any tracking; a null list
            // skips the loop.
            if(ads != null){
                for (int i = 0; i < ads.size(); i++){
                    ads.get(i).setAdType("4");
                }
            }

            RelativeLayout background = findViewById(R.id.rlBackground);
            ImageView info = findViewById(R.id.ivInfo);

            // An empty list is handled like a missing one and closes the screen.
            if (ads != null && ads.size() > 0){
                activity = this;
                adTracker = new StatisticsSender(this);
                final AdListAdapter adapter = new AdListAdapter(this, R.layout.gap_ad_list_adpter);
                adapter.addAll(ads);

                ListView adList = findViewById(R.id.lvAdList);
                if (adList != null)adList.setAdapter(adapter);

                ImageView close = findViewById(R.id.ivClose);
                if (close != null){
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            closeAd();
                        }
                    });
                }

                if (info != null){
                    info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (new AdPreferences(getApplicationContext()).grantedCollectData())
                                new AlertDialogPrivacy().show(getFragmentManager(), "");
                        }
                    });
                }

                if (adList != null){
                    adList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // The store page uses the adapter's item, while the click and alarm
                            // data are read from ads at the same position.
                            AdObject adObject = adapter.getItem(position);
                            if (adObject != null){
                                // Here the store page opens before the click is recorded.
                                AppStoreLauncher.go(activity, adObject.getPackageName());
                                adTracker.click(ads.get(position).getDeveloperId(), ads.get(position).getPlatform(), ads.get(position).getPackageName(), ads.get(position).getCountry(), ads.get(position).getAdType());
                                AdPreferences adPreferences = new AdPreferences(getApplicationContext());
                                // The alarm is scheduled only on the first click for a package,
                                // because the preference flag is set just before scheduling.
                                if (!adPreferences.getPackageAlarmOn(adObject.getPackageName())){
                                    adPreferences.setPackageAlarmOn(adObject.getPackageName());
                                    new AlarmScheduler(getApplicationContext(), 4001).startAlarm(
                                            ads.get(position).getPlatform(), ads.get(position).getPackageName(), ads.get(position).getCountry(), ads.get(position).getAdType());
                                }
                            }
                        }
                    });
                }

                if (savedInstanceState == null){
                    // Runs on the thread pool so it can run alongside other AsyncTasks instead of
                    // waiting on the serial default executor; it is skipped after recreation so
                    // impressions are not counted twice.
                    new ImpressionTask(adapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            } else {
                // A null or empty list sets the list result flag and closes straight away.
                AdCache.listResult = true;
                closeAd();
            }

            // The black theme only recolours the root background and the info icon on this screen.
            if (AdCache.themeMode != null && AdCache.themeMode.equals(EvraRel.THEME_COLOR_STYLE_BLACK)){
                if (background != null)background.setBackgroundColor(ColorResolver.getColor(this, R.color.gap_black_1001));
                if (info != null)info.setImageResource(R.mipmap.gap_ic_info_black);
            }

        } catch (Throwable t){ }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back.
        outState.putParcelableArrayList("ad_object", ads);
    }

    @Override
    public void onBackPressed(){
        // Back goes through closeAd like the close button, so the showList call runs before
        // finishing.
        closeAd();
    }

    /**
     * The stored callback decides which showList overload is called. The screen finishes without an exit
     * animation.
     */
    private void closeAd(){
        if (AdCache.callback != null){
            EvraRel.showList(null, null);
        } else {
            EvraRel.showList(null);
        }
        finish();
        overridePendingTransition(0, 0);
    }

    // Reports an impression for every listed ad, 100 ms apart
    @SuppressLint("StaticFieldLeak")
    private class ImpressionTask extends AsyncTask<Void, Void, Void> {

        /**
         * The adapter's count bounds the loop, while the impression data is read from ads at the
         * same index.
         */
        private AdListAdapter adapter;

        ImpressionTask(AdListAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // For example, three ads give three impressions with a 100 ms pause after each, so
            // about 300 ms in all.
            for (int i = 0; i < adapter.getCount(); i++){
                adTracker.impression(ads.get(i).getDeveloperId(), ads.get(i).getPlatform(), ads.get(i).getPackageName(), ads.get(i).getCountry(), ads.get(i).getAdType());
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // An interruption only prints the stack trace, and the loop goes on to the
                    // next ad.
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
