package LanleRex;

import org.json.JSONException;
import org.json.JSONObject;

/** A Wi-Fi network found by a scan; enabled when it is the one the device is connected to. */
public final class ClientInfo {

    private final String ssid;
    private final String bssid;
    private final int frequency;
    private final int channelWidth;
    private final int level;
    private boolean enabled;

    public ClientInfo(String ssid, String bssid, int frequency, int channelWidth, int level) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.frequency = frequency;
        this.channelWidth = channelWidth;
        this.level = level;
    }

    public String getDeviceModel() {
        return ssid;
    }

    public String getDeviceId() {
        return bssid;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("ssid", ssid).put("bssid", bssid).put("frequency", frequency)
                .put("channelWidth", channelWidth).put("level", level).put("connected", enabled);
    }
}
