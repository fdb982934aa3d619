/*
 * Declares a one-method mapping from P to R, plus a static helper that applies a mapper with an
 * optional null argument. When marker is null, decode calls apply directly, replacing obj with
 * null first if the lowest mask bit is set. Any other marker ends in an
 * UnsupportedOperationException whose message decodeString produces. decodeString expands
 * cipherKey-derived data through DecodeCursor.expand, then rewrites each char from index 4 onward
 * through methods resolved by reflection and cached in MethodRegistry.cache. decodeBytes builds
 * those method names from cipherBytes.
 */
package io.unico.sdk.capture;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public interface Mapper<P, R> {
    /**
     * Has a single abstract method, so a lambda or method reference can implement Mapper.
     */
    R apply(P input);

    /**
     * A class nested in an interface is implicitly public and static, so its helpers are called as
     * Mapper.DefaultImpls.decode.
     */
    final class DefaultImpls {
        private static byte[] cipherBytes;
        private static int cipherOffset;
        private static int sequenceA;
        private static int sequenceB;
        private static int indexA;
        private static int indexB;
        private static long cipherKey;

        static {
            initCipher();
            sequenceA = 0;
            sequenceB = 1;
            indexA = 0;
            indexB = 1;
            cipherKey = -634737927614444624L;
        }

        // Inicializa a tabela de bytes usada por decodeBytes
        static void initCipher() {
            cipherBytes = new byte[]{};
            cipherOffset = 206;
        }

        // Chamada com argumentos padrao: com o bit 1 da mascara, o argumento vira null
        public static Object decode(Mapper mapper, Object obj, int mask, Object marker) {
            int unused = 2 % 2;
            int counter = indexA;
            int next = counter + 27;
            indexB = next % 128;
            int parity = next % 2;
            if (marker == null) {
                if ((mask & 1) != 0) {
                    counter += 3;
                    indexB = counter % 128;
                    int maskParity = counter % 2;
                    obj = null;
                }
                return mapper.apply(obj);
            }
            // Any long-press timeout below 65536 ms shifts to 0, which makes the seed 1.
            int length = (ViewConfiguration.getLongPressTimeout() >> 16) + 1;
            Object[] decoded = new Object[1];
            decodeString("",
                    length, decoded);
            String message = ((String) decoded[0]).intern();
            throw new UnsupportedOperationException(message);
        }

        // Decodifica a string com metodos resolvidos por reflexao e grava o resultado em out[0]
        private static void decodeString(String source, int seed, Object[] out) {
            try {
                int unused = 2 % 2;
                int next = sequenceB + 57;
                sequenceA = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                // toCharArray returns a new array, so source itself is not modified.
                char[] chars = (char[]) (source != null ? source.toCharArray() : source);
                DecodeCursor cursor = new DecodeCursor();
                // The first four chars of buffer act as a key block: decoding starts at index 4,
                // and the output leaves them out.
                char[] buffer = DecodeCursor.expand(cipherKey ^ 0xc6df1a4dd63d7407L, chars, seed);
                cursor.position = 4;
                while (cursor.position < buffer.length) {
                    int step = sequenceB + 123;
                    sequenceA = step % 128;
                    int parity = step % 2;
                    // offset is the index within the output, equal to position minus 4.
                    cursor.offset = cursor.position - 4;
                    int target = cursor.position;
                    // Each char is XORed with one of the first four entries, chosen by position %
                    // 4; position 6 uses buffer[2].
                    long value = buffer[cursor.position] ^ buffer[cursor.position % 4];
                    long offset = cursor.offset;
                    long key = cipherKey;
                    Throwable error;
                    decodeStep: {
                        char charValue;
                        try {
                            Object[] args = new Object[3];
                            args[2] = key;
                            args[1] = offset;
                            args[0] = value;
                            Object method = MethodRegistry.cache.get(-1754741379);
                            if (method == null) {
                                int first = 44 - TextUtils.getOffsetBefore("", 0);
                                int second = (ViewConfiguration.getTouchSlop() >> 8) + 720;
                                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                Class type = (Class) MethodRegistry.resolveClass(first, second,
                                        (char) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decodeBytes(zero, zeroCopy, (byte) zeroCopy, name);
                                method = type.getMethod((String) name[0], long.class, long.class, long.class);
                                MethodRegistry.cache.put(-1754741379, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            error = e;
                            break decodeStep;
                        }
                        // The decoded char overwrites the buffer in place. Since target is always
                        // at least 4, entries 0 to 3 keep their values for later XORs.
                        buffer[target] = charValue;
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Object method = MethodRegistry.cache.get(1104599672);
                            if (method == null) {
                                int first = (android.os.Process.myTid() >> 22) + 28;
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                Class type = (Class) MethodRegistry.resolveClass(first,
                                        (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 2276,
                                        (char) (-1 - TextUtils.lastIndexOf("", '0')));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decodeBytes(zero, zeroCopy, (byte) (zeroCopy + 1), name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                MethodRegistry.cache.put(1104599672, method);
                            }
                            ((Method) method).invoke(null, args);
                            // The loop continues only after the step call succeeds; the body never
                            // changes cursor.position itself, so progress depends on that call.
                            continue;
                        } catch (Throwable e) {
                            error = e;
                        }
                    }
                    // Rethrows the exception from inside the reflective target, not the
                    // InvocationTargetException that wraps it.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw error;
                }
                // A buffer of exactly four chars yields an empty string; a shorter one makes the
                // count negative, and the String constructor throws IndexOutOfBoundsException.
                out[0] = new String(buffer, 4, buffer.length - 4);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Gera o nome de um metodo a partir de cipherBytes
        private static void decodeBytes(byte offsetSeed, byte lengthSeed, short valueSeed, Object[] out) {
            // With zero seeds, offset starts at 3 and length is 1; value starts at 102, or 106
            // when valueSeed is 1, as in the second call.
            int offset = 3 - offsetSeed * 3;
            byte[] table = cipherBytes;
            int length = 1 - lengthSeed * 3;
            int value = valueSeed * 4 + 102;
            byte[] bytes = new byte[length];
            int count;
            // For a one-byte name only this starting value matters, because the loop returns
            // before reading table.
            if (table == null) {
                value = length + value;
                count = 0;
            } else {
                count = 0;
            }
            while (true) {
                // offset is incremented before any read, so the first table access would be at
                // index 4 when offsetSeed is 0.
                offset++;
                int nextCount = count + 1;
                bytes[count] = (byte) value;
                if (nextCount == length) {
                    out[0] = new String(bytes, 0);
                    return;
                }
                value += table[offset];
                count = nextCount;
            }
        }

        // Relanca a excecao sem declara-la
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The erased cast lets any Throwable escape undeclared; callers write throw
            // sneakyThrow(...) to satisfy the compiler.
            throw (T) thrown;
        }
    }
}
