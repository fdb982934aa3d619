/*
 * Reports two debugging signals: whether a secure system setting, whose key is decoded at run
 * time, reads exactly 1, and whether Debug.isDebuggerConnected reports a debugger.
 * decryptWithTable builds the key. It maps a character table and an integer key through methods
 * found by reflection and kept in ReflectCache.methodCache, then reads the input back to front,
 * picking each output char from the mapped table. Static counters are shared by every call. Each
 * call moves them by a constant modulo 128, and their parity picks a branch. Failures from
 * reflected calls leave as unchecked throws through sneakyThrow.
 */
package LanleRex;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Debug;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

public class DebugDetector
{
    /**
     * Counters for decryptWithTable. Each update adds a constant to one of them and stores the
     * result modulo 128 in the other, so both stay in 0..127 across all calls.
     */
    private static int sequenceA;
    private static int sequenceB = 1;
    /**
     * Passed through a reflected int-to-int method to get the offset that is subtracted from every
     * decoded char.
     */
    private static int xorKey = -1524776908;

    private static int lastIndex = 0;
    /**
     * Source characters for decoding. Each one is mapped through a reflected method into a
     * separate array, and decoded chars are picked from that mapped copy by index, so this array
     * is never written.
     */
    private static char[] table = {};
    /**
     * These two flags choose the input that decryptWithTable decodes: the byte form of str2 when
     * forward is set, the chars of str1 when only reverse is set, and the int array otherwise. As
     * initialized, the byte path is taken.
     */
    private static boolean forward = true;
    private static boolean reverse = true;

    /**
     * Counter shared with lastIndex by isAdbEnabled and isDebuggerAttached. Each call adds a
     * constant to one and stores it modulo 128 in the other.
     */
    private static int guardIndex = 1;
    /**
     * Decodes a setting key and reads it with Settings.Secure.getInt using a default of 0, so a
     * missing setting counts as off. Only a stored value of exactly 1 returns true.
     */
    public static boolean isAdbEnabled (Context context) {
        int q = 2 % 2;
        // With guardIndex at 1, step is 58, so lastIndex becomes 58 and the parity is even.
        int step = guardIndex + 57;
        lastIndex = step % 128;
        int parity = step % 2;
        ContentResolver contentResolver = context.getContentResolver();
        float maxVolume = AudioTrack.getMaxVolume();
        // value is 126 plus the sign of the maximum volume, so it is 127 when that volume is
        // positive. The decoder adds it to each input code before indexing the table.
        int value = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 126;
        Object[] decoded = new Object[1];
        decryptWithTable(value, null, null,
                "",
                decoded);

        // intern returns the canonical instance of the decoded key, so repeated calls share one
        // String.
        if (Settings.Secure.getInt(contentResolver, ((String) decoded[0]).intern(), 0) == 1) {
            // True path: with lastIndex at 58, next is 89, so guardIndex becomes 89 and the parity
            // is odd.
            int next = lastIndex + 31;
            guardIndex = next % 128;
            if (next % 2 == 0) {
                int crash = 88 / 0;
            }
            return true;
        } else {
            // False path: the counter moves the other way, from guardIndex into lastIndex.
            int next = guardIndex + 11;
            lastIndex = next % 128;
            int nextParity = next % 2;
            return false;
        }
    }

    /**
     * Returns what Debug.isDebuggerConnected reports after the shared counters move. For example,
     * with lastIndex at 58, step is 151, so guardIndex becomes 23, which is odd, and the normal
     * check runs.
     */
    public static boolean isDebuggerAttached () {
        int q = 2 % 2;
        int step = lastIndex + 93;
        guardIndex = step % 128;
        if (step % 2 == 0) {
            Debug.isDebuggerConnected();
            throw null;
        }
        if (Debug.isDebuggerConnected()) {
            // Before returning true, both counters advance, lastIndex into guardIndex and then
            // guardIndex into lastIndex.
            int next = lastIndex + 15;
            int current = guardIndex = next % 128;
            int parity = next % 2;
            int after = current + 123;
            lastIndex = after % 128;
            int afterParity = after % 2;
            return true;
        }
        return false;
    }

