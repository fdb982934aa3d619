/*
 * Log-shaped static methods that take a tag, a message and an optional Throwable but write
 * nothing. Each of them advances the shared step counters and returns a small int chosen by their
 * parity, keeping the counters in 0 to 127 by taking them modulo 128. The Throwable overloads pass
 * the throwable to getStackTraceString and drop the text. setPriority returns for priorities in a
 * range and otherwise throws IllegalArgumentException, whose message comes from decodeString.
 * decodeString reads the table, key and mode flags that initStatics sets during class
 * initialization.
 */
package com.adyen.threeds2.internal.util;

import android.view.KeyEvent;

import codec.cursor.BoundedCursor;

import com.adyen.threeds2.internal.api.Request;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.VibrateOn;
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is6GhzBandSupported;
import com.adyen.threeds2.internal.exception.NoConstructorException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

public final class L {
    /**
     * The six priority constants have the same values as android.util.Log's VERBOSE through
     * ASSERT.
     */
    public static final int ASSERT = 7;
    public static final int DEBUG = 3;
    public static final int ERROR = 6;
    public static final int INFO = 4;
    public static final int VERBOSE = 2;
    public static final int WARN = 5;
    /**
     * The mode flags choose decodeString's source: bytesMode takes precedence over charMode, and
     * the int codes are read only when both are false.
     */
    private static boolean charMode;
    private static boolean bytesMode;
    /**
     * decodeString remaps this table through mapChar into a copy before indexing it; initStatics
     * replaces it.
     */
    private static char[] table;
    /**
     * Passed through Request.keyOffset to get the amount subtracted from every decoded char.
     */
    private static int key;
    // Opaque counters driving the obfuscated control flow.
    private static int stepCounter;
    /**
     * stepBase and stepCounter are shared by the public methods. A call reads one of them, adds a
     * constant and stores the sum modulo 128, so the order of calls changes later results.
     */
    private static int stepBase = 1;
    /**
     * decodeState and decodeStep play the same role, but only decodeString touches them.
     */
    private static int decodeState;
    private static int decodeStep = 1;

