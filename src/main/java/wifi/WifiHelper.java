/*
 * Reads nearby Wi-Fi access points into WifiNetwork rows, handles open networks and maps
 * key-length choices. getWifiListInfo switches Wi-Fi on if needed and reads the last scan results.
 * For each result it classifies security from the capability string, maps frequency to a 2.4 GHz
 * channel and maps signal level to an icon. It also queues a saved configuration for each open
 * network. Adding and connecting run as AsyncTasks on the serial executor, one at a time in
 * submission order. getLength maps a menu option to a key length, and getType maps that length to
 * a key type.
 */
package wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.unbrained.app.R;

import java.util.ArrayList;
import java.util.List;

import solrivan.WifiNetwork;

public class WifiHelper {
    private WifiManager mWifiManager;

    public WifiHelper(Context context) {
        // The application context is used so the WifiManager is not tied to an activity's
        // lifetime.
        context = context.getApplicationContext();
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    private void enableWifi() {
        try {
            // Any failure is ignored, and scanning goes on with Wi-Fi in whatever state it is.
            if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {
                mWifiManager.setWifiEnabled(true);
            }
        } catch (Throwable e) {

        }
    }

    public ArrayList<WifiNetwork> getWifiListInfo() {
        ArrayList<WifiNetwork> data = new ArrayList<>();

        if (mWifiManager != null) {
            enableWifi();

            // Returns the last completed scan; no new scan is started here, so the list may be
            // stale or empty right after Wi-Fi is switched on.
            List<ScanResult> wifiList = mWifiManager.getScanResults();

            if (wifiList != null && wifiList.size() > 0) {
                for (ScanResult scanResult : wifiList) {
                    String sid = scanResult.SSID;
                    String mac = scanResult.BSSID;
                    String security = classifySecurity(scanResult.capabilities);
                    String frequency = String.valueOf(scanResult.frequency);
                    String channel = String.valueOf(frequencyToChannel(scanResult.frequency));
                    int drawable = signalIcon(scanResult.level);
                    data.add(new WifiNetwork(sid, mac, security, frequency, channel, drawable));

                    // Every open network seen is queued on each call; AddOpenNetworkTask skips
                    // those already configured.
                    if (security.contains("OPEN")) {
                        addOpenNetwork(scanResult.SSID);
                    }
                }
            }
        }

        return data;
    }

    private String classifySecurity(String capabilities) {
        String result;

        // WEP is checked first, then WPA2 before WPA, because a WPA2 string also contains WPA;
        // anything without these tags counts as OPEN.
        if (capabilities.contains("WEP")) result = "WEP";
        else if (capabilities.contains("WPA2")) result = "WPA2";
        else if (capabilities.contains("WPA")) result = "WPA";
        else result = "OPEN";

        return result;
    }

    /**
     * Maps an option index to a key length, and any option outside 0-7 keeps the default of 10;
     * for example, option 3 gives 29.
     */
    public int getLength(int option) {
        int result = 10;

        switch (option) {
            case 0:
                result = 5;
                break;
            case 1:
                result = 13;
                break;
            case 2:
                result = 16;
                break;
            case 3:
                result = 29;
                break;
            case 4:
                result = 8;
                break;
            case 5:
                result = 20;
                break;
            case 6:
                result = 33;
                break;
            case 7:
                result = 63;
                break;
        }

        return result;
    }

    /**
     * Lengths 8, 20, 33 and 63 give type 1 and every other length gives 0, so the lengths from
     * options 4-7 of getLength map to 1 and those from options 0-3 map to 0.
     */
    public int getType(int length) {
        int passwordType = 0;

        switch (length) {
            case 8:
                passwordType = 1;
                break;
            case 20:
                passwordType = 1;
                break;
            case 33:
                passwordType = 1;
                break;
            case 63:
                passwordType = 1;
                break;
        }

        return passwordType;
    }

    private void addOpenNetwork(String ssid) {
        AddOpenNetworkTask wifiNetworkTask = new AddOpenNetworkTask(ssid, mWifiManager);
        wifiNetworkTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    public void connectOpenWifi(String ssid) {
        ConnectOpenWifiTask connectWifi = new ConnectOpenWifiTask(ssid, mWifiManager);
        connectWifi.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    // 2.4 GHz band: channel 1 starts at 2412 MHz, 5 MHz apart; -1 outside channels 1-13
    private int frequencyToChannel(int freq) {
        // For example, 2437 MHz gives (25 / 5) + 1 = 6. A 5 GHz value such as 5180 gives 154 and
        // 2484 gives 15, and both fall outside the range, giving -1.
        int channel = ((freq - 2412) / 5) + 1;

        return channel > 0 && channel < 14 ? channel : -1;
    }

    private int signalIcon(int lvl) {
        int res;

        // lvl is in dBm: above -40 is full, down to -60 is high, down to -70 is medium, down to
        // -80 is low, and anything lower is none. For example, -65 gives the medium icon.
        if (lvl > -40) res = R.mipmap.ic_wifi_full_signal;
        else if (lvl <= -40 && lvl > -60) res = R.mipmap.ic_wifi_hight_signal;
        else if (lvl <= -60 && lvl > -70) res = R.mipmap.ic_wifi_medium_signal;
        else if (lvl <= -70 && lvl >= -80) res = R.mipmap.ic_wifi_low_signal;
        else res = R.mipmap.ic_wifi_none_signal;


        return res;
    }

    /**
     * Finds a saved configuration whose SSID matches the given name and, if one exists, switches
     * to it by disconnecting, enabling it with the others disabled, then reconnecting. Nothing
     * happens when there is no match, and unlike AddOpenNetworkTask there is no catch here.
     */
    private static class ConnectOpenWifiTask extends AsyncTask<Void, Void, Void> {
        private String ssid;
        private WifiManager wifiManager;

        ConnectOpenWifiTask(String ssid, WifiManager wifiManager) {
            this.ssid = ssid;
            this.wifiManager = wifiManager;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (wifiManager != null && ssid != null) {
                List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                if (configuredNetworks != null && configuredNetworks.size() > 0) {
                    int position = 0;
                    boolean found = false;
                    while (position < configuredNetworks.size() && !found) {
                        if (configuredNetworks.get(position) != null &&
                                configuredNetworks.get(position).SSID != null &&
                                configuredNetworks.get(position).SSID.equals("\"" + ssid + "\"")) {
                            found = true;
                        } else position++;
                    }
                    if (found) {
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(configuredNetworks.get(position).networkId, true);
                        wifiManager.reconnect();
                    }
                }
            }

            return null;
        }
    }

    /**
     * Adds an open configuration for the SSID, with no key management and open authentication,
     * unless one with the same quoted SSID is already saved. Any error is swallowed.
     */
    private static class AddOpenNetworkTask extends AsyncTask<Void, Void, Void> {
        private String ssid;
        private WifiManager wifiManager;

        AddOpenNetworkTask(String ssid, WifiManager wifiManager) {
            this.ssid = ssid;
            this.wifiManager = wifiManager;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (wifiManager != null && ssid != null) {
                    List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                    if (configuredNetworks != null) {
                        int position = 0;
                        boolean found = false;
                        while (position < configuredNetworks.size() && !found) {
                            if (configuredNetworks.get(position) != null &&
                                    configuredNetworks.get(position).SSID != null &&
                                    configuredNetworks.get(position).SSID.equals("\"" + ssid + "\"")) {
                                found = true;
                            } else position++;
                        }
                        if (!found) {
                            WifiConfiguration config = new WifiConfiguration();
                            // Quoted to match how saved SSIDs are stored and compared above.
                            config.SSID = "\"" + ssid + "\"";
                            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                            wifiManager.addNetwork(config);
                            // Persists the added network in the platform's stored list.
                            wifiManager.saveConfiguration();

                        }
                    }
                }
            } catch (Throwable e) {

            }

            return null;
        }
    }
}
