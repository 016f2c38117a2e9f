/*
 * Shows the nearby Wi-Fi networks in a list and generates Wi-Fi keys on demand. On its first
 * creation it also sets up the ad library and covers itself with the splash screen. The list is
 * refreshed on every resume and again once permission request 1001 is granted. A back press first
 * offers the vote dialog, once per activity instance, until the user has voted.
 */
package com.unbrained.app;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrarel.ads.EvraRel;
import com.evrarel.ads.SplashActivity;

import app.prefs.UserPreferences;
import app.wifi.WifiListAdapter;

import dialogs.AlertDialogVote;

import wifi.KeyGenerator;
import wifi.WifiHelper;

/**
 * The main screen: the Wi-Fi networks nearby and the Wi-Fi key generator.
 */
public class MainActivity extends AppCompatActivity {

    /** Set by WifiListAdapter before it opens the system Wi-Fi settings. */
    public static boolean openedWifiSettings;

    /**
     * Created in onCreate before onResume and the permission result use it.
     */
    private WifiListAdapter adapter;
    /**
     * Limits the vote dialog to one showing per activity instance; it is not saved, so a recreated
     * activity can show it again.
     */
    private boolean voteShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adapter = new WifiListAdapter(this);
        RecyclerView wifiList = findViewById(R.id.rvWifiList);
        wifiList.setLayoutManager(new LinearLayoutManager(this));
        wifiList.setAdapter(adapter);

        final WifiHelper wifiHelper = new WifiHelper(this);
        final Spinner keyKind = findViewById(R.id.spKeyKind);
        final TextView key = findViewById(R.id.tvKey);
        findViewById(R.id.btnGenerateKey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner position picks the key length, and that length then picks the key
                // type, so the two WifiHelper calls must run in this order.
                int length = wifiHelper.getLength(keyKind.getSelectedItemPosition());
                key.setText(KeyGenerator.generateKey(length, wifiHelper.getType(length)));
            }
        });

        // Runs only on a fresh start; after a rotation or a restore the saved state is non-null,
        // so init and the splash don't run again.
        if (savedInstanceState == null) {
            EvraRel.init(this, EvraRel.APPLICATION, EvraRel.MATURITY_LOW, EvraRel.NO_FILTER, EvraRel.THEME_COLOR_STYLE_WHITE);
            // The splash covers the screen while the ads load, then hands over to the launch ad.
            startActivity(new Intent(this, SplashActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Current at start and after the Wi-Fi or location settings.
        adapter.refreshData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code has to be 1001 and the first permission granted; a denied result, or the empty
        // arrays of a cancelled request, leave the list as it is.
        if (requestCode == 1001 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Stores false for the permission-dialog preference before the list is refreshed with
            // the new access.
            new UserPreferences(this).setPermissionDialogShow(false);
            adapter.refreshData();
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press shows the vote dialog unless the user has already voted; the next
        // one leaves the screen.
        if (!voteShown && !new UserPreferences(this).isUserVote()) {
            voteShown = true;
            new AlertDialogVote().show(getFragmentManager(), "");
        } else {
            super.onBackPressed();
        }
    }
}