    // Decodes an obfuscated string through the lookup table and stores it in result[0].
    private static void decryptWithTable (int value, int[] v, String str1, String str2, Object[] result) {
        // The whole body sits in one try, so checked exceptions are rethrown unchecked through
        // sneakyThrow at the end. These include the UnsupportedEncodingException that getBytes may
        // declare and any reflection failure.
        try {
            int q = 2 % 2;
            int step = sequenceB + 37;
            sequenceA = step % 128;
            if (step % 2 != 0) {
                ((DebugDetector) null).baseHashCode();
                throw null;
            }

            byte[] byteArr;
            if (str2 != null) {
                // ISO-8859-1 gives one byte per char. Java bytes are signed, so chars 128 to 255
                // read as -128 to -1 when used later as index offsets.
                byteArr = str2.getBytes("ISO-8859-1");
            } else {
                byteArr = null;
            }
            char[] charArr;
            if (str1 != null) {
                charArr = str1.toCharArray();
            } else {
                charArr = null;
            }
            // Holds the loop length and position. It is handed to a reflected step method, so both
            // the loop and that method work on the same state.
            TableDecodeState state = new TableDecodeState();

            char[] chars = table;
            if (chars != null) {
                int length = chars.length;
                // The mapped chars go into a new array of the same length, leaving table itself
                // unchanged.
                char[] transTable = new char[length];
                int cursor = 0;
                while (cursor < length) {
                    int next = sequenceA + 25;
                    sequenceB = next % 128;
                    if (next % 2 == 0) {
                        char c = chars[cursor];
                        char charValue;
                        try {
                            Object[] args = {(int) c};
                            // The method is looked up by an integer key. On a miss, its class
                            // comes from ReflectCache.findClass and the method from getMethod, and
                            // the result is cached, so each key is resolved once.
                            Object method = ReflectCache.methodCache.get(1187634592);
                            if (method == null) {
                                char classKey = (char) (27189 - TextUtils.indexOf("", '0'));
                                int nameIndex = 215 - ExpandableListView.getPackedPositionType(0L);
                                long packed = ExpandableListView.getPackedPositionForChild(0, 0);
                                method = ((Class) ReflectCache.findClass(classKey, nameIndex,
                                        21 - (packed < 0L ? -1 : packed == 0L ? 0 : 1)))
                                        .getMethod("", int.class);
                                ReflectCache.methodCache.put(1187634592, method);
                            }
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            // Method.invoke wraps a thrown exception in InvocationTargetException.
                            // Rethrowing the cause surfaces the invoked method's own exception,
                            // and the throwable itself is rethrown when it has no cause.
                            Throwable th = t.getCause();
                            if (th != null) {
                                throw th;
                            }
                            throw t;
                        }
                        transTable[cursor] = charValue;
                        continue;
                    }
                    // Main path: map one table char through the reflected int-to-char method,
                    // store it, and move the cursor.
                    char c = chars[cursor];
                    char charValue;
                    try {
                        Object[] args = {(int) c};
                        Object method = ReflectCache.methodCache.get(1187634592);
                        if (method == null) {
                            char classKey = (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 27190);
                            int nameIndex = 215 - View.MeasureSpec.getMode(0);
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            method = ((Class) ReflectCache.findClass(classKey, nameIndex,
                                    23 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)))
                                    .getMethod("", int.class);
                            ReflectCache.methodCache.put(1187634592, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        Throwable th = t.getCause();
                        if (th != null) {
                            throw th;
                        }
                        throw t;
                    }
                    transTable[cursor] = charValue;
                    cursor++;
                }
                // From here on, indexing uses the mapped copy rather than the raw table.
                chars = transTable;
            }

            // offsetKey is derived from xorKey by a second reflected method, cached under its own
            // key and resolved the same way.
            int keyValue = xorKey;
            int offsetKey;
            try {
                Object[] args = {keyValue};
                Object method = ReflectCache.methodCache.get(201476074);
                if (method == null) {
                    method = ((Class) ReflectCache.findClass((char) (39098 - TextUtils.indexOf("", '0', 0)),
                            55 - KeyEvent.keyCodeFromString(""), 54 - ExpandableListView.getPackedPositionChild(0L)))
                            .getMethod("", int.class);
                    ReflectCache.methodCache.put(201476074, method);
                }
                offsetKey = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable t) {
                Throwable th = t.getCause();
                if (th != null) {
                    throw th;
                }
                throw t;
            }

            if (forward) {
                state.length = byteArr.length;
                char[] arr = new char[state.length];

                state.index = 0;
                while (state.index < state.length) {
                    int next = sequenceB + 89;
                    sequenceA = next % 128;
                    if (next % 2 != 0) {
                        arr[state.index] = (char) (chars[byteArr[state.length % state.index] >>> value] >>> offsetKey);
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Object method = ReflectCache.methodCache.get(1874535833);
                            if (method == null) {
                                method = ((Class) ReflectCache.findClass((char) (ViewConfiguration.getEdgeSlop() >> 16),
                                        (ViewConfiguration.getEdgeSlop() >> 16) + 449,
                                        ExpandableListView.getPackedPositionType(0L) + 23))
                                        .getMethod("", Object.class, Object.class);
                                ReflectCache.methodCache.put(1874535833, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable t) {
                            Throwable th = t.getCause();
                            if (th != null) {
                                throw th;
                            }
                            throw t;
                        }
                    }
                    // Output position i reads the input byte at length-1-i, so the string is built
                    // back to front. For example, with length 4, position 0 reads byte 3. If that
                    // byte is 5 and value is 127, the char is chars[132] minus offsetKey.
                    arr[state.index] = (char) (chars[byteArr[state.length - 1 - state.index] + value] - offsetKey);
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        // The step method gets state as both arguments. The loop relies on it to
                        // advance state.index, because nothing else in this loop changes the
                        // index.
                        Object method = ReflectCache.methodCache.get(1874535833);
                        if (method == null) {
                            method = ((Class) ReflectCache.findClass((char) View.MeasureSpec.getSize(0),
                                    (byte) KeyEvent.getModifierMetaStateMask() + 450,
                                    KeyEvent.normalizeMetaState(0) + 23)).getMethod("", Object.class, Object.class);
                            ReflectCache.methodCache.put(1874535833, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        Throwable th = t.getCause();
                        if (th != null) {
                            throw th;
                        }
                        throw t;
                    }
                }
                // The string goes into the caller's one-element array, and the return skips the
                // other two input forms.
                result[0] = new String(arr);
                return;
            }

            // Char-input path. It uses the same back-to-front indexing as the byte path but
            // subtracts value instead of adding it.
            if (reverse) {
                int next = sequenceB + 67;
                sequenceA = next % 128;
                char[] arr;
                if (next % 2 != 0) {
                    state.length = charArr.length;
                    arr = new char[state.length];
                } else {
                    state.length = charArr.length;
                    arr = new char[state.length];
                }

                state.index = 0;
                while (state.index < state.length) {
                    // Output position i takes chars[str1[length-1-i] - value] - offsetKey. The
                    // table index must fall within the mapped table, or an
                    // ArrayIndexOutOfBoundsException is rethrown.
                    arr[state.index] = (char) (chars[charArr[state.length - 1 - state.index] - value] - offsetKey);
                    try {
                        Object[] args = new Object[2];
                        args[1] = state;
                        args[0] = state;
                        Object method = ReflectCache.methodCache.get(1874535833);
                        if (method == null) {
                            method = ((Class) ReflectCache.findClass((char) Color.alpha(0),
                                    TextUtils.getOffsetBefore("", 0) + 449, TextUtils.indexOf("", '0') + 24))
                                    .getMethod("", Object.class, Object.class);
                            ReflectCache.methodCache.put(1874535833, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        Throwable th = t.getCause();
                        if (th != null) {
                            throw th;
                        }
                        throw t;
                    }
                }
                result[0] = new String(arr);
                return;
            }

            // Int-array path. Here the cursor advances directly, with no reflected step call.
            int cursor = 0;
            state.length = v.length;
            char[] arr = new char[state.length];
            while (true) {
                state.index = cursor;
                if (state.index >= state.length) {
                    break;
                }
                arr[state.index] = (char) (chars[v[state.length - 1 - state.index] - value] - offsetKey);
                cursor = state.index + 1;
            }
            result[0] = new String(arr);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The cast to T is erased at run time, so any Throwable, checked or not, is thrown without
     * being declared. The RuntimeException return type lets callers write throw sneakyThrow(t), so
     * the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Called on a null reference, so it always fails with a NullPointerException.
    private int baseHashCode () {
        return super.hashCode();
    }
}
