/*
 * Holds one scanned access point as text fields plus an icon resource id. WifiHelper builds it and
 * callers read it through getters; no field changes after construction.
 */
package solrivan;

public class WifiNetwork {

    private String sid;
    private String mac;
    private String securityType;
    private String frequency;
    private String channel;

    /**
     * A mipmap resource id chosen from signal strength, returned by getDrawable.
     */
    private int icon;

    public WifiNetwork(String sid, String mac, String securityType, String frequency, String channel,
                       int icon) {
        this.sid = sid;
        this.mac = mac;
        this.securityType = securityType;
        this.frequency = frequency;
        this.channel = channel;
        this.icon = icon;
    }

    public String getSid() {
        return sid;
    }

    public String getMac() {
        return mac;
    }

    public String getSecurityType() {
        return securityType;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getChannel() {
        return channel;
    }

    public int getDrawable() {
        return icon;
    }
}
