/*
 * Holds one immutable boolean flag, with equals and hashCode based on that flag and a toString
 * that adds the flag to a decoded label. decodeString builds the label: it can map the static char
 * table through a reflected helper, cuts out a slice, and can decode each char using the previous
 * one. It then applies an optional rotation, reversal and shift, in that order. The reflected
 * helpers are looked up once and cached in ReflectionCache.methods, and the static counters are
 * shared by every method.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

public final class ConfigFlags {
    private static byte[] nameTable = null;
    private static int nameSeed;
    private static int decodeCounter;
    private static int decodeState;
    private static int stepCounter;
    private static int stepState;
    /**
     * Source chars for decodeString; each call maps them into a new array, so this field is never
     * changed.
     */
    private static char[] encodedChars;
    /**
     * The only instance state; final, so equals and hashCode stay the same for the object's whole
     * life.
     */
    private final boolean enabled;

    static {
        nameSeed = 0;
        initNameTable();
        decodeCounter = 0;
        decodeState = 1;
        stepCounter = 0;
        stepState = 1;
        encodedChars = new char[]{};
    }

    public ConfigFlags(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the flag given to the constructor; the counter updates around it do not change the
     * result.
     */
    public final boolean isEnabled() {
        int i = 2 % 2;
        int counter = stepCounter;
        int next = counter + 37;
        stepState = next % 128;
        int parity = next % 2;
        boolean enabled = this.enabled;
        int after = counter + 113;
        stepState = after % 128;
        int afterParity = after % 2;
        return enabled;
    }

    // Decodes an obfuscated string using helper methods resolved and cached by reflection.
    private static void decodeString(String input, int[] params, boolean reverse, Object[] out) {
        // params holds offset, length, shift and rotation, in that order. A null input skips the
        // per-char decoding; otherwise each ISO-8859-1 byte of the input chooses which helper
        // decodes the char at the same position.
        try {
            int i = 2 % 2;
            int counter = decodeCounter + 105;
            decodeState = counter % 128;
            int parity = counter % 2;
            byte[] flags = (byte[]) (input != null ? input.getBytes("ISO-8859-1") : input);
            IndexHolder intHolder = new IndexHolder();
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] source = ConfigFlags.encodedChars;
            Throwable error;
            decode: {
                // Each table char goes through a single-argument helper, and the results replace
                // source only for this call.
                if (source != null) {
                    int step = decodeCounter + 89;
                    decodeState = step % 128;
                    int stepParity = step % 2;
                    int sourceLength = source.length;
                    char[] mapped = new char[sourceLength];
                    for (int index = 0; index < sourceLength; index++) {
                        int loopStep = decodeState + 19;
                        decodeCounter = loopStep % 128;
                        int loopParity = loopStep % 2;
                        char c = source[index];
                        char charValue;
                        try {
                            Object[] callArgs = {(int) c};
                            Object method = ReflectionCache.methods.get(192865687);
                            if (method == null) {
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class targetClass = (Class) ReflectionCache.loadClass((zoomControlsTimeout < 0L ? -1
                                        : zoomControlsTimeout == 0L ? 0 : 1) + 27,
                                        2762 - (ViewConfiguration.getLongPressTimeout() >> 16),
                                        (char) KeyEvent.keyCodeFromString(""));
                                byte b = nameTable[1];
                                byte start = (byte) (b + 1);
                                Object[] nameOut = new Object[1];
                                decodeName(start, (byte) -start, (byte) b, nameOut);
                                method = targetClass.getMethod((String) nameOut[0], int.class);
                                ReflectionCache.methods.put(192865687, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, callArgs);
                        } catch (Throwable caught) {
                            error = caught;
                            break decode;
                        }
                        mapped[index] = charValue;
                    }
                    source = mapped;
                }
                char[] chars = new char[length];
                // Takes the slice offset..offset+length-1. For example, offset 3 and length 5 copy
                // source[3] through source[7]; a range outside the table throws, and the outer
                // catch passes the exception on.
                System.arraycopy(source, offset, chars, 0, length);
                if (flags != null) {
                    int step = decodeCounter + 17;
                    decodeState = step % 128;
                    int stepParity = step % 2;
                    char[] decoded = new char[length];
                    intHolder.index = 0;
                    // Carries the last decoded char into the next helper call as its second
                    // argument, starting from '\0', so each char's decoding depends on the one
                    // before.
                    char previous = '\0';
                    while (intHolder.index < length) {
                        int loopStep = decodeState + 17;
                        decodeCounter = loopStep % 128;
                        // A flag byte of 1 picks the helper cached under -906496827; any other
                        // byte picks the one cached under 1875659467.
                        if (loopStep % 2 != 0 ? flags[intHolder.index] == 1 : flags[intHolder.index] == 1) {
                            int position = intHolder.index;
                            char current = chars[intHolder.index];
                            char charValue;
                            try {
                                Object[] callArgs = new Object[2];
                                callArgs[1] = (int) previous;
                                callArgs[0] = (int) current;
                                Object method = ReflectionCache.methods.get(-906496827);
                                if (method == null) {
                                    int classKey = Color.red(0) + 53;
                                    int classIndex = MotionEvent.axisFromString("") + 2388;
                                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                    Class targetClass = (Class) ReflectionCache.loadClass(classKey, classIndex,
                                            (char) ((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 38560));
                                    byte b = nameTable[1];
                                    byte start = (byte) b;
                                    Object[] nameOut = new Object[1];
                                    decodeName(start, (byte) (start - 1), (byte) b, nameOut);
                                    method = targetClass.getMethod((String) nameOut[0], int.class, int.class);
                                    ReflectionCache.methods.put(-906496827, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable caught) {
                                error = caught;
                                break decode;
                            }
                            decoded[position] = charValue;
                        } else {
                            int position = intHolder.index;
                            char current = chars[intHolder.index];
                            char charValue;
                            try {
                                Object[] callArgs = new Object[2];
                                callArgs[1] = (int) previous;
                                callArgs[0] = (int) current;
                                Object method = ReflectionCache.methods.get(1875659467);
                                if (method == null) {
                                    int classKey = (ViewConfiguration.getFadingEdgeLength() >> 16) + 29;
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                    Class targetClass = (Class) ReflectionCache.loadClass(classKey,
                                            3114 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                            (char) (26766
                                            - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)));
                                    byte b = (byte) (nameSeed & 0xb);
                                    byte base = (byte) nameTable[1];
                                    Object[] nameOut = new Object[1];
                                    decodeName(b, (byte) (b - 3), base, nameOut);
                                    method = targetClass.getMethod((String) nameOut[0], int.class, int.class);
                                    ReflectionCache.methods.put(1875659467, method);
                                }
                                charValue = (Character) ((Method) method).invoke(null, callArgs);
                            } catch (Throwable caught) {
                                error = caught;
                                break decode;
                            }
                            decoded[position] = charValue;
                        }
                        // previous is updated before the index moves, so it always holds the char
                        // just written.
                        previous = decoded[intHolder.index];
                        // intHolder.index is only moved forward inside this reflected helper, so
                        // the while loop depends on it to end.
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = intHolder;
                            callArgs[0] = intHolder;
                            Object method = ReflectionCache.methods.get(266633811);
                            if (method == null) {
                                int classKey = Color.red(0) + 28;
                                int classIndex = 2095 - View.resolveSizeAndState(0, 0, 0);
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class targetClass = (Class) ReflectionCache.loadClass(classKey, classIndex,
                                        (char) (1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)));
                                byte b = nameTable[1];
                                Object[] nameOut = new Object[1];
                                decodeName((byte) 56, (byte) (b - 1), (byte) b, nameOut);
                                method = targetClass.getMethod((String) nameOut[0], Object.class, Object.class);
                                ReflectionCache.methods.put(266633811, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                        } catch (Throwable caught) {
                            error = caught;
                            break decode;
                        }
                    }
                    chars = decoded;
                }
                // Rotates left by rotation. For length 5, rotation 2 and "abcde", split is 3: the
                // first two chars go to positions 3-4 and the rest move to the front, giving
                // "cdeab". A rotation larger than length makes split negative, and arraycopy
                // throws.
                if (rotation > 0) {
                    int step = decodeCounter + 9;
                    decodeState = step % 128;
                    int stepParity = step % 2;
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
                // Reverses after the rotation, so with the example above "cdeab" becomes "baedc".
                if (reverse) {
                    char[] reversed = new char[length];
                    intHolder.index = 0;
                    while (intHolder.index < length) {
                        reversed[intHolder.index] = chars[length - intHolder.index - 1];
                        intHolder.index++;
                    }
                    chars = reversed;
                }
                // Subtracts the shift from each char code; a shift of 3 turns 'd' into 'a'.
                if (shift > 0) {
                    int next = 0;
                    while (true) {
                        intHolder.index = next;
                        if (intHolder.index >= length) {
                            break;
                        }
                        chars[intHolder.index] = (char) (chars[intHolder.index] - params[2]);
                        next = intHolder.index + 1;
                    }
                }
                out[0] = new String(chars);
                return;
            }
            // Unwraps the InvocationTargetException from the reflective call so the helper's own
            // exception is the one rethrown.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Two ConfigFlags are equal when their enabled values match.
     */
    @Override
    public final boolean equals(Object other) {
        int i = 2 % 2;
        int step = stepCounter + 91;
        int state = step % 128;
        stepState = state;
        int parity = step % 2;
        // Returns true for the same reference before any field is compared.
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConfigFlags)) {
            state += 109;
            stepCounter = state % 128;
            return state % 2 != 0;
        }
        ConfigFlags flags = (ConfigFlags) other;
        return enabled == flags.enabled;
    }

    /**
     * Gives 1 when enabled and 0 when not, so objects that are equal by the enabled field share a
     * hash.
     */
    @Override
    public final int hashCode() {
        int i = 2 % 2;
        int hash = this.enabled ? 1 : 0;
        // Only true for hash 1, and that branch assigns 1 again, so the flag decides the result.
        if ((hash ^ 1) != 1) {
            int step = stepCounter + 83;
            int state = stepState = step % 128;
            int parity = step % 2;
            int next = state + 119;
            stepCounter = next % 128;
            int nextParity = next % 2;
            hash = 1;
        }
        return hash;
    }

    /**
     * Builds a decoded label followed by the flag and ")", for example the label then "true)".
     */
    @Override
    public final String toString() {
        int i = 2 % 2;
        int[] iArr = {};
        Object[] objArr = new Object[1];
        decodeString("",
                iArr, false, objArr);
        String str2 = ((String) objArr[0]).intern() + enabled + ")";
        int step = stepState + 9;
        stepCounter = step % 128;
        if (step % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return str2;
    }

    // Builds a method name from the name table.
    private static void decodeName(int start, int offset, byte count, Object[] out) {
        // Builds a byte string of count*4 + 1 bytes. The first byte is 121 - start, and each later
        // byte subtracts the next table entry, starting at offset + 5. With count 0 the array has
        // one byte and the table is never read.
        byte[] table = nameTable;
        int index = offset + 4;
        int value = 121 - start;
        int last = count * 4;
        byte[] bytes = new byte[last + 1];
        int position = -1;
        if (table == null) {
            // When there is no table, the first value is computed from the index and count instead
            // of from start.
            value = index + -last;
        }
        while (true) {
            position++;
            bytes[position] = (byte) value;
            if (position == last) {
                out[0] = new String(bytes, 0);
                return;
            }
            index++;
            value += -table[index];
        }
    }

    /**
     * Runs from the static initializer after nameSeed is set to 0, so nameSeed ends up as 38.
     */
    static void initNameTable() {
        nameTable = new byte[]{};
        nameSeed = 38;
    }

    /**
     * Throws any Throwable unchanged without a throws clause; after erasure the generic cast does
     * nothing.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
