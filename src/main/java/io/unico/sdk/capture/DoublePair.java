/*
 * Holds two immutable doubles with value-based equals, hashCode and a text form, while every
 * accessor and Object override also steps the static counters counter and counterMirror modulo 128
 * and branches on their parity. toString gets its fixed prefix and separator from decodeString,
 * which maps charTable and charShiftKey through methods found reflectively and caches them in
 * ReflectionCache.methods by integer key. decodeName supplies those method names from nameBytes,
 * so the static initializer must run initNameBytes before any toString call.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

/**
 * Immutable pair whose equality uses Double.compare on each component, so NaN equals NaN but 0.0
 * and -0.0 differ.
 */
public final class DoublePair {
    /**
     * Source of the per-byte deltas read by decodeName; filled by initNameBytes during static
     * initialization.
     */
    private static byte[] nameBytes = null;
    private static int nameSeed = 0;
    /**
     * Stepped only inside decodeString, by adding a constant and reducing modulo 128; these static
     * read-modify-write updates are not synchronized.
     */
    private static int decodeCounter;
    private static int decodeCounterMirror;
    /**
     * Shared by the accessors and Object overrides, each of which adds its own constant and
     * reduces the sum modulo 128.
     */
    private static int counter;
    private static int counterMirror;
    /**
     * Select which input decodeString reads; both start true, so the byte-source branch wins
     * whenever bytes are supplied.
     */
    private static boolean useCharSource;
    private static boolean useByteSource;
    /**
     * Each element is passed through a reflective int-to-Character method before being used as a
     * lookup table; charShiftKey goes through another reflective method to give the amount
     * subtracted from every looked-up char.
     */
    private static char[] charTable;
    private static int charShiftKey;
    private final double first;
    private final double second;

    static {
        initNameBytes();
        decodeCounter = 0;
        decodeCounterMirror = 1;
        counter = 0;
        counterMirror = 1;
        useCharSource = true;
        useByteSource = true;
        charTable = new char[]{};
        charShiftKey = 224900986;
    }

    public DoublePair(double first, double second) {
        this.first = first;
        this.second = second;
    }

    public final double getFirst() {
        int i = 2 % 2;
        // With counter at 0: i1 is 87, counterMirror becomes 87, the odd sum skips the branch,
        // then i2 becomes 142 and counter becomes 14.
        int i1 = counter + 87;
        int i2 = i1 % 128;
        counterMirror = i2;
        int i3 = i1 % 2;
        double value = this.first;
        // An even sum ends in an ArithmeticException from the integer division before the value is
        // returned.
        if (i3 == 0) {
            int i4 = 31 / 0;
        }
        i2 += 55;
        counter = i2 % 128;
        int i4 = i2 % 2;
        return value;
    }

