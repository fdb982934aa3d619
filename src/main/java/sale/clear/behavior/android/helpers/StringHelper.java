package sale.clear.behavior.android.helpers;

public final class StringHelper {

    private StringHelper() {
    }

    public static boolean isNotNullOrEmpty(String value) {
        return value != null && !value.isEmpty();
    }
}
