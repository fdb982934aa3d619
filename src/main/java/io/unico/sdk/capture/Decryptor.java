/*
 * Declares two decrypt operations: one decodes bytes with optional configs and a challenge, the
 * other takes an encoded media string, an application id and a license key. The nested Helper
 * bridges calls made with defaulted arguments. With a null marker it clears configs and challenge
 * according to mask bits and forwards to the three-argument byte decrypt; with any other marker it
 * throws UnsupportedOperationException carrying a message decoded by decryptChars. decryptChars
 * maps each char through a cached reflective method seeded with keySeed, then may rotate and
 * reverse the result. Method names come from decodeName, reading a table that initStrings assigns
 * in the static initializer.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public interface Decryptor {

    /**
     * Helper.decrypt may pass null for configs, for challenge, or for both, depending on its mask.
     */
    String decrypt(byte[] bytes, UnicoCheckLoaderloadSdkInjections19 configs, Challenge challenge);

    String decrypt(String mediaEncodedString, String appId, String licenseKey);

    /*
     * Chamada com argumentos padrão: o bit 2 da máscara descarta configs e o bit 4 descarta challenge.
     */
    final class Helper {

        private static byte[] stringData = null;
        private static int stringOffset = 0;
        private static int stepA;
        private static int stepB;
        private static int slotA;
        private static int slotB;
        /**
         * Passed as the second argument to the per-character mapping method for every char, so
         * each output char depends on the same seed.
         */
        private static int keySeed;

        static {
            initStrings();
            stepA = 0;
            stepB = 1;
            slotA = 0;
            slotB = 1;
            keySeed = -1870008652;
        }

        public static String decrypt(
            Decryptor encryptor,
            byte[] bytes,
            UnicoCheckLoaderloadSdkInjections19 configs,
            Challenge challenge,
            int mask13,
            Object marker
        ) {
            final int DEFAULT_MASK13 = 4;
            int i = 2 % 2;
            if (marker == null) {
                // With mask13 6 both configs and challenge are forwarded as null, with 2 only
                // configs, and with 0 both are passed through unchanged.
                if ((mask13 & 2) != 0) {
                    int counter = slotA + 59;
                    slotB = counter % 128;
                    int parity = counter % 2;
                    configs = null;
                }
                if ((mask13 & DEFAULT_MASK13) != 0)  challenge = null;
                String result = encryptor.decrypt(bytes, configs, challenge);
                int counter = slotA + 111;
                slotB = counter % 128;
                int parity = counter % 2;
                return result;
            } else {
                // Rotation, offset and length for the message are built from platform calls;
                // reversal is turned on.
                int rotation = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 37;
                int offset = TextUtils.indexOf("", '0') + 275;
                int length = Color.argb(0, 0, 0, 0) + 82;
                Object[] o = new Object[1];
                decryptChars(rotation, true, "", offset, length, o);
                String c = (String) o[0];
                throw new UnsupportedOperationException(c.intern());
            }
        }

        // Decodifica caractere a caractere, com rotação e inversão opcionais do resultado.
        private static void decryptChars(int rotation, boolean swap, String source, int offset, int length, Object[] out) {
            // Reads length chars from source, so source must hold at least that many. Each char
            // has offset added and is then replaced by the result of the cached (int, int) method
            // called with that char and keySeed.
            try {
                int i = 2 % 2;
                int counter = stepA + 3;
                stepB = counter % 128;
                if (counter % 2 == 0) {
                    ((Object) null).hashCode();
                    throw null;
                }
                char[] sourceChars = source == null ? null : source.toCharArray();
                CharDecoderState state = new CharDecoderState();
                char[] result = new char[length];
                state.index = 0;
                int counter2 = stepB + 85;
                stepA = counter2 % 128;
                int parity2 = counter2 % 2;
                // The loop body never increments state.index; moving to the next char depends on
                // the method with id 698798718, which is invoked with state after each char.
                while (state.index < length) {
                    int counter3 = stepA + 81;
                    stepB = counter3 % 128;
                    int parity3 = counter3 % 2;
                    state.current = sourceChars[state.index];
                    // For example, an offset of 3 turns source char 97 into 100 before the mapping
                    // call.
                    result[state.index] = (char) (offset + state.current);
                    int position = state.index;
                    char c = result[position];
                    int seed = keySeed;
                    char charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = seed;
                        args[0] = (int) c;
                        Object method = ReflectionCache.methods.get(-636811389);
                        if (method == null) {
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            Class cls = (Class) ReflectionCache.loadClass((currentThreadTimeMillis < -1L ? -1
                                    : currentThreadTimeMillis == -1L ? 0 : 1) + 26, 2578 - Color.argb(0, 0, 0, 0),
                                    (char) View.MeasureSpec.makeMeasureSpec(0, 0));
                            byte b = (byte) 0;
                            byte b1 = (byte) b;
                            Object[] name = new Object[1];
                            decodeName(b, b1, (byte) b1, name);
                            method = cls.getMethod((String) name[0], int.class, int.class);
                            ReflectionCache.methods.put(-636811389, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable th) {
                        Throwable cause = th.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw th;
                    }
                    result[position] = charValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = ReflectionCache.methods.get(698798718);
                        if (method == null) {
                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                            int first = 45 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                            int second = (ViewConfiguration.getScrollBarSize() >> 8) + 1271;
                            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                            Class cls = (Class) ReflectionCache.loadClass(first, second,
                                    (char) (1 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)));
                            byte b = (byte) 1;
                            byte b1 = (byte) (b - 1);
                            Object[] name = new Object[1];
                            decodeName(b, b1, (byte) b1, name);
                            method = cls.getMethod((String) name[0], Object.class, Object.class);
                            ReflectionCache.methods.put(698798718, method);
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
                // Rotates left by rotation: copy[rotation..] goes first and the first rotation
                // chars go last, so abcde with rotation 2 becomes cdeab. A zero or negative
                // rotation skips this, and a rotation larger than length makes arraycopy throw.
                if (rotation > 0) {
                    int counter4 = stepA + 95;
                    stepB = counter4 % 128;
                    int parity4 = counter4 % 2;
                    state.rotation = rotation;
                    char[] copy = new char[length];
                    System.arraycopy(result, 0, copy, 0, length);
                    System.arraycopy(copy, 0, result, length - state.rotation, state.rotation);
                    System.arraycopy(copy, state.rotation, result, 0, length - state.rotation);
                }
                // Fills reversed from the end of result, so cdeab becomes baedc. This loop uses
                // the same method id 698798718 as the first loop, so whichever loop resolves it
                // first caches it for both.
                if (swap) {
                    char[] reversed = new char[length];
                    state.index = 0;
                    while (state.index < length) {
                        reversed[state.index] = result[length - state.index - 1];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Object method = ReflectionCache.methods.get(698798718);
                            if (method == null) {
                                Class cls = (Class) ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0) + 45,
                                        android.os.Process.getGidForName("") + 1272,
                                        (char) (android.os.Process.getThreadPriority(0) + 20 >> 6));
                                byte b = (byte) 1;
                                byte b1 = (byte) (b - 1);
                                Object[] name = new Object[1];
                                decodeName(b, b1, (byte) b1, name);
                                method = cls.getMethod((String) name[0], Object.class, Object.class);
                                ReflectionCache.methods.put(698798718, method);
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
                    int counter5 = stepB + 29;
                    stepA = counter5 % 128;
                    int parity5 = counter5 % 2;
                    result = reversed;
                }
                out[0] = new String(result);
            } catch (Throwable th) {
                // Passes any Throwable, checked ones included, to the caller unchanged.
                throw rethrow(th);
            }
        }

        private static void decodeName(int base, int lengthSeed, byte offsetSeed, Object[] out) {
            // Builds 1 - lengthSeed * 2 bytes, so lengthSeed 0 gives one byte and lengthSeed -2
            // gives five. The first byte is base + 107, and each later byte subtracts the next
            // stringData entry, read from index 4 - offsetSeed * 3 onward.
            int size = lengthSeed * 2;
            byte[] data = stringData;
            int position = 4 - offsetSeed * 3;
            int value = base + 107;
            byte[] bytes = new byte[1 - size];
            int last = 0 - size;
            int index = -1;
            // Without a table, the start value is lowered by position and position moves one step
            // ahead; with lengthSeed 0 only one byte is written, so the table is never read.
            if (data == null) {
                value += -position;
                position++;
                index = -1;
            }
            while (true) {
                index++;
                bytes[index] = (byte) value;
                if (index == last) {
                    // With 0 as the high byte, each byte becomes one char in the range 0 to 255.
                    out[0] = new String(bytes, 0);
                    return;
                }
                value += -data[position];
                position++;
            }
        }

        static void initStrings() {
            // Assigns the table that decodeName reads; the static initializer calls this method
            // before the counters and keySeed are set.
            stringData = new byte[]{};
            stringOffset = 50;
        }

        private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
        {
            // The erased cast rethrows the original Throwable unchanged, and the declared return
            // type lets callers write throw rethrow(th).
            throw (T) t;
        }
    }
}
