package LanleRex;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.HashMap;

/**
 * Root checks of HavenInfo and HavenRiskAnalysis. Each method answers the question that its caller
 * asks (see the comments in HavenInfo): hasCoreLocationAccess finds a su binary, hasStoragePermissions
 * Magisk, and so on.
 */
public final class PermissionChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su"};
    private static final String[] ROOT_MANAGER_APPS = {"com.topjohnwu.magisk", "eu.chainfire.supersu",
            "com.noshufou.android.su", "com.koushikdutta.superuser", "com.thirdparty.superuser",
            "com.yellowes.su", "com.kingroot.kinguser", "com.kingo.root"};
    private static final String[] POTENTIAL_ROOT_APPS = {"com.chelpus.lackypatch",
            "com.dimonvideo.luckypatcher", "com.koushikdutta.rommanager", "com.ramdroid.appquarantine"};
    private static final String[] ROOT_CLOAKING_APPS = {"com.devadvance.rootcloak",
            "com.devadvance.rootcloakplus", "de.robv.android.xposed.installer", "com.saurik.substrate",
            "com.amphoras.hidemyroot", "com.formyhm.hideroot"};
    private static final String[] MAGISK_PATHS = {"/sbin/.magisk", "/data/adb/magisk", "/cache/.disable_magisk"};
    // Magisk modules that hide root from the apps on its deny list.
    private static final String[] DENY_LIST_PATHS = {"/data/adb/modules/zygisk_shamiko", "/data/adb/shamiko"};

    private PermissionChecker() {
    }

    /** Root: a su binary in one of the places where rooting tools put it. */
    public static boolean hasCoreLocationAccess(Context context) {
        return anyExists(SU_PATHS);
    }

    /** Deny list: a module that hides root from chosen apps is installed. */
    public static boolean isDeviceReady() {
        return anyExists(DENY_LIST_PATHS);
    }

    /** Root manager apps. */
    public static boolean hasLocationPermissions(Context context) {
        return anyInstalled(context, ROOT_MANAGER_APPS);
    }

    /** Apps that need root or patch other apps. */
    public static boolean hasNetworkPermissions(Context context) {
        return anyInstalled(context, POTENTIAL_ROOT_APPS);
    }

    /** Apps that hide root from other apps. */
    public static boolean hasPhoneStatePermissions(Context context) {
        return anyInstalled(context, ROOT_CLOAKING_APPS);
    }

    /** Magisk: its app or its files. */
    public static boolean hasStoragePermissions(Context context) {
        return isInstalled(context, ROOT_MANAGER_APPS[0]) || anyExists(MAGISK_PATHS);
    }

    /** A CyanogenMod build. */
    public static boolean isSystemReady() {
        return (android.os.Build.DISPLAY + android.os.Build.HOST + android.os.Build.FINGERPRINT)
                .toLowerCase(java.util.Locale.ROOT).contains("cyanogen");
    }

    /** Each root-related package and whether it is installed. */
    public static HashMap<String, Boolean> getPermissionStatus(Context context) {
        HashMap<String, Boolean> installed = new HashMap<>();
        for (String[] packages : new String[][]{ROOT_MANAGER_APPS, POTENTIAL_ROOT_APPS, ROOT_CLOAKING_APPS}) {
            for (String name : packages) {
                installed.put(name, isInstalled(context, name));
            }
        }
        return installed;
    }

    private static boolean anyExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean anyInstalled(Context context, String[] packages) {
        for (String name : packages) {
            if (isInstalled(context, name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInstalled(Context context, String name) {
        try {
            context.getPackageManager().getPackageInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