    public final double getSecond() {
        int i = 2 % 2;
        int current = DoublePair.counter;
        // The call throws NullPointerException when current+99 is even, which happens exactly when
        // counter is odd; current+89 has the same parity, so an even counter returns normally.
        int i1 = current + 99;
        counterMirror = i1 % 128;
        if (i1 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        double value = this.second;
        current += 89;
        // Only counterMirror is written here, so repeated calls see the same counter and take the
        // same path.
        counterMirror = current % 128;
        if (current % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return value;
    }

    // Decodes an obfuscated string through reflectively loaded helpers and stores it in result[0].
    private static void decodeString(int[] codes, int offset, String charSource, String byteSource, Object[] result) {
        try {
            Object input = byteSource;
            int i1 = 2 % 2;
            int i2 = decodeCounter;
            int i3 = i2 + 97;
            decodeCounterMirror = i3 % 128;
            // An even decodeCounter+97 throws NullPointerException before any decoding starts.
            if (i3 % 2 == 0) {
                throw null;
            }
            // When a byte source is given it replaces the string with its encoded bytes, which the
            // byte branch later indexes.
            if (byteSource != null) {
                i2 += 89;
                decodeCounterMirror = i2 % 128;
                int i4 = i2 % 2;
                input = byteSource.getBytes("");
            }
            byte[] bytes = (byte[]) input;
            char[] chars = (char[]) (charSource != null ? charSource.toCharArray() : charSource);
            // The cursor carries index and length, which the loops compare; the byte and char
            // loops hand it to a cached two-argument method instead of advancing the index
            // themselves.
            DecodeCursor cursor = new DecodeCursor();
            char[] table = DoublePair.charTable;
            Throwable e;
            l1: {
                // Builds a remapped copy of charTable one element at a time; any failed reflective
                // call jumps to the end of block l1 with the throwable kept in e.
                if (table != null) {
                    int length = table.length;
                    char[] mapped = new char[length];
                    int i4 = decodeCounter + 53;
                    decodeCounterMirror = i4 % 128;
                    int i5 = i4 % 2;
                    for (int i6 = 0; i6 < length; i6++) {
                        char ch = table[i6];
                        char charValue;
                        try {
                            Object[] args = {(int) ch};
                            // Each reflective method is cached under a fixed integer key, so class
                            // loading and decodeName run only on the first miss for that key.
                            Object method = ReflectionCache.methods.get(1989253885);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 27,
                                        2440 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                        (char) (KeyEvent.getMaxKeyCode() >> 16));
                                byte key = (byte) 2;
                                byte keyBase = (byte) (key - 2);
                                Object[] name = new Object[1];
                                decodeName(key, keyBase, (byte) (keyBase - 1), name);
                                method = type.getMethod((String) name[0], int.class);
                                ReflectionCache.methods.put(1989253885, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            e = e1;
                            break l1;
                        }
                        mapped[i6] = charValue;
                    }
                    int i6 = decodeCounter + 109;
                    decodeCounterMirror = i6 % 128;
                    int i7 = i6 % 2;
                    table = mapped;
                }
                // The reflective result intValue is subtracted from every table char the loops
                // below read.
                int shiftKey = DoublePair.charShiftKey;
                int intValue;
                try {
                    Object[] args = {shiftKey};
                    Object method = ReflectionCache.methods.get(2121126195);
                    if (method == null) {
                        int i4 = (ViewConfiguration.getScrollBarSize() >> 8) + 59;
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        Class type = (Class) ReflectionCache.loadClass(i4,
                                1723 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                (char) (ViewConfiguration.getKeyRepeatDelay() >> 16));
                        byte key = (byte) 1;
                        byte keyBase = (byte) (key - 1);
                        Object[] name = new Object[1];
                        decodeName(key, keyBase, (byte) (keyBase - 1), name);
                        method = type.getMethod((String) name[0], int.class);
                        ReflectionCache.methods.put(2121126195, method);
                    }
                    intValue = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e1) {
                    e = e1;
                    break l1;
                }
                // Reads the bytes from last to first and adds offset to each as the table index;
                // for length 3, decoded[0] comes from bytes[2] and decoded[2] from bytes[0].
                if (useByteSource) {
                    int i4 = decodeCounter + 97;
                    decodeCounterMirror = i4 % 128;
                    int i5 = i4 % 2;
                    cursor.length = bytes.length;
                    char[] decoded = new char[cursor.length];
                    cursor.index = 0;
                    int i6 = decodeCounter + 49;
                    decodeCounterMirror = i6 % 128;
                    int i7 = i6 % 2;
                    while (cursor.index < cursor.length) {
                        decoded[cursor.index] = (char) (table[bytes[cursor.length - 1 - cursor.index] + offset] - intValue);
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Object method = ReflectionCache.methods.get(-511316555);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(KeyEvent.keyCodeFromString("") + 34, Color.red(0) + 2818,
                                        (char) (ViewConfiguration.getDoubleTapTimeout() >> 16));
                                byte key = (byte) 0;
                                byte keyBase = (byte) key;
                                Object[] name = new Object[1];
                                decodeName(key, keyBase, (byte) (keyBase - 1), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                ReflectionCache.methods.put(-511316555, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e1) {
                            e = e1;
                            break l1;
                        }
                    }
                    result[0] = new String(decoded);
                    return;
                }
                // Reached only when useByteSource is false; this branch subtracts offset and
                // advances cursor.index itself, unlike the other two loops.
                if (!useCharSource) {
                    cursor.length = codes.length;
                    char[] decoded = new char[cursor.length];
                    cursor.index = 0;
                    while (cursor.index < cursor.length) {
                        decoded[cursor.index] = (char) (table[codes[cursor.length - 1 - cursor.index] - offset] - intValue);
                        cursor.index++;
                    }
                    result[0] = new String(decoded);
                    return;
                }
                // Char-source branch: same reversed walk as the byte branch but subtracting
                // offset, with the cursor passed to the cached stepping method on each pass.
                cursor.length = chars.length;
                char[] decoded = new char[cursor.length];
                cursor.index = 0;
                while (true) {
                    if (cursor.index >= cursor.length) {
                        result[0] = new String(decoded);
                        return;
                    }
                    decoded[cursor.index] = (char) (table[chars[cursor.length - 1 - cursor.index] - offset] - intValue);
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = ReflectionCache.methods.get(-511316555);
                        if (method == null) {
                            int i4 = View.resolveSize(0, 0) + 34;
                            int i5 = 2818 - (ViewConfiguration.getKeyRepeatTimeout() >> 16);
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            Class type = (Class) ReflectionCache.loadClass(i4, i5,
                                    (char) (1
                                    - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)));
                            byte key = (byte) 0;
                            byte keyBase = (byte) key;
                            Object[] name = new Object[1];
                            decodeName(key, keyBase, (byte) (keyBase - 1), name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            ReflectionCache.methods.put(-511316555, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e1) {
                        e = e1;
                        break;
                    }
                }
            }
            // After a reflective failure the underlying cause, such as the target of an
            // InvocationTargetException, is rethrown in preference to the wrapper.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        } catch (Throwable undeclared) {
            // Routed through rethrow so checked throwables leave this method unchanged without a
            // throws clause.
            throw rethrow(undeclared);
        }
    }

    @Override
    public boolean equals(Object o) {
        int i = 2 % 2;
        int i1 = counterMirror + 73;
        int i2 = i1 % 128;
        counter = i2;
        int i3 = i1 % 2;
        boolean z = true;
        if (this == o) {
            i2 += 91;
            counterMirror = i2 % 128;
            return i2 % 2 != 0;
        }
        if (!(o instanceof DoublePair)) {
            i2 += 3;
            counterMirror = i2 % 128;
            return i2 % 2 != 0 ? false : z;
        }
        DoublePair other = (DoublePair) o;
        // Double.compare works on the bit patterns, which keeps this test consistent with the
        // Double.hashCode values used in hashCode.
        if (Double.compare(first, other.first) != 0) {
            int i4 = counterMirror + 67;
            counter = i4 % 128;
            int i5 = i4 % 2;
            return false;
        }
        return Double.compare(second, other.second) == 0;
    }

    @Override
    public int hashCode() {
        int i = 2 % 2;
        int i1 = counterMirror + 45;
        counter = i1 % 128;
        int i2 = i1 % 2;
        // Standard 31-multiplier combination; for first = 0.0 and second = 0.0 both component
        // hashes are 0, giving 0.
        int i3 = Double.hashCode(first) * 31 + Double.hashCode(second);
        int i4 = counterMirror + 1;
        counter = i4 % 128;
        int i5 = i4 % 2;
        return i3;
    }

    @Override
    public String toString() {
        int i = 2 % 2;
        int i1 = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 127;
        Object[] prefix = new Object[1];
        // Both decodeString calls pass null codes and a null char source, so with useByteSource
        // set they take the byte branch; the offsets are 127 adjusted by platform values.
        decodeString(null, i1, null,
                "",
                prefix);
        String s = ((String) prefix[0]).intern();
        double firstValue = this.first;
        int i2 = 127 - Color.argb(0, 0, 0, 0);
        Object[] separator = new Object[1];
        decodeString(null, i2, null, "", separator);
        // Result is prefix, first, separator and second in that order, each double in
        // Double.toString form.
        String text = s + firstValue + ((String) separator[0]).intern() + second + "";
        int i3 = counterMirror + 83;
        counter = i3 % 128;
        // When counterMirror+83 is odd the text is discarded and NullPointerException is thrown.
        if (i3 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return text;
    }

    // Builds a member name from nameBytes and stores it in result[0].
    private static void decodeName(byte b, int i, short s, Object[] result) {
        byte[] source = nameBytes;
        // The output holds i*4+1 bytes; when i is 0, as in every call from decodeString, the loop
        // stores only the first byte and returns without reading source.
        int i1 = i * 4;
        int i2 = 111 - b;
        int i3 = s + 4;
        byte[] decoded = new byte[i1 + 1];
        int i4;
        if (source == null) {
            i4 = 0;
            i2 = i3 + i1;
        } else {
            i4 = 0;
        }
        while (true) {
            // Each later byte is the previous one plus the next delta from source, read starting
            // at index s+5.
            decoded[i4] = (byte) i2;
            int i5 = i4 + 1;
            if (i4 == i1) {
                // The high-byte String constructor turns each byte into a char in the range 0 to
                // 255.
                result[0] = new String(decoded, 0);
                return;
            }
            i3++;
            byte delta = source[i3];
            i4 = i5;
            i2 += delta;
        }
    }

    /**
     * Called from the static initializer before any other static field is set, so decodeName never
     * runs before nameBytes is assigned.
     */
    static void initNameBytes() {
        nameBytes = new byte[]{};
        nameSeed = 244;
    }

    /**
     * The unchecked cast to T is erased, so the original throwable propagates unchanged; the
     * RuntimeException return type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
