/*
 * Takes a one-time snapshot of device hardware traits: NFC, GPS and fingerprint support, total RAM
 * and total primary storage. All values are read in the constructor through setValues, so the
 * getters return what held at construction and never refresh.
 */
package sale.clear.behavior.android.collectors.hardware;

import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.storage.StorageManager;

import java.io.IOException;

import sale.clear.behavior.android.helpers.Invoke;

public class HardwareInfo {

    private final Context mContext;

    private boolean mSupportsNfc;
    private boolean mSupportsGps;
    private boolean mSupportsFingerPrint;
    private long mRAMSize;
    private long mHardDiskSize;

    public HardwareInfo(Context context) {
        mContext = context;

        setValues();
    }

    public boolean hasSupportsFingerPrint() {
        return mSupportsFingerPrint;
    }

    public boolean hasSupportsGps() {
        return mSupportsGps;
    }

    public long getHardDiskSize() {
        return mHardDiskSize;
    }

    public boolean hasSupportsNfc() {
        return mSupportsNfc;
    }

    public long getRAMSize() {
        return mRAMSize;
    }

    private void setValues() {
        setSupportsNfc();
        setSupportsGps();
        setSupportsFingerPrint();
        setMemorySize();
        setHardDiskSize();
    }

    private void setSupportsNfc() {
        mSupportsNfc = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    private void setSupportsGps() {
        mSupportsGps = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    private void setSupportsFingerPrint() {
        PackageManager packageManager = mContext.getPackageManager();

        // Unlike the NFC and GPS checks, which call hasSystemFeature directly, the fingerprint
        // check goes through Invoke.secureRun with false as the fallback.
        mSupportsFingerPrint = Invoke.secureRun(() -> packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT), false);
    }

    private void setMemorySize() {
        mRAMSize = Invoke.secureRun(this::getDeviceRAMSize, 0L);
    }

    /**
     * getMemoryInfo fills the MemoryInfo object passed in rather than returning one, and totalMem
     * is in bytes.
     */
    private long getDeviceRAMSize() {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    private void setHardDiskSize() {
        mHardDiskSize = Invoke.secureRun(this::getDeviceHardDiskSize, 0L);
    }

    /**
     * Returns the total bytes of the primary storage volume named by UUID_DEFAULT.
     * StorageStatsManager exists only from API 26, and this call runs inside secureRun in
     * setHardDiskSize with 0L as the fallback.
     */
    private long getDeviceHardDiskSize() throws IOException {
        StorageStatsManager storageStatsManager = (StorageStatsManager) mContext.getSystemService(Context.STORAGE_STATS_SERVICE);
        return storageStatsManager.getTotalBytes(StorageManager.UUID_DEFAULT);
    }
}
