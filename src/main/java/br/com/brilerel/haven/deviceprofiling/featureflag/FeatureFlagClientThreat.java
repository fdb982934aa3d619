package br.com.brilerel.haven.deviceprofiling.featureflag;

import LanleRex.CipherState;
import LanleRex.ReflectionCache;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureFlagClientThreat {
    private static int decodeSeed;
    private static int decodeState = 1;
    private static boolean malware;
    private static boolean overlay;
    private static int flowSeed;
    private static int flowState = 1;
    private static char[] alphabet = {};
    private static char encodedWidth = '\u3624';

    public FeatureFlagClientThreat(boolean overlayEnabled) {
        overlay = overlayEnabled;
    }

    public FeatureFlagClientThreat(JSONObject threatFeatures) {
        try {
            float minVolume = AudioTrack.getMinVolume();
            byte overlayKey = (byte) ((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 69);
            int overlayLength = (ViewConfiguration.getFadingEdgeLength() >> 16) + 7;
            Object[] overlayName = new Object[1];
            decodeString("", overlayKey, overlayLength, overlayName);
            overlay = threatFeatures.getBoolean(((String) overlayName[0]).intern());
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            byte malwareKey = (byte) (118 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1));
            int malwareLength = 7 - View.resolveSize(0, 0);
            Object[] malwareName = new Object[1];
            decodeString("", malwareKey, malwareLength, malwareName);
            malware = threatFeatures.getBoolean(((String) malwareName[0]).intern());
        } catch (JSONException e) {
            new FeatureFlagClientThreat(true);
        }
    }

    public boolean hasOverlay() {
        int zero = 2 % 2;
        int next = flowSeed + 65;
        int state = flowState = next % 128;
        int parity = next % 2;
        boolean result = overlay;
        int after = state + 97;
        flowSeed = after % 128;
        int afterParity = after % 2;
        return result;
    }

    public boolean hasMalware() {
        int zero = 2 % 2;
        int seed = flowSeed;
        int next = seed + 77;
        flowState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        boolean result = malware;
        seed += 117;
        flowState = seed % 128;
        int parity = seed % 2;
        return result;
    }

    // Decodes an obfuscated string with a digraph substitution over a decoded character grid; the result is stored in result[0].
    private static void decodeString(String encoded, byte key, int length, Object[] result) {
        try {
            int zero = 2 % 2;
            char[] input = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            CipherState state = new CipherState();
            char[] table = alphabet;
            if (table != null) {
                int tableLength = table.length;
                char[] decodedTable = new char[tableLength];
                int index = 0;
                while (index < tableLength) {
                    int step = decodeSeed + 87;
                    decodeState = step % 128;
                    if (step % 2 == 0) {
                        char c = table[index];
                        char decodedChar;
                        try {
                            Object[] args = {(int) c};
                            Object method = ReflectionCache.cache.get(2090679263);
                            if (method == null) {
                                method = ((Class) ReflectionCache.resolveClass((char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                        518 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                                        View.getDefaultSize(0, 0) + 23)).getMethod("", int.class);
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
                        index >>>= 1;
                        continue;
                    }
                    char c = table[index];
                    char decodedChar;
                    try {
                        Object[] args = {(int) c};
                        Object method = ReflectionCache.cache.get(2090679263);
                        if (method == null) {
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            method = ((Class) ReflectionCache.resolveClass((char) ((elapsedRealtime < 0L ? -1
                                    : elapsedRealtime == 0L ? 0 : 1) - 1), 518 - Drawable.resolveOpacity(0, 0),
                                    Gravity.getAbsoluteGravity(0, 0) + 23)).getMethod("", int.class);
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
                    index++;
                }
                table = decodedTable;
            }
            char widthChar = encodedWidth;
            char gridWidth;
            try {
                Object[] args = {(int) widthChar};
                Object method = ReflectionCache.cache.get(2090679263);
                if (method == null) {
                    char classKey = (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                    float pointLength = PointF.length(0.0F, 0.0F);
                    float maxVolume = AudioTrack.getMaxVolume();
                    method = ((Class) ReflectionCache.resolveClass(classKey, 518 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                            (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 22)).getMethod("", int.class);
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
                pairedLength = length - 1;
                output[pairedLength] = (char) (input[pairedLength] - key);
            } else {
                pairedLength = length;
            }
            if (pairedLength > 1) {
                state.index = 0;
                while (state.index < pairedLength) {
                    int pairStep = decodeSeed + 95;
                    decodeState = pairStep % 128;
                    pair: {
                        if (pairStep % 2 == 0) {
                            state.firstChar = input[state.index];
                            state.secondChar = input[state.index % 0];
                            if (state.firstChar == state.secondChar) {
                                output[state.index] = (char) (state.firstChar - key);
                                output[state.index + 1] = (char) (state.secondChar - key);
                                break pair;
                            }
                        } else {
                            state.firstChar = input[state.index];
                            state.secondChar = input[state.index + 1];
                            if (state.firstChar == state.secondChar) {
                                output[state.index] = (char) (state.firstChar - key);
                                output[state.index + 1] = (char) (state.secondChar - key);
                                break pair;
                            }
                        }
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
                                method = ((Class) ReflectionCache.resolveClass((char) KeyEvent.normalizeMetaState(0),
                                        View.MeasureSpec.makeMeasureSpec(0, 0) + 335, 23 - KeyEvent.getDeadChar(0, 0)))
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
                            int sameStep = decodeSeed + 75;
                            decodeState = sameStep % 128;
                            int sameParity = sameStep % 2;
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
                                    method = ((Class) ReflectionCache.resolveClass((char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                                            495 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                            TextUtils.lastIndexOf("", '0', 0) + 24))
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
            int endStep = decodeSeed + 33;
            decodeState = endStep % 128;
            int endParity = endStep % 2;
            for (int index = 0; index < length; index++) {
                output[index] ^= 0x359a;
            }
            result[0] = new String(output);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
