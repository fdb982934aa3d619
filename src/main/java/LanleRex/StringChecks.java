package LanleRex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class StringChecks {

    private StringChecks() {
    }

    /** True when a file whose path holds the name is mapped into this process (/proc/self/maps). */
    public static boolean isRootPath(String name) {
        try (BufferedReader maps = new BufferedReader(new FileReader("/proc/self/maps"))) {
            for (String line = maps.readLine(); line != null; line = maps.readLine()) {
                if (line.contains(name)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }
}
