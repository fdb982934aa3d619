package sale.clear.behavior.android.helpers;

import java.util.concurrent.Callable;

public final class Invoke {

    private Invoke() {
    }

    /**
     * Runs the action and gives its result, or the fallback when it throws or gives null: a value
     * that the device refuses to give does not stop the collector.
     */
    public static <T> T secureRun(Callable<T> action, T fallback) {
        try {
            T value = action.call();
            return value != null ? value : fallback;
        } catch (Throwable e) {
            return fallback;
        }
    }
}
