/*
 * Derives a device identifier as a UUID string from two inputs: a digit string built from Build
 * field lengths, and the device serial. Each input's String.hashCode becomes one half of the UUID,
 * so the same inputs always give the same UUID.
 */
package sale.clear.behavior.android.collectors.ids;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

import sale.clear.behavior.android.collectors.IHash;
import sale.clear.behavior.android.collectors.permissions.SDKPermissions;
import sale.clear.behavior.android.helpers.Invoke;

public class PseudoIDHash implements IHash {

    private Context mContext;

    public PseudoIDHash(Context context) {
        mContext = context;
    }

    @Override
    public String getHash() {
        String buildId = Invoke.secureRun(this::getBuildID, "");
        String serial = Invoke.secureRun(this::getSerial, "");

        UUID deviceUuid = new UUID(buildId.hashCode(), serial.hashCode());

        return deviceUuid.toString();
    }

    private String getBuildID() {
        // Concatenation runs left to right after "C8", so each term appends one digit rather than
        // adding; a BOARD of length 8 appends "8". CPU_ABI is wrapped so that a failure there
        // appends 0.
        return "C8" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Invoke.secureRun(() -> Build.CPU_ABI.length(), 0) % 10 +
                Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
    }

    private String getSerial() {
        // With the privileged phone permission, the serial comes from Build.getSerial; otherwise
        // it comes from Build.SERIAL, with "0" as the fallback.
        return SDKPermissions.readPrivilegedPhoneGranted(mContext)
                ? getSerialWithPermission()
                : Invoke.secureRun(() -> Build.SERIAL, "0");
    }

    private String getSerialWithPermission() {
        return Build.getSerial();
    }
}
