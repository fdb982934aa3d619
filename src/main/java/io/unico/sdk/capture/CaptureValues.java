/*
 * Holds six int values fixed at construction and gives them out through accessors, value equality,
 * a 31-based hash and a text form. Every accessor and most object methods also move two static
 * counters, flowState and flowSeed, by reducing a sum modulo 128 and branching on its parity, so
 * all instances share that state. toString gets its labels from decode, which maps a character
 * table and pairs of encoded characters through methods found by reflection and cached in
 * MethodCache, then XORs every char with a fixed mask. decodeName builds those reflective method
 * names from nameBytes, which initStatics fills before the other static fields are set.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

public final class CaptureValues {
    /**
     * Source of the running differences that decodeName subtracts; decode reads its entry at index
     * 3 as both the start and the count passed to decodeName.
     */
    private static byte[] nameBytes = null;
    private static int nameSeed = 0;
    /**
     * Counters moved only inside decode, each kept in 0..127 by the modulo 128 applied to every
     * new value.
     */
    private static int decodeSeed;
    private static int decodeState;
    /**
     * Counters shared by the accessors, equals, hashCode and toString; every write is a sum
     * reduced modulo 128, so each stays in 0..127.
     */
    private static int flowState;
    private static int flowSeed;
    /**
     * Character table that decode reads as rows of width characters; decode maps each entry
     * through a reflective char method into a new array, so this array itself is not changed.
     */
    private static char[] alphabet;
    /**
     * Passed through the same reflective char method as the table entries, and the result becomes
     * the row width of the table.
     */
    private static char tableKey;

    /**
     * All six are final and set only by the constructor, so equals and hashCode give the same
     * result for an instance's whole life.
     */
    private final int first;
    private final int second;
    private final int third;
    private final int fourth;
    private final int fifth;
    private final int sixth;

    static {
        // initStatics runs first, so nameBytes and nameSeed are set before the counters take their
        // starting values: decodeSeed 0, decodeState 1, flowState 0, flowSeed 1.
        initStatics();
        decodeSeed = 0;
        decodeState = 1;
        flowState = 0;
        flowSeed = 1;
        alphabet = new char[]{};
        tableKey = '\ue9a4';
    }

    /**
     * Gives the third field boxed as an Integer. args[0] must be a CaptureValues, or the cast
     * throws ClassCastException. Both writes to flowState start from the same flowSeed, so the
     * second one wins: with flowSeed 1 the first write is 92 and the second is 56.
     */
    public static Object thirdOf(Object[] args, int key, int negatedKey, int identity) {
        CaptureValues values = (CaptureValues) args[0];
        int zero = 2 % 2;
        int seed = CaptureValues.flowSeed;
        int step = seed + 91;
        flowState = step % 128;
        int parity = step % 2;
        int third = values.third;
        int next = seed + 55;
        flowState = next % 128;
        int nextParity = next % 2;
        return third;
    }

    /**
     * Stores the six values as given, with no range checks, so any int is kept, negative ones
     * included.
     */
    public CaptureValues(int first, int second, int third, int fourth, int fifth, int sixth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    /**
     * Sets flowSeed to (flowState + 103) % 128, then sets flowState to that value plus 47, modulo
     * 128. For example, flowState 0 gives flowSeed 103 and then flowState 150 % 128 = 22.
     */
    public final int first() {
        int zero = 2 % 2;
        int step = flowState + 103;
        int seed = flowSeed = step % 128;
        int parity = step % 2;
        int first = this.first;
        int next = seed + 47;
        flowState = next % 128;
        if (next % 2 != 0) {
            int trap = 97 / 0;
        }
        return first;
    }

    /**
     * Writes only flowSeed, as (flowState + 125) % 128, and leaves flowState as it is. For
     * example, flowState 22 gives 147 % 128 = 19.
     */
    public final int second() {
        int zero = 2 % 2;
        int step = flowState + 125;
        flowSeed = step % 128;
        int parity = step % 2;
        int second = this.second;
        if (parity == 0) {
            int trap = 84 / 0;
        }
        return second;
    }

    /**
     * Both writes go to flowState and are taken from the same flowSeed read. With flowSeed 19 the
     * first gives 44 and the second gives 96, which is the value left behind.
     */
    public final int fourth() {
        int zero = 2 % 2;
        int seed = CaptureValues.flowSeed;
        int step = seed + 25;
        flowState = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        int fourth = this.fourth;
        seed += 77;
        flowState = seed % 128;
        if (seed % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return fourth;
    }

    /**
     * The second step adds 75 to the value already reduced, not to the raw sum. With flowSeed 1,
     * flowState becomes 44 and flowSeed becomes (44 + 75) % 128 = 119.
     */
    public final int fifth() {
        int zero = 2 % 2;
        int step = flowSeed + 43;
        int state = step % 128;
        flowState = state;
        if (step % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        int fifth = this.fifth;
        state += 75;
        flowSeed = state % 128;
        int parity = state % 2;
        return fifth;
    }

    /**
     * Sets flowSeed to (flowState + 37) % 128, then sets flowState from that new seed. With
     * flowState 0, flowSeed becomes 37 and flowState becomes 128 % 128 = 0.
     */
    public final int sixth() {
        int zero = 2 % 2;
        int step = flowState + 37;
        int seed = flowSeed = step % 128;
        int parity = step % 2;
        int sixth = this.sixth;
        int next = seed + 91;
        flowState = next % 128;
        if (next % 2 != 0) {
            int trap = 3 / 0;
        }
        return sixth;
    }

    // Decodes a string whose character pairs were substituted through a table of reflectively mapped characters.
    private static void decode(int length, String encoded, byte offset, Object[] out) {
        // Any failure in the steps below, reflective ones included, leaves through rethrow. That
        // lets checked exceptions pass out of this method unchanged, even though it declares none.
        try {
            int zero = 2 % 2;
            int seed = decodeSeed;
            int step = seed + 93;
            decodeState = step % 128;
            int parity = step % 2;
            Object source;
            if (encoded != null) {
                seed += 95;
                decodeState = seed % 128;
                if (seed % 2 == 0) {
                    encoded.toCharArray();
                    ((Object) null).hashCode();
                    throw null;
                }
                source = encoded.toCharArray();
                int next = decodeSeed + 63;
                decodeState = next % 128;
                int nextParity = next % 2;
            } else {
                source = encoded;
            }
            // The output has exactly length chars no matter how long the encoded text is, so chars
            // must hold at least length entries, or the indexing below throws.
            char[] chars = (char[]) source;
            // Holds the current pair's index, its two chars, and their rows and columns. The
            // reflective helpers receive it by reference, so they can change fields that this loop
            // reads afterwards.
            CipherState state = new CipherState();
            char[] table = CaptureValues.alphabet;
            Throwable failure;
            decoding: {
                // Each table entry is replaced by what the cached method returns for it. The
                // method is resolved and named on the first lookup only, then stored in
                // MethodCache.methods under key 2012443835, and later calls reuse it.
                if (table != null) {
                    int tableLength = table.length;
                    char[] mapped = new char[tableLength];
                    for (int index = 0; index < tableLength; index++) {
                        char entry = table[index];
                        char charValue;
                        try {
                            Object[] args = {(int) entry};
                            Object method = MethodCache.methods.get(2012443835);
                            if (method == null) {
                                Class type = (Class) MethodCache.resolveClass(29 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                                        View.resolveSize(0, 0) + 3000, (char) TextUtils.getTrimmedLength(""));
                                byte start = (byte) nameBytes[3];
                                byte count = (byte) start;
                                Object[] name = new Object[1];
                                decodeName(start, count, (byte) count, name);
                                method = type.getMethod((String) name[0], int.class);
                                MethodCache.methods.put(2012443835, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decoding;
                        }
                        mapped[index] = charValue;
                    }
                    table = mapped;
                }
                // The result is the row width: table position row * width + column holds the char
                // at that row and column.
                char key = CaptureValues.tableKey;
                char width;
                try {
                    Object[] args = {(int) key};
                    Object method = MethodCache.methods.get(2012443835);
                    if (method == null) {
                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                        Class type = (Class) MethodCache.resolveClass(30
                                - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                                3000 - KeyEvent.keyCodeFromString(""), (char) (ViewConfiguration.getTouchSlop() >> 8));
                        byte start = (byte) nameBytes[3];
                        byte count = (byte) start;
                        Object[] name = new Object[1];
                        decodeName(start, count, (byte) count, name);
                        method = type.getMethod((String) name[0], int.class);
                        MethodCache.methods.put(2012443835, method);
                    }
                    width = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    failure = thrown;
                    break decoding;
                }
                // An odd length leaves the last char without a partner, so it is only shifted down
                // by offset. For length 5, the pairs are 0-1 and 2-3, and result[4] = chars[4] -
                // offset.
                char[] result = new char[length];
                int pairEnd;
                if (length % 2 != 0) {
                    pairEnd = length - 1;
                    result[pairEnd] = (char) (chars[pairEnd] - offset);
                    int next = decodeSeed + 93;
                    decodeState = next % 128;
                    int nextParity = next % 2;
                } else {
                    pairEnd = length;
                }
                // At least two chars are needed to form a pair. The loop starts at index 0 or 1
                // depending on the parity of decodeSeed + 33.
                if (pairEnd > 1) {
                    int next = decodeSeed + 33;
                    decodeState = next % 128;
                    if (next % 2 == 0) {
                        state.index = 1;
                    } else {
                        state.index = 0;
                    }
                    while (state.index < pairEnd) {
                        int loopStep = decodeState + 57;
                        decodeSeed = loopStep % 128;
                        pair: {
                            // A pair made of two equal chars skips the table and is shifted down
                            // by offset, like the odd last char. The odd-step branch compares
                            // against chars[0] rather than the following char.
                            if (loopStep % 2 != 0) {
                                state.firstChar = chars[state.index];
                                int current = state.index;
                                state.secondChar = chars[0];
                                if (state.firstChar == state.secondChar) {
                                    result[state.index] = (char) (state.firstChar - offset);
                                    result[state.index + 1] = (char) (state.secondChar - offset);
                                    break pair;
                                }
                            } else {
                                state.firstChar = chars[state.index];
                                state.secondChar = chars[state.index + 1];
                                if (state.firstChar == state.secondChar) {
                                    result[state.index] = (char) (state.firstChar - offset);
                                    result[state.index + 1] = (char) (state.secondChar - offset);
                                    break pair;
                                }
                            }
                            // The helper cached under key -1628500186 gets the shared state and
                            // the width. Its int result is compared with state.secondColumn to
                            // pick which of the three table rules applies.
                            int column;
                            try {
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) width;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) width;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) width;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) width;
                                args[1] = state;
                                args[0] = state;
                                Object method = MethodCache.methods.get(-1628500186);
                                if (method == null) {
                                    Class type = (Class) MethodCache.resolveClass(29 - View.resolveSizeAndState(0, 0, 0),
                                            3113 - TextUtils.getTrimmedLength(""),
                                            (char) (26766 - TextUtils.indexOf("", "", 0)));
                                    byte start = (byte) nameBytes[3];
                                    byte count = (byte) start;
                                    Object[] name = new Object[1];
                                    decodeName(start, count, (byte) (count | 0x38), name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class, int.class,
                                            Object.class, Object.class, int.class, Object.class, Object.class,
                                            int.class, Object.class, Object.class, int.class, Object.class);
                                    MethodCache.methods.put(-1628500186, method);
                                }
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decoding;
                            }
                            // In this case a second cached helper, key 649808315, gives the first
                            // table index. The second index is computed here from the row and
                            // column stored in the state.
                            if (column == state.secondColumn) {
                                int firstIndex;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) width;
                                    args[8] = state;
                                    args[7] = (int) width;
                                    args[6] = (int) width;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) width;
                                    args[2] = (int) width;
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = MethodCache.methods.get(649808315);
                                    if (method == null) {
                                        Class type = (Class) MethodCache.resolveClass(27 - ExpandableListView.getPackedPositionType(0L),
                                                2633 - View.combineMeasuredStates(0, 0),
                                                (char) TextUtils.indexOf("", ""));
                                        byte start = (byte) nameBytes[3];
                                        byte count = (byte) start;
                                        Object[] name = new Object[1];
                                        decodeName(start, count, (byte) (count | 0x33), name);
                                        method = type.getMethod((String) name[0], Object.class, Object.class, int.class,
                                                int.class, Object.class, Object.class, int.class, int.class,
                                                Object.class, int.class, Object.class);
                                        MethodCache.methods.put(649808315, method);
                                    }
                                    firstIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break decoding;
                                }
                                int secondIndex = state.secondRow * width + state.secondColumn;
                                result[state.index] = table[firstIndex];
                                result[state.index + 1] = table[secondIndex];
                            } else if (state.firstRow == state.secondRow) {
                                // Same row: shift both columns back by one, wrapping around.
                                state.firstColumn = (state.firstColumn + width - 1) % width;
                                // Adding width before subtracting one keeps the sum non-negative,
                                // so column 0 wraps to the last column: with width 5, (0 + 5 - 1)
                                // % 5 = 4.
                                state.secondColumn = (state.secondColumn + width - 1) % width;
                                int firstIndex = state.firstRow * width + state.firstColumn;
                                int secondIndex = state.secondRow * width + state.secondColumn;
                                result[state.index] = table[firstIndex];
                                result[state.index + 1] = table[secondIndex];
                            } else {
                                // Different row and column: swap the columns.
                                int firstIndex = state.firstRow * width + state.secondColumn;
                                // Each char keeps its own row and takes the other's column. For
                                // width 5, with the first char at row 1, column 0 and the second
                                // at row 3, column 2, the indexes are 1*5+2 = 7 and 3*5+0 = 15.
                                int secondIndex = state.secondRow * width + state.firstColumn;
                                result[state.index] = table[firstIndex];
                                result[state.index + 1] = table[secondIndex];
                            }
                        }
                        // Moves forward a full pair whether the pair was shifted directly or
                        // looked up in the table.
                        state.index += 2;
                    }
                }
                // The mask is applied to every output char, the odd last one included, and XOR
                // with the same mask twice gives back the input. For example, 0x0041 becomes
                // 0x35db.
                for (int index = 0; index < length; index++) {
                    result[index] ^= 0x359a;
                }
                // The method returns nothing, so the caller receives the decoded text in out[0].
                out[0] = new String(result);
                return;
            }
            // Method.invoke wraps a helper's exception in InvocationTargetException, so the cause
            // is thrown in its place when there is one.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    @Override
    public boolean equals(Object o) {
        int zero = 2 % 2;
        if (this == o) {
            return true;
        }
        if (!(o instanceof CaptureValues)) {
            int step = CaptureValues.flowSeed + 17;
            flowState = step % 128;
            int parity = step % 2;
            return false;
        }
        CaptureValues other = (CaptureValues) o;
        if (first != other.first) {
            int step = CaptureValues.flowSeed + 69;
            flowState = step % 128;
            int parity = step % 2;
            return false;
        }
        if (second != other.second) {
            return false;
        }
        if (third != other.third) {
            int step = CaptureValues.flowSeed + 11;
            flowState = step % 128;
            int parity = step % 2;
            return false;
        }
        if (fourth != other.fourth) {
            int step = flowState + 5;
            CaptureValues.flowSeed = step % 128;
            int parity = step % 2;
            return false;
        }
        if (fifth != other.fifth) {
            int seed = CaptureValues.flowSeed;
            int step = seed + 119;
            flowState = step % 128;
            int parity = step % 2;
            int next = seed + 101;
            flowState = next % 128;
            int nextParity = next % 2;
            return false;
        }
        return sixth == other.sixth;
    }

    @Override
    public int hashCode() {
        int zero = 2 % 2;
        int step = flowSeed + 57;
        flowState = step % 128;
        int parity = step % 2;
        int hash = ((((Integer.hashCode(first) * 31 + Integer.hashCode(second)) * 31
                + Integer.hashCode(third)) * 31 + Integer.hashCode(fourth)) * 31 + Integer.hashCode(fifth)) * 31
                + Integer.hashCode(sixth);
        int next = flowState + 63;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return hash;
    }

    @Override
    public String toString() {
        int zero = 2 % 2;
        int firstLength = 37 - Drawable.resolveOpacity(0, 0);
        byte firstOffset = (byte) (50 - TextUtils.getTrimmedLength(""));
        Object[] firstOut = new Object[1];
        decode(firstLength, "",
                firstOffset, firstOut);
        // intern makes equal decoded labels share one String instance for the whole process.
        String beforeFirst = ((String) firstOut[0]).intern();
        int first = this.first;
        int secondLength = 23 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        byte secondOffset = (byte) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 30);
        Object[] secondOut = new Object[1];
        decode(secondLength, "",
                secondOffset, secondOut);
        String beforeSecond = ((String) secondOut[0]).intern();
        int second = this.second;
        int thirdLength = TextUtils.indexOf("", '0') + 26;
        byte thirdOffset = (byte) (59 - Color.red(0));
        Object[] thirdOut = new Object[1];
        decode(thirdLength, "",
                thirdOffset, thirdOut);
        String beforeThird = ((String) thirdOut[0]).intern();
        int third = this.third;
        int fourthLength = 19 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
        byte fourthOffset = (byte) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 99);
        Object[] fourthOut = new Object[1];
        decode(fourthLength, "",
                fourthOffset, fourthOut);
        String beforeFourth = ((String) fourthOut[0]).intern();
        int fourth = this.fourth;
        int fifthLength = (ViewConfiguration.getJumpTapTimeout() >> 16) + 24;
        byte fifthOffset = (byte) (View.MeasureSpec.makeMeasureSpec(0, 0) + 75);
        Object[] fifthOut = new Object[1];
        decode(fifthLength, "",
                fifthOffset, fifthOut);
        String beforeFifth = ((String) fifthOut[0]).intern();
        int fifth = this.fifth;
        int sixthLength = (ViewConfiguration.getScrollBarSize() >> 8) + 18;
        byte sixthOffset = (byte) View.resolveSize(0, 0);
        Object[] sixthOut = new Object[1];
        decode(sixthLength, "", sixthOffset, sixthOut);
        // The fields are appended as plain decimal ints, and negative values keep their minus
        // sign.
        String text = beforeFirst + first + beforeSecond + second + beforeThird + third + beforeFourth + fourth
                + beforeFifth + fifth + ((String) sixthOut[0]).intern() + sixth + "";
        int step = flowSeed + 45;
        flowState = step % 128;
        int parity = step % 2;
        return text;
    }

    /**
     * Passes this in the one-element array that thirdOf casts, then unboxes the Integer that comes
     * back.
     */
    public final int third() {
        return ((Integer) thirdOf(new Object[]{this}, 153474715, -153474715, System.identityHashCode(this)))
                .intValue();
    }

    // Builds a reflective method name from the running differences in nameBytes.
    private static void decodeName(byte start, int count, short base, Object[] out) {
        // Reading starts from position 3 - start*3, and the name holds count*3 + 1 bytes. The
        // first byte is 122 - base, and each later byte subtracts the next nameBytes entry from
        // the one before. For example, base 100 with following entries 2, 3 and 4 gives the bytes
        // 22, 20, 17 and 13.
        int position = 3 - start * 3;
        int last = count * 3;
        int value = 122 - base;
        byte[] source = nameBytes;
        byte[] bytes = new byte[last + 1];
        int index;
        if (source == null) {
            value = -value + last;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            position++;
            int nextIndex = index + 1;
            if (index == last) {
                // The String(byte[], int) constructor with high byte 0 turns each byte b into the
                // char b & 0xff, so every name char lies in 0..255.
                out[0] = new String(bytes, 0);
                return;
            }
            value = -source[position] + value;
            index = nextIndex;
        }
    }

    /**
     * The static initializer calls this before it sets the remaining statics, and calling it again
     * sets both fields back to these values.
     */
    static void initStatics() {
        nameBytes = new byte[]{};
        nameSeed = 67;
    }

    /**
     * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown as it is with
     * no wrapping. The declared RuntimeException return lets callers write throw rethrow(e), so
     * that statement is known to end the method.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
