package sale.clear.behavior.android.collectors.cpu.readers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * Reads a system file into named values. The path may name several files with a wildcard
 * (thermal_zone*), so the shell lists them, one after the other, relative to the root.
 */
public abstract class KeyPairValueReader {

    protected abstract Map<String, String> getBufferedReaderValues(BufferedReader bufferedReader) throws IOException;

    protected abstract String getPathName();

    public Map<String, String> getValues() throws IOException {
        Process process = new ProcessBuilder("sh", "-c", "cat " + getPathName() + " 2>/dev/null")
                .directory(new File("/")).start();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            return getBufferedReaderValues(reader);
        } finally {
            process.destroy();
        }
    }
}
