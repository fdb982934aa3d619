/*
 * Wraps a single boolean with value-style equals, hashCode and toString, and holds a static string
 * decoder that toString uses for its label. The decoder passes the static alphabet and pad
 * character through a reflected method cached in ReflectionCache.methodCache, and uses the pad
 * result as a grid width. It then turns input character pairs into table letters by row and column
 * rules, lowers repeated pairs by a shift and XORs every character with 0x359a. Names for the
 * reflected lookups come from buildKeyText, which sums deltas from the offsets table. The static
 * counters cursor, phase, slot and marker are shared by all calls, and their parity picks between
 * branches.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

public final class FlagHolder {
    /**
     * The only instance state; equals compares it and toString appends it after the decoded label.
     */
    private final boolean flag;
    /**
     * Delta table read by buildKeyText and by the name lookups in decryptInto; initStatics assigns
     * it during class initialization.
     */
    private static byte[] offsets;
    private static int mask;
    /**
     * cursor, phase, slot and marker are shared static counters; each update stores (counter +
     * constant) % 128, which keeps them in 0..127, and no update is synchronized.
     */
    private static int cursor = 0;
    private static int phase = 1;
    private static int slot = 0;
    private static int marker = 1;
    /**
     * Substitution table that decryptInto maps entry by entry at the start of every call; when it
     * is null the mapping step is skipped.
     */
    private static char[] alphabet = new char[]{};
    /**
     * Goes through the same reflected char method as the alphabet; the returned char becomes the
     * grid width used for all row and column arithmetic.
     */
    private static char padChar = '\ue9a6';

    static {
        // Runs once at class load, so offsets and mask are set before any static method or
        // constructor can use them.
        initStatics();
    }

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    // Decodes a string through a pair-substitution table and writes the result to out[0].
    private static void decryptInto(int length, String encoded, byte shift, Object[] out) {
        // Any throwable raised inside, including one rethrown after a failed reflective call,
        // leaves through rethrow unchecked, so callers get the original exception type without a
        // throws clause.
        try {
            int zero = 2 % 2;
            Object source;
            // A null input stays null instead of being converted; only the cast below handles it.
            if (encoded != null) {
                int next = cursor + 67;
                phase = next % 128;
                if (next % 2 == 0) {
                    encoded.toCharArray();
                    throw null;
                }
                source = encoded.toCharArray();
            } else {
                source = encoded;
            }
            char[] input = (char[]) source;
            // The same state instance is handed to every reflected pair helper, and the loop reads
            // index, rows and columns back from it, so the helpers and the loop share it by
            // reference.
            CharPairState state = new CharPairState();
            char[] table = FlagHolder.alphabet;
            Throwable failure;
            // The labeled block lets any failed reflective call jump past decoding to the rethrow
            // logic below with failure set.
            decode: {
                if (table != null) {
                    int tableLength = table.length;
                    char[] mapped = new char[tableLength];
                    int position = 0;
                    while (position < tableLength) {
                        int next = phase + 3;
                        cursor = next % 128;
                        if (next % 2 != 0) {
                            char entry = table[position];
                            char decoded;
                            try {
                                Object[] args = {(int) entry};
                                // The reflected char method is looked up once and cached under a
                                // fixed key; later lookups, here and for the pad character, reuse
                                // the cached Method.
                                Object method = ReflectionCache.methodCache.get(2012443835);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(28 - TextUtils.indexOf("", '0', 0, 0),
                                            3000 - Gravity.getAbsoluteGravity(0, 0), (char) Color.argb(0, 0, 0, 0));
                                    byte zeroByte = (byte) 0;
                                    byte nameOffset = (byte) -offsets[1];
                                    Object[] name = new Object[1];
                                    buildKeyText(zeroByte, (byte) zeroByte, nameOffset, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    ReflectionCache.methodCache.put(2012443835, method);
                                }
                                decoded = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            mapped[position] = decoded;
                            position = 0;
                            continue;
                        }
                        char entry = table[position];
                        char decoded;
                        try {
                            Object[] args = {(int) entry};
                            Object method = ReflectionCache.methodCache.get(2012443835);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 29,
                                        ExpandableListView.getPackedPositionType(0L) + 3000,
                                        (char) KeyEvent.normalizeMetaState(0));
                                byte zeroByte = (byte) 0;
                                byte nameOffset = (byte) -offsets[1];
                                Object[] name = new Object[1];
                                buildKeyText(zeroByte, (byte) zeroByte, nameOffset, name);
                                method = type.getMethod((String) name[0], int.class);
                                ReflectionCache.methodCache.put(2012443835, method);
                            }
                            decoded = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break decode;
                        }
                        mapped[position] = decoded;
                        position++;
                    }
                    // From here on table holds the mapped characters, which the pair rules index
                    // by row * gridSize + column.
                    table = mapped;
                }
                char pad = FlagHolder.padChar;
                char gridSize;
                try {
                    Object[] args = {(int) pad};
                    Object method = ReflectionCache.methodCache.get(2012443835);
                    if (method == null) {
                        int first = 29 - (ViewConfiguration.getLongPressTimeout() >> 16);
                        float minVolume = AudioTrack.getMinVolume();
                        long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                        Class type = (Class) ReflectionCache.loadClass(first, (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 3000,
                                (char) ((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) - 1));
                        byte zeroByte = (byte) 0;
                        byte nameOffset = (byte) -offsets[1];
                        Object[] name = new Object[1];
                        buildKeyText(zeroByte, (byte) zeroByte, nameOffset, name);
                        method = type.getMethod((String) name[0], int.class);
                        ReflectionCache.methodCache.put(2012443835, method);
                    }
                    // gridSize is the row width of the table; every position below is row *
                    // gridSize + column.
                    gridSize = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    failure = thrown;
                    break decode;
                }
                char[] result = new char[length];
                int pairLength;
                if (length % 2 != 0) {
                    int next = cursor + 11;
                    phase = next % 128;
                    if (next % 2 == 0) {
                        pairLength = length + 59;
                        result[pairLength] = (char) (input[pairLength] % shift);
                    } else {
                        // For length 5 this gives pairLength 4: result[4] = input[4] - shift, and
                        // the pair loop then handles (0,1) and (2,3).
                        pairLength = length - 1;
                        result[pairLength] = (char) (input[pairLength] - shift);
                    }
                } else {
                    pairLength = length;
                }
                // Each pass reads input[index] and input[index + 1], so pairLength must be even
                // and no greater than input.length.
                if (pairLength > 1) {
                    state.index = 0;
                    while (state.index < pairLength) {
                        int next = phase + 71;
                        cursor = next % 128;
                        int parity = next % 2;
                        state.first = input[state.index];
                        state.second = input[state.index + 1];
                        // Identical characters bypass the table and are only lowered by shift; for
                        // example two 'k' with shift 2 both become 'i'.
                        if (state.first == state.second) {
                            int step = cursor + 7;
                            phase = step % 128;
                            int stepParity = step % 2;
                            result[state.index] = (char) (state.first - shift);
                            result[state.index + 1] = (char) (state.second - shift);
                        } else {
                            int column;
                            try {
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) gridSize;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) gridSize;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) gridSize;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) gridSize;
                                args[1] = state;
                                args[0] = state;
                                Object method = ReflectionCache.methodCache.get(-1628500186);
                                if (method == null) {
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    Class type = (Class) ReflectionCache.loadClass((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)
                                            + 28, 3113 - (ViewConfiguration.getTouchSlop() >> 8),
                                            (char) (TextUtils.indexOf("", '0', 0, 0) + 26767));
                                    byte zeroByte = (byte) 0;
                                    byte nameLength = (byte) zeroByte;
                                    Object[] name = new Object[1];
                                    buildKeyText(zeroByte, nameLength, (byte) nameLength, name);
                                    method = type.getMethod((String) name[0], Object.class, Object.class, int.class,
                                            Object.class, Object.class, int.class, Object.class, Object.class,
                                            int.class, Object.class, Object.class, int.class, Object.class);
                                    ReflectionCache.methodCache.put(-1628500186, method);
                                }
                                // The returned column is compared with secondColumn to choose
                                // among the same-column, same-row and rectangle rules.
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            // Same column: the first position comes from a second reflected
                            // helper, while the second position is computed directly from
                            // secondRow and secondColumn.
                            if (column == state.secondColumn) {
                                int firstPosition;
                                try {
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) gridSize;
                                    args[8] = state;
                                    args[7] = (int) gridSize;
                                    args[6] = (int) gridSize;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) gridSize;
                                    args[2] = (int) gridSize;
                                    args[1] = state;
                                    args[0] = state;
                                    Object method = ReflectionCache.methodCache.get(649808315);
                                    if (method == null) {
                                        int first = 27 - (ViewConfiguration.getEdgeSlop() >> 16);
                                        int second = (ViewConfiguration.getTapTimeout() >> 16) + 2633;
                                        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                                        Class type = (Class) ReflectionCache.loadClass(first, second,
                                                (char) ((currentThreadTimeMillis < -1L ? -1
                                                : currentThreadTimeMillis == -1L ? 0 : 1) - 1));
                                        byte zeroByte = (byte) 0;
                                        byte nameLength = (byte) zeroByte;
                                        Object[] name = new Object[1];
                                        buildKeyText(zeroByte, nameLength, (byte) (nameLength + 5), name);
                                        method = type.getMethod((String) name[0], Object.class, Object.class, int.class,
                                                int.class, Object.class, Object.class, int.class, int.class,
                                                Object.class, int.class, Object.class);
                                        ReflectionCache.methodCache.put(649808315, method);
                                    }
                                    firstPosition = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break decode;
                                }
                                int secondPosition = state.secondRow * gridSize + state.secondColumn;
                                result[state.index] = table[firstPosition];
                                result[state.index + 1] = table[secondPosition];
                            } else if (state.firstRow == state.secondRow) {
                                // Same row: both letters step one column back, wrapping around.
                                state.firstColumn = (state.firstColumn + gridSize - 1) % gridSize;
                                state.secondColumn = (state.secondColumn + gridSize - 1) % gridSize;
                                // Example with gridSize 5: columns 0 and 3 become (0 + 4) % 5 = 4
                                // and (3 + 4) % 5 = 2; adding gridSize before subtracting keeps
                                // the value non-negative.
                                int firstPosition = state.firstRow * gridSize + state.firstColumn;
                                int secondPosition = state.secondRow * gridSize + state.secondColumn;
                                result[state.index] = table[firstPosition];
                                result[state.index + 1] = table[secondPosition];
                            } else {
                                // Rectangle: the letters swap columns.
                                int firstPosition = state.firstRow * gridSize + state.secondColumn;
                                int secondPosition = state.secondRow * gridSize + state.firstColumn;
                                // Example with gridSize 5, rows 1 and 3, columns 0 and 2: the
                                // first letter is table[1 * 5 + 2] = table[7] and the second
                                // table[3 * 5 + 0] = table[15].
                                result[state.index] = table[firstPosition];
                                result[state.index + 1] = table[secondPosition];
                            }
                        }
                        // Stepping by two keeps the loop on pair boundaries; the odd tail was
                        // already written before the loop.
                        state.index += 2;
                    }
                }
                // Every character, including the odd tail and the shifted pairs, is XORed with
                // 0x359a as the last step; the counter updates in this loop do not change the
                // result.
                for (int position = 0; position < length; position++) {
                    int next = phase + 101;
                    cursor = next % 128;
                    int parity = next % 2;
                    result[position] ^= 0x359a;
                }
                out[0] = new String(result);
                return;
            }
            // Method.invoke wraps a helper's exception in InvocationTargetException, so the cause
            // is rethrown when present to surface the helper's own exception.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean equals(Object o) {
        // For two distinct FlagHolder objects the result depends on flag alone; for the same
        // reference it is the parity of slot + 109, and each call also advances marker.
        int zero = 2 % 2;
        int counter = FlagHolder.slot;
        int next = counter + 69;
        marker = next % 128;
        int parity = next % 2;
        if (this == o) {
            counter += 109;
            marker = counter % 128;
            return counter % 2 != 0;
        }
        // Any argument that is not a FlagHolder, including null, gives false.
        if (!(o instanceof FlagHolder)) {
            counter += 51;
            marker = counter % 128;
            int otherParity = counter % 2;
            return false;
        }
        FlagHolder other = (FlagHolder) o;
        return flag == other.flag;
    }

    @Override
    public int hashCode() {
        // A false flag always hashes to 0; a true flag hashes to 1 when (slot + 73) % 128 + 109 is
        // even and to 0 when it is odd, and the call leaves slot and marker changed.
        int zero = 2 % 2;
        int next = slot + 73;
        int counter = next % 128;
        marker = counter;
        int parity = next % 2;
        int value = this.flag ? 1 : 0;
        if (value != 0) {
            int step = counter + 109;
            slot = step % 128;
            if (step % 2 != 0) {
                value = 0;
            } else {
                value = 1;
            }
        }
        counter += 31;
        slot = counter % 128;
        int counterParity = counter % 2;
        return value;
    }

    @Override
    public String toString() {
        int zero = 2 % 2;
        // Both values come from ViewConfiguration results shifted right by 16, which add 0 while
        // those results stay below 65536, giving length 20 and shift 69.
        int length = (ViewConfiguration.getEdgeSlop() >> 16) + 20;
        byte shift = (byte) ((ViewConfiguration.getPressedStateDuration() >> 16) + 69);
        Object[] out = new Object[1];
        decryptInto(length, "", shift, out);
        // The decoded label is interned, and the text of flag, "true" or "false", is appended
        // after it.
        String text = ((String) out[0]).intern() + flag + "";
        int next = marker + 17;
        slot = next % 128;
        int parity = next % 2;
        return text;
    }

    // Builds a method name from the running sum of the offsets table.
    private static void buildKeyText(short startIndex, byte keyLength, int baseCode, Object[] out) {
        // keyLength * 3 deltas are consumed, giving keyLength * 3 + 1 characters; every call here
        // passes keyLength 0, so the name is one character whose code is the low byte of baseCode
        // + 66.
        int keyChars = keyLength * 3;
        int seed = baseCode + 66;
        byte[] source = offsets;
        // Reading starts at startIndex * 4 + 4 in offsets; with startIndex 0 that is index 4.
        int position = startIndex * 4 + 4;
        byte[] key = new byte[keyChars + 1];
        int keyIndex;
        // With no table, seed restarts at position + keyChars and the read position moves one
        // ahead.
        if (source == null) {
            int nextPosition = position;
            keyIndex = 0;
            nextPosition++;
            seed = position + keyChars;
            position = nextPosition;
        } else {
            keyIndex = 0;
        }
        while (true) {
            key[keyIndex] = (byte) seed;
            if (keyIndex == keyChars) {
                // The String(byte[], int) constructor takes 0 as the high byte, so each character
                // equals its byte read as unsigned, 0 to 255.
                out[0] = new String(key, 0);
                return;
            }
            keyIndex++;
            byte delta = source[position];
            position++;
            // Each character is the previous one plus the next delta, so offsets holds differences
            // between codes, not the codes themselves.
            seed += delta;
        }
    }

    static void initStatics() {
        // Must run before decryptInto or buildKeyText reads offsets; it assigns fixed values to
        // both offsets and mask.
        offsets = new byte[]{};
        mask = 176;
    }

    /**
     * Erasure removes the check from the cast to T, so any Throwable, checked or not, is thrown as
     * is; the RuntimeException return type only lets callers write throw rethrow(t) so the
     * compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
