package LanleRex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** Checks of HavenRiskAnalysis; each answers true for a risk. */
public final class SecurityChecks {

    private SecurityChecks() {
    }

    /** The app is built debuggable. */
    public static boolean checkContext(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The system partition is mounted writable. */
    public static boolean checkState() {
        try (BufferedReader mounts = new BufferedReader(new FileReader("/proc/mounts"))) {
            for (String line = mounts.readLine(); line != null; line = mounts.readLine()) {
                String[] fields = line.split(" ");
                if (fields.length > 3 && fields[1].equals("/system") && fields[3].startsWith("rw")) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /** A development build (eng or userdebug), where adb can run as root. */
    public static boolean runCheck() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }
}
