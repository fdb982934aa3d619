package sale.clear.behavior.android.collectors.validators.connections;

import android.content.pm.PackageManager;

public class SystemFeatureValidator {

    private final PackageManager mPackageManager;

    public SystemFeatureValidator(PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    public boolean isValid(String featureName) {
        return mPackageManager.hasSystemFeature(featureName);
    }
}
