/*
 * Looks up one system feature through the application's PackageManager and caches the answer for
 * callers. The constructor calls initFeature, which first has decode build the feature name as a
 * String and then asks hasSystemFeature about it; getHasFeature only returns the stored flag.
 * decode builds its output from the shared static encodedChars table in stages: per-character
 * mapping, slicing, optional mask-driven chaining, rotation, reversal and subtraction. Each
 * mapping step calls a static method found by reflection and kept in ReflectCache.cache under a
 * fixed int key.
 */
package LanleRex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

class SystemFeatureChecker {
    private static int decodeCounter;
    private static int decodeCounterMod = 1;
    private static int callCounterMod;
    private static int callCounter = 1;
    /**
     * Source table every decode call starts from; each of its characters is mapped through a
     * reflected method before any slicing.
     */
    private static char[] encodedChars = {};
    /**
     * Written once during construction and only read afterwards, so the answer never reflects
     * later changes to the device's features.
     */
    private boolean hasFeature = false;
    private Context appContext;

    /**
     * The context must already be usable, because initFeature calls getPackageManager on it
     * straight away.
     */
    SystemFeatureChecker(Context context) {
        this.appContext = context;
        initFeature();
    }

    private void initFeature() {
        int unusedMod = 2 % 2;
        int counterA = callCounter + 67;
        callCounterMod = counterA % 128;
        int parityA = counterA % 2;
        int counterB = callCounter + 35;
        callCounterMod = counterB % 128;
        int parityB = counterB % 2;
        // The feature name is rebuilt by decode on every construction; intern() returns the
        // canonical String instance for that text before the lookup.
        PackageManager packageManager = appContext.getPackageManager();
        int[] params = {};
        Object[] result = new Object[1];
        decode(params, false,
                "",
                result);
        hasFeature = packageManager.hasSystemFeature(((String) result[0]).intern());
    }

    boolean getHasFeature() {
        int unusedMod = 2 % 2;
        int counter = callCounter;
        int counterA = counter + 85;
        callCounterMod = counterA % 128;
        int parityA = counterA % 2;
        // Returns the value computed in the constructor and never queries the PackageManager
        // again.
        boolean value = hasFeature;
        int counterB = counter + 119;
        callCounterMod = counterB % 128;
        int parityB = counterB % 2;
        return value;
    }

