/*
 * Reads the current scaling frequency of the first CPU core from sysfs and returns it as a
 * one-entry map under the key CpuFrequency.
 */
package sale.clear.behavior.android.collectors.cpu.readers;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import sale.clear.behavior.android.helpers.StringHelper;

public final class CpuFrequencyKeyPairValueReader extends KeyPairValueReader {

    @Override
    protected Map<String, String> getBufferedReaderValues(BufferedReader bufferedReader) throws IOException {
        String currentFrequencyValue = getCurrentFrequencyValue(bufferedReader);
        Map<String, String> result = new HashMap<>();
        result.put("CpuFrequency", currentFrequencyValue);
        return result;
    }

    @Override
    protected String getPathName() {
        return "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";
    }

    /**
     * Only the first line is parsed. A null or empty line yields 0.0, and text that is not a
     * number makes Double.parseDouble throw NumberFormatException; for example "1804800" becomes
     * "1804800.0".
     */
    private String getCurrentFrequencyValue(BufferedReader reader) throws IOException {
        String line = reader.readLine();
        double currentFrequencyValue = StringHelper.isNotNullOrEmpty(line) ? Double.parseDouble(line) : 0.0;
        return Double.toString(currentFrequencyValue);
    }
}
