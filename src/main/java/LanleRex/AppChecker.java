package LanleRex;

import android.content.Context;

/** App checks of HavenInfo: where the app was installed from, and hooking frameworks. */
public final class AppChecker {

    private AppChecker() {
    }

    public static boolean isFromPlayStore(Context context) {
        return "com.android.vending".equals(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /** A hooking library (Frida, Substrate, Xposed) is loaded into this process. */
    public static boolean isHookSuspected() {
        return StringChecks.isRootPath("frida") || StringChecks.isRootPath("substrate")
                || StringChecks.isRootPath("XposedBridge");
    }

    public static boolean isXposedPresent() {
        try {
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
