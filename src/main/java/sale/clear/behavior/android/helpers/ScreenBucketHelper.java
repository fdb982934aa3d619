package sale.clear.behavior.android.helpers;

import android.util.DisplayMetrics;

public final class ScreenBucketHelper {

    private ScreenBucketHelper() {
    }

    /** The density bucket that Android picks resources from for this density, e.g. 480 is "xxhdpi". */
    public static String getValueByDensityDpi(int densityDpi) {
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        }
        if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        }
        if (densityDpi <= DisplayMetrics.DENSITY_TV) {
            return "tvdpi";
        }
        if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        }
        if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        }
        if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