    static {
        // Runs first, so key, table and the mode flags hold their values before any static method
        // can reach decodeString.
        initStatics();
        int step = stepBase + 49;
        stepCounter = step % 128;
        if (step % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
    }

    /**
     * The lower bound is 2 (VERBOSE), and the upper bound depends on step parity: 105 on one
     * branch and 7 (ASSERT) on the other. Example: with stepBase 0, step is 85 (odd) and base
     * becomes 5 (odd), so any priority from 2 to 105 returns without throwing.
     */
    public static void setPriority(int priority) throws UnsupportedEncodingException {
        int zero = 2 % 2;
        int base = L.stepBase;
        int step = base + 85;
        stepCounter = step % 128;
        if (step % 2 != 0 ? 2 <= priority : 2 <= priority) {
            base += 5;
            stepCounter = base % 128;
            if (base % 2 != 0 ? priority <= 105 : priority <= 7) {
                return;
            }
        }
        StringBuilder builder = new StringBuilder();
        // KeyEvent.getMaxKeyCode() is far below 65536, so the shift gives 0 and offset is 127.
        int offset = (KeyEvent.getMaxKeyCode() >> 16) + 127;
        Object[] result = new Object[1];
        // With null codes and chars, the byte path is the source when bytesMode is set. The
        // decoded text starts the exception message, followed by the rejected priority.
        decodeString(null, offset, null,
                "",
                result);
        String message = builder.append(((String) result[0]).intern()).append(priority).toString();
        throw new IllegalArgumentException(message);
    }

    /**
     * tag and msg are never read. The value returned is 0, and the only lasting effect is on the
     * counters.
     */
    public static int v(String tag, String msg) {
        int zero = 2 % 2;
        int step = stepCounter + 9;
        int counter = stepBase = step % 128;
        int parity = step % 2;
        int next = counter + 95;
        stepCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
        int zero = 2 % 2;
        int step = stepBase + 5;
        stepCounter = step % 128;
        int parity = step % 2;
        getStackTraceString(tr);
        int result = parity != 0 ? 1 : 0;
        int next = stepBase + 105;
        stepCounter = next % 128;
        if (next % 2 != 0) {
            int trap = 19 / 0;
        }
        return result;
    }

    public static int d(String tag, String msg) {
        int zero = 2 % 2;
        int step = stepCounter + 103;
        int counter = step % 128;
        stepBase = counter;
        int result = step % 2 == 0 ? 1 : 0;
        counter += 107;
        stepCounter = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        return result;
    }

    // Decodes an obfuscated string from the given source into out[0].
    private static void decodeString(int[] codes, int offset, String chars, String bytesText, Object[] out)
            throws UnsupportedEncodingException {
        // source starts as the String and becomes its char array only when chars is non-null, so
        // charCodes is null otherwise.
        Object source = chars;
        int zero = 2 % 2;
        // ISO-8859-1 maps each char below 256 to exactly one byte. A null bytesText leaves bytes
        // null.
        byte[] bytes = (byte[]) (bytesText != null ? bytesText.getBytes("ISO-8859-1") : bytesText);
        if (chars != null) {
            source = chars.toCharArray();
            int step = decodeStep + 119;
            decodeState = step % 128;
            int parity = step % 2;
        }
        char[] charCodes = (char[]) source;
        BoundedCursor cursor = new BoundedCursor();
        // The remapped copy is used for lookups, so the static table itself is never changed by
        // mapChar.
        char[] table = L.table;
        if (table != null) {
            int length = table.length;
            char[] mapped = new char[length];
            for (int index = 0; index < length; index++) {
                mapped[index] = Is6GhzBandSupported.Companion.mapChar(table[index]);
            }
            table = mapped;
        }
        // One shift derived from key applies to every output char on all three paths.
        int shift = Request.keyOffset(key);
        if (bytesMode) {
            int step = decodeStep + 25;
            decodeState = step % 128;
            char[] decoded;
            if (step % 2 != 0) {
                cursor.length = bytes.length;
                decoded = new char[cursor.length];
                cursor.index = 1;
            } else {
                cursor.length = bytes.length;
                decoded = new char[cursor.length];
                cursor.index = 0;
            }
            // Output slot i is filled from input position length - 1 - i, so the source is read
            // back to front. With three bytes, decoded[0] comes from bytes[2].
            while (cursor.index < cursor.length) {
                int loopStep = decodeState + 47;
                decodeStep = loopStep % 128;
                int loopParity = loopStep % 2;
                // Each byte is sign-extended when used in the index sum. offset is added before
                // the table lookup and shift is subtracted after it.
                decoded[cursor.index] = (char) (table[bytes[cursor.length - 1
                        - cursor.index] + offset] - shift);
                // The loop condition depends on cursor.index, and only this call can change it
                // inside the loop.
                VibrateOn.Companion.advance(cursor, cursor);
                int afterStep = decodeStep + 109;
                decodeState = afterStep % 128;
                int afterParity = afterStep % 2;
            }
            String text = new String(decoded);
            int endStep = decodeState + 103;
            decodeStep = endStep % 128;
            if (endStep % 2 == 0) {
                int trap = 97 / 0;
                out[0] = text;
                return;
            }
            out[0] = text;
            return;
        }
        // On the even-step branch, the char path does the same reversed read as the byte path, but
        // it subtracts offset instead of adding it.
        if (charMode) {
            cursor.length = charCodes.length;
            char[] decoded = new char[cursor.length];
            cursor.index = 0;
            while (cursor.index < cursor.length) {
                int step = decodeStep + 25;
                decodeState = step % 128;
                if (step % 2 != 0) {
                    decoded[cursor.index] = (char) (table[charCodes[cursor.length % 1
                            << cursor.index] << offset] % shift);
                } else {
                    decoded[cursor.index] = (char) (table[charCodes[cursor.length - 1
                            - cursor.index] - offset] - shift);
                }
                VibrateOn.Companion.advance(cursor, cursor);
            }
            out[0] = new String(decoded);
            return;
        }
        // This int-code path is reached only with both mode flags false. It steps the index
        // directly instead of through a cursor helper.
        cursor.length = codes.length;
        char[] decoded = new char[cursor.length];
        cursor.index = 0;
        while (cursor.index < cursor.length) {
            decoded[cursor.index] = (char) (table[codes[cursor.length - 1
                    - cursor.index] - offset] - shift);
            cursor.index++;
        }
        out[0] = new String(decoded);
    }

    public static int d(String tag, String msg, Throwable tr) {
        int zero = 2 % 2;
        int step = stepCounter + 47;
        stepBase = step % 128;
        int parity = step % 2;
        getStackTraceString(tr);
        int result = parity == 0 ? 1 : 0;
        int next = stepBase + 101;
        stepCounter = next % 128;
        if (next % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return result;
    }

    /**
     * Like v(tag, msg), this only moves the counters. tag and msg are not read.
     */
    public static int i(String tag, String msg) {
        int zero = 2 % 2;
        int step = stepBase + 67;
        int counter = stepCounter = step % 128;
        int parity = step % 2;
        int next = counter + 71;
        stepBase = next % 128;
        if (next % 2 == 0) {
            int trap = 42 / 0;
        }
        return 0;
    }

    /**
     * Returns 0 once the counters have moved. getStackTraceString runs only for its counter side
     * effects, and its text is discarded.
     */
    public static int i(String tag, String msg, Throwable tr) {
        int zero = 2 % 2;
        int step = stepBase + 81;
        stepCounter = step % 128;
        int parity = step % 2;
        getStackTraceString(tr);
        int next = stepBase + 63;
        stepCounter = next % 128;
        int nextParity = next % 2;
        return 0;
    }

    /**
     * Returns 1 when stepCounter + 27 is even. Example: stepCounter 1 gives step 28, so stepBase
     * becomes 28 and the result is 1.
     */
    public static int w(String tag, String msg) {
        int zero = 2 % 2;
        int step = stepCounter + 27;
        stepBase = step % 128;
        return step % 2 == 0 ? 1 : 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        int zero = 2 % 2;
        int step = stepBase + 13;
        stepCounter = step % 128;
        int parity = step % 2;
        getStackTraceString(tr);
        int next = stepBase + 103;
        stepCounter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return 0;
    }

    /**
     * The result comes from the parity computed before getStackTraceString runs, even though that
     * call may overwrite stepBase again. Example: stepCounter 3 gives step 48 and returns 1.
     */
    public static int w(String tag, Throwable tr) {
        int zero = 2 % 2;
        int step = stepCounter + 45;
        stepBase = step % 128;
        int parity = step % 2;
        getStackTraceString(tr);
        return parity == 0 ? 1 : 0;
    }

    public static int e(String tag, String msg) {
        int zero = 2 % 2;
        int base = L.stepBase;
        int step = base + 65;
        stepCounter = step % 128;
        int parity = step % 2;
        int next = base + 97;
        stepCounter = next % 128;
        if (next % 2 != 0) {
            int trap = 99 / 0;
        }
        return 0;
    }

    /**
     * Example with a null tr and stepBase 0: step 109 is odd, so the result is 1 and stepCounter
     * becomes 109. getStackTraceString returns at once, then stepBase becomes 110.
     */
    public static int e(String tag, String msg, Throwable tr) {
        int zero = 2 % 2;
        int step = stepBase + 109;
        stepCounter = step % 128;
        int parity = step % 2;
        getStackTraceString(tr);
        int result = parity != 0 ? 1 : 0;
        int next = stepCounter + 1;
        stepBase = next % 128;
        int nextParity = next % 2;
        return result;
    }

    /**
     * Returns an empty string for a null throwable, and also when a throwable on the cause chain
     * is an UnknownHostException. Otherwise it returns the printed trace. It also overwrites
     * stepBase, which its callers may have just set.
     */
    public static String getStackTraceString(Throwable tr) {
        int zero = 2 % 2;
        if (tr == null) {
            return "";
        }
        int step = L.stepCounter + 45;
        stepBase = step % 128;
        int parity = step % 2;
        // Suppress traces caused by unreachable hosts.
        for (Throwable cause = tr; cause != null; cause = cause.getCause()) {
            int counter = L.stepCounter;
            int loopStep = counter + 11;
            stepBase = loopStep % 128;
            int loopParity = loopStep % 2;
            // The check covers tr itself as well as each nested cause, so a wrapped host-lookup
            // failure is caught too.
            if (cause instanceof UnknownHostException) {
                counter += 101;
                stepBase = counter % 128;
                if (counter % 2 == 0) {
                    ((Object) null).hashCode();
                    throw null;
                }
                return "";
            }
        }
        // printStackTrace writes through the PrintWriter, and flushing moves any buffered text
        // into the StringWriter before toString reads it.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        tr.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    /**
     * Throws instead of building an instance, so even reflective construction fails and all access
     * goes through the static members.
     */
    private L() {
        throw new NoConstructorException();
    }

    /**
     * Package-private so the static initializer can call it. Each run resets key, both mode flags
     * and the table.
     */
    static void initStatics() {
        key = -386062258;
        charMode = true;
        bytesMode = true;
        table = new char[]{};
    }
}
