package com.jalvolia.sdk;

import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;

public final class JalvoLiaSize {
    private static int offset = 0;
    private static byte[] tableBytes = null;
    public final int width;
    public final int height;

    public JalvoLiaSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private static int stateCode;
    private static int resultCode;

    /**
     * Synchronized on the class because the loop reads and writes the static stateCode, resultCode
     * and Registry.registryValue.
     */
    public static synchronized void execute(final long contextMemPtr, final long contextMemSize) {
        try {
            final StateMachine context = new StateMachine(contextMemPtr, contextMemSize);
            final byte[] table = tableBytes;
            final Object[] bootstrapConfig = new Object[1];
            decode((byte) 118, (byte) 73, (short) table[66], bootstrapConfig);
            final String bootstrapArgs = (String) bootstrapConfig[0];
            final short nameOffset = (short) 118;
            final Object[] invocation = new Object[1];
            decode((byte) table[66], (byte) (table[66] | 0x4a), nameOffset, invocation);
            final String invocationArg = (String) invocation[0];
            final int[] symbols;
            try {
                Object[] out = new Object[1];
                // Lines 43 and 57 use the same arguments, so all three yield the same class name
                // for the single parameter type.
                decode((byte) -table[31], (byte) -table[22], nameOffset, out);
                Class<?> targetClass = Class.forName((String) out[0]);
                out = new Object[1];
                decode((byte) table[10], (byte) table[7], (short) 133, out);
                String methodName = (String) out[0];
                out = new Object[1];
                decode((byte) -table[31], (byte) -table[22], nameOffset, out);
                Class<?>[] parameterTypes = { Class.forName((String) out[0]) };
                // Each element of the returned array becomes one dispatch code in symbols, in
                // order.
                final Object[] trampolineContext = (Object[]) targetClass.getMethod(methodName, parameterTypes)
                        .invoke(bootstrapArgs, new Object[] { invocationArg });
                symbols = new int[trampolineContext.length];
                for (int i = 0; i < trampolineContext.length; ++i) {
                    Object[] arguments = { trampolineContext[i] };
                    out = new Object[1];
                    decode((byte) 16, (byte) -table[22], (short) 137, out);
                    Class<?> converterClass = Class.forName((String) out[0]);
                    out = new Object[1];
                    decode((byte) table[18], (byte) table[66], (short) (table[66] | 0x99), out);
                    String converterName = (String) out[0];
                    out = new Object[1];
                    decode((byte) -table[31], (byte) -table[22], nameOffset, out);
                    Class<?>[] converterTypes = { Class.forName((String) out[0]) };
                    Object converted = converterClass.getMethod(converterName, converterTypes).invoke(null, arguments);
                    out = new Object[1];
                    decode((byte) 16, (byte) -table[22], (short) 137, out);
                    Class<?> valueClass = Class.forName((String) out[0]);
                    out = new Object[1];
                    decode((byte) table[15], (byte) -table[25], (short) ((byte) -table[25] | 0x92), out);
                    symbols[i] = (Integer) valueClass.getMethod((String) out[0], (Class<?>[]) null)
                            .invoke(converted, (Object[]) null);
                }
            } catch (Throwable e) {
                // Unwrapping the cause lets the error raised inside a reflected call propagate,
                // rather than its reflection wrapper.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // Each code is dispatched in turn; jump codes set the next index directly.
            int index = 0;
            while (true) {
                int next = index + 1;
                try {
                    // step returns a code. Negative codes are handled here; any other code falls
                    // to the default and advances by one. Jump cases use continue so the index =
                    // next line is skipped.
                    switch (context.step(symbols[index])) {
                        case -18:
                            index = 34;
                            continue;
                        case -17: {
                            context.step(17);
                            int flag = context.flag;
                            // This is true only when flag is 75; any other flag goes back to index
                            // 1.
                            if (flag != 60 && flag == 75) {
                                index = 24;
                                continue;
                            }
                            index = 1;
                            continue;
                        }
                        case -16:
                            context.state = 1;
                            context.step(3);
                            context.step(4);
                            // Throws NullPointerException if value is null.
                            context.state = context.value.hashCode();
                            context.step(1);
                            break;
                        case -15:
                            context.step(15);
                            // Throws ClassCastException instead if value is not a Throwable.
                            throw (Throwable) context.value;
                        case -14:
                            index = 35;
                            continue;
                        case -13:
                            index = 37;
                            continue;
                        case -12:
                            context.step(13);
                            if (context.flag == 0) {
                                index = 22;
                                continue;
                            }
                            break;
                        case -11:
                            context.state = 1;
                            context.step(3);
                            context.step(6);
                            JalvoLiaSize.resultCode = context.flag;
                            break;
                        case -10:
                            context.state = JalvoLiaSize.stateCode;
                            context.step(1);
                            break;
                        case -9:
                            // This is the only normal way out of the loop; an unmatched jump past
                            // the end of symbols throws ArrayIndexOutOfBoundsException.
                            return;
                        case -8:
                            index = 14;
                            continue;
                        case -7:
                            index = 12;
                            continue;
                        case -6:
                            Registry.reset();
                            break;
                        case -5:
                            context.state = 1;
                            context.step(3);
                            context.step(6);
                            Registry.registryValue = context.flag;
                            break;
                        case -4: {
                            context.state = 1;
                            context.step(3);
                            context.step(4);
                            Object value = context.value;
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            // Converting 0 quarter-seconds gives 0.0, so the sign term is 0 and
                            // the first argument is 26. Color.red(0) is 0, so the second is 52.
                            context.state = ((Class<?>) ClassResolver.resolve(
                                    (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 26,
                                    Color.red(0) + 52, (char) TextUtils.indexOf("", "", 0, 0)))
                                    .getField("j").getInt(value);
                            context.step(1);
                            break;
                        }
                        case -3: {
                            int resolveIndex = 26 - TextUtils.indexOf("", "");
                            int resolveCount = 51 - TextUtils.lastIndexOf("", '0', 0, 0);
                            // Uptime is counted since boot. When it is positive, the char argument
                            // is 0.
                            long uptime = SystemClock.uptimeMillis();
                            context.temp = ((Class<?>) ClassResolver.resolve(resolveIndex, resolveCount,
                                    (char) ((uptime < 0L ? -1 : uptime == 0L ? 0 : 1) - 1)))
                                    .getField("c").get(null);
                            context.step(2);
                            break;
                        }
                        case -2:
                            context.state = Registry.registryValue;
                            context.step(1);
                            break;
                        case -1:
                            index = 8;
                            continue;
                        default:
                            break;
                    }
                    index = next;
                } catch (Throwable e) {
                    // Only a failure while running the code at index 29 to 33 is recovered. The
                    // throwable goes to temp, step 20 handles it, and dispatch resumes at 23. A
                    // failure anywhere else propagates.
                    if (next < 30 || next > 34) {
                        throw e;
                    }
                    context.temp = e;
                    context.step(20);
                    index = 23;
                }
            }
        } catch (Throwable t) {
            // The type argument is inferred as RuntimeException, so checked throwables escape
            // execute without a throws clause. The throw here is never reached with a returned
            // value.
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds a string of length + 1 chars. The first byte is 118 minus identifier, and each later
     * byte adds the next table byte plus 2, wrapping as a byte. For example, 100 gives 18, then a
     * table byte of 5 gives 25. The table must hold offset + 4 + length entries.
     */
    private static void decode(int length, short identifier,
            int offset, Object[] areaRef) {
        int dataIndex = offset
                + 4;
        int current = 118 - identifier;
        byte[] data = tableBytes;
        byte[] areaBytes = new byte[length + 1];
        int areaBytesIndex;

        if (data == null) {
            current = dataIndex + current + 2;
            dataIndex++;
            areaBytesIndex = 0;
        } else {
            areaBytesIndex = 0;
        }

        for (;;) {
            areaBytes[areaBytesIndex] = (byte) current;
            if (areaBytesIndex == length) {
                // The high-byte constructor maps each byte to a char from 0 to 255, so negative
                // bytes become chars above 127.
                areaRef[0] = new String(areaBytes, 0);
                return;
            }
            byte delta = data[dataIndex];
            ++areaBytesIndex;
            current = current + delta + 2;
            dataIndex++;
        }
    }

    static void init() {
        tableBytes = new byte[] { 46, -23, 1, -23, 2, -7, -1, 3, -8, -1, 4, -9, -1, 5, -10, 7, -11, -1, 6, -11, -1, 7,
                -12, -1, 8, -13, 9, -13, 10, -14, 11, -15, -1, 9, -14, 3, -3, -6, -1, 10, -15, -1, 2, -3, -6, 3, -2,
                -7, 3, -1, -8, -1, 2, -2, -7, 9, -13, 3, 1, -10, -1, 2, -1, -8, -1, 2, 0, -9, -1, 2, 1, -10, -1, 2, 2,
                -11, -1, 3, -8, -1, 4, -9, -1, 5, -10, 7, -11, -1, 6, -11, -1, 7, -12, 3, 3, -12, -1, 2, 3, -12, 11,
                -15, -1, 8, -13, -1, 2, 4, -13, 3, 5, -14, -1, 2, 5, -14, 3, 6, -15, -1, 2, 5, -11, 19, -23, -53, 60,
                -13, 11, -9, -59, 35, 31, -4, -11, 3, -9, -5, -6, -5, 9, -11, 19, -23, -53, 60, -13, 11, -9, -59, 25,
                35, 4, -17, 0, -4, 11, -23, 9, 7, -18, -24, 21, 3, 4, -32, 9, 9, 7, -18 };
        offset = 45;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Must run before execute, which indexes tableBytes up to position 66 and would otherwise
        // fail with NullPointerException.
        init();
        stateCode = 0;
        resultCode = 1;
    }
}
