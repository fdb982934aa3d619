/*
 * Holds seven float values that are fixed at construction and exposes them through getters,
 * field-by-field equality, a hash code and a labelled string form. The getters, equals, hashCode
 * and toString also update the shared static counters stateC and stateD, which only steer branch
 * choices and never change a returned value on the paths that return. toString builds each label
 * by calling decryptString. decryptString runs a keyed character-mixing loop whose steps are
 * methods found by reflection through ReflectionCache. decodeKey builds those method names from
 * keyBytes, and each found method is cached by an integer id. The static initializer must run
 * initKeys before any decoding, because decodeKey reads keyBytes.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

/**
 * Immutable holder of seven float values.
 */
public final class FloatSeptuple {
    // Encoded bytes from which reflective method names are decoded.
    private static byte[] keyBytes;
    private static int keyTag;
    // Counters that only drive the opaque branches below.
    private static int stateA;
    private static int stateB;
    private static int stateC;
    private static int stateD;
    // Parts of the string decryption key.
    private static char keyChar;
    private static int keyInt;
    private static long keyLong;
    /**
     * The seven fields are final and the class has no setters, so an instance never changes after
     * the constructor returns.
     */
    private final float first;
    private final float second;
    private final float third;
    private final float fourth;
    private final float fifth;
    private final float sixth;
    private final float seventh;

    static {
        // initKeys runs first in the static block, so keyBytes is already assigned when
        // decryptString or decodeKey first reads it.
        initKeys();
        // The four counters start at fixed values, and every later update stores a value modulo
        // 128, so each one stays in the range 0 to 127 while the sums stay non-negative.
        stateA = 0;
        stateB = 1;
        stateC = 0;
        stateD = 1;
        // These three key parts feed only the output XOR step in decryptString, where each is
        // first XORed with the same 64-bit constant.
        keyChar = '\uf159';
        keyInt = -141954727;
        keyLong = -8566462292203307654L;
    }

