/*
 * Tests WifiHelper directly, without an activity: five scan results go through getWifiListInfo and
 * each row's security, channel and icon are compared, then a key is generated for every option and
 * checked for length and characters. The expected rows pin the rules, for example WPA2 wins when
 * both WPA and WPA2 flags appear, 2484 MHz and 5180 MHz give channel -1, and -80 dBm is the
 * weakest level still given the low icon.
 */
package com.unbrained.app;

import static com.unbrained.app.DeviceSetup.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import solrivan.WifiNetwork;
import wifi.KeyGenerator;
import wifi.WifiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a scan result becomes a row, and the keys of each kind. */
@RunWith(RobolectricTestRunner.class)
public class WifiRulesTest {

    /**
     * Built once per test instance over the Robolectric application, so it reads the same Wi-Fi
     * manager that DeviceSetup.scan fills.
     */
    private final WifiHelper helper = new WifiHelper(RuntimeEnvironment.getApplication());

    @Test
    public void securityChannelAndSignalIconOfEachScanResult() {
        // Rows come back in scan order; levels -39, -40, -60, -80 and -81 sit on either side of
        // each icon threshold, and 2412 and 2472 MHz give channels 1 and 13.
        DeviceSetup.scan(network("a", "m", "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]", 2412, -39),
                network("b", "m", "[WPA-PSK-TKIP]", 2472, -40),
                network("c", "m", "[WEP]", 2484, -60),
                network("d", "m", "[ESS]", 5180, -80),
                network("e", "m", "[WPS][ESS]", 2407, -81));
        List<String> rows = new ArrayList<>();
        for (WifiNetwork network : helper.getWifiListInfo()) {
            rows.add(network.getSecurityType() + " " + network.getChannel() + " " + network.getDrawable());
        }
        assertEquals(Arrays.asList("WPA2 1 " + R.mipmap.ic_wifi_full_signal, "WPA 13 " + R.mipmap.ic_wifi_hight_signal,
                "WEP -1 " + R.mipmap.ic_wifi_medium_signal, "OPEN -1 " + R.mipmap.ic_wifi_low_signal,
                "OPEN -1 " + R.mipmap.ic_wifi_none_signal), rows);
    }

    @Test
    public void keysHaveTheLengthAndCharactersOfTheirKind() {
        // The character set is picked by getType from the length, not from the option; options 0
        // to 3 allow only digits and upper-case letters, options 4 to 7 add lower-case letters and
        // symbols.
        for (int option = 0; option < 8; option++) {
            int length = helper.getLength(option);
            String key = KeyGenerator.generateKey(length, helper.getType(length));
            String allowed = option < 4 ? "[0-9A-Z]" : "[0-9a-zA-Z?@#~!$%^&*()_+\\-=./<>]";
            assertTrue(option + ": " + key, key.matches(allowed + "{" + length + "}"));
        }
        // getLength(8), one past the spinner's eight entries, still returns 10.
        assertEquals(Arrays.asList(5, 13, 16, 29, 8, 20, 33, 63, 10), Arrays.asList(helper.getLength(0),
                helper.getLength(1), helper.getLength(2), helper.getLength(3), helper.getLength(4),
                helper.getLength(5), helper.getLength(6), helper.getLength(7), helper.getLength(8)));
    }
}
