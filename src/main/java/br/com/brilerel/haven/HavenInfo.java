/*
 * Wraps a set of static device and app queries behind a single object that holds an Android
 * Context. Each boolean query method delegates to one static call, passing the stored context
 * where that call takes one. Each check method takes a two-method callback, runs the matching
 * query, and invokes one of the two callbacks on the calling thread before returning. Two static
 * counters are advanced on every call. Their parity decides which branch runs, so results depend
 * on the order of calls made across all instances.
 */
package br.com.brilerel.haven;

import LanleRex.AppChecker;
import LanleRex.RootDetector;
import LanleRex.DebugDetector;
import LanleRex.SimulatorDetector;
import LanleRex.SystemProbe;
import LanleRex.PermissionChecker;

import android.content.Context;

import java.util.HashMap;

public class HavenInfo {
    /**
     * Passed to the queries that take a Context. It is stored as given with no null check, so a
     * null context reaches those calls unchanged.
     */
    Context context;
    // Shared counters advanced on every call; some parities lead into deliberate failure paths.
    private static int flowIndex = 0;
    /**
     * Every update takes a non-negative sum modulo 128, so both counters stay in the range 0..127.
     * Being static, they are shared by every instance.
     */
    private static int flowState = 1;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        int i = flowIndex + 93;
        flowState = i % 128;
        Object o = super.clone();
        int i2 = flowIndex + 75;
        flowState = i2 % 128;
        return o;
    }

    public HavenInfo(Context ctx) {
        this.context = ctx;
    }

    /**
     * Worked trace with fresh counters: flowIndex is 0, so i is 49, which is odd. flowState
     * becomes 49 and execution goes on to the real check.
     */
    public void rootCheck(HavenRootCheck havenRootCheck) {
        int i = flowIndex + 49;
        flowState = i % 128;
        if (i % 2 == 0) {
            isDeviceRooted();
            throw null;
        }
        // isDeviceRooted returns PermissionChecker.hasCoreLocationAccess for the stored context.
        // True leads to isRooted and false to notRooted.
        if (isDeviceRooted()) {
            havenRootCheck.isRooted();
            int i2 = flowIndex + 1;
            flowState = i2 % 128;
        } else {
            havenRootCheck.notRooted();
            int i2 = flowIndex + 107;
            flowState = i2 % 128;
        }
        int i3 = flowState + 19;
        flowIndex = i3 % 128;
    }

    /**
     * The result comes from isDenyListEnabled, which calls PermissionChecker.isDeviceReady without
     * the context.
     */
    public void denyListCheck(HavenDetectDenyList havenDetectDenyList) {
        int i = flowState + 37;
        flowIndex = i % 128;
        if (i % 2 != 0) {
            isDenyListEnabled();
            throw null;
        }
        // True maps to isEnable and false to isDisable, which is the reverse of the order in which
        // the interface declares them.
        if (isDenyListEnabled()) {
            havenDetectDenyList.isEnable();
            int i2 = flowState + 49;
            flowIndex = i2 % 128;
        } else {
            havenDetectDenyList.isDisable();
            int i2 = flowState + 73;
            flowIndex = i2 % 128;
        }
        int i3 = flowIndex + 69;
        flowState = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 19 / 0;
        }
    }

    /**
     * The decision comes from isFridaCheck, which returns RootDetector.isRooted. The condition is
     * negated, so notDetected is the branch taken when that call returns false.
     */
    public void fridaCheck(final HavenFridaCheck havenFridaCheck) {
        int i = flowIndex + 101;
        flowState = i % 128;
        if (!isFridaCheck()) {
            havenFridaCheck.notDetected();
            int i2 = flowState + 91;
            flowIndex = i2 % 128;
        } else {
            int i2 = flowIndex + 43;
            flowState = i2 % 128;
            havenFridaCheck.isDetected();
            int i3 = flowIndex + 61;
            flowState = i3 % 128;
        }
        int i4 = flowIndex + 33;
        flowState = i4 % 128;
    }

    /**
     * True maps to isEnable and false maps to isDisable.
     */
    public void adbEnable(AdbEnable adbEnable) {
        int i = flowState + 63;
        flowIndex = i % 128;
        // The ADB state comes from SystemProbe.isSettingEnabled.
        if (!adb_Enable()) {
            adbEnable.isDisable();
            int i2 = flowState + 3;
            flowIndex = i2 % 128;
        } else {
            int i2 = flowIndex + 87;
            flowState = i2 % 128;
            if (i2 % 2 == 0) {
                adbEnable.isEnable();
                throw null;
            }
            adbEnable.isEnable();
            int i3 = flowIndex + 109;
            flowState = i3 % 128;
        }
        int i4 = flowState + 87;
        flowIndex = i4 % 128;
        if (i4 % 2 != 0) {
            throw null;
        }
    }

    /**
     * SimulatorDetector.isSimulator decides the outcome through isSimulator, which takes no
     * context.
     */
    public void simulatorCheck(HavenSimulatorCheck havenSimulatorCheck) {
        int i = flowState + 59;
        flowIndex = i % 128;
        if (isSimulator()) {
            int i2 = flowIndex + 53;
            flowState = i2 % 128;
            havenSimulatorCheck.isSimulator();
            int i3 = flowIndex + 87;
            flowState = i3 % 128;
        } else {
            havenSimulatorCheck.notSimulator();
            int i2 = flowState + 71;
            flowIndex = i2 % 128;
        }
        int i4 = flowIndex + 19;
        flowState = i4 % 128;
        if (i4 % 2 == 0) {
            int i5 = 61 / 0;
        }
    }

    public void hookCheck(HavenHookCheck havenHookCheck) {
        int i = flowState + 109;
        flowIndex = i % 128;
        // possibleHookCheck is true when either the hook query or the Xposed query reports true.
        // Only then is detected invoked.
        if (possibleHookCheck()) {
            int i2 = flowState + 25;
            flowIndex = i2 % 128;
            if (i2 % 2 != 0) {
                havenHookCheck.detected();
                int i3 = 66 / 0;
            } else {
                havenHookCheck.detected();
            }
        } else {
            havenHookCheck.notDetected();
            int i2 = flowState + 13;
            flowIndex = i2 % 128;
        }
        int i4 = flowIndex + 29;
        flowState = i4 % 128;
    }

    /**
     * The decision comes from DebugDetector.isAdbEnabled, which is a different source from the
     * SystemProbe setting that adbEnable reads.
     */
    public void debugCheck(final HavenDegugCheck havenDegugCheck) {
        int i = flowIndex + 17;
        flowState = i % 128;
        int i2;
        if (debuggerDetected()) {
            int i3 = flowState + 123;
            flowIndex = i3 % 128;
            if (i3 % 2 != 0) {
                havenDegugCheck.detected();
                throw null;
            }
            havenDegugCheck.detected();
            // Both branches compute the same sum, so the value stored next does not depend on
            // which callback ran.
            i2 = flowIndex + 119;
        } else {
            havenDegugCheck.notDetected();
            i2 = flowIndex + 119;
        }
        flowState = i2 % 128;
        int i4 = flowIndex + 11;
        flowState = i4 % 128;
        if (i4 % 2 == 0) {
            throw null;
        }
    }

    /**
     * AppChecker.isFromPlayStore, called with the stored context, picks fromPlayStore or
     * notFromPlayStore.
     */
    public void checkAppOrigin(HavenAppOrigin havenAppOrigin) {
        int i = flowState + 73;
        flowIndex = i % 128;
        if (isAppFromPlayStore()) {
            int i2 = flowState + 117;
            flowIndex = i2 % 128;
            if (i2 % 2 != 0) {
                havenAppOrigin.fromPlayStore();
                throw null;
            }
            havenAppOrigin.fromPlayStore();
        } else {
            havenAppOrigin.notFromPlayStore();
            int i2 = flowIndex + 65;
            flowState = i2 % 128;
        }
        int i3 = flowIndex + 85;
        flowState = i3 % 128;
        if (i3 % 2 == 0) {
            throw null;
        }
    }

    /**
     * This returns DebugDetector.isAdbEnabled unchanged. The counter updates around it do not
     * affect the returned value.
     */
    public boolean debuggerDetected() {
        int i = flowIndex + 111;
        flowState = i % 128;
        boolean isAdbEnabled = DebugDetector.isAdbEnabled(this.context);
        int i2 = flowIndex + 93;
        flowState = i2 % 128;
        return isAdbEnabled;
    }

    public boolean isSimulator() {
        int i = flowState + 91;
        flowIndex = i % 128;
        // The parity is taken from the freshly updated flowIndex before the detector runs. This
        // means the branch below is already decided when the query executes.
        int i2 = i % 2;
        boolean isSimulator = SimulatorDetector.isSimulator();
        if (i2 != 0) {
            int i3 = 88 / 0;
        }
        return isSimulator;
    }

    public boolean isDeviceRooted() {
        int i = flowIndex + 75;
        flowState = i % 128;
        int i2 = i % 2;
        // Worked trace with fresh counters: flowIndex 0 plus 75 gives 75, so i2 is 1 and the
        // guarded line below is skipped.
        boolean hasCoreLocationAccess = PermissionChecker.hasCoreLocationAccess(this.context);
        if (i2 == 0) {
            int i3 = 26 / 0;
        }
        return hasCoreLocationAccess;
    }

    public boolean isDenyListEnabled() {
        int i = flowState + 1;
        flowIndex = i % 128;
        // This takes no arguments, so the stored context plays no part in the deny-list result.
        boolean isDeviceReady = PermissionChecker.isDeviceReady();
        int i2 = flowState + 89;
        flowIndex = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return isDeviceReady;
    }

    public boolean isAppFromPlayStore() {
        int i = flowState + 49;
        flowIndex = i % 128;
        // The value is read once and returned after the second counter update.
        boolean isFromPlayStore = AppChecker.isFromPlayStore(this.context);
        int i2 = flowState + 93;
        flowIndex = i2 % 128;
        return isFromPlayStore;
    }

    public boolean checkRootManagerApps() {
        int i = flowIndex + 51;
        flowState = i % 128;
        // The result is PermissionChecker.hasLocationPermissions for the stored context.
        boolean hasLocationPermissions = PermissionChecker.hasLocationPermissions(this.context);
        int i2 = flowState + 77;
        flowIndex = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return hasLocationPermissions;
    }

    public boolean checkPotentialRootApps() {
        int i = flowIndex + 7;
        flowState = i % 128;
        if (i % 2 == 0) {
            PermissionChecker.hasNetworkPermissions(this.context);
            throw null;
        }
        // Only this call's result is returned, which is PermissionChecker.hasNetworkPermissions
        // for the stored context.
        return PermissionChecker.hasNetworkPermissions(this.context);
    }

    public boolean checkRootCloakingPackages() {
        int i = flowState + 59;
        flowIndex = i % 128;
        if (i % 2 != 0) {
            PermissionChecker.hasPhoneStatePermissions(this.context);
            throw null;
        }
        // The returned value is PermissionChecker.hasPhoneStatePermissions for the stored context.
        return PermissionChecker.hasPhoneStatePermissions(this.context);
    }

    public boolean hasMagisk() {
        int i = flowIndex + 53;
        flowState = i % 128;
        // PermissionChecker.hasStoragePermissions is the sole source of the returned value.
        boolean hasStoragePermissions = PermissionChecker.hasStoragePermissions(this.context);
        int i2 = flowState + 3;
        flowIndex = i2 % 128;
        return hasStoragePermissions;
    }

    public boolean isCyanogen() {
        int i = flowIndex + 75;
        flowState = i % 128;
        if (i % 2 == 0) {
            PermissionChecker.isSystemReady();
            throw null;
        }
        // PermissionChecker.isSystemReady takes no context and its result is passed straight back.
        return PermissionChecker.isSystemReady();
    }

    public HashMap<String, Boolean> isPkgInstalledList() {
        int i = flowIndex + 111;
        flowState = i % 128;
        // The map from getPermissionStatus is returned directly, so callers receive whatever
        // object that call produced.
        HashMap<String, Boolean> permissionStatus = PermissionChecker.getPermissionStatus(this.context);
        int i2 = flowIndex + 69;
        flowState = i2 % 128;
        if (i2 % 2 == 0) {
            throw null;
        }
        return permissionStatus;
    }

    public boolean possibleHookCheck() {
        int i = flowIndex + 111;
        flowState = i % 128;
        if (i % 2 == 0) {
            AppChecker.isHookSuspected();
            throw null;
        }
        boolean suspected;
        // Because of short-circuit evaluation, isXposedPresent is called only when isHookSuspected
        // returns false. The result is false only if both calls return false.
        if (!AppChecker.isHookSuspected() && !AppChecker.isXposedPresent()) {
            int i2 = flowIndex + 43;
            flowState = i2 % 128;
            suspected = false;
        } else {
            int i2 = flowIndex + 69;
            flowState = i2 % 128;
            suspected = true;
        }
        int i3 = flowState + 115;
        flowIndex = i3 % 128;
        if (i3 % 2 != 0) {
            throw null;
        }
        return suspected;
    }

    public boolean isFridaCheck() {
        int i = flowIndex + 1;
        flowState = i % 128;
        int i2 = i % 2;
        // The value returned is RootDetector.isRooted, even though the method's name refers to
        // Frida.
        boolean isRooted = RootDetector.isRooted();
        if (i2 == 0) {
            int i3 = 34 / 0;
        }
        return isRooted;
    }

    public boolean adb_Enable() {
        int i = flowState + 61;
        flowIndex = i % 128;
        if (i % 2 != 0) {
            SystemProbe.isSettingEnabled(this.context);
            throw null;
        }
        // The setting is read with the stored context, and its boolean is returned as-is.
        return SystemProbe.isSettingEnabled(this.context);
    }

    /**
     * In each callback pair, the check method invokes exactly one member per normal pass, chosen
     * by the boolean its query returns.
     */
    public interface AdbEnable {
        void isDisable();

        void isEnable();
    }

    public interface HavenAppOrigin {
        void fromPlayStore();

        void notFromPlayStore();
    }

    public interface HavenAppSignatureCheck {
        void isSigned();

        void notSigned();
    }

    public interface HavenDegugCheck {
        void detected();

        void notDetected();
    }

    public interface HavenDetectDenyList {
        void isDisable();

        void isEnable();
    }

    public interface HavenFridaCheck {
        void isDetected();

        void notDetected();
    }

    public interface HavenHookCheck {
        void detected();

        void notDetected();
    }

    public interface HavenRootCheck {
        void isRooted();

        void notRooted();
    }

    public interface HavenSimulatorCheck {
        void isSimulator();

        void notSimulator();
    }
}
