package com.adyen.threeds2.internal.security.checker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Debug;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

/**
 * The device checks behind the security checks.
 */
public final class SecurityCheckerImpl implements DebuggerAttachedSecurityChecker, EmulatorSecurityChecker {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};

    @Override
    public boolean isDebuggerAttached(Context context) {
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }

    @Override
    public boolean isRunningInEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    public boolean isDeviceRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return isAnyInstalled(context, RootApps.asList());
    }

    public boolean isOsVersionUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !"REL".equals(Build.VERSION.CODENAME);
    }

    /** The signature is the hex SHA-256 of the app's signing certificate, colons and case aside. */
    public boolean hasSignature(Context context, String signature) {
        String expected = signature.replace(":", "");
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (Signature s : info.signatures == null ? new Signature[0] : info.signatures) {
                StringBuilder hex = new StringBuilder();
                for (byte b : digest.digest(s.toByteArray())) {
                    hex.append(String.format("%02x", b));
                }
                if (hex.toString().equalsIgnoreCase(expected)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            return false;
        }
        return false;
    }

    public boolean isInstalledFrom(Context context, Collection<String> appStores) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer != null && appStores.contains(installer);
    }

    public boolean isAnyInstalled(Context context, Collection<String> packageNames) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packageNames) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
