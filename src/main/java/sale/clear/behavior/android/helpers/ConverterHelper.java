package sale.clear.behavior.android.helpers;

public final class ConverterHelper {

    private ConverterHelper() {
    }

    /** Joins the values with commas, e.g. {1, 2} becomes "1,2"; an empty array gives "". */
    public static String IntArrayToString(int[] values) {
        StringBuilder text = new StringBuilder();
        for (int value : values) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(value);
        }
        return text.toString();
    }
}