    /**
     * Values are stored unchanged with no checks, so NaN, infinities and negative zero are all
     * accepted and later kept apart or matched exactly as Float.compare does.
     */
    public FloatSeptuple(float first, float second, float third, float fourth, float fifth, float sixth, float seventh) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
    }

    public final float getFirst() {
        int i = 2 % 2;
        // Each getter moves one counter forward from the other; starting from stateC = 0, the sum
        // is 7, so stateD becomes 7 % 128 = 7.
        int i2 = stateC + 7;
        stateD = i2 % 128;
        int i3 = i2 % 2;
        // The field is read before the second counter update, so the value returned does not
        // depend on the counters.
        float f = this.first;
        int i4 = stateD + 107;
        stateC = i4 % 128;
        if (i4 % 2 != 0) {
            int i5 = 66 / 0;
            return f;
        }
        return f;
    }

    public final float getSecond() {
        int i = 2 % 2;
        int counter = stateC;
        int i2 = counter + 39;
        stateD = i2 % 128;
        float f;
        if (i2 % 2 == 0) {
            f = this.second;
            int i3 = 6 / 0;
        } else {
            f = this.second;
        }
        counter += 33;
        stateD = counter % 128;
        if (counter % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return f;
    }

    /**
     * The three int arguments are ignored and the call is forwarded to the one-argument overload,
     * so only objArr matters.
     */
    public static Object readThird(Object[] objArr, int i, int i2, int i3) {
        return readThird(objArr);
    }

    private static Object readThird(Object[] objArr) {
        // objArr must hold a FloatSeptuple at index 0; any other element type fails the cast, and
        // an empty array fails the index.
        FloatSeptuple values = (FloatSeptuple) objArr[0];
        int i = 2 % 2;
        int i2 = stateC + 107;
        stateD = i2 % 128;
        int i3 = i2 % 2;
        float f = values.third;
        int i4 = stateD + 85;
        stateC = i4 % 128;
        if (i4 % 2 != 0) {
            int i5 = 0 / 0;
            // The float is boxed with Float.valueOf because the reflective-style signature returns
            // Object.
            return Float.valueOf(f);
        }
        return Float.valueOf(f);
    }

    public final float getThird() {
        // Wraps this in a one-element array and unboxes the Float result; the numeric arguments
        // have no effect because the overload drops them.
        return ((Float) readThird(new Object[]{this}, 308874682, -308874682, System.identityHashCode(this))).floatValue();
    }

    public final float getFourth() {
        int i = 2 % 2;
        int i2 = stateD + 67;
        stateC = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return this.fourth;
    }

    public final float getFifth() {
        int i = 2 % 2;
        int i2 = stateC + 115;
        stateD = i2 % 128;
        if (i2 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return this.fifth;
    }

    public final float getSixth() {
        int i = 2 % 2;
        int i2 = stateC + 69;
        stateD = i2 % 128;
        int i3 = i2 % 2;
        // Both counter updates here start from stateC, so stateD ends as (stateC + 47) % 128 and
        // the first write to it is overwritten.
        float f = this.sixth;
        int i4 = stateC + 47;
        stateD = i4 % 128;
        int i5 = i4 % 2;
        return f;
    }

    public final float getSeventh() {
        int i = 2 % 2;
        int i2 = stateD + 73;
        stateC = i2 % 128;
        int i3 = i2 % 2;
        float f = this.seventh;
        int i4 = stateC + 81;
        stateD = i4 % 128;
        if (i4 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return f;
    }

    @Override
    public boolean equals(Object obj) {
        int i = 2 % 2;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FloatSeptuple)) {
            return false;
        }
        FloatSeptuple other = (FloatSeptuple) obj;
        if (Float.compare(this.first, other.first) != 0) {
            return false;
        }
        if (Float.compare(this.second, other.second) != 0) {
            int i2 = stateD + 55;
            stateC = i2 % 128;
            if (i2 % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return false;
        }
        if (Float.compare(this.third, other.third) != 0) {
            return false;
        }
        if (Float.compare(this.fourth, other.fourth) != 0) {
            return false;
        }
        if (Float.compare(this.fifth, other.fifth) != 0) {
            return false;
        }
        if (Float.compare(this.sixth, other.sixth) != 0) {
            int i4 = stateD + 101;
            stateC = i4 % 128;
            if (i4 % 2 != 0) {
                return false;
            }
            return false;
        }
        if (Float.compare(this.seventh, other.seventh) != 0) {
            int i5 = stateC + 109;
            stateD = i5 % 128;
            int i6 = i5 % 2;
            return false;
        }
        int i7 = stateC + 27;
        stateD = i7 % 128;
        int i8 = i7 % 2;
        return true;
    }

    @Override
    public int hashCode() {
        int i = 2 % 2;
        int i2 = stateD + 23;
        stateC = i2 % 128;
        int i3 = i2 % 2;
        int hashCode = (((((Float.hashCode(this.first) * 31 + Float.hashCode(this.second)) * 31
                + Float.hashCode(this.third)) * 31 + Float.hashCode(this.fourth)) * 31 + Float.hashCode(this.fifth))
                * 31 + Float.hashCode(this.sixth)) * 31 + Float.hashCode(this.seventh);
        int i4 = stateD + 67;
        stateC = i4 % 128;
        if (i4 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return hashCode;
    }

    @Override
    public String toString() {
        int i = 2 % 2;
        int i2 = -986269872 - TextUtils.getOffsetAfter("", 0);
        Object[] objArr = new Object[1];
        decryptString(i2, "", "", "", (char) (870 - ImageFormat.getBitsPerPixel(0)), objArr);
        // intern returns the canonical instance, so repeated toString calls share the same label
        // objects instead of keeping new copies.
        StringBuilder sb = new StringBuilder(((String) objArr[0]).intern());
        sb.append(this.first);
        int i3 = TextUtils.indexOf("", "") + 535936209;
        Object[] objArr2 = new Object[1];
        decryptString(i3, "", "", "", (char) (27462 - Drawable.resolveOpacity(0, 0)), objArr2);
        sb.append(((String) objArr2[0]).intern());
        sb.append(this.second);
        int touchSlop = ViewConfiguration.getTouchSlop() >> 8;
        Object[] objArr3 = new Object[1];
        decryptString(touchSlop, "", "", "", (char) View.MeasureSpec.makeMeasureSpec(0, 0), objArr3);
        sb.append(((String) objArr3[0]).intern());
        sb.append(this.third);
        int indexOf = -1 - TextUtils.indexOf("", '0');
        Object[] objArr4 = new Object[1];
        decryptString(indexOf, "", "", "", (char) TextUtils.indexOf("", "", 0, 0), objArr4);
        sb.append(((String) objArr4[0]).intern());
        sb.append(this.fourth);
        int i4 = TextUtils.indexOf("", "") + 1087541525;
        Object[] objArr5 = new Object[1];
        decryptString(i4, "", "", "", (char) (-1 - (byte) KeyEvent.getModifierMetaStateMask()), objArr5);
        sb.append(((String) objArr5[0]).intern());
        sb.append(this.fifth);
        int trimmedLength = TextUtils.getTrimmedLength("");
        Object[] objArr6 = new Object[1];
        decryptString(trimmedLength, "", "", "", (char) (25071 - TextUtils.indexOf("", "", 0)), objArr6);
        sb.append(((String) objArr6[0]).intern());
        sb.append(this.sixth);
        int i5 = (ViewConfiguration.getFadingEdgeLength() >> 16) + 413149361;
        Object[] objArr7 = new Object[1];
        decryptString(i5, "", "", "", (char) TextUtils.indexOf("", "", 0, 0), objArr7);
        sb.append(((String) objArr7[0]).intern());
        sb.append(this.seventh);
        sb.append("");
        String sb2 = sb.toString();
        int i7 = stateC + 121;
        stateD = i7 % 128;
        if (i7 % 2 == 0) {
            throw null;
        }
        return sb2;
    }

    // Decrypts an embedded string; the cipher steps run through reflectively loaded methods.
    private static void decryptString(int shift, String table, String input, String seed, char mask, Object[] result) {
        try {
            int i = 2 % 2;
            int i2 = stateA + 103;
            stateB = i2 % 128;
            Object seedValue;
            if (i2 % 2 == 0) {
                int i3 = 91 / 0;
                if (seed == null) {
                    seedValue = seed;
                } else {
                    seedValue = seed.toCharArray();
                }
            } else if (seed == null) {
                seedValue = seed;
            } else {
                seedValue = seed.toCharArray();
            }
            char[] seedChars = (char[]) seedValue;
            // A null input is passed through as null; only non-null strings become char arrays.
            char[] inputChars = (char[]) (input != null ? input.toCharArray() : input);
            Object tableValue;
            if (table != null) {
                int i3 = stateB + 91;
                stateA = i3 % 128;
                if (i3 % 2 != 0) {
                    table.toCharArray();
                    throw null;
                }
                tableValue = table.toCharArray();
            } else {
                tableValue = table;
            }
            char[] tableChars = (char[]) tableValue;
            // state carries index and current between steps; current is read only after the
            // reflective calls that receive state, so those calls are the only shown place it can
            // change.
            CipherState state = new CipherState();
            int keyLength = seedChars.length;
            char[] key = new char[keyLength];
            int boxLength = tableChars.length;
            char[] box = new char[boxLength];
            System.arraycopy(seedChars, 0, key, 0, keyLength);
            System.arraycopy(tableChars, 0, box, 0, boxLength);
            key[0] ^= mask;
            box[2] += (char) shift;
            int outputLength = inputChars.length;
            char[] output = new char[outputLength];
            // The loop is driven by state.index instead of a local variable because the reflective
            // methods receive state and read from it.
            state.index = 0;
            while (state.index < outputLength) {
                int i3 = stateB + 47;
                stateA = i3 % 128;
                int i4 = i3 % 2;
                Throwable failure;
                failed: {
                    int lookupIndex;
                    int keyIndex;
                    try {
                        Object[] args = {state};
                        // Each reflective method is looked up once and stored in
                        // ReflectionCache.methodCache under a fixed id. Later steps and later
                        // strings skip the class loading, name decoding and getMethod lookup.
                        Object method = ReflectionCache.methodCache.get(1701627852);
                        if (method == null) {
                            Class type = (Class) ReflectionCache.loadClass(27 - Color.red(0),
                                    (ViewConfiguration.getTapTimeout() >> 16) + 2012,
                                    (char) (33769 - TextUtils.getCapsMode("", 0, 0)));
                            // The method name comes from decodeKey; the parameter types passed to
                            // getMethod must match the target method exactly, or the lookup fails.
                            byte base = (byte) keyBytes.length;
                            byte count = (byte) (base - 4);
                            Object[] name = new Object[1];
                            decodeKey(base, count, (byte) count, name);
                            method = type.getMethod((String) name[0], Object.class);
                            ReflectionCache.methodCache.put(1701627852, method);
                        }
                        lookupIndex = (Integer) ((Method) method).invoke(null, args);
                        Object[] args2 = {state};
                        Object method2 = ReflectionCache.methodCache.get(1686150497);
                        if (method2 == null) {
                            Class type = (Class) ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0', 0, 0) + 56,
                                    (ViewConfiguration.getTapTimeout() >> 16) + 1092, (char) View.resolveSize(0, 0));
                            byte base = (byte) 0;
                            byte count = (byte) base;
                            Object[] name = new Object[1];
                            decodeKey(base, count, (byte) count, name);
                            method2 = type.getMethod((String) name[0], Object.class);
                            ReflectionCache.methodCache.put(1686150497, method2);
                        }
                        keyIndex = (Integer) ((Method) method2).invoke(null, args2);
                    } catch (Throwable caught) {
                        failure = caught;
                        break failed;
                    }
                    // key[state.index % 4] cycles through the first four key slots; for example,
                    // index 5 reads key[1].
                    int mixed = key[state.index % 4] * 32718;
                    char boxChar = box[lookupIndex];
                    try {
                        Object[] args = new Object[3];
                        args[2] = (int) boxChar;
                        args[1] = mixed;
                        args[0] = state;
                        Object method = ReflectionCache.methodCache.get(1798546916);
                        if (method == null) {
                            Class type = (Class) ReflectionCache.loadClass(28 - Color.red(0), TextUtils.indexOf("", '0') + 2523,
                                    (char) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 5643));
                            byte base = (byte) 3;
                            byte count = (byte) (base - 3);
                            Object[] name = new Object[1];
                            decodeKey(base, count, (byte) count, name);
                            method = type.getMethod((String) name[0], Object.class, int.class, int.class);
                            ReflectionCache.methodCache.put(1798546916, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable caught) {
                        failure = caught;
                        break failed;
                    }
                    int mixedKey = key[keyIndex] * 32718;
                    char tableChar = box[lookupIndex];
                    char nextChar;
                    try {
                        Object[] args = new Object[2];
                        args[1] = (int) tableChar;
                        args[0] = mixedKey;
                        Object method = ReflectionCache.methodCache.get(44862285);
                        if (method == null) {
                            int classId = TextUtils.indexOf("", "", 0) + 27;
                            int classOffset = (ViewConfiguration.getWindowTouchSlop() >> 8) + 2440;
                            float maxVolume = AudioTrack.getMaxVolume();
                            Class type = (Class) ReflectionCache.loadClass(classId, classOffset,
                                    (char) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)));
                            byte base = (byte) 2;
                            byte count = (byte) (base - 2);
                            Object[] name = new Object[1];
                            decodeKey(base, count, (byte) count, name);
                            method = type.getMethod((String) name[0], int.class, int.class);
                            ReflectionCache.methodCache.put(44862285, method);
                        }
                        nextChar = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable caught) {
                        failure = caught;
                        break failed;
                    }
                    // The box and key slots chosen by keyIndex are updated before the output char
                    // is computed, so the output uses the freshly stored key value.
                    box[keyIndex] = nextChar;
                    key[keyIndex] = state.current;
                    int position = state.index;
                    char inputChar = inputChars[state.index];
                    // The three key parts are widened, XORed with the shared constant and XORed
                    // into the char, and the final cast keeps only the low 16 bits.
                    output[position] = (char) (int) (key[keyIndex] ^ inputChar ^ (keyLong ^ 0xb3507951f789f159L)
                            ^ (int) (keyInt ^ 0xb3507951f789f159L)
                            ^ (char) (int) (keyChar ^ 0xb3507951f789f159L));
                    state.index++;
                    int i5 = stateA + 123;
                    stateB = i5 % 128;
                    int i6 = i5 % 2;
                    continue;
                }
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException, so the cause is rethrown when present to expose the
                // original error, otherwise the failure itself.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            result[0] = new String(output);
        } catch (Throwable thrown) {
            // Every throwable, checked ones included, goes through rethrow, so the method needs no
            // throws clause.
            throw rethrow(thrown);
        }
    }

    // Decodes a reflective method name from keyBytes.
    private static void decodeKey(int base, short count, short offset, Object[] result) {
        byte[] data = keyBytes;
        int pos = offset * 3 + 4;
        int span = count * 3;
        int value = 116 - base;
        byte[] out = new byte[1 - span];
        int last = 0 - span;
        int index = -1;
        // With no key data, the start value is negated and shifted by last, and the read position
        // moves one place.
        if (data == null) {
            value = -value + last;
            pos++;
            index = -1;
        }
        while (true) {
            index++;
            out[index] = (byte) value;
            if (index == last) {
                // This String constructor takes each byte as the low 8 bits of a char with a zero
                // high byte, so the bytes map to chars 0 to 255 without any charset.
                result[0] = new String(out, 0);
                return;
            }
            value = -data[pos] + value;
            pos++;
        }
    }

    /**
     * Called from the static initializer; it assigns keyBytes and keyTag before any decoding reads
     * them.
     */
    static void initKeys() {
        keyBytes = new byte[]{};
        keyTag = 193;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
