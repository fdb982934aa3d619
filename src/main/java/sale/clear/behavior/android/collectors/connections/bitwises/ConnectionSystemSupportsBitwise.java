/*
 * Combines several PackageManager feature checks into one int. Each supported feature contributes
 * the value SystemFeatureParser maps its name to, and these values are ORed together. An
 * unsupported feature contributes 0, which leaves the mask unchanged.
 */
package sale.clear.behavior.android.collectors.connections.bitwises;

import android.content.pm.PackageManager;
import android.os.Build;

import sale.clear.behavior.android.collectors.system.SystemFeatureParser;
import sale.clear.behavior.android.collectors.validators.connections.SystemFeatureValidator;

public class ConnectionSystemSupportsBitwise {

    private final PackageManager mPackageManager;

    public ConnectionSystemSupportsBitwise(PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    public int getValue() {
        int atomicSystemSupportsValue = getConnectionSupportDefaultValue();
        // Each call ORs in either the parser's value or 0, so the order of these checks does not
        // change the final mask.
        atomicSystemSupportsValue |= getSystemSupportBitwiseValue(PackageManager.FEATURE_WIFI);
        // FEATURE_WIFI_RTT is only defined from API 28, so on older devices this check is skipped
        // and its bits stay clear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            atomicSystemSupportsValue |= getSystemSupportBitwiseValue(PackageManager.FEATURE_WIFI_RTT);
        }
        atomicSystemSupportsValue |= getSystemSupportBitwiseValue(PackageManager.FEATURE_ETHERNET);
        atomicSystemSupportsValue |= getSystemSupportBitwiseValue(PackageManager.FEATURE_TELEPHONY_GSM);
        return atomicSystemSupportsValue;
    }

    private int getSystemSupportBitwiseValue(String featureName) {
        if (new SystemFeatureValidator(mPackageManager).isValid(featureName)) {
            return new SystemFeatureParser().parseToSystemSupport(featureName);
        }

        return getConnectionSupportDefaultValue();
    }

    private int getConnectionSupportDefaultValue() {
        return 0x0;
    }
}
