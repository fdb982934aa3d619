/*
 * Reports whether root indicators are present, checking in order. First, one decoded string is
 * tested with StringChecks.isRootPath. If that does not match, anyPathExists decodes three file
 * paths and tests each with File.exists, stopping at the first hit. decryptString produces every
 * string. It adds a base to each source char and maps each char through a reflected two-int method
 * seeded with keySeed. It then rotates the result left by a shift and can reverse it. Static
 * counters, kept modulo 128, are updated on each path, and their parity picks which arguments are
 * used for the first check.
 */
package LanleRex;

import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;

public class RootDetector {
    /**
     * Counters for decryptString, updated as a constant plus the other counter, modulo 128.
     */
    private static int sequenceA;
    private static int sequenceB = 1;
    /**
     * Passed as the second argument to the reflected char-mapping method for every character
     * decoded.
     */
    private static int keySeed = 1638201509;
    /**
     * Counter shared with lastFlagIndex by isRooted and anyPathExists. Each update adds a constant
     * to one and stores it modulo 128 in the other.
     */
    private static int flagIndex = 1;
    private static int lastFlagIndex = 0;

    public static boolean isRooted() {
        int q = 2 % 2;
        // With flagIndex at 1, step is 66, so lastFlagIndex becomes 66, the parity is even, and
        // the else branch runs.
        int step = flagIndex + 65;
        lastFlagIndex = step % 128;
        if (step % 2 != 0) {
            float complexToFloat = TypedValue.complexToFloat(1);
            int length = 2 % (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
            float maxVolume = AudioTrack.getMaxVolume();
            int shift = 5 >>> (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
            int base = 12430 >>> Drawable.resolveOpacity(0, 1);
            Object[] r = new Object[1];
            decryptString(length, "", shift, false, base, r);
            if (StringChecks.isRootPath(((String) r[0]).intern())) {
                int next = lastFlagIndex + 25;
                flagIndex = next % 128;
                int parity = next % 2;
                return true;
            }
        } else {
            // Each decode argument is built from a platform call on a fixed zero argument.
            // complexToFloat(0) is 0.0, so length comes out as 5.
            float complexToFloat = TypedValue.complexToFloat(0);
            int length = 5 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
            float maxVolume = AudioTrack.getMaxVolume();
            int shift = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 4;
            int base = 209 - Drawable.resolveOpacity(0, 0);
            Object[] temp = new Object[1];
            decryptString(length, "", shift, true, base, temp);
            if (StringChecks.isRootPath(((String) temp[0]).intern())) {
                int next = lastFlagIndex + 25;
                flagIndex = next % 128;
                int parity = next % 2;
                return true;
            }
        }
        // When the first check does not match, the result depends only on whether any of the three
        // decoded paths exists.
        if (!anyPathExists()) {
            int next = lastFlagIndex + 23;
            flagIndex = next % 128;
            int parity = next % 2;
            return false;
        }
        int next = lastFlagIndex + 25;
        flagIndex = next % 128;
        int parity = next % 2;
        return true;
    }

    /**
     * Decodes three paths in turn, each with its own length, rotation, reverse flag and base. It
     * returns true at the first path that exists, checking in array order.
     */
    private static boolean anyPathExists() {
        int q = 2 % 2;
        String[] paths = new String[3];

        // View.getDefaultSize returns the size it is given when the measure spec is unspecified,
        // which is 0 here, so length is 31.
        int length = 31 - View.getDefaultSize(0, 0);
        int shift = 14 - TextUtils.lastIndexOf("", '0', 0);
        int base = KeyEvent.normalizeMetaState(0) + 201;
        Object[] first = new Object[1];
        decryptString(length,
                "",
                shift, true, base, first);
        paths[0] = ((String) first[0]).intern();

        length = View.resolveSize(0, 0) + 28;
        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        shift = 6 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
        base = (ViewConfiguration.getDoubleTapTimeout() >> 16) + 201;
        Object[] second = new Object[1];
        decryptString(length,
                "",
                shift, false, base, second);
        paths[1] = ((String) second[0]).intern();

        length = (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 24;
        float maxVolume = AudioTrack.getMaxVolume();
        shift = 12 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        base = View.MeasureSpec.getMode(0) + 204;
        Object[] third = new Object[1];
        decryptString(length,
                "",
                shift, true, base, third);
        paths[2] = ((String) third[0]).intern();

        for (String path : paths) {
            // Only existence is checked. A path that exists but cannot be read still counts.
            if (new File(path).exists()) {
                PrintStream out = System.out;
                int messageLength = 6 - View.getDefaultSize(0, 0);
                int messageShift = ExpandableListView.getPackedPositionGroup(0L) + 6;
                int messageBase = 169 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                Object[] message = new Object[1];
                decryptString(messageLength, "", messageShift, true, messageBase, message);
                // Prints a decoded prefix followed by the matching path to standard output before
                // returning.
                out.println(((String) message[0]).intern() + path);
                int next = lastFlagIndex + 67;
                flagIndex = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                return true;
            }
        }

        int step = flagIndex + 79;
        lastFlagIndex = step % 128;
        if (step % 2 != 0) {
            ((RootDetector) null).baseHashCode();
            throw null;
        }
        return false;
    }

    // Decodes an obfuscated string and stores it in result[0].
    private static void decryptString(int size_enc, String str1, int offset, boolean flag, int val, Object[] result) {
        // All work runs inside one try. Any failure, including a reflected one, is rethrown
        // unchecked through sneakyThrow.
        try {
            int s2 = 2 % 2;
            Object source;

            if (str1 != null) {
                int step = sequenceA + 87;
                sequenceB = step % 128;
                int parity = step % 2;
                source = str1.toCharArray();
            } else {
                source = str1;
            }
            char[] charArr = (char[]) source;

            DecodeState5 ds5 = new DecodeState5();
            // The decoded length is size_enc, and the source must have at least that many chars,
            // or the read below goes out of bounds.
            char[] tempArr = new char[size_enc];
            ds5.index = 0;
            while (ds5.index < size_enc) {
                ds5.current = charArr[ds5.index];
                // Each output char starts as val plus the source char, narrowed to char, so sums
                // above 65535 wrap around.
                tempArr[ds5.index] = (char) (val + ds5.current);

                int idx = ds5.index;
                char c = tempArr[idx];
                int key = keySeed;
                char charValue;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) c;
                    // Maps the char through a reflected (int, int) method with keySeed, resolved
                    // once and then cached under its key.
                    Object method = ReflectCache.methodCache.get(-1667412161);
                    if (method == null) {
                        method = ((Class) ReflectCache.findClass((char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 23848),
                                TextUtils.indexOf("", ""), android.os.Process.getGidForName("") + 56))
                                .getMethod("", int.class, int.class);
                        ReflectCache.methodCache.put(-1667412161, method);
                    }
                    charValue = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    Throwable th = t.getCause();
                    if (th != null) throw th; else throw t;
                }
                tempArr[idx] = charValue;

                try {
                    Object[] args = new Object[2];
                    // The step method receives ds5 as both arguments. The loop depends on it to
                    // advance ds5.index, since nothing else here changes the index.
                    args[1] = ds5;
                    args[0] = ds5;
                    Object method = ReflectCache.methodCache.get(-969811127);
                    if (method == null) {
                        method = ((Class) ReflectCache.findClass((char) (27190 - TextUtils.getOffsetBefore("", 0)),
                                TextUtils.getOffsetAfter("", 0) + 215, TextUtils.getOffsetAfter("", 0) + 22))
                                .getMethod("", Object.class, Object.class);
                        ReflectCache.methodCache.put(-969811127, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable t) {
                    Throwable th = t.getCause();
                    if (th != null) throw th; else throw t;
                }
            }

            // Rotates left by offset, which must not exceed size_enc. For example, with size_enc 5
            // and offset 2, "abcde" becomes "cdeab": the first two chars move to the end and the
            // rest shift to the front.
            if (offset > 0) {
                ds5.shift = offset;
                // A copy is taken first because both arraycopy calls write into tempArr while
                // reading positions that have not been moved yet.
                char[] temp = new char[size_enc];
                System.arraycopy(tempArr, 0, temp, 0, size_enc);
                System.arraycopy(temp, 0, tempArr, size_enc - ds5.shift, ds5.shift);
                System.arraycopy(temp, ds5.shift, tempArr, 0, size_enc - ds5.shift);
            }

            // When flag is set, the rotated chars are reversed, so "cdeab" becomes "baedc".
            if (flag) {
                int step = sequenceA + 35;
                sequenceB = step % 128;
                int parity = step % 2;
                charArr = new char[size_enc];
                ds5.index = 0;
                while (ds5.index < size_enc) {
                    int next = sequenceB + 99;
                    sequenceA = next % 128;
                    if (next % 2 != 0) {
                        charArr[ds5.index] = tempArr[size_enc / ds5.index - 1];
                        try {
                            Object[] args = new Object[2];
                            args[1] = ds5;
                            args[0] = ds5;
                            Object method = ReflectCache.methodCache.get(-969811127);
                            if (method == null) {
                                method = ((Class) ReflectCache.findClass((char) (27190 - TextUtils.getCapsMode("", 0, 0)),
                                        ExpandableListView.getPackedPositionType(0L) + 215,
                                        (ViewConfiguration.getScrollBarSize() >> 8) + 22))
                                        .getMethod("", Object.class, Object.class);
                                ReflectCache.methodCache.put(-969811127, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable t) {
                            Throwable th = t.getCause();
                            if (th != null) throw th; else throw t;
                        }
                    }

                    // Output position i takes the char at size_enc-1-i.
                    charArr[ds5.index] = tempArr[size_enc - ds5.index - 1];
                    try {
                        Object[] args = new Object[2];
                        args[1] = ds5;
                        args[0] = ds5;
                        Object method = ReflectCache.methodCache.get(-969811127);
                        if (method == null) {
                            char classKey = (char) (27190 - (android.os.Process.myPid() >> 22));
                            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                            method = ((Class) ReflectCache.findClass(classKey,
                                    215 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1),
                                    (ViewConfiguration.getTapTimeout() >> 16) + 22))
                                    .getMethod("", Object.class, Object.class);
                            ReflectCache.methodCache.put(-969811127, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable t) {
                        Throwable th = t.getCause();
                        if (th != null) throw th; else throw t;
                    }
                }
                // From here on the reversed array replaces the rotated one.
                tempArr = charArr;
            }

            // The result goes into the caller's one-element array.
            result[0] = new String(tempArr);
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Erasure makes the cast to T unchecked, so any Throwable is thrown undeclared. The return
     * type lets a caller write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Called on a null reference, so it always fails with a NullPointerException.
    private int baseHashCode() {
        return super.hashCode();
    }
}
