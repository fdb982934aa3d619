/*
 * Holds three boolean flags, fixed by the constructor, and exposes them through getters, value
 * equality, a hash built from the three flags in order, and a text form. The text form decodes
 * three label strings from int blocks with decryptString, a 16-round Feistel routine. Its
 * key-decoding and round methods are looked up by reflection and cached in ReflectionCache.methods
 * under integer ids. The names of those methods are built by decodeName from the static stringData
 * table, which the static initializer fills through initStrings before any other code runs. The
 * static counters are shared by every instance.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

@SuppressWarnings("unused,SpellCheckingInspection")
public final class CaptureOptions {

    /**
     * Byte table read by decodeName: each byte after the first name byte is subtracted from the
     * running value to give the next one, so the table must be assigned before any reflective
     * lookup builds a name.
     */
    private static byte[] stringData = null;
    private static int stringOffset = 0;
    /**
     * Shared static counters; every update takes a sum of non-negative values modulo 128, so they
     * stay in 0 to 127.
     */
    private static int stepA;
    private static int stepB;
    private static int slotA;
    private static int slotB;
    /**
     * Encoded Feistel key words. decryptString passes each one through the cached int-to-int
     * method before use, and it needs at least 18 of them: rounds read indices 0 to 15 and the
     * final whitening reads 16 and 17.
     */
    private static int[] keyWords;

    /**
     * Set only in the constructor; equals, hashCode and toString all read the three flags in the
     * same first, second, third order.
     */
    private final boolean enableFirst;
    private final boolean enableSecond;
    private final boolean enableThird;

    static {
        // Runs first in the static block so that stringData is in place before decodeName can be
        // reached from any method.
        initStrings();
        stepA = 0;
        stepB = 1;
        slotA = 0;
        slotB = 1;
        keyWords = new int[]{};
    }

    public CaptureOptions(boolean enableFirst, boolean enableSecond, boolean enableThird) {
        this.enableFirst = enableFirst;
        this.enableSecond = enableSecond;
        this.enableThird = enableThird;
    }

    public final boolean getEnableFirst() {
        int i = 2 % 2;
        int counter = slotB;
        int next = counter + 97;
        slotA = next % 128;
        int parity = next % 2;
        boolean z = this.enableFirst;
        int next2 = counter + 7;
        slotA = next2 % 128;
        if (next2 % 2 != 0) {
            int trap = 89 / 0;
        }
        return z;
    }

    public final boolean getEnableSecond() {
        int i = 2 % 2;
        int next = slotB + 105;
        int counter = slotA = next % 128;
        int parity = next % 2;
        boolean z = this.enableSecond;
        int next2 = counter + 109;
        slotB = next2 % 128;
        int parity2 = next2 % 2;
        return z;
    }

    public final boolean getEnableThird() {
        int i = 2 % 2;
        int next = slotB + 29;
        int counter = slotA = next % 128;
        int parity = next % 2;
        boolean z = this.enableThird;
        int next2 = counter + 29;
        slotB = next2 % 128;
        if (next2 % 2 == 0) {
            throw null;
        }
        return z;
    }

    /**
     * Decodifica uma string a partir de blocos de inteiros, usando uma rede de Feistel de 16 rodadas
     * cujas chaves e funções são obtidas por reflexão.
     */
    private static void decryptString(int[] blocks, int length, Object[] out) {
        try {
            int i = 2 % 2;
            // state is passed by reference to the reflective round and step methods, so any change
            // they make to index or to the two 32-bit halves is seen by this loop.
            FeistelState state = new FeistelState();
            char[] block = new char[4];
            // Each int yields two 16-bit chars, so chars holds blocks.length * 2 entries. For
            // example, 4 ints give 8 chars, and a length of 7 then keeps only the first 7.
            char[] chars = new char[blocks.length * 2];
            int[] keys = keyWords;
            if (keys != null) {
                int counter = stepB + 5;
                stepA = counter % 128;
                int count;
                int[] decodedKeys;
                if (counter % 2 != 0) {
                    count = keys.length;
                    decodedKeys = new int[count];
                } else {
                    count = keys.length;
                    decodedKeys = new int[count];
                }
                // Each key word goes through the cached int-to-int method with id 317792223. The
                // first lookup builds it from ReflectionCache.loadClass and a name from
                // decodeName, and later lookups reuse it from ReflectionCache.methods.
                for (int k = 0; k < count; k++) {
                    int step = stepB + 113;
                    stepA = step % 128;
                    int parity = step % 2;
                    int key = keys[k];
                    int value;
                    try {
                        Object[] args = {key};
                        Object method = ReflectionCache.methods.get(317792223);
                        if (method == null) {
                            Class cls = (Class) ReflectionCache.loadClass(
                                    (ViewConfiguration.getFadingEdgeLength() >> 16) + 52,
                                    (ViewConfiguration.getScrollDefaultDelay() >> 16) + 2123,
                                    (char) ExpandableListView.getPackedPositionType(0L));
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] name = new Object[1];
                            decodeName(b, b1, (byte) b1, name);
                            method = cls.getMethod((String) name[0], int.class);
                            ReflectionCache.methods.put(317792223, method);
                        }
                        value = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    decodedKeys[k] = value;
                }
                keys = decodedKeys;
            }
            int count = keys.length;
            // roundKeys is a fresh array, filled from a second decoding of keyWords, so the
            // permutations below reorder it without ever changing keyWords itself.
            int[] roundKeys = new int[count];
            int[] sourceKeys = keyWords;
            if (sourceKeys != null) {
                int sourceCount = sourceKeys.length;
                int[] decodedKeys = new int[sourceCount];
                for (int k = 0; k < sourceCount; k++) {
                    int key = sourceKeys[k];
                    int value;
                    try {
                        Object[] args = {key};
                        Object method = ReflectionCache.methods.get(317792223);
                        if (method == null) {
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            int first = (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)
                                    + 51;
                            int second = TextUtils.indexOf("", '0', 0) + 2124;
                            float maxVolume = AudioTrack.getMaxVolume();
                            Class cls = (Class) ReflectionCache.loadClass(first, second,
                                    (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)));
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] name = new Object[1];
                            decodeName(b, b1, (byte) b1, name);
                            method = cls.getMethod((String) name[0], int.class);
                            ReflectionCache.methods.put(317792223, method);
                        }
                        value = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    decodedKeys[k] = value;
                }
                sourceKeys = decodedKeys;
            }
            System.arraycopy(sourceKeys, 0, roundKeys, 0, count);
            state.index = 0;
            // Each pass reads the pair blocks[state.index] and blocks[state.index + 1]. The loop
            // body never increments state.index itself, so moving to the next pair depends on the
            // method invoked with state at the end of the pass.
            while (state.index < blocks.length) {
                int counter = stepB + 45;
                stepA = counter % 128;
                int parity = counter % 2;
                // Splitting an int into its high and low 16-bit chars and joining them again
                // rebuilds the same int. For example, 0x00410042 gives chars 0x0041 and 0x0042,
                // and then left becomes 0x00410042.
                block[0] = (char) (blocks[state.index] >> 16);
                block[1] = (char) blocks[state.index];
                block[2] = (char) (blocks[state.index + 1] >> 16);
                block[3] = (char) blocks[state.index + 1];
                state.left = (block[0] << 16) + block[1];
                state.right = (block[2] << 16) + block[3];
                // permuteKeys runs on roundKeys before and after every block, so the key order a
                // block sees depends on every block processed before it.
                FeistelState.permuteKeys(roundKeys);
                // In each of the 16 rounds the left half is XORed with that round's key and passed
                // through roundFunction. The method with id 2090314269 then returns the new right
                // half from that value and state, and the old right half becomes the new left.
                for (int round = 0; round < 16; round++) {
                    state.left ^= roundKeys[round];
                    int mixed = FeistelState.roundFunction(state.left);
                    int value;
                    try {
                        Object[] args = new Object[4];
                        args[3] = state;
                        args[2] = state;
                        args[1] = mixed;
                        args[0] = state;
                        Object method = ReflectionCache.methods.get(2090314269);
                        if (method == null) {
                            Class cls = (Class) ReflectionCache.loadClass(-16777170 - Color.rgb(0, 0, 0),
                                    -16775277 - Color.rgb(0, 0, 0), (char) (61820 - Color.blue(0)));
                            byte b = (byte) 0;
                            byte b1 = (byte) (b + 1);
                            Object[] name = new Object[1];
                            decodeName(b, b1, (byte) (b1 - 1), name);
                            method = cls.getMethod((String) name[0], Object.class, int.class, Object.class,
                                    Object.class);
                            ReflectionCache.methods.put(2090314269, method);
                        }
                        value = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    state.left = state.right;
                    state.right = value;
                }
                // Swapping the halves back after the last round undoes the final exchange; keys 16
                // and 17 are then XORed onto the right and left halves.
                int left = state.left;
                state.left = state.right;
                state.right = left;
                state.right ^= roundKeys[16];
                state.left ^= roundKeys[17];
                block[0] = (char) (state.left >>> 16);
                block[1] = (char) state.left;
                block[2] = (char) (state.right >>> 16);
                block[3] = (char) state.right;
                FeistelState.permuteKeys(roundKeys);
                // The output position is twice the block index because each input int becomes two
                // chars.
                chars[state.index * 2] = block[0];
                chars[state.index * 2 + 1] = block[1];
                chars[state.index * 2 + 2] = block[2];
                chars[state.index * 2 + 3] = block[3];
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = ReflectionCache.methods.get(-354853043);
                    if (method == null) {
                        // Cached in the same way as the other reflective calls, but its method
                        // name is given directly instead of being built by decodeName.
                        method = ((Class) ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0') + 62,
                                3289 - View.MeasureSpec.getSize(0),
                                (char) (TextUtils.getTrimmedLength("") + 43519)))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methods.put(-354853043, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
            }
            // length trims the decoded chars; a length larger than blocks.length * 2 makes the
            // String constructor throw an index exception.
            out[0] = new String(chars, 0, length);
        } catch (Throwable th) {
            // rethrow lets any Throwable, checked ones included, leave this method unwrapped and
            // without a throws clause.
            throw rethrow(th);
        }
    }

    @Override
    public boolean equals(Object obj) {
        int i = 2 % 2;
        int counter = slotA;
        int next = counter + 35;
        slotB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        // Checks identity first, then type, then the flags one by one in declaration order; null
        // or any object that is not a CaptureOptions returns false.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CaptureOptions)) {
            counter += 85;
            slotB = counter % 128;
            int parity = counter % 2;
            return false;
        }
        CaptureOptions captureOptions = (CaptureOptions) obj;
        if (this.enableFirst != captureOptions.enableFirst) {
            return false;
        }
        if (this.enableSecond != captureOptions.enableSecond) {
            counter += 9;
            slotB = counter % 128;
            int parity = counter % 2;
            return false;
        }
        return this.enableThird == captureOptions.enableThird;
    }

    @Override
    public int hashCode() {
        int i = 2 % 2;
        // Each flag maps to 0 or 1, and the result is (first * 31 + second) * 31 + third, built
        // from the same fields equals compares. For example, true, false, true gives (31 + 0) * 31
        // + 1 = 962.
        int first = this.enableFirst ? 1 : 0;
        int one = 1;
        int result = (first == 1 ? 1 : first) * 31;
        int second = this.enableSecond ? 1 : 0;
        if (second != 0) {
            int counter = slotA;
            int next = counter + 9;
            slotB = next % 128;
            int parity = next % 2;
            int next2 = counter + 97;
            slotB = next2 % 128;
            int parity2 = next2 % 2;
            second = 1;
        }
        int combined = (result + second) * 31;
        int third = this.enableThird ? 1 : 0;
        return combined + (third == 0 ? third : one);
    }

    @Override
    public String toString() {
        int i = 2 % 2;
        int[] firstBlocks = {};
        int firstLength = -16777192 - Color.rgb(0, 0, 0);
        Object[] firstOut = new Object[1];
        // Each label is decoded by decryptString from its block array and length, then interned,
        // so repeated calls return the same String instances for the labels.
        decryptString(firstBlocks, firstLength, firstOut);
        String intern = ((String) firstOut[0]).intern();
        boolean z = this.enableFirst;
        int[] secondBlocks = {};
        int secondLength = 12 - TextUtils.indexOf("", '0', 0, 0);
        Object[] secondOut = new Object[1];
        decryptString(secondBlocks, secondLength, secondOut);
        String intern2 = ((String) secondOut[0]).intern();
        boolean z2 = this.enableSecond;
        int[] thirdBlocks = {};
        float scrollFriction = ViewConfiguration.getScrollFriction();
        int thirdLength = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 12;
        Object[] thirdOut = new Object[1];
        decryptString(thirdBlocks, thirdLength, thirdOut);
        // The text reads label, first flag, label, second flag, label, third flag and a closing
        // parenthesis.
        String result = intern + z + intern2 + z2 + ((String) thirdOut[0]).intern() + this.enableThird + ")";
        int counter = slotA + 67;
        slotB = counter % 128;
        int parity = counter % 2;
        return result;
    }

    private static void decodeName(short offsetSeed, byte base, short lengthSeed, Object[] out) {
        // Builds lengthSeed * 4 + 1 bytes. The first byte is base * 3 + 115, and each later byte
        // is the previous value minus the next stringData byte, read from index 4 - offsetSeed * 3
        // onward. For example, lengthSeed 2 gives 9 bytes and reads 8 table bytes, while
        // lengthSeed 0 writes one byte and never reads the table.
        int value = base * 3 + 115;
        int position = 3 - offsetSeed * 3;
        byte[] data = stringData;
        int last = lengthSeed * 4;
        byte[] bytes = new byte[last + 1];
        int index;
        if (data == null) {
            value = -value + last;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            if (index == last) {
                // With 0 as the high byte, each byte becomes one char in the range 0 to 255.
                out[0] = new String(bytes, 0);
                return;
            }
            position++;
            byte delta = data[position];
            index++;
            value = -delta + value;
        }
    }

    static void initStrings() {
        // Assigns the table that decodeName reads; the static initializer calls this method first,
        // so the table is set before any name is decoded.
        stringData = new byte[]{};
        stringOffset = 28;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged, and callers can
        // write throw rethrow(th) to satisfy the compiler.
        throw (T) thrown;
    }
}
