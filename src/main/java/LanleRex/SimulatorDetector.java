package LanleRex;

import android.os.Build;

public final class SimulatorDetector {

    private SimulatorDetector() {
    }

    /** The build values of the Android emulator, the SDK images and Genymotion. */
    public static boolean isSimulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion") || Build.PRODUCT.startsWith("sdk");
    }
}
