package io.unico.sdk.security;

import android.view.ViewConfiguration;

public interface AppSecResultException$Unknown<P, R> {

    R check(P controlInfo);

    public final class CheckHelper {

        private static long keyLong = -5028295008518163497L;
        private static int keyA = -1352158249;

        private static char keyChar = '\u4312';

        // Calls check() with the input cleared when bit 0 of the mask is set; a non-null marker is rejected.
        public static Object check(AppSecResultException$Unknown target, Object input, int mask, Object marker)
        {
            if (marker == null)
            {
                if ((mask & 1) != 0)
                {
                    input = null;
                }
                return target.check(input);
            }
            Object[] result = new Object[1];
            CheckHelper.transform(Long.compare(ViewConfiguration.getGlobalActionKeyTimeout(), 0L) - 1, "", (char) ((int) (ViewConfiguration.getScrollDefaultDelay() >> 16) + 14368),
                    "\u0000\u0000\u0000\u0000", "", result);
            throw new UnsupportedOperationException(((String) result[0]).intern());
        }

        // Decodes an obfuscated string into out[0].
        private static void transform(int offset, String data, char seed, String secondKey, String firstKey, Object[] out)
        {
            char[] secondChars;
            char[] firstChars;
            if (firstKey == null)
            {
                firstChars = null;
            }
            else
            {
                firstChars = firstKey.toCharArray();
            }
            if (secondKey == null)
            {
                secondChars = null;
            }
            else
            {
                secondChars = secondKey.toCharArray();
            }
            char[] dataChars = data != null ? data.toCharArray() : null;
            AppSecResultException$AuthenticationFailed state = new AppSecResultException$AuthenticationFailed();
            char[] firstState = new char[firstChars.length];
            char[] secondState = new char[secondChars.length];
            System.arraycopy(firstChars, 0, firstState, 0, firstChars.length);
            System.arraycopy(secondChars, 0, secondState, 0, secondChars.length);
            firstState[0] = (char) (firstState[0] ^ seed);
            secondState[2] = (char) (secondState[2] + ((char) offset));
            char[] decoded = new char[dataChars.length];
            for (state.index = 0; state.index < decoded.length; state.index = state.index + 1) {
                int nextSlot = (state.index + 3) % 4;
                int mixSlot = (state.index + 2) % 4;
                state.value = (char) ((firstState[state.index % 4] * 32718 + secondState[mixSlot]) % 65535);
                secondState[nextSlot] = (char) ((firstState[nextSlot] * 32718 + secondState[mixSlot]) / 65535);
                firstState[nextSlot] = state.value;
                decoded[state.index] = (char) (dataChars[state.index] ^ firstState[nextSlot] ^ (char) ((int) (keyLong ^ 0xBA37E854AF67B3D7L)) ^ (int) (keyA ^ 0xBA37E854AF67B3D7L)
                        ^ (char) ((int) (keyChar ^ 0xBA37E854AF67B3D7L)));
            }
            out[0] = new String(decoded);
        }
    }

}
