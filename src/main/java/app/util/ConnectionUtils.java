/*
 * Classifies the active network as fast or slow from its transport type and, for mobile data, its
 * radio subtype; a missing connectivity service, no active network or a network that is not
 * connected all count as slow.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ConnectionUtils {

    /**
     * Wi-Fi and Ethernet are fast; mobile data is fast but for the 2G kinds; no network is not.
     */
    public static boolean isConnectionFast(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        // A null manager or null info, or a network still connecting, returns false before the
        // type is read.
        if (info == null || !info.isConnected()) return false;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return true;
            case ConnectivityManager.TYPE_MOBILE:
                // Example: a mobile network on EDGE returns false, while one on LTE falls to the
                // default and returns true.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return false;
                    default:
                        return true;
                }
            // Transports other than Wi-Fi, Ethernet and mobile count as slow.
            default:
                return false;
        }
    }
}
