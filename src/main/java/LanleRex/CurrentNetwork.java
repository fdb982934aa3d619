package LanleRex;

/** The Wi-Fi network that the device is connected to. */
public final class CurrentNetwork {

    private final String ssid;
    private final String bssid;
    private final int frequency;
    private final String ipAddress;

    public CurrentNetwork(String ssid, String bssid, int frequency, String ipAddress) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.frequency = frequency;
        this.ipAddress = ipAddress;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }
}
