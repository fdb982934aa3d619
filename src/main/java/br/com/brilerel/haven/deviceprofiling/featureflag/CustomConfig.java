package br.com.brilerel.haven.deviceprofiling.featureflag;

import LanleRex.CipherState;
import LanleRex.ReflectionCache;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomConfig {
    private static int decodeSeed;
    private static int decodeState = 1;
    private static int flowState = 1;
    private static int flowSeed;
    public static JSONArray maliciousAppArray;
    private static char[] alphabet = {};
    private static char encodedWidth = '\u3623';

    public static void setCustomConfigInit(JSONObject customConfig) {
        int zero = 2 % 2;
        int next = flowSeed + 77;
        flowState = next % 128;
        int parity = next % 2;
        try {
            JSONArray jsonArray;
            if (parity == 0) {
                byte key = (byte) (-16777191 >>> Color.rgb(0, 1, 1));
                long elapsedRealtime = SystemClock.elapsedRealtime();
                int length = 89 - (elapsedRealtime < 1L ? -1 : elapsedRealtime == 1L ? 0 : 1);
                Object[] result = new Object[1];
                decodeString("", key, length, result);
                jsonArray = customConfig.getJSONArray(((String) result[0]).intern());
            } else {
                byte key = (byte) (-16777191 - Color.rgb(0, 0, 0));
                long elapsedRealtime = SystemClock.elapsedRealtime();
                int length = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 12;
                Object[] result = new Object[1];
                decodeString("", key, length, result);
                jsonArray = customConfig.getJSONArray(((String) result[0]).intern());
            }
            maliciousAppArray = jsonArray;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        int after = flowState + 17;
        flowSeed = after % 128;
        int afterParity = after % 2;
    }

    // Decodes an obfuscated string with a digraph substitution over a decoded character grid; the result is stored in result[0].
    private static void decodeString(String encoded, byte key, int length, Object[] result) {
        try {
            int zero = 2 % 2;
            int seed = decodeSeed;
            int next = seed + 35;
            decodeState = next % 128;
            int parity = next % 2;
            Object source;
            if (encoded != null) {
                seed += 87;
                decodeState = seed % 128;
                if (seed % 2 == 0) {
                    encoded.toCharArray();
                    throw null;
                }
                source = encoded.toCharArray();
            } else {
                source = encoded;
            }
            char[] input = (char[]) source;
            CipherState state = new CipherState();
            char[] table = alphabet;
            if (table != null) {
                int tableLength = table.length;
                char[] decodedTable = new char[tableLength];
                for (int index = 0; index < tableLength; index++) {
                    char c = table[index];
                    char decodedChar;
                    try {
                        Object[] args = {(int) c};
                        Object method = ReflectionCache.cache.get(2090679263);
                        if (method == null) {
                            method = ((Class) ReflectionCache.resolveClass((char) TextUtils.indexOf("", "", 0, 0),
                                    (android.os.Process.myTid() >> 22) + 518, (android.os.Process.myTid() >> 22) + 23))
                                    .getMethod("", int.class);
                            ReflectionCache.cache.put(2090679263, method);
                        }
                        decodedChar = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    decodedTable[index] = decodedChar;
                }
                int tableStep = decodeSeed + 95;
                decodeState = tableStep % 128;
                int tableParity = tableStep % 2;
                table = decodedTable;
            }
            char widthChar = encodedWidth;
            char gridWidth;
            try {
                Object[] args = {(int) widthChar};
                Object method = ReflectionCache.cache.get(2090679263);
                if (method == null) {
                    method = ((Class) ReflectionCache.resolveClass((char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                            Color.alpha(0) + 518, 23 - Color.argb(0, 0, 0, 0))).getMethod("", int.class);
                    ReflectionCache.cache.put(2090679263, method);
                }
                gridWidth = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            char[] output = new char[length];
            int pairedLength;
            if (length % 2 != 0) {
                int oddStep = decodeSeed + 59;
                decodeState = oddStep % 128;
                if (oddStep % 2 == 0) {
                    pairedLength = length + 69;
                    output[pairedLength] = (char) (input[pairedLength] + key);
                } else {
                    pairedLength = length - 1;
                    output[pairedLength] = (char) (input[pairedLength] - key);
                }
            } else {
                pairedLength = length;
            }
            if (pairedLength > 1) {
                int startStep = decodeState + 109;
                decodeSeed = startStep % 128;
                if (startStep % 2 != 0) {
                    state.index = 1;
                } else {
                    state.index = 0;
                }
                while (state.index < pairedLength) {
                    state.firstChar = input[state.index];
                    state.secondChar = input[state.index + 1];
                    if (state.firstChar == state.secondChar) {
                        int sameStep = decodeState + 73;
                        decodeSeed = sameStep % 128;
                        int sameParity = sameStep % 2;
                        output[state.index] = (char) (state.firstChar - key);
                        output[state.index + 1] = (char) (state.secondChar - key);
                    } else {
                        int position;
                        try {
                            Object[] args = new Object[13];
                            args[12] = state;
                            args[11] = (int) gridWidth;
                            args[10] = state;
                            args[9] = state;
                            args[8] = (int) gridWidth;
                            args[7] = state;
                            args[6] = state;
                            args[5] = (int) gridWidth;
                            args[4] = state;
                            args[3] = state;
                            args[2] = (int) gridWidth;
                            args[1] = state;
                            args[0] = state;
                            Object method = ReflectionCache.cache.get(-568584484);
                            if (method == null) {
                                method = ((Class) ReflectionCache.resolveClass((char) (ViewConfiguration.getTapTimeout() >> 16),
                                        383 - AndroidCharacter.getMirror('0'),
                                        (ViewConfiguration.getDoubleTapTimeout() >> 16) + 23))
                                        .getMethod("", Object.class, Object.class, int.class, Object.class,
                                        Object.class, int.class, Object.class, Object.class, int.class, Object.class,
                                        Object.class, int.class, Object.class);
                                ReflectionCache.cache.put(-568584484, method);
                            }
                            position = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        if (position == state.col2) {
                            int firstIndex;
                            try {
                                Object[] args = new Object[11];
                                args[10] = state;
                                args[9] = (int) gridWidth;
                                args[8] = state;
                                args[7] = (int) gridWidth;
                                args[6] = (int) gridWidth;
                                args[5] = state;
                                args[4] = state;
                                args[3] = (int) gridWidth;
                                args[2] = (int) gridWidth;
                                args[1] = state;
                                args[0] = state;
                                Object method = ReflectionCache.cache.get(949398767);
                                if (method == null) {
                                    method = ((Class) ReflectionCache.resolveClass((char) Color.alpha(0),
                                            495 - View.MeasureSpec.getMode(0), 22 - TextUtils.indexOf("", '0', 0)))
                                            .getMethod("", Object.class, Object.class, int.class, int.class,
                                            Object.class, Object.class, int.class, int.class, Object.class, int.class,
                                            Object.class);
                                    ReflectionCache.cache.put(949398767, method);
                                }
                                firstIndex = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            int secondIndex = state.row2 * gridWidth + state.col2;
                            output[state.index] = table[firstIndex];
                            output[state.index + 1] = table[secondIndex];
                        } else if (state.row1 == state.row2) {
                            state.col1 = (state.col1 + gridWidth - 1) % gridWidth;
                            state.col2 = (state.col2 + gridWidth - 1) % gridWidth;
                            int firstIndex = state.row1 * gridWidth + state.col1;
                            int secondIndex = state.row2 * gridWidth + state.col2;
                            output[state.index] = table[firstIndex];
                            output[state.index + 1] = table[secondIndex];
                        } else {
                            int firstIndex = state.row1 * gridWidth + state.col2;
                            int secondIndex = state.row2 * gridWidth + state.col1;
                            output[state.index] = table[firstIndex];
                            output[state.index + 1] = table[secondIndex];
                        }
                    }
                    state.index += 2;
                }
            }
            for (int index = 0; index < length; index++) {
                output[index] ^= 0x359a;
            }
            String decoded = new String(output);
            int endStep = decodeSeed + 87;
            decodeState = endStep % 128;
            if (endStep % 2 == 0) {
                throw null;
            }
            result[0] = decoded;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
