/*
 * Holds one boolean flag that drives equality, hashing and the tail of the text form. The text
 * form's prefix is built by decode: for each character of encodedChars it makes two reflective
 * helper calls to turn that character into a value. invokeCached resolves those helpers through a
 * lookup on onErrorAcessoBio and caches them in onErrorAcessoBio.getHeightPixels. sneakyThrow lets
 * any failure leave decode without being declared.
 */
package io.unico.sdk.capture;

import java.lang.reflect.Method;

public final class AcessoBio {

    /**
     * Source table for decode, read at offset + index for each output character.
     */
    private static char[] encodedChars = {};
    /**
     * Passed unchanged into every per-character helper call in decode.
     */
    private static long decodeKey = 2295749710752129890L;

    private final boolean enabled;

    public AcessoBio(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the flag this instance was created with.
     */
    public final boolean onSystemClosedCameraTimeoutSession() {
        return enabled;
    }

    // Decodes length characters of encodedChars starting at offset; the result is stored in out[0].
    private static void decode(int length, int offset, char seed, Object[] out) {
        try {
            // The loop index lives in this object's field because the reflective call below
            // receives the object and steps the loop through it.
            BioMaskView counter = new BioMaskView();
            long[] values = new long[length];
            counter.onSystemClosedCameraTimeoutSession = 0;
            while (counter.onSystemClosedCameraTimeoutSession < length) {
                int index = counter.onSystemClosedCameraTimeoutSession;
                char encoded = encodedChars[offset + index];
                long mixed = (Long) invokeCached(-42893091, (char) 0, 52, 528,
                        new Class<?>[]{int.class}, (int) encoded);
                long position = counter.onSystemClosedCameraTimeoutSession;
                values[index] = (Long) invokeCached(-1082480341, (char) 0, 52, 528,
                        new Class<?>[]{long.class, long.class, long.class, int.class},
                        mixed, position, decodeKey, (int) seed);
                // Nothing else in this loop changes the counter field, so the loop ends only if
                // this call advances it.
                invokeCached(-24115386, (char) 43018, 73, 73,
                        new Class<?>[]{Object.class, Object.class}, counter, counter);
            }
            char[] chars = new char[length];
            counter.onSystemClosedCameraTimeoutSession = 0;
            while (counter.onSystemClosedCameraTimeoutSession < length) {
                // Each long is narrowed to a char, keeping only its low 16 bits.
                chars[counter.onSystemClosedCameraTimeoutSession] = (char) values[counter.onSystemClosedCameraTimeoutSession];
                invokeCached(-24115386, (char) 43018, 73, 73,
                        new Class<?>[]{Object.class, Object.class}, counter, counter);
            }
            out[0] = new String(chars);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Looks up (and caches) a reflective helper method and invokes it, unwrapping the invocation cause.
    private static Object invokeCached(int key, char tag, int start, int length,
                                       Class<?>[] parameterTypes, Object... args) throws Throwable {
        try {
            Object method = onErrorAcessoBio.getHeightPixels.get(key);
            if (method == null) {
                method = ((Class<?>) onErrorAcessoBio.onUserClosedCameraManually(tag, start, length))
                        .getMethod("", parameterTypes);
                onErrorAcessoBio.getHeightPixels.put(key, method);
            }
            // A null receiver means the resolved method is called as a static method.
            return ((Method) method).invoke(null, args);
        } catch (Throwable e) {
            // When the invoked method throws, reflection wraps its exception; rethrowing the cause
            // gives the caller the helper's own exception instead of the wrapper.
            Throwable cause = e.getCause();
            if (cause != null) {
                throw cause;
            }
            throw e;
        }
    }

    @Override
    public String toString() {
        Object[] out = new Object[1];
        // Decodes 24 characters starting at offset 0 with seed 0; the flag and a closing
        // parenthesis are appended after that prefix.
        decode(24, 0, (char) 0, out);
        return ((String) out[0]).intern() + enabled + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AcessoBio)) return false;

        AcessoBio that = (AcessoBio) o;
        return this.enabled == that.enabled;
    }

    @Override
    public int hashCode() {
        // Matches equals, which compares only the flag: equal objects give the same 1 or 0.
        return enabled ? 1 : 0;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
