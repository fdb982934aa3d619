/*
 * Builds one string describing a sensor by appending ten of its properties in a fixed order.
 */
package sale.clear.behavior.android.collectors.sensors;

import android.hardware.Sensor;

import sale.clear.behavior.android.helpers.Invoke;

public class SensorInfo {

    private final Sensor _sensor;

    public SensorInfo(Sensor sensor) {
        _sensor = sensor;
    }

    public String getInfo() {
        // Values are appended with no separator, so booleans appear as "true" or "false" and
        // floats such as "0.0" run together. Each getter runs through secureRun with a typed
        // fallback. Changing the order or the count of properties changes every result.
        StringBuilder index = new StringBuilder();
        index.append(Invoke.secureRun(_sensor::isWakeUpSensor, false));
        index.append(Invoke.secureRun(_sensor::getId, 0));
        index.append(Invoke.secureRun(_sensor::isAdditionalInfoSupported, false));
        index.append(Invoke.secureRun(_sensor::isDynamicSensor, false));
        index.append(Invoke.secureRun(_sensor::getName, ""));
        index.append(Invoke.secureRun(_sensor::getVendor, ""));
        index.append(Invoke.secureRun(_sensor::getVersion, 0));
        index.append(Invoke.secureRun(_sensor::getType, 0));
        index.append(Invoke.secureRun(_sensor::getResolution, 0.0F));
        index.append(Invoke.secureRun(_sensor::getMaximumRange, 0.0F));

        return index.toString();
    }
}
