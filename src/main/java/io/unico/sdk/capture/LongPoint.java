/*
 * Holds an immutable point of two long coordinates, y and x, with accessors, value equality,
 * hashing and a text form. toString decodes two fixed text segments from the static cipherChars
 * table through decodeString. decodeString runs each character through static methods resolved by
 * reflection, which it keeps in MethodRegistry.cache under int keys. decodeBytes builds those
 * method names from cipherBytes, so the static initializer must call initCipher before anything
 * decodes. Every call also steps the static counters modulo 128, and all instances share those
 * counters.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

public final class LongPoint {
    /**
     * Byte table that only decodeBytes reads; initCipher assigns it from the static initializer.
     */
    private static byte[] cipherBytes;
    private static int cipherOffset;
    /**
     * Counters that decodeString steps modulo 128; they are shared by every call.
     */
    private static int sequenceA;
    private static int sequenceB;
    /**
     * Counters that the instance methods step modulo 128; every instance shares them, so their
     * values depend on the order of calls across the process.
     */
    private static int indexA;
    private static int indexB;
    /**
     * Source characters that decodeString reads at index start + i.
     */
    private static char[] cipherChars;
    private static long cipherKey;
    /**
     * Both coordinates are final, so a point never changes after construction and its hashCode
     * stays stable while it is used as a map key.
     */
    private final long y;
    private final long x;

    /**
     * The argument order is y then x; swapping the arguments at a call site silently transposes
     * the point.
     */
    public LongPoint(long y, long x) {
        this.y = y;
        this.x = x;
    }

    /**
     * Returns x and steps the counters: from indexA 0, next is 55 and indexB becomes 55, then
     * after is 78 and indexA becomes 78.
     */
    public final long getX() {
        int unused = 2 % 2;
        int next = indexA + 55;
        int wrapped = indexB = next % 128;
        int parity = next % 2;
        long x = this.x;
        int after = wrapped + 23;
        indexA = after % 128;
        if (after % 2 != 0) {
            int crash = 99 / 0;
        }
        return x;
    }

    /**
     * Returns y after stepping indexB twice: from indexA 0, indexB goes to 53, then counter 0 + 85
     * sets it to 85; indexA is read but not written.
     */
    public final long getY() {
        int unused = 2 % 2;
        int counter = indexA;
        int next = counter + 53;
        indexB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        long y = this.y;
        counter += 85;
        indexB = counter % 128;
        int parity = counter % 2;
        return y;
    }

    // Inicializa a tabela de bytes usada por decodeBytes
    static void initCipher() {
        cipherBytes = new byte[]{};
        cipherOffset = 168;
    }

    @Override
    public boolean equals(Object object) {
        int unused = 2 % 2;
        int counter = indexB;
        int next = counter + 65;
        indexA = next % 128;
        int parity = next % 2;
        boolean result = true;
        if (parity != 0) {
            int crash = 43 / 0;
            if (this == object) {
                return true;
            }
        } else if (this == object) {
            return true;
        }
        // instanceof is false for null, so null and objects of other types land in this branch
        // instead of throwing.
        if (!(object instanceof LongPoint)) {
            counter += 69;
            indexA = counter % 128;
            return counter % 2 == 0 ? false : result;
        }
        LongPoint other = (LongPoint) object;
        // y is compared before x, and either mismatch ends the comparison; if both fields match,
        // the method reaches the final true.
        if (y != other.y) {
            counter += 25;
            indexA = counter % 128;
            int unusedParity = counter % 2;
            return false;
        }
        if (x != other.x) {
            counter += 109;
            int wrapped = counter % 128;
            indexA = wrapped;
            if (counter % 2 == 0) {
                result = false;
            }
            wrapped += 61;
            indexB = wrapped % 128;
            if (wrapped % 2 == 0) {
                throw null;
            }
            return result;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int unused = 2 % 2;
        int next = indexB + 51;
        indexA = next % 128;
        int parity = next % 2;
        // Combines both fields as 31 * hash(y) + hash(x), the same fields equals compares; for y 1
        // and x 2 this gives 31 + 2 = 33.
        int hashCode = (Long.hashCode(y) * 31) + Long.hashCode(x);
        int after = indexA + 121;
        indexB = after % 128;
        if (after % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return hashCode;
    }

    static {
        // initCipher runs first so that cipherBytes is assigned before decodeBytes can be reached.
        initCipher();
        sequenceA = 0;
        sequenceB = 1;
        indexA = 0;
        indexB = 1;
        cipherChars = new char[]{};
        cipherKey = -4416252721166689650L;
    }

    @Override
    public String toString() {
        int unused = 2 % 2;
        // key, start and length each come from a platform call with constant arguments, so every
        // toString decodes the same segment of cipherChars.
        char key = (char) (Color.red(0) + 28600);
        int start = ExpandableListView.getPackedPositionGroup(0L);
        int length = AndroidCharacter.getMirror('0') - 26;
        Object[] decoded = new Object[1];
        decodeString(key, start, length, decoded);
        String prefix = ((String) decoded[0]).intern();
        long y = this.y;
        char key2 = (char) (58859 - View.resolveSize(0, 0));
        int start2 = 22 - View.resolveSize(0, 0);
        int length2 = 25 - TextUtils.getTrimmedLength("");
        Object[] decoded2 = new Object[1];
        decodeString(key2, start2, length2, decoded2);
        // The text is the decoded prefix, then y, then the decoded separator, then x, then a
        // closing parenthesis, so y prints before x.
        String result = prefix + y + ((String) decoded2[0]).intern() + x + ")";
        int next = indexB + 59;
        indexA = next % 128;
        if (next % 2 != 0) {
            int crash = 64 / 0;
        }
        return result;
    }

    // Monta uma string a partir de cipherChars, com metodos resolvidos por reflexao
    private static void decodeString(char key, int start, int length, Object[] out) {
        try {
            int unused = 2 % 2;
            IndexHolder cursor = new IndexHolder();
            // Holds one mixed long per output char between the two passes.
            long[] values = new long[length];
            cursor.index = 0;
            Throwable error;
            while (true) {
                // Neither loop increments cursor.index itself; progress depends on the reflective
                // call that receives the cursor.
                if (cursor.index < length) {
                    int position = cursor.index;
                    char encoded = cipherChars[start + cursor.index];
                    long longValue;
                    try {
                        Object[] args = {(int) encoded};
                        // The method is resolved through MethodRegistry and getMethod only when
                        // the cache has no entry for this key, then stored so later characters and
                        // calls reuse it.
                        Object method = MethodRegistry.cache.get(1526814333);
                        if (method == null) {
                            Class type = (Class) MethodRegistry.resolveClass(51 - View.resolveSize(0, 0),
                                    866 - TextUtils.lastIndexOf("", '0'),
                                    (char) (AndroidCharacter.getMirror('0') + 30677));
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] name = new Object[1];
                            decodeBytes(zero, zeroCopy, (byte) (zeroCopy + 1), name);
                            method = type.getMethod((String) name[0], int.class);
                            MethodRegistry.cache.put(1526814333, method);
                        }
                        longValue = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        // A failure leaves the while loop with error set, which skips the
                        // remaining characters and the write to out.
                        break;
                    }
                    long index = cursor.index;
                    long seed = cipherKey;
                    long mixed;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = seed;
                        args[1] = index;
                        args[0] = longValue;
                        Object method = MethodRegistry.cache.get(790308448);
                        if (method == null) {
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            float complexToFloat = TypedValue.complexToFloat(0);
                            Class type = (Class) MethodRegistry.resolveClass(48
                                    - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                                    645 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                    (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] name = new Object[1];
                            decodeBytes(zero, zeroCopy, (byte) zeroCopy, name);
                            // The parameter types follow the order of the argument array: long
                            // value, long index, long seed and int key.
                            method = type.getMethod((String) name[0], long.class, long.class, long.class, int.class);
                            MethodRegistry.cache.put(790308448, method);
                        }
                        mixed = (Long) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break;
                    }
                    values[position] = mixed;
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = MethodRegistry.cache.get(-1779552714);
                        if (method == null) {
                            method = ((Class) MethodRegistry.resolveClass(KeyEvent.getDeadChar(0, 0) + 55,
                                    51 - (byte) KeyEvent.getModifierMetaStateMask(),
                                    (char) (KeyEvent.normalizeMetaState(0) + 16897)))
                                    .getMethod("", Object.class, Object.class);
                            MethodRegistry.cache.put(-1779552714, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        error = e;
                        break;
                    }
                    int next = sequenceB + 97;
                    sequenceA = next % 128;
                    int parity = next % 2;
                    continue;
                }
                char[] chars = new char[length];
                cursor.index = 0;
                while (true) {
                    if (cursor.index < length) {
                        int next = sequenceA + 91;
                        sequenceB = next % 128;
                        if (next % 2 == 0) {
                            chars[cursor.index] = (char) (int) values[cursor.index];
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Object method = MethodRegistry.cache.get(-1779552714);
                                if (method == null) {
                                    method = ((Class) MethodRegistry.resolveClass(55 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                            KeyEvent.normalizeMetaState(0) + 52,
                                            (char) (KeyEvent.keyCodeFromString("") + 16897)))
                                            .getMethod("", Object.class, Object.class);
                                    MethodRegistry.cache.put(-1779552714, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break;
                            }
                            int crash = 85 / 0;
                        } else {
                            // The narrowing keeps only the low 16 bits of each long; for example,
                            // 65601 becomes char 65.
                            chars[cursor.index] = (char) (int) values[cursor.index];
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Object method = MethodRegistry.cache.get(-1779552714);
                                if (method == null) {
                                    int first = 55 - TextUtils.getTrimmedLength("");
                                    int second = ExpandableListView.getPackedPositionType(0L) + 52;
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    method = ((Class) MethodRegistry.resolveClass(first, second,
                                            (char) (16898 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1))))
                                            .getMethod("", Object.class, Object.class);
                                    MethodRegistry.cache.put(-1779552714, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                error = e;
                                break;
                            }
                        }
                        int after = sequenceA + 11;
                        sequenceB = after % 128;
                        int parity = after % 2;
                        continue;
                    }
                    String result = new String(chars);
                    int last = sequenceB + 87;
                    sequenceA = last % 128;
                    if (last % 2 != 0) {
                        ((Object) null).hashCode();
                        throw null;
                    }
                    out[0] = result;
                    return;
                }
                break;
            }
            // Method.invoke wraps an exception thrown by the target in InvocationTargetException,
            // so the original cause is rethrown instead of the wrapper when there is one.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Gera o nome de um metodo a partir de cipherBytes
    private static void decodeBytes(int lengthSeed, int offsetSeed, int valueSeed, Object[] out) {
        // Callers pass lengthSeed 0, so length is 1 and the loop stores the first computed byte,
        // then returns before table is indexed.
        int offset = 4 - offsetSeed * 2;
        int value = valueSeed * 4 + 97;
        byte[] table = cipherBytes;
        int length = 1 - lengthSeed * 3;
        byte[] bytes = new byte[length];
        int count;
        if (table == null) {
            offset++;
            value = -value + length;
            count = 0;
        } else {
            count = 0;
        }
        while (true) {
            int nextCount = count + 1;
            bytes[count] = (byte) value;
            if (nextCount == length) {
                // The String(byte[], int) constructor uses 0 as the high byte, so each byte maps
                // to a char from 0 to 255.
                out[0] = new String(bytes, 0);
                return;
            }
            // For longer names, each further byte subtracts table[offset] from the running value;
            // offset starts at 4 - 2 * offsetSeed.
            byte delta = table[offset];
            offset++;
            value = -delta + value;
            count = nextCount;
        }
    }

    // Relanca a excecao sem declara-la
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so any Throwable, checked or not, leaves without a
        // throws clause; the RuntimeException return type only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