    // Decodes an obfuscated string from encodedChars and stores it in out[0].
    private static void decode(int[] params, boolean reverse, String mask, Object[] out) {
        try {
            int unusedMod = 2 % 2;
            // A null mask stays null and skips the chaining stage. ISO-8859-1 yields one byte per
            // character, so byte i lines up with output character i. The mask therefore needs at
            // least length characters.
            byte[] maskBytes = (byte[]) (mask != null ? mask.getBytes("ISO-8859-1") : mask);
            DecodeState state = new DecodeState();
            // params is read as four ints in order: start offset into the table, output length,
            // amount subtracted from each character, and left-rotation count.
            int offset = params[0];
            int length = params[1];
            int delta = params[2];
            int rotation = params[3];
            char[] table = encodedChars;
            if (table != null) {
                int counterA = decodeCounter + 77;
                decodeCounterMod = counterA % 128;
                int parityA = counterA % 2;
                int tableLength = table.length;
                char[] decodedTable = new char[tableLength];
                // Each table character goes through a one-int static method, and the whole mapped
                // table then replaces the original for slicing.
                for (int index = 0; index < tableLength; index++) {
                    int counterB = decodeCounter + 71;
                    decodeCounterMod = counterB % 128;
                    int parityB = counterB % 2;
                    char source = table[index];
                    char decodedChar;
                    try {
                        Object[] args = {(int) source};
                        // The reflected Method is checked in the cache first; on a miss it is
                        // resolved and stored under the same key, so the lookup work happens only
                        // then.
                        Object method = ReflectCache.cache.get(201237746);
                        if (method == null) {
                            char classKey = (char) ((byte) KeyEvent.getModifierMetaStateMask() + 39100);
                            long uptimeMillis = SystemClock.uptimeMillis();
                            method = ((Class) ReflectCache.findClass(classKey,
                                    56 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                                    55 - TextUtils.getTrimmedLength(""))).getMethod("", int.class);
                            ReflectCache.cache.put(201237746, method);
                        }
                        // A null receiver means the target is a static method; the returned
                        // Character is unboxed into decodedChar.
                        decodedChar = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        // Reflective failures arrive wrapped, so the underlying cause is rethrown
                        // when present to surface the target method's own exception.
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    decodedTable[index] = decodedChar;
                }
                table = decodedTable;
            }
            char[] chars = new char[length];
            // Copies length characters starting at offset; a range past the table's end makes
            // arraycopy throw, and the outer catch passes that on.
            System.arraycopy(table, offset, chars, 0, length);
            if (maskBytes != null) {
                int counterA = decodeCounter + 117;
                decodeCounterMod = counterA % 128;
                int parityA = counterA % 2;
                char[] masked = new char[length];
                state.index = 0;
                // previous carries the last output character into the next call, so each masked
                // character depends on the one before it; the first call sees '\0'.
                char previous = '\0';
                while (state.index < length) {
                    // A mask byte of 1 selects one two-int mapping method, and any other byte
                    // value selects a different one; both receive the current and previous
                    // characters.
                    if (maskBytes[state.index] == 1) {
                        int position = state.index;
                        char current = chars[state.index];
                        char decodedChar;
                        try {
                            Object[] args = new Object[2];
                            args[1] = (int) previous;
                            args[0] = (int) current;
                            Object method = ReflectCache.cache.get(1465041972);
                            if (method == null) {
                                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                char classKey = (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1)
                                        + 35984);
                                int classOffset = TextUtils.indexOf("", '0') + 427;
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                method = ((Class) ReflectCache.findClass(classKey, classOffset,
                                        24 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)))
                                        .getMethod("", int.class, int.class);
                                ReflectCache.cache.put(1465041972, method);
                            }
                            decodedChar = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        masked[position] = decodedChar;
                    } else {
                        int position = state.index;
                        char current = chars[state.index];
                        char decodedChar;
                        try {
                            Object[] args = new Object[2];
                            args[1] = (int) previous;
                            args[0] = (int) current;
                            Object method = ReflectCache.cache.get(1002084071);
                            if (method == null) {
                                method = ((Class) ReflectCache.findClass((char) (KeyEvent.normalizeMetaState(0) + 53999),
                                        564 - TextUtils.indexOf("", ""),
                                        23 - (ViewConfiguration.getJumpTapTimeout() >> 16)))
                                        .getMethod("", int.class, int.class);
                                ReflectCache.cache.put(1002084071, method);
                            }
                            decodedChar = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        masked[position] = decodedChar;
                    }
                    // Reads back the character just written, so the chain uses output values
                    // rather than inputs.
                    previous = masked[state.index];
                    // Advances the decode state
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = ReflectCache.cache.get(719445340);
                        if (method == null) {
                            char classKey = (char) (-1 - TextUtils.indexOf("", '0', 0));
                            int classOffset = (ViewConfiguration.getTouchSlop() >> 8) + 110;
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            method = ((Class) ReflectCache.findClass(classKey, classOffset,
                                    (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 22))
                                    .getMethod("", Object.class, Object.class);
                            ReflectCache.cache.put(719445340, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                }
                chars = masked;
            }
            int start;
            // Left-rotates by rotation: with length 5 and rotation 2, split is 3, copy[0..1] lands
            // at chars[3..4] and copy[2..4] at chars[0..2], turning "abcde" into "cdeab".
            if (rotation > 0) {
                char[] copy = new char[length];
                start = 0;
                System.arraycopy(chars, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, chars, split, rotation);
                System.arraycopy(copy, rotation, chars, 0, split);
            } else {
                start = 0;
            }
            if (reverse) {
                char[] reversed = new char[length];
                while (true) {
                    state.index = start;
                    if (state.index >= length) {
                        break;
                    }
                    int counterA = decodeCounterMod + 81;
                    decodeCounter = counterA % 128;
                    if (counterA % 2 != 0) {
                        reversed[state.index] = chars[length % state.index << 1];
                        start = state.index;
                        continue;
                    }
                    // Fills the output from the far end, so with length 3 the characters "abc"
                    // become "cba".
                    reversed[state.index] = chars[length - state.index - 1];
                    start = state.index + 1;
                }
                chars = reversed;
            }
            if (delta > 0) {
                int index = 0;
                while (true) {
                    state.index = index;
                    if (state.index >= length) {
                        break;
                    }
                    // Subtracts params[2] from every character; with a delta of 3, 'd' (100)
                    // becomes 'a' (97).
                    chars[state.index] = (char) (chars[state.index] - params[2]);
                    index = state.index + 1;
                }
            }
            out[0] = new String(chars);
        } catch (Throwable thrown) {
            // Any failure from the stages above is thrown again unchanged, including checked
            // exceptions, without being declared.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
