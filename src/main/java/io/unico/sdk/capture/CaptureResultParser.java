/*
 * Turns a CaptureResponse into a CaptureResult by reading the body's value and code, then mapping
 * the code to one of four Detail.Kind constants; any other outcome throws the shared
 * InvalidResponse instance. Each candidate code string is produced at run time by decode, which
 * transforms the input two chars at a time over 16 rounds. Each round calls a method that decode
 * looks up through ClassResolver by reflection and caches under an integer key. The names for
 * those lookups come from decodeName, which reads nameTable, so initNameTable has to run before
 * any decode.
 */
package io.unico.sdk.capture;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public final class CaptureResultParser {
    /**
     * Holds byte deltas that decodeName subtracts from a running value; it is assigned by
     * initNameTable from the static initializer.
     */
    private static byte[] nameTable = null;
    private static int nameSeed = 0;
    /**
     * decode writes both counters: each round sets flowCounter to (flowSeed + 19) % 128, and each
     * finished decode sets flowSeed to (flowCounter + 103) % 128, so both stay in 0..127; neither
     * feeds the decoded text.
     */
    private static int flowCounter;
    private static int flowSeed;
    /**
     * The four keys work in pairs: a mask key is XORed with a long constant and cast to char
     * inside the mix term, and a shift key is passed to the round method; the first pair updates
     * the right half and the second pair the left.
     */
    private static char secondShiftKey;
    private static char secondMaskKey;
    private static char firstMaskKey;
    private static char firstShiftKey;

    static {
        // Runs first so that nameTable is set before any decodeName call made through decode.
        initNameTable();
        flowCounter = 0;
        flowSeed = 1;
        secondShiftKey = '\ubd84';
        secondMaskKey = '\u3f3b';
        firstMaskKey = '\uca8d';
        firstShiftKey = '\u5a59';
    }

    /**
     * A null response or a null body gives a null code, which always ends in the exception; on
     * success the value is never null.
     */
    public static CaptureResult parse(CaptureResponse response)
            throws CaptureErrors.InvalidResponse {
        String code = null;
        CaptureResponse.Body body;
        String value;
        if (response != null && (body = response.getBody()) != null) {
            value = body.getValue();
        } else {
            value = null;
        }
        // A missing value becomes an empty string, so CaptureResult always receives a non-null
        // value.
        if (value == null) {
            value = "";
        }
        if (response != null) {
            CaptureResponse.Body codeBody = response.getBody();
            if (codeBody != null) {
                code = codeBody.getCode();
            }
        }
        parsing: {
            if (code != null) {
                CaptureResult.Detail.Kind kind;
                // The hash switch only narrows the candidates; the equals check against the
                // decoded string then confirms, so a string with a matching hash but different
                // content still falls through to the throw.
                switch (code.hashCode()) {
                    case 65:
                        {
                            // This length comes from a platform call on empty input, and decode
                            // keeps only that many chars of its output.
                            int length = 1 - TextUtils.getCapsMode("", 0, 0);
                            Object[] decoded = new Object[1];
                            decode("", length, decoded);
                            if (code.equals(((String) decoded[0]).intern())) {
                                kind = CaptureResult.Detail.Kind.CODE_A;
                                // A plain break leaves the switch with kind set and reaches the
                                // return; break parsing skips the return and reaches the throw.
                                break;
                            }
                            break parsing;
                        }
                    case 66:
                        {
                            int length = 1 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
                            Object[] decoded = new Object[1];
                            decode("", length, decoded);
                            if (code.equals(((String) decoded[0]).intern())) {
                                kind = CaptureResult.Detail.Kind.CODE_B;
                                break;
                            }
                            break parsing;
                        }
                    case 67:
                        {
                            int length = -TextUtils.lastIndexOf("", '0', 0, 0);
                            Object[] decoded = new Object[1];
                            decode("", length, decoded);
                            if (code.equals(((String) decoded[0]).intern())) {
                                kind = CaptureResult.Detail.Kind.CODE_C;
                                break;
                            }
                            break parsing;
                        }
                    case 68:
                        {
                            int length = 1 - TextUtils.getCapsMode("", 0, 0);
                            Object[] decoded = new Object[1];
                            decode("", length, decoded);
                            if (code.equals(((String) decoded[0]).intern())) {
                                kind = CaptureResult.Detail.Kind.CODE_D;
                                break;
                            }
                            break parsing;
                        }
                    default:
                        break parsing;
                }
                return new CaptureResult(value, kind);
            }
        }
        // Reached when the code is null, when its hash matches no case, or when the equals check
        // fails.
        throw CaptureErrors.InvalidResponse.INSTANCE;
    }

    // Decodes a string two chars at a time in 16 rounds; the round step is looked up reflectively
    private static void decode(String encoded, int length, Object[] result) {
        // Each pair is transformed in place in block and then copied to the same positions in
        // output; cursor.position is advanced only by the reflective call after the 16 rounds, and
        // the outer loop depends on that call. Any Throwable is rethrown unchecked through
        // sneakyThrow.
        try {
            int parity = 2 % 2;
            char[] input = encoded != null ? encoded.toCharArray() : null;
            CipherCursor cursor = new CipherCursor();
            char[] output = new char[input.length];
            cursor.position = 0;
            char[] block = new char[2];
            while (cursor.position < input.length) {
                block[0] = input[cursor.position];
                block[1] = input[cursor.position + 1];
                // sum starts at 58224 and drops by 40503 per round, for example 58224, 17721, then
                // -22782, ending at 58224 - 16 * 40503 = -589824 after the last round.
                int sum = 58224;
                int round = 0;
                while (true) {
                    Throwable failure;
                    step: {
                        if (round < 16) {
                            int next = flowSeed + 19;
                            flowCounter = next % 128;
                            int nextParity = next % 2;
                            char right = block[1];
                            char left = block[0];
                            // Java gives + higher precedence than ^, so this evaluates as (left +
                            // sum) XOR ((left << 4) + maskChar).
                            int mixed = left + sum ^ (left << 4) + (char) (int) (firstMaskKey ^ 0xfcc25b32ffb13905L);
                            int shifted = left >>> 5;
                            char shiftKey = firstShiftKey;
                            char newRight;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) shiftKey;
                                args[2] = shifted;
                                args[1] = mixed;
                                args[0] = (int) right;
                                // The method is cached under this key, so the class is resolved
                                // and its name decoded only the first time; both halves of a round
                                // use the same key and so call the same method.
                                Object method = ClassResolver.cache.get(622510083);
                                if (method == null) {
                                    // The resolve arguments are built from platform calls combined
                                    // with constants and are passed to ClassResolver unchanged.
                                    Class type = (Class) ClassResolver.resolve(TextUtils.getOffsetAfter("", 0) + 44,
                                            TextUtils.indexOf("", '0') + 518,
                                            (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16));
                                    byte nameIndex = (byte) 0;
                                    byte nameOffset = (byte) (nameIndex + 1);
                                    Object[] name = new Object[1];
                                    decodeName(nameIndex, nameOffset, (byte) (nameOffset - 1), name);
                                    method = type.getMethod((String) name[0], int.class, int.class, int.class, int.class);
                                    ClassResolver.cache.put(622510083, method);
                                }
                                // The method is invoked with a null receiver, so it must be
                                // static, and its result must box to Character or the cast fails.
                                newRight = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                // Leaves the round block, skips writing the output, and goes to
                                // the failure handling below.
                                break step;
                            }
                            // The right half is stored before the left half is computed, so the
                            // second call works on the new right value.
                            block[1] = newRight;
                            char currentLeft = block[0];
                            int mixedRight = newRight + sum ^ (newRight << 4) + (char) (int) (secondMaskKey ^ 0xfcc25b32ffb13905L);
                            int shiftedRight = newRight >>> 5;
                            char secondKey = secondShiftKey;
                            char newLeft;
                            try {
                                Object[] args = new Object[4];
                                args[3] = (int) secondKey;
                                args[2] = shiftedRight;
                                args[1] = mixedRight;
                                args[0] = (int) currentLeft;
                                Object method = ClassResolver.cache.get(622510083);
                                if (method == null) {
                                    // The arguments are built differently from those in the first
                                    // half, but they go to the same cache key, so only whichever
                                    // half runs first resolves the method.
                                    int classIndex = 44 - (ViewConfiguration.getFadingEdgeLength() >> 16);
                                    int classOffset = View.combineMeasuredStates(0, 0) + 517;
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    Class type = (Class) ClassResolver.resolve(classIndex, classOffset,
                                            (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)
                                            - 1));
                                    byte nameIndex = (byte) 0;
                                    byte nameOffset = (byte) (nameIndex + 1);
                                    Object[] name = new Object[1];
                                    decodeName(nameIndex, nameOffset, (byte) (nameOffset - 1), name);
                                    method = type.getMethod((String) name[0], int.class, int.class, int.class, int.class);
                                    ClassResolver.cache.put(622510083, method);
                                }
                                newLeft = (Character) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break step;
                            }
                            block[0] = newLeft;
                            sum -= 40503;
                            round++;
                            continue;
                        }
                        // Reached once round reaches 16, when the finished pair is written to
                        // output.
                        output[cursor.position] = block[0];
                        output[cursor.position + 1] = block[1];
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            // The second method receives the cursor in both arguments; after it
                            // returns, the break exits the round loop, and the outer while tests
                            // cursor.position again.
                            Object method = ClassResolver.cache.get(1070087820);
                            if (method == null) {
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                float complexToFloat = TypedValue.complexToFloat(0);
                                Class type = (Class) ClassResolver.resolve(29
                                        - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                                        (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 2852,
                                        (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 25905));
                                byte nameIndex = (byte) 0;
                                byte nameOffset = (byte) nameIndex;
                                Object[] name = new Object[1];
                                decodeName(nameIndex, nameOffset, (byte) nameOffset, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                ClassResolver.cache.put(1070087820, method);
                            }
                            ((Method) method).invoke(null, args);
                            break;
                        } catch (Throwable e) {
                            failure = e;
                        }
                    }
                    // Method.invoke wraps an exception thrown by the target in
                    // InvocationTargetException, so the cause is rethrown when there is one, and
                    // the failure itself otherwise.
                    Throwable cause = failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
            }
            // Only the first length chars of output become the result; the rest of the transformed
            // buffer is dropped.
            String decoded = new String(output, 0, length);
            int next = flowCounter + 103;
            flowSeed = next % 128;
            int nextParity = next % 2;
            result[0] = decoded;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Builds a string of index * 3 + 1 bytes: the first byte is 100 - offset, and each later byte
     * subtracts the next nameTable entry, with reading starting at position 3 - 3 * step. Every
     * call here passes index 0, so length is 1 and the loop returns after one byte without reading
     * the table.
     */
    private static void decodeName(int index, int offset, byte step, Object[] result) {
        int position = 3 - step * 3;
        int length = index * 3 + 1;
        byte[] table = nameTable;
        int current = 100 - offset;
        byte[] bytes = new byte[length];
        int written;
        // With no table, the starting value is lowered by the initial position before the first
        // byte is written.
        if (table == null) {
            current += -position;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            int nextWritten = written + 1;
            bytes[written] = (byte) current;
            position++;
            if (nextWritten == length) {
                // The String(byte[], int) constructor builds each char from the high byte given (0
                // here) and the low eight bits of each byte, so every byte maps to a char in
                // 0..255.
                result[0] = new String(bytes, 0);
                return;
            }
            current += -table[position];
            written = nextWritten;
        }
    }

    /**
     * Replaces the table and seed each time it is called; the static initializer calls it once at
     * class load.
     */
    static void initNameTable() {
        nameTable = new byte[]{};
        nameSeed = 33;
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape a method without declaring it;
     * callers write throw sneakyThrow(...) so the compiler sees a throw, and the method never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
