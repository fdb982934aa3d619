/*
 * Averages thermal zone readings into one Celsius value and returns it as a one-entry map under
 * the key CpuTemperature.
 */
package sale.clear.behavior.android.collectors.cpu.readers;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import sale.clear.behavior.android.helpers.StringHelper;

public final class CpuTemperatureKeyPairValueReader extends KeyPairValueReader {

    @Override
    protected Map<String, String> getBufferedReaderValues(BufferedReader bufferedReader) throws IOException {
        String temperatureValue = getTemperatureValue(bufferedReader);
        Map<String, String> result = new HashMap<>();
        result.put("CpuTemperature", temperatureValue);
        return result;
    }

    @Override
    protected String getPathName() {
        return "sys/class/thermal/thermal_zone*/temp";
    }

    /**
     * Reads lines until the end of the stream. Lines the helper rejects as empty are skipped and
     * not counted, and every other line is parsed and divided by 1000. For example, lines "42000"
     * and "38000" give (42.0 + 38.0) / 2, which is "40.0".
     */
    private String getTemperatureValue(BufferedReader bufferedReader) throws IOException {
        int counter = 0;
        double accumulator = 0;
        while (true) {
            String strCurrentTemp = bufferedReader.readLine();
            if (strCurrentTemp == null) {
                break;
            }

            if (!StringHelper.isNotNullOrEmpty(strCurrentTemp)) {
                continue;
            }

            double dblCurrentTemp = Double.parseDouble(strCurrentTemp);
            dblCurrentTemp = convertMilliCelsiusToCelsius(dblCurrentTemp);

            counter++;
            accumulator += dblCurrentTemp;
        }

        // With no counted lines the result is 0.0, so the double division never yields NaN.
        double averageTemperature = counter > 0
                ? accumulator / counter : 0.0;

        return Double.toString(averageTemperature);
    }

    private double convertMilliCelsiusToCelsius(double milliCelsius) {
        return milliCelsius / 1000.0;
    }
}
