/*
 * Declares read-only access to device build facts: API level, its text form, manufacturer, model,
 * security patch and one system property. SystemChecks answers each from Build or System.
 * getSecurityPatch goes through getSdkInt, so the patch field is read only on API 23 or later.
 * readSystemProperty first rebuilds its property key with decode, which resolves helper methods by
 * reflection, caches them in ReflectionCache.methodCache and builds the key one character at a
 * time from static tables. Each public getter also rewrites the shared static counters seqCounter
 * and seqState, keeping them in 0..127 with modulo 128.
 */
package io.unico.sdk.capture;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

/**
 * Implemented below by SystemChecks, which reads the live platform values on every call.
 */
public interface DeviceInfo {

    /**
     * Numeric API level; SystemChecks also uses it to decide whether the security patch field may
     * be read.
     */
    int getSdkInt();

    /**
     * Text form of the API level; SystemChecks applies String.valueOf to the same SDK_INT, so API
     * 30 gives "30".
     */
    String getSdkVersionString();

    String getManufacturer();

    String getModel();

    /**
     * May be null: SystemChecks returns null below API 23 and does not read the field there.
     */
    String getSecurityPatch();

    /**
     * Value that System.getProperty returns for a key SystemChecks builds at call time, or null if
     * that property is unset.
     */
    String readSystemProperty();

    /**
     * {@link DeviceInfo} implementation that calls real {@link Build} and {@link System} getters.
     */
    final class SystemChecks implements DeviceInfo {
        static {
            // Runs once when the class loads; initNameData must run here, before decode derives
            // method-name arguments from nameSeed.
            nameSeed = 0;
            initNameData();
            decodeCounter = 0;
            decodeState = 1;
            // Each getter derives a new value from one of this pair and stores it modulo 128 into
            // the other, starting from 0 and 1.
            seqCounter = 0;
            seqState = 1;
            // Keys for decode: lengthKey goes with the length argument of the first reflective
            // call, offsetKey with the offset argument, and appendKey with the per-character
            // append call.
            appendKey = -1906970683;
            lengthKey = -1193056146;
            offsetKey = 987458845;
            // decode tests data only for null, so a non-null array, even an empty one, selects the
            // byte-table path rather than shortData.
            data = new byte[]{};
        }

        /**
         * Returns SDK_INT unchanged; the arithmetic around it only advances seqState, e.g.
         * seqCounter 0 gives 0 + 87 = 87, and 87 % 128 = 87 is stored.
         */
        @Override public int getSdkInt() {
            int i = 2 % 2;
            int i2 = seqCounter + 87;
            seqState = i2 % 128;
            int i3 = i2 % 2;
            int sdk_int = Build.VERSION.SDK_INT;
            int i4 = seqCounter + 103;
            seqState = i4 % 128;
            int i5 = i4 % 2;
            return sdk_int;
        }

        @Override public String getSdkVersionString() {
            int i = 2 % 2;
            int i2 = seqState + 9;
            seqCounter = i2 % 128;
            int i3 = i2 % 2;
            // Built from the same SDK_INT that getSdkInt returns, so both report the same level.
            String valueOf = String.valueOf(Build.VERSION.SDK_INT);
            int i4 = seqCounter + 111;
            seqState = i4 % 128;
            if (i4 % 2 == 0) {
                int i5 = 77 / 0;
            }
            return valueOf;
        }

        @Override public String getManufacturer() {
            int i = 2 % 2;
            int i2 = seqCounter + 29;
            seqState = i2 % 128;
            int i3 = i2 % 2;
            String str = Build.MANUFACTURER;
            int i4 = seqState + 53;
            seqCounter = i4 % 128;
            int i5 = i4 % 2;
            return str;
        }

