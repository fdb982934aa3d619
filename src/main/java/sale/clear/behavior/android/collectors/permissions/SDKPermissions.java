package sale.clear.behavior.android.collectors.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

public final class SDKPermissions {

    private SDKPermissions() {
    }

    public static boolean readPrivilegedPhoneGranted(Context context) {
        return context.checkSelfPermission("android.permission.READ_PRIVILEGED_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED;
    }
}
