package sale.clear.behavior.android.collectors.system;

import android.content.pm.PackageManager;

public class SystemFeatureParser {

    /** The bit of a connection feature in ConnectionSystemSupportsBitwise's value; 0 for other features. */
    public int parseToSystemSupport(String featureName) {
        switch (featureName) {
            case PackageManager.FEATURE_WIFI:
                return 0x1;
            case PackageManager.FEATURE_WIFI_RTT:
                return 0x2;
            case PackageManager.FEATURE_ETHERNET:
                return 0x4;
            case PackageManager.FEATURE_TELEPHONY_GSM:
                return 0x8;
            default:
                return 0x0;
        }
    }
}