        @Override public String getModel() {
            int i = 2 % 2;
            int i2 = seqCounter + 37;
            seqState = i2 % 128;
            int i3 = i2 % 2;
            String str = Build.MODEL;
            int i4 = seqState + 25;
            seqCounter = i4 % 128;
            if (i4 % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return str;
        }

        /**
         * Calls getSdkInt instead of reading SDK_INT directly, so the shared counters advance once
         * more on this path.
         */
        @Override public String getSecurityPatch() {
            String str;
            int i = 2 % 2;
            // Build.VERSION.SECURITY_PATCH exists only from API 23, so older devices get null
            // instead of an access to a field they lack.
            if (getSdkInt() >= 23) {
                int i2 = seqCounter + 45;
                seqState = i2 % 128;
                int i3 = i2 % 2;
                str = Build.VERSION.SECURITY_PATCH;
            } else {
                str = null;
            }
            int i4 = seqCounter + 65;
            seqState = i4 % 128;
            if (i4 % 2 == 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return str;
        }

        @Override public String readSystemProperty() {
            int i = 2 % 2;
            int i2 = seqCounter + 19;
            seqState = i2 % 128;
            int i3 = i2 % 2;
            // The five decode arguments come from platform calls on constant inputs; b is the sign
            // of complexToFraction(0, 0, 0), which is 0.
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            byte b = (byte) (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
            int i4 = -917931914 - TextUtils.lastIndexOf("", '0');
            int i5 = 2110257889 + ExpandableListView.getPackedPositionChild(0L);
            int i6 = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) - 73;
            short s = (short) (ViewConfiguration.getFadingEdgeLength() >> 16);
            Object[] objArr = new Object[1];
            // decode leaves the rebuilt property key in objArr[0]; intern returns the canonical
            // String instance used for the lookup.
            decode(b, i4, i5, i6, s, objArr);
            String property = System.getProperty(((String) objArr[0]).intern());
            int i7 = seqState + 61;
            seqCounter = i7 % 128;
            int i8 = i7 % 2;
            return property;
        }

        /**
         * Decodes an obfuscated string from the static tables into {@code objArr[0]}.
         */
        private static void decode(byte b, int i, int i2, int i3, short s, Object[] objArr) {
            // Every failure, including an exception thrown by a reflective call, leaves the
            // labelled block and is rethrown at the end with its cause unwrapped.
            try {
                int i4 = 2 % 2;
                // DecodeState carries position, current, previous and count between the reflective
                // append call and the character loop.
                DecodeState state = new DecodeState();
                StringBuilder sb = new StringBuilder();
                int key = lengthKey;
                Throwable error;
                decoding: {
                    int intValue;
                    try {
                        Object[] args = new Object[2];
                        args[1] = key;
                        args[0] = i3;
                        // Methods are cached by integer id, so class loading and name building
                        // happen only on the first call for each id; this id is reused for the
                        // offset lookup, which has the same (int, int) signature.
                        Object method = ReflectionCache.methodCache.get(-788997336);
                        if (method == null) {
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            Class cls = (Class) ReflectionCache.loadClass((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)
                                    + 54, 1036 - TextUtils.indexOf("", '0', 0, 0), (char) KeyEvent.getDeadChar(0, 0));
                            byte b1 = (byte) 0;
                            byte b2 = (byte) b1;
                            Object[] name = new Object[1];
                            // decodeName builds the method name from nameBytes; getMethod then
                            // looks it up with two int parameters.
                            decodeName(b1, b2, (byte) b2, name);
                            method = cls.getMethod((String) name[0], int.class, int.class);
                            ReflectionCache.methodCache.put(-788997336, method);
                        }
                        // The result is the number of characters to produce; -1 means the length
                        // must instead be read from the tables.
                        intValue = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable th) {
                        error = th;
                        break decoding;
                    }
                    int flag;
                    // flag records that the length came from the tables, and it later adds one to
                    // the start position.
                    if (intValue == -1) {
                        int i5 = decodeCounter + 13;
                        decodeState = i5 % 128;
                        int i6 = i5 % 2;
                        flag = 1;
                    } else {
                        flag = 0;
                    }
                    if (flag != 0) {
                        // Maps each byte of data through a reflective int-to-byte method into a
                        // fresh array of the same length.
                        byte[] bytes = data;
                        if (bytes != null) {
                            int i5 = decodeState + 41;
                            decodeCounter = i5 % 128;
                            int length;
                            byte[] decoded;
                            int j;
                            if (i5 % 2 != 0) {
                                length = bytes.length;
                                decoded = new byte[length];
                                j = 1;
                            } else {
                                length = bytes.length;
                                decoded = new byte[length];
                                j = 0;
                            }
                            while (j < length) {
                                byte b1 = bytes[j];
                                byte byteValue;
                                try {
                                    Object[] args = {(int) b1};
                                    Object method = ReflectionCache.methodCache.get(1731179746);
                                    if (method == null) {
                                        Class cls = (Class) ReflectionCache.loadClass(28 - KeyEvent.keyCodeFromString(""),
                                                2688 - TextUtils.indexOf("", ""),
                                                (char) (-1 - android.os.Process.getGidForName("")));
                                        byte b2 = (byte) (nameSeed - 5);
                                        byte b3 = (byte) (b2 - 1);
                                        Object[] name = new Object[1];
                                        decodeName(b2, b3, (byte) b3, name);
                                        method = cls.getMethod((String) name[0], int.class);
                                        ReflectionCache.methodCache.put(1731179746, method);
                                    }
                                    byteValue = (Byte) ((Method) method).invoke(null, args);
                                } catch (Throwable th) {
                                    error = th;
                                    break decoding;
                                }
                                decoded[j] = byteValue;
                                j++;
                                int i6 = decodeCounter + 23;
                                decodeState = i6 % 128;
                                int i7 = i6 % 2;
                            }
                            bytes = decoded;
                        }
                        // With a byte table, the length byte sits at an index returned by the
                        // reflective offset call and is then adjusted by the unmasked lengthKey;
                        // without one, the length comes from shortData at i2 plus the unmasked
                        // offsetKey.
                        if (bytes != null) {
                            byte[] source = data;
                            int offset = offsetKey;
                            int index;
                            try {
                                Object[] args = new Object[2];
                                args[1] = offset;
                                args[0] = i2;
                                Object method = ReflectionCache.methodCache.get(-788997336);
                                if (method == null) {
                                    Class cls = (Class) ReflectionCache.loadClass(Drawable.resolveOpacity(0, 0) + 55,
                                            1037 - KeyEvent.normalizeMetaState(0),
                                            (char) (-1 - TextUtils.indexOf("", '0', 0, 0)));
                                    byte b1 = (byte) 0;
                                    byte b2 = (byte) b1;
                                    Object[] name = new Object[1];
                                    decodeName(b1, b2, (byte) b2, name);
                                    method = cls.getMethod((String) name[0], int.class, int.class);
                                    ReflectionCache.methodCache.put(-788997336, method);
                                }
                                index = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable th) {
                                error = th;
                                break decoding;
                            }
                            // XOR with the 64-bit constant followed by the int and byte casts
                            // keeps only the low bits, so the length lands in -128..127.
                            intValue = (byte) ((byte) (int) (source[index] ^ 0x7b7b95aab8e3683dL)
                                    + (int) (lengthKey ^ 0x7b7b95aab8e3683dL));
                        } else {
                            intValue = (short) ((short) (int) (shortData[i2
                                    + (int) (offsetKey ^ 0x7b7b95aab8e3683dL)] ^ 0x7b7b95aab8e3683dL)
                                    + (int) (lengthKey ^ 0x7b7b95aab8e3683dL));
                        }
                    }
                    // A length of zero or less skips character building, and objArr[0] receives an
                    // empty string.
                    if (intValue > 0) {
                        // Start index into the tables, shifted by the unmasked offsetKey, and by
                        // one more when flag is set.
                        state.position = i2 + intValue - 2 + (int) (offsetKey ^ 0x7b7b95aab8e3683dL)
                                + flag;
                        int key2 = appendKey;
                        Object result;
                        try {
                            Object[] args = new Object[4];
                            args[3] = sb;
                            args[2] = key2;
                            args[1] = i;
                            args[0] = state;
                            Object method = ReflectionCache.methodCache.get(-1387297828);
                            if (method == null) {
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                Class cls = (Class) ReflectionCache.loadClass(29
                                        - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1),
                                        3030 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                                        (char) (32616 - TextUtils.getOffsetBefore("", 0)));
                                byte b1 = (byte) (nameSeed - 4);
                                byte b2 = (byte) (b1 - 2);
                                Object[] name = new Object[1];
                                decodeName(b1, b2, (byte) b2, name);
                                method = cls.getMethod((String) name[0], Object.class, int.class, int.class, Object.class);
                                ReflectionCache.methodCache.put(-1387297828, method);
                            }
                            // The returned object is used as a StringBuilder and receives
                            // state.current as the first character.
                            result = ((Method) method).invoke(null, args);
                        } catch (Throwable th) {
                            error = th;
                            break decoding;
                        }
                        ((StringBuilder) result).append(state.current);
                        state.previous = state.current;
                        // XORs each byte of data with the constant into a copy; hasBytes then
                        // records, for every remaining character, whether to read data or
                        // shortData.
                        byte[] bytes = data;
                        if (bytes != null) {
                            int i5 = decodeState + 1;
                            decodeCounter = i5 % 128;
                            int i6 = i5 % 2;
                            int length = bytes.length;
                            byte[] decoded = new byte[length];
                            for (int k = 0; k < length; k++) {
                                decoded[k] = (byte) (int) (bytes[k] ^ 0x7b7b95aab8e3683dL);
                            }
                            bytes = decoded;
                        }
                        int hasBytes = bytes != null ? 1 : 0;
                        state.count = 1;
                        // Produces the remaining intValue - 1 characters: with a length of 5,
                        // count runs 1 to 4, so four characters follow the first.
                        while (state.count < intValue) {
                            int i5 = decodeState + 43;
                            int i6 = i5 % 128;
                            decodeCounter = i6;
                            int i7 = i5 % 2;
                            if (hasBytes != 0) {
                                i6 += 107;
                                decodeState = i6 % 128;
                                int i8;
                                // The parity of the updated counter picks the step: even reads
                                // data forward and subtracts, odd reads backward and adds; each
                                // new character is the previous one offset by a table value mixed
                                // with s and b.
                                if (i6 % 2 == 0) {
                                    byte b1 = (byte) (int) (data[state.position++] + 8897870049279436861L);
                                    i8 = state.previous - ((byte) (b1 / s) ^ b);
                                } else {
                                    byte b1 = (byte) (int) (data[state.position--] ^ 0x7b7b95aab8e3683dL);
                                    i8 = state.previous + ((byte) (b1 + s) ^ b);
                                }
                                state.current = (char) i8;
                            } else {
                                short s1 = (short) (int) (shortData[state.position--]
                                        ^ 0x7b7b95aab8e3683dL);
                                state.current = (char) (state.previous + ((short) (s1 + s) ^ b));
                            }
                            sb.append(state.current);
                            // Each character becomes state.previous for the next, so every
                            // character depends on all earlier ones, back to the first.
                            state.previous = state.current;
                            state.count++;
                        }
                    }
                    objArr[0] = sb.toString();
                    return;
                }
                // Method.invoke wraps exceptions thrown by the target, so the cause is thrown when
                // present and the original error surfaces.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            } catch (Throwable th) {
                // rethrow lets checked throwables leave this method without a throws clause.
                throw rethrow(th);
            }
        }

        /**
         * Decodes a reflective method name from {@link #nameBytes} into {@code objArr[0]}.
         */
        private static void decodeName(short s, int i, byte b, Object[] objArr) {
            // Output length is 1 - 3*b, so b = 0 gives one byte and b = -1 gives four; the first
            // byte is 105 - s, and each later byte subtracts the next nameBytes entry from the
            // previous value.
            int i1 = b * 3;
            int i2 = 105 - s;
            int i3 = 3 - i * 4;
            byte[] bytes = nameBytes;
            byte[] out = new byte[1 - i1];
            int last = 0 - i1;
            int j = -1;
            if (bytes == null) {
                i2 = -i2 + i3;
                j = -1;
            }
            while (true) {
                j++;
                out[j] = (byte) i2;
                if (j == last) {
                    // The loop ends once index -3*b is written; this String constructor uses 0 as
                    // the high byte of every char.
                    objArr[0] = new String(out, 0);
                    return;
                }
                i3++;
                i2 = -bytes[i3] + i2;
            }
        }

        /**
         * Called only from the static initializer; it sets nameSeed to 6, so decode's derived name
         * arguments are small fixed values, e.g. 6 - 5 = 1.
         */
        static void initNameData() {
            nameBytes = new byte[]{};
            nameSeed = 6;
        }

        /**
         * The unchecked cast to a type parameter lets any Throwable be thrown unchecked; the
         * RuntimeException return type lets callers write throw rethrow(th).
         */
        private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
            throw (T) th;
        }

        /**
         * Step table that decodeName subtracts from its running value, assigned in initNameData.
         */
        private static byte[] nameBytes;
        private static int nameSeed;
        /**
         * Table decode reads for the length and characters when data is null.
         */
        private static short[] shortData;
        /**
         * Counter pair that decode updates, each stored modulo 128.
         */
        private static int decodeCounter;
        private static int decodeState;
        /**
         * Counter pair that the public getters update, each stored modulo 128.
         */
        private static int seqCounter;
        private static int seqState;
        /**
         * Keys passed to decode's reflective calls or XOR-unmasked into lengths and offsets.
         */
        private static int appendKey;
        private static int lengthKey;
        private static int offsetKey;
        private static byte[] data;
    }
}
