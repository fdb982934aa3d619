package LanleRex;

import android.os.Build;

public final class IntegrityChecks {

    private IntegrityChecks() {
    }

    /** True when the system is signed with test keys rather than a vendor's release keys. */
    public static boolean verifyIntegrity() {
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
