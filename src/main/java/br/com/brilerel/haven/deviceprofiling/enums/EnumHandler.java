/*
 * Maps an environment value (PROD or UAT) to four configuration strings: an init URI, an event
 * URI, an HSE key and a public key. A static block loads one 1052-char table. Each of the four
 * getters computes a start offset, a length and a char key for its environment from platform
 * calls, then passes them to decode. decode runs every char of that slice through reflectively
 * resolved static methods and builds the string. Resolved Method objects are cached in
 * ReflectionCache.cache under fixed integer keys so later calls skip the lookup, and the static
 * counters are updated on every call.
 */
package br.com.brilerel.haven.deviceprofiling.enums;

import LanleRex.CounterBlock;
import LanleRex.ReflectionCache;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public class EnumHandler {

    /**
     * decodeState and decodeCounter are read and written only by decode; each update stores the
     * counter plus a constant, modulo 128.
     */
    private static int decodeState;
    private static int decodeCounter = 1;
    /**
     * flowState and flowCounter are shared by the five public methods; each call stores a sum
     * modulo 128 into one of them, so their values depend on the order of earlier calls.
     */
    private static int flowState = 1;
    private static int flowCounter;
    /**
     * Every decode call reads the contiguous slice from offset up to offset plus length, so any
     * offset plus length past 1052 makes decode fail with an index error, rethrown unchecked.
     */
    private static char[] encodedChars;
    /**
     * Passed unchanged to the per-char mixing call in decode, so the same table char decodes the
     * same way only for the same index and key.
     */
    private static long decodeKey;

    static {
        try {
            // Each pair of bytes becomes one char in big-endian order, the ByteBuffer default, so
            // 2104 bytes fill the 1052 slots.
            char[] chars = new char[1052];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 1052);
            encodedChars = chars;
            decodeKey = 6476618924000306723L;
        } catch (Throwable t) {
            // Any failure here is rethrown unchanged and shows up as an initializer error the
            // first time the class is used.
            throw sneakyThrow(t);
        }
    }

    public static EnvTypes handleEnvrioment(EnvTypes env) {
        int zero = 2 % 2;
        int next = flowCounter + 89;
        flowState = next % 128;
        if (next % 2 == 0) {
            int trap = 93 / 0;
            if (env != null) {
                return env;
            }
        } else if (env != null) {
            return env;
        }
        // A null environment reaches this line, and production is the default substituted for it.
        env = EnvTypes.PROD;
        int after = flowCounter + 101;
        flowState = after % 128;
        int parity = after % 2;
        return env;
    }

    public static String handleInitURI(EnvTypes env) {
        int zero = 2 % 2;
        int next = flowState + 81;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            env.ordinal();
            throw null;
        }
        String result;
        switch (env) {
            case PROD: {
                // The tap timeout is far below 65536, so the shift gives 0; complexToFraction(0,
                // 0, 0) is 0, so length is 47; getSize(0) is 0, so this decodes chars 0 to 46 with
                // key 0.
                int start = ViewConfiguration.getTapTimeout() >> 16;
                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                int length = 47 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
                char key = (char) View.MeasureSpec.getSize(0);
                Object[] out = new Object[1];
                decode(start, length, key, out);
                // intern() makes repeated calls for the same environment return one shared String
                // instance.
                result = ((String) out[0]).intern();
                int after = flowCounter + 107;
                flowState = after % 128;
                int parity = after % 2;
                break;
            }
            case UAT: {
                // resolveOpacity(0, 0) returns 0, so length is 46, and start is 47 when
                // getDeadChar(0, 0) returns 0, placing this slice right after the PROD one.
                int start = 47 - KeyEvent.getDeadChar(0, 0);
                int length = Drawable.resolveOpacity(0, 0) + 46;
                char key = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
                Object[] out = new Object[1];
                decode(start, length, key, out);
                result = ((String) out[0]).intern();
                break;
            }
            default:
                // Enum constants without a case here produce an empty string rather than an error;
                // a null env fails earlier, because switching on a null enum throws
                // NullPointerException.
                result = "";
                break;
        }
        return result;
    }

    public static String handleEventURI(EnvTypes env) {
        int zero = 2 % 2;
        int next = flowState + 41;
        flowCounter = next % 128;
        int parity = next % 2;
        String result;
        switch (env) {
            case PROD: {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // elapsedRealtime is positive after boot, so the sign term adds 1 and start is 93;
                // the fling-velocity shift is 0 for any value below 65536, so length is 48.
                int start = (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 92;
                int length = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 48;
                long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                // Thread CPU time is never below -1, so the comparison yields 1 and the key is 1 -
                // 1 = 0.
                char key = (char) (1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1));
                Object[] out = new Object[1];
                decode(start, length, key, out);
                result = ((String) out[0]).intern();
                break;
            }
            case UAT: {
                int start = 141 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                // '0' has no mirror, so getMirror returns it unchanged (48) and length is 47;
                // start 141 follows the PROD slice 93 to 140, and the key is 37331 because indexOf
                // of an empty string at 0 is 0.
                int length = AndroidCharacter.getMirror('0') - 1;
                char key = (char) (37331 - TextUtils.indexOf("", "", 0));
                Object[] out = new Object[1];
                decode(start, length, key, out);
                result = ((String) out[0]).intern();
                int after = flowCounter + 67;
                flowState = after % 128;
                int afterParity = after % 2;
                break;
            }
            default:
                result = "";
                break;
        }
        int last = flowCounter + 7;
        flowState = last % 128;
        if (last % 2 == 0) {
            throw null;
        }
        return result;
    }

    public static String handleHSEKey(EnvTypes env) {
        int zero = 2 % 2;
        int next = flowState + 111;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            env.ordinal();
            ((EnumHandler) null).baseHashCode();
            throw null;
        }
        String result = "";
        switch (env) {
            case PROD: {
                // getBitsPerPixel(0), the UNKNOWN format, returns -1, so start is 188, just past
                // the event-URI UAT slice that ends at 187; indexOf of two empty strings is 0, so
                // length is 40.
                int start = ImageFormat.getBitsPerPixel(0) + 189;
                int length = TextUtils.indexOf("", "") + 40;
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                // Process CPU time is positive once code runs, so the key reduces to 0.
                char key = (char) (1 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1));
                Object[] out = new Object[1];
                decode(start, length, key, out);
                result = ((String) out[0]).intern();
                int after = flowState + 19;
                flowCounter = after % 128;
                int parity = after % 2;
                break;
            }
            case UAT: {
                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                // A positive global-action timeout subtracts 1, giving start 228; the packed child
                // position has its top type bit set and is negative, so length is 39 + 1 = 40.
                int start = 229 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1);
                long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0);
                int length = 39 - (packedPositionForChild < 0L ? -1 : packedPositionForChild == 0L ? 0 : 1);
                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                // Positive elapsed nanos add 1, so the key is 9382.
                char key = (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 9381);
                Object[] out = new Object[1];
                decode(start, length, key, out);
                result = ((String) out[0]).intern();
                break;
            }
            default:
                // result keeps its "" starting value for constants other than PROD and UAT.
                break;
        }
        return result;
    }

    public static String handlePublicKey(EnvTypes env) {
        int zero = 2 % 2;
        int next = flowState + 117;
        flowCounter = next % 128;
        int parity = next % 2;
        String result;
        switch (env) {
            case PROD: {
                long uptimeMillis = SystemClock.uptimeMillis();
                // Positive uptime gives start 268; getMaxVolume returns 1.0, so length is 392.
                int start = 269 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1);
                float maxVolume = AudioTrack.getMaxVolume();
                int length = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 391;
                // The shift by 24 is 0 for any cache size below 16 MiB, leaving key 43217.
                char key = (char) (43217 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24));
                Object[] out = new Object[1];
                decode(start, length, key, out);
                result = ((String) out[0]).intern();
                break;
            }
            case UAT: {
                // Color.alpha(0) and the group of packed position 0 are both 0, so start is 660
                // and length 392, ending at index 1051, the last table entry; with typical device
                // values the getter slices tile the table from 0 with no gaps.
                int start = 660 - Color.alpha(0);
                int length = 392 - ExpandableListView.getPackedPositionGroup(0L);
                long uptimeMillis = SystemClock.uptimeMillis();
                // Positive uptime makes the key 1 - 1 = 0.
                char key = (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1);
                Object[] out = new Object[1];
                decode(start, length, key, out);
                result = ((String) out[0]).intern();
                break;
            }
            default:
                result = "";
                break;
        }
        int last = flowState + 53;
        flowCounter = last % 128;
        int lastParity = last % 2;
        return result;
    }

    // Decodes length chars of encodedChars starting at offset and stores the string in out[0].
    private static void decode(int offset, int length, char key, Object[] out) {
        try {
            int zero = 2 % 2;
            // counter.index drives both loops and is advanced only by the reflective call cached
            // under 1670869392, which receives counter as both arguments; if that call did not
            // advance it, the loops would repeat the same index.
            CounterBlock counter = new CounterBlock();
            // Holds one decoded long per position until the second pass narrows each to a char.
            long[] values = new long[length];
            counter.index = 0;
            while (counter.index < length) {
                // The index is captured before the calls, so the result lands at the position
                // being processed even though the advance call later changes counter.index.
                int position = counter.index;
                char encoded = encodedChars[offset + counter.index];
                long expanded;
                try {
                    Object[] args = {(int) encoded};
                    // On a cache miss, the class is resolved through ReflectionCache.resolveClass
                    // from a char key and two ints, and the Method is stored under the same key so
                    // later chars skip the lookup.
                    Object method = ReflectionCache.cache.get(683281215);
                    if (method == null) {
                        char classKey = (char) (-16723217 - Color.rgb(0, 0, 0));
                        float complexToFloat = TypedValue.complexToFloat(0);
                        method = ((Class) ReflectionCache.resolveClass(classKey,
                                564 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                23 - View.resolveSize(0, 0))).getMethod("", int.class);
                        ReflectionCache.cache.put(683281215, method);
                    }
                    // Static invoke with a null receiver; the boxed result is unboxed to long, so
                    // a null return would throw NullPointerException.
                    expanded = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Method.invoke wraps callee exceptions in InvocationTargetException;
                    // rethrowing the cause surfaces the callee's own exception, and the raw
                    // throwable is rethrown when there is no cause.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                long index = counter.index;
                long mixKey = decodeKey;
                long decoded;
                try {
                    // The arguments are the expanded char, its index within the slice, decodeKey
                    // and the key char widened to int, so the output depends on position and key
                    // as well as on the table char.
                    Object[] args = new Object[4];
                    args[3] = (int) key;
                    args[2] = mixKey;
                    args[1] = index;
                    args[0] = expanded;
                    Object method = ReflectionCache.cache.get(-1560425455);
                    if (method == null) {
                        char classKey = (char) (35984 - (ViewConfiguration.getFadingEdgeLength() >> 16));
                        float maxVolume = AudioTrack.getMaxVolume();
                        method = ((Class) ReflectionCache.resolveClass(classKey, (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 425,
                                TextUtils.lastIndexOf("", '0') + 24))
                                .getMethod("", long.class, long.class, long.class, int.class);
                        ReflectionCache.cache.put(-1560425455, method);
                    }
                    decoded = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                values[position] = decoded;
                // advances counter.index
                try {
                    Object[] args = new Object[2];
                    args[1] = counter;
                    args[0] = counter;
                    Object method = ReflectionCache.cache.get(1670869392);
                    if (method == null) {
                        double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        method = ((Class) ReflectionCache.resolveClass((char) ((convertQuartSecToDecDegrees > 0.0 ? 1
                                : convertQuartSecToDecDegrees == 0.0 ? 0 : -1) + 23848),
                                ViewConfiguration.getKeyRepeatDelay() >> 16,
                                55 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.cache.put(1670869392, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // In the second pass, each long is narrowed to its low 16 bits as a char, with
            // counter.index reset to 0 and advanced by the same cached method.
            char[] chars = new char[length];
            counter.index = 0;
            while (counter.index < length) {
                int step = decodeCounter + 87;
                decodeState = step % 128;
                if (step % 2 != 0) {
                    chars[counter.index] = (char) values[counter.index];
                    try {
                        Object[] args = new Object[2];
                        args[1] = counter;
                        args[0] = counter;
                        // This shares cache key 1670869392 with the first loop, so whichever path
                        // resolves it first supplies the Method for both.
                        Object method = ReflectionCache.cache.get(1670869392);
                        if (method == null) {
                            char classKey = (char) (23848 - (ViewConfiguration.getTapTimeout() >> 16));
                            int classOffset = ViewConfiguration.getLongPressTimeout() >> 16;
                            float maxVolume = AudioTrack.getMaxVolume();
                            method = ((Class) ReflectionCache.resolveClass(classKey, classOffset,
                                    (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 54))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.cache.put(1670869392, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    int trap = 41 / 0;
                    continue;
                }
                chars[counter.index] = (char) values[counter.index];
                try {
                    Object[] args = new Object[2];
                    args[1] = counter;
                    args[0] = counter;
                    Object method = ReflectionCache.cache.get(1670869392);
                    if (method == null) {
                        method = ((Class) ReflectionCache.resolveClass((char) (MotionEvent.axisFromString("") + 23849),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 1, (ViewConfiguration.getEdgeSlop() >> 16) + 55))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.cache.put(1670869392, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            String result = new String(chars);
            int last = decodeCounter + 29;
            decodeState = last % 128;
            if (last % 2 != 0) {
                throw null;
            }
            // The string is handed back through out[0] rather than returned; each caller casts it
            // to String and interns it.
            out[0] = result;
        } catch (Throwable t) {
            // Checked exceptions from reflection or the callees leave decode without being
            // declared, through sneakyThrow.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t) and satisfy
        // flow analysis.
        throw (T) thrown;
    }

    /**
     * Returns Object's identity-based hash code, bypassing any override.
     */
    private int baseHashCode() {
        return super.hashCode();
    }
}
