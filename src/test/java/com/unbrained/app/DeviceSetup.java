/*
 * Sets the Robolectric device state that the app's Wi-Fi code reads: the coarse location
 * permission, whether the GPS provider is on, and the list the Wi-Fi manager returns as its last
 * scan. Tests call these before building an activity, and again before a pause and resume to
 * change what the list shows.
 */
package com.unbrained.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;

/** What the device gives the app: the location permission, location on, the last Wi-Fi scan. */
public final class DeviceSetup {

    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Grants or denies only ACCESS_COARSE_LOCATION and switches only the GPS provider; the two
     * flags are independent, so permission granted with location off is a valid state.
     */
    public static void location(boolean permission, boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        if (permission) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        else shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Replaces the whole scan list each call; with no arguments the scan is empty.
     */
    public static void scan(ScanResult... results) {
        shadowOf(wifi()).setScanResults(Arrays.asList(results));
    }

    /**
     * Fills the public fields directly; capabilities is the bracketed flag string the app parses,
     * frequency is in MHz and level in dBm.
     */
    public static ScanResult network(String ssid, String bssid, String capabilities, int frequency, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.frequency = frequency;
        result.level = level;
        return result;
    }

    private DeviceSetup() {
    }
}
