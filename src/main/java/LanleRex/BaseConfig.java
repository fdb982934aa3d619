package LanleRex;

import org.json.JSONObject;

/** A report of collected values: its config, a flag and the time it was made, as JSON. */
public abstract class BaseConfig {

    private final ReportConfig reportConfig;
    private final boolean extraValue;
    private final long timestamp = System.currentTimeMillis();

    protected BaseConfig(ReportConfig reportConfig, boolean extraValue) {
        this.reportConfig = reportConfig;
        this.extraValue = extraValue;
    }

    public abstract JSONObject toJson();

    public ReportConfig getReportConfig() {
        return reportConfig;
    }

    public boolean getExtraValue() {
        return extraValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** The kind of a report, by its number. */
    public static final class ReportConfig {
        private final int value;

        public ReportConfig(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
