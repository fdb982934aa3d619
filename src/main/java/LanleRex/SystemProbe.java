/*
 * Reports a CPU load figure and one integer from the global system settings, keeping every string
 * it needs (setting name, file path parts, a file-name regex, a file mode) as encoded int or char
 * arrays that are decoded at run time. averageCoreUsage calls collectCoreUsage, which lazily
 * builds one CoreUsageSample per directory entry counted by countCpuDirs, refreshes each sample
 * from files and averages their percentages. decryptString and decryptChars hand their per-word
 * steps to static methods found by reflection and cached in ReflectCache.methodCache by integer
 * id. Most methods also advance shared static counters modulo 128 and branch on their parity.
 */
package LanleRex;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.cdma.CdmaCellLocation;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.File;
import java.io.FileFilter;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class SystemProbe {

    /**
     * Shared branch counters: a method adds a constant to one of them, stores the sum modulo 128
     * in the other and tests its parity, so each call shifts which branch the next call takes.
     */
    private static int stateA = 1;
    private static int stateB = 0;

    /**
     * Null until the first collectCoreUsage call, then built once and reused for every later call;
     * its size fixes the length of every array collectCoreUsage returns.
     */
    private static ArrayList<CoreUsageSample> cores;
    /**
     * Counters that decryptString advances in the same way as stateA and stateB; they do not
     * affect the decoded text.
     */
    private static int guardCounterA;
    private static int guardCounterB = 1;

    /**
     * Reads an integer from Settings.Global under a name decoded from the cipher array; a missing
     * setting surfaces as a RuntimeException that wraps SettingNotFoundException, not as a default
     * value.
     */
    public static int getGlobalSettingInt(Context context) {
        int guard = 2 % 2;
        int pos = stateA + 59;
        stateB = pos % 128;
        ContentResolver resolver;
        String settingName;
        // Both branches decode the same cipher array and differ only in how the length argument is
        // computed.
        if (pos % 2 != 0) {
            resolver = context.getContentResolver();
            int[] cipher = {1142144250, 659061748, -999373377, -308943045, 260577242, -1503277940, 1464114881,
                    -1099488694, 1835146795, -757771754, 988787532, -89039439};
            int length = 109 % Color.argb(0, 1, 1, 0);
            Object[] out = new Object[1];
            decryptString(cipher, length, out);
            settingName = ((String) out[0]).intern();
        } else {
            resolver = context.getContentResolver();
            int[] cipher = {1142144250, 659061748, -999373377, -308943045, 260577242, -1503277940, 1464114881,
                    -1099488694, 1835146795, -757771754, 988787532, -89039439};
            // Color.argb with all components 0 packs to 0, so the length is 24: the 12 cipher ints
            // yield two chars each, and all 24 are kept.
            int length = Color.argb(0, 0, 0, 0) + 24;
            Object[] out = new Object[1];
            decryptString(cipher, length, out);
            settingName = ((String) out[0]).intern();
        }
        int value;
        try {
            // Settings.Global.getInt without a default throws when the name is absent; the catch
            // turns that checked exception into an unchecked one.
            value = Settings.Global.getInt(resolver, settingName);
        } catch (Settings.SettingNotFoundException e) {
            throw new RuntimeException(e);
        }
        int pos2 = stateB + 111;
        stateA = pos2 % 128;
        if (pos2 % 2 == 0) {
            ((SystemProbe) null).baseHashCode();
            throw null;
        }
        return value;
    }

    /**
     * Returns the mean of the per-core entries rather than collectCoreUsage's slot 0:
     * averageOfPositives skips index 0 and recomputes from index 1 on, so negative core values are
     * dropped here even though they lower slot 0.
     */
    public static int averageCoreUsage() {
        int guard = 2 % 2;
        int pos = stateA + 107;
        stateB = pos % 128;
        int parity = pos % 2;
        // Example: collectCoreUsage returning {30, 70, -10} gives 70 / 2 = 35 here, while its own
        // slot 0 holds 30.
        int average = averageOfPositives(collectCoreUsage());
        int pos2 = stateA + 63;
        stateB = pos2 % 128;
        int parity2 = pos2 % 2;
        return average;
    }

    // Averages the positive entries after the first one, dividing by the count of those entries.
    private static int averageOfPositives(int[] values) {
        int guard = 2 % 2;
        int length = values.length;
        int total = 0;
        // With fewer than two entries there is no core entry at all, which happens when no cores
        // were found; returning 0 here also keeps the division below from dividing by zero.
        if (length < 2) {
            int pos = stateA + 31;
            int counter = stateB = pos % 128;
            int parity = pos % 2;
            int pos2 = counter + 69;
            stateA = pos2 % 128;
            int parity2 = pos2 % 2;
            return 0;
        }
        // Starts at 1 to skip the stored average. Non-positive entries add nothing but still count
        // in the divisor, so {40, 50, 0, 30} gives 80 / 3 = 26 by integer division.
        for (int i = 1; i < values.length; i++) {
            int value = values[i];
            if (value > 0) {
                total += value;
                int pos3 = stateA + 107;
                stateB = pos3 % 128;
                int parity3 = pos3 % 2;
            }
        }
        return total / (values.length - 1);
    }

    /**
     * Reads the same decoded setting name as getGlobalSettingInt and reports whether its value is
     * non-zero; a missing setting throws a RuntimeException instead of returning false.
     */
    public static boolean isSettingEnabled(Context context) {
        int guard = 2 % 2;
        int pos = stateA + 81;
        stateB = pos % 128;
        int parity = pos % 2;
        boolean enabled;
        int value;
        try {
            ContentResolver resolver = context.getContentResolver();
            int[] cipher = {1142144250, 659061748, -999373377, -308943045, 260577242, -1503277940, 1464114881,
                    -1099488694, 1835146795, -757771754, 988787532, -89039439};
            // getTapTimeout shifted right by 16 is 0 for any timeout below 65536 ms, which makes
            // the length 24, the full 24 chars the 12 cipher ints decode to.
            int length = (ViewConfiguration.getTapTimeout() >> 16) + 24;
            enabled = true;
            Object[] out = new Object[1];
            decryptString(cipher, length, out);
            value = Settings.Global.getInt(resolver, ((String) out[0]).intern());
        } catch (Settings.SettingNotFoundException e) {
            throw new RuntimeException(e);
        }
        int pos2 = stateB + 41;
        int returnCondition = pos2 % 128;
        stateA = returnCondition;
        if (pos2 % 2 == 0) {
            ((SystemProbe) null).baseHashCode();
            throw null;
        }
        // enabled was preset to true before the lookup, so only the zero case has to change it;
        // any non-zero value, negative included, counts as enabled.
        if (value != 0) {
            returnCondition += 101;
            stateB = returnCondition % 128;
            int parity3 = returnCondition % 2;
        } else {
            enabled = false;
        }
        return enabled;
    }

    // Index 0 holds the average, the following entries hold each core's usage.
    private static synchronized int[] collectCoreUsage() {
        int guard = 2 % 2;
        int pos = stateB + 5;
        stateA = pos % 128;
        int parity = pos % 2;
        // Has to run before cores.size() is read, because cores stays null until the first call
        // builds it.
        ensureCoresInitialized();
        // One slot more than there are cores: slot 0 collects the average and core i lands in slot
        // i + 1.
        int[] data = new int[cores.size() + 1];
        data[0] = 0;
        int pos2 = stateA + 19;
        stateB = pos2 % 128;
        if (pos2 % 2 == 0) {
            int unused = 2 % 2;
        }
        // The loop steps next = idx + 1 for the array slot, keeping core i at i + 1 so slot 0
        // stays free for the running sum.
        byte idx = 0;
        while (idx < cores.size()) {
            int pos4 = stateB + 59;
            stateA = pos4 % 128;
            int parity4 = pos4 % 2;
            int next = idx + 1;
            // usagePercent refreshes the sample first, so every collectCoreUsage call rereads the
            // value file of each core.
            int usage = data[next] = cores.get(idx).usagePercent();
            // Slot 0 first holds the sum of all per-core values, negative ones included, and is
            // divided afterwards.
            data[0] += usage;
            idx = (byte) next;
            int guard2 = 2 % 2;
        }
        // Skips the division when the list is empty, which happens when countCpuDirs found no
        // matching entry; slot 0 then stays 0. Example: cores at 40 and 60 sum to 100, then 100 /
        // 2 = 50, giving {50, 40, 60}.
        if (cores.size() > 0) {
            int pos5 = stateB + 33;
            stateA = pos5 % 128;
            int parity5 = pos5 % 2;
            data[0] /= cores.size();
        }
        return data;
    }

    /**
     * Builds the cores list only on the first call and leaves it unchanged afterwards, so the
     * number of samples is fixed from then on. Its only caller here is collectCoreUsage, which
     * holds the class lock.
     */
    private static void ensureCoresInitialized() {
        int guard = 2 % 2;
        int pos = stateA + 49;
        stateB = pos % 128;
        int parity = pos % 2;
        if (cores == null) {
            // countCpuDirs returns 1 when the listing fails but 0 when no entry matches, in which
            // case the list stays empty.
            int count = countCpuDirs();
            cores = new ArrayList<>();
            int pos2 = stateB + 85;
            stateA = pos2 % 128;
            if (pos2 % 2 == 0) {
                int unused = 4 / 5;
            }
            // Each new sample reads its two bounds in its constructor, so building the list
            // already reads files for every core index from 0 to count - 1.
            for (int b = 0; b < count; b++, b = (byte) b) {
                cores.add(new CoreUsageSample(b));
            }
        }
        int pos3 = stateA + 75;
        stateB = pos3 % 128;
        if (pos3 % 2 != 0) {
            int unused = 9 / 0;
        }
    }

    /**
     * Builds a path from a decoded prefix, the core index and a decoded suffix and reads one
     * integer from it; CoreUsageSample.refresh stores this result as current, the value placed
     * between the two bounds.
     */
    private static int loadCoreMin(int coreIndex) {
        int guard = 2 % 2;
        int[] prefixCipher = {721338403, -506347209, 56034757, -429933024, 573931179, 649892508, 721338403,
                -506347209, -1759762102, -340672796, 206274969, 635230659, 1352305678, 89516216};
        long threadTime = SystemClock.currentThreadTimeMillis();
        // A thread time of 0 or more makes the sign term 1, so 27 of the 28 chars the 14 prefix
        // ints decode to are kept; only a time of exactly -1 would keep all 28.
        int prefixLength = 28 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
        Object[] out = new Object[1];
        decryptString(prefixCipher, prefixLength, out);
        String prefix = ((String) out[0]).intern();
        int[] suffixCipher = {1125648150, -1430002478, 353356770, 434036920, 812031019, -1994736583, -1299733236,
                348593036, -479536738, 682428901, -239426023, 2023160081, 295316085, 1062196789};
        // A long-press timeout below 65536 ms shifts to 0, so 25 of the 28 suffix chars are kept.
        int suffixLength = 25 - (ViewConfiguration.getLongPressTimeout() >> 16);
        Object[] out2 = new Object[1];
        decryptString(suffixCipher, suffixLength, out2);
        // The index is appended in decimal by string concatenation; for core 3 the path is prefix,
        // then "3", then suffix.
        int value = readIntFromFile(prefix + coreIndex + ((String) out2[0]).intern());
        int pos = stateA + 97;
        stateB = pos % 128;
        if (pos % 2 != 0) {
            ((SystemProbe) null).baseHashCode();
            throw null;
        }
        return value;
    }

    /**
     * Uses the same path scheme with a different suffix cipher; CoreUsageSample stores the result
     * as minValue, the lower bound of the usage range.
     */
    private static int loadCoreMax(int coreIndex) {
        int guard = 2 % 2;
        int[] prefixCipher = {721338403, -506347209, 56034757, -429933024, 573931179, 649892508, 721338403,
                -506347209, -1759762102, -340672796, 206274969, 635230659, 1352305678, 89516216};
        long cpuTime = android.os.Process.getElapsedCpuTime();
        // A positive elapsed CPU time gives 28 - 1 = 27 prefix chars, matching loadCoreMin;
        // exactly 0 would give 28.
        int prefixLength = 28 - (cpuTime < 0L ? -1 : cpuTime == 0L ? 0 : 1);
        Object[] out = new Object[1];
        decryptString(prefixCipher, prefixLength, out);
        String prefix = ((String) out[0]).intern();
        int[] suffixCipher = {1125648150, -1430002478, 353356770, 434036920, 1125648150, -1430002478, 1657584599,
                -1847906040, -2031489273, -811040721, -239426023, 2023160081, 295316085, 1062196789};
        // normalizeMetaState(0) has no flags to normalize and returns 0, so the suffix length is
        // 25.
        int suffixLength = KeyEvent.normalizeMetaState(0) + 25;
        Object[] out2 = new Object[1];
        decryptString(suffixCipher, suffixLength, out2);
        int value = readIntFromFile(prefix + coreIndex + ((String) out2[0]).intern());
        int pos = stateB + 33;
        stateA = pos % 128;
        if (pos % 2 == 0) {
            throw null;
        }
        return value;
    }

    /**
     * Same path scheme with a third suffix cipher; CoreUsageSample stores the result as maxValue,
     * the upper bound of the usage range.
     */
    private static int loadCoreCurrent(int coreIndex) {
        int guard = 2 % 2;
        int[] prefixCipher = {721338403, -506347209, 56034757, -429933024, 573931179, 649892508, 721338403,
                -506347209, -1759762102, -340672796, 206274969, 635230659, 1352305678, 89516216};
        // The empty string contains no '0', so indexOf returns -1 and the prefix length is 27, the
        // same as in the other two loaders.
        int prefixLength = TextUtils.indexOf("", '0') + 28;
        Object[] out = new Object[1];
        decryptString(prefixCipher, prefixLength, out);
        String prefix = ((String) out[0]).intern();
        int[] suffixCipher = {1125648150, -1430002478, 353356770, 434036920, 1125648150, -1430002478, 1657584599,
                -1847906040, 833206156, 2088714958, -239426023, 2023160081, 295316085, 1062196789};
        // A maximum fling velocity below 65536 shifts to 0, keeping 25 suffix chars.
        int suffixLength = 25 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        Object[] out2 = new Object[1];
        decryptString(suffixCipher, suffixLength, out2);
        int value = readIntFromFile(prefix + coreIndex + ((String) out2[0]).intern());
        int pos = stateA + 27;
        stateB = pos % 128;
        if (pos % 2 != 0) {
            throw null;
        }
        return value;
    }

    // Reads the first line of the file as an integer; 0 when it cannot be read or parsed.
    private static int readIntFromFile(String path) {
        int guard = 2 % 2;
        int value = 0;
        try {
            int[] cipher = {-2091457447, 1603445984};
            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            // complexToFraction of 0 with zero bases is 0.0, so the sign term is 0 and the length
            // is 1: the file mode is a single char out of the 4 the 2 cipher ints decode to.
            int length = (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 1;
            Object[] out = new Object[1];
            decryptString(cipher, length, out);
            String modeString = ((String) out[0]).intern();
            RandomAccessFile raf = new RandomAccessFile(path, modeString);
            try {
                // readLine returns null at end of file and parseInt rejects null, an empty line or
                // surrounding spaces; each of these ends in the catch with 0. Only the first line
                // is read.
                value = Integer.parseInt(raf.readLine());
            } finally {
                // The finally block closes the file even when parsing throws.
                raf.close();
            }
        } catch (Exception ex) {
            android.os.Process.getGidForName("");
            ex.getMessage();
        }
        int pos = stateA + 3;
        stateB = pos % 128;
        int parity = pos % 2;
        return value;
    }

    /**
     * Counts the entries of a directory, whose path is decoded from a cipher array, that an
     * EntryFilter accepts; the count decides how many CoreUsageSample objects are created.
     */
    private static int countCpuDirs() {
        int guard = 2 % 2;
        // Default returned when decoding or listing throws.
        int count = 1;
        try {
            int[] cipher = {721338403, -506347209, 56034757, -429933024, 573931179, 649892508, 721338403,
                    -506347209, -1759762102, -340672796, 206274969, 635230659};
            // A scroll delay below 65536 ms shifts to 0, so all 24 chars of the 12-int cipher form
            // the directory path.
            int length = 24 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
            Object[] out = new Object[1];
            decryptString(cipher, length, out);
            String dirPath = ((String) out[0]).intern();
            // Accepts the entries whose names match the decoded pattern.
            class EntryFilter implements FileFilter {
                /**
                 * Counters that decryptChars advances; they only pick a branch.
                 */
                private static int guardCounterA;
                private static int guardCounterB = 1;
                /**
                 * Parity counters for accept, kept apart from SystemProbe's stateA and stateB.
                 */
                private static int stateC;
                private static int stateD = 1;
                /**
                 * The nine encoded chars that are the only input decryptChars reads; offset and
                 * length must stay within these nine entries.
                 */
                private static char[] someCharArray = {'\u48a8', '\u064f', '\ud556', '\ua44c', '\u732b', '\uc222',
                        '\u914a', '\u603a', '\u3f40'};
                /**
                 * Passed unchanged as the third argument of the reflected mixing step for every
                 * char.
                 */
                private static long k = 5518639048136459839L;

                /**
                 * Decodes its regex again on each call and tests the whole file name with
                 * Pattern.matches, which needs a match of the full name, not of a substring.
                 */
                @Override
                public boolean accept(File file) {
                    int guard = 2 % 2;
                    int pos = stateC + 39;
                    stateD = pos % 128;
                    if (pos % 2 == 0) {
                        int offset = ViewConfiguration.getLongPressTimeout() + 19;
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(1);
                        int length = 34 >>> (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
                        char key = (char) (ViewConfiguration.getEdgeSlop() << 36);
                        Object[] out = new Object[1];
                        decryptChars(offset, length, key, out);
                        if (Pattern.matches(((String) out[0]).intern(), file.getName())) {
                            return true;
                        }
                    } else {
                        // In this branch, with a long-press timeout and edge slop below 65536,
                        // offset and key are 0; converting 0 quarter-seconds gives 0.0, so the
                        // length is 9 - 0 = 9 and all nine chars of someCharArray are decoded.
                        int offset = ViewConfiguration.getLongPressTimeout() >> 16;
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        int length = 9 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
                        char key = (char) (ViewConfiguration.getEdgeSlop() >> 16);
                        Object[] out = new Object[1];
                        decryptChars(offset, length, key, out);
                        if (Pattern.matches(((String) out[0]).intern(), file.getName())) {
                            return true;
                        }
                    }
                    // Reached when the name does not match; it only advances the counters before
                    // returning false.
                    int pos2 = stateD + 91;
                    stateC = pos2 % 128;
                    if (pos2 % 2 != 0) {
                        throw null;
                    }
                    return false;
                }

                // Decodes length chars of someCharArray starting at offset; the result goes to out[0].
                private static void decryptChars(int offset, int length, char key, Object[] out) {
                    // Each char passes through three static methods found by reflection: C widens
                    // it to a long, A mixes it with its position, k and the key, and z takes the
                    // cursor. Their Method objects are looked up once and cached in
                    // ReflectCache.methodCache under fixed ids.
                    try {
                        int guard = 2 % 2;
                        IndexState cursor = new IndexState();
                        long[] decoded = new long[length];
                        cursor.index = 0;
                        // cursor.index is changed by nothing else in this loop, so the loop ends
                        // only once the reflected call on cursor has moved it up to length.
                        while (cursor.index < length) {
                            int pos = guardCounterA + 57;
                            guardCounterB = pos % 128;
                            if (pos % 2 == 0) {
                                int slot = cursor.index;
                                char encoded = someCharArray[cursor.index * offset];
                                long widened;
                                try {
                                    Object[] args = {(int) encoded};
                                    // On a cache miss the arguments for ReflectCache.resolveClass
                                    // come from platform calls that, for the values traced here,
                                    // yield fixed numbers; later calls skip resolution and reuse
                                    // the cached Method.
                                    Object method = ReflectCache.methodCache.get(683281215);
                                    if (method == null) {
                                        char c2 = (char) (View.getDefaultSize(0, 0) + 53999);
                                        int i5 = View.MeasureSpec.getMode(0) + 564;
                                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                        method = ((Class) ReflectCache.resolveClass(c2, i5,
                                                (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 23))
                                                .getMethod("C", int.class);
                                        ReflectCache.methodCache.put(683281215, method);
                                    }
                                    // invoke with a null receiver means a static method; its boxed
                                    // result is cast to Long.
                                    widened = (Long) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    // Method.invoke wraps an exception thrown by the target in
                                    // InvocationTargetException; rethrowing its cause passes the
                                    // original exception up, while a throwable without a cause is
                                    // rethrown as it is.
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                                long position = cursor.index;
                                long multiplier = k;
                                long mixed;
                                try {
                                    Object[] args = {widened, position, multiplier, (int) key};
                                    Object method = ReflectCache.methodCache.get(-1560425455);
                                    if (method == null) {
                                        float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                        method = ((Class) ReflectCache.resolveClass((char) (35984
                                                - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1)),
                                                426 - (ViewConfiguration.getTouchSlop() >> 8),
                                                View.combineMeasuredStates(0, 0) + 23))
                                                .getMethod("A", long.class, long.class, long.class, int.class);
                                        ReflectCache.methodCache.put(-1560425455, method);
                                    }
                                    mixed = (Long) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                                // slot was read before the call on cursor, so the result goes to
                                // the position this pass started with.
                                decoded[slot] = mixed;
                                try {
                                    Object[] args = {cursor, cursor};
                                    Object method = ReflectCache.methodCache.get(1670869392);
                                    if (method == null) {
                                        char c2 = (char) (23848 - View.combineMeasuredStates(0, 0));
                                        int i5 = ViewConfiguration.getScrollBarFadeDuration() >> 16;
                                        long elapsedRealtime = SystemClock.elapsedRealtime();
                                        method = ((Class) ReflectCache.resolveClass(c2, i5,
                                                56 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)))
                                                .getMethod("z", Object.class, Object.class);
                                        ReflectCache.methodCache.put(1670869392, method);
                                    }
                                    ((Method) method).invoke(null, args);
                                    // Skips the second copy of the steps below, so each pass runs
                                    // exactly one branch.
                                    continue;
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                            }
                            int slot = cursor.index;
                            // Reads from a contiguous run that starts at offset, so offset +
                            // length may be at most 9.
                            char encoded = someCharArray[offset + cursor.index];
                            long widened;
                            try {
                                Object[] args = {(int) encoded};
                                Object method = ReflectCache.methodCache.get(683281215);
                                if (method == null) {
                                    method = ((Class) ReflectCache.resolveClass((char) (53999 - Color.red(0)),
                                            564 - (ViewConfiguration.getScrollBarSize() >> 8),
                                            ExpandableListView.getPackedPositionGroup(0L) + 23))
                                            .getMethod("C", int.class);
                                    ReflectCache.methodCache.put(683281215, method);
                                }
                                widened = (Long) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            long position = cursor.index;
                            long multiplier = k;
                            long mixed;
                            try {
                                Object[] args = {widened, position, multiplier, (int) key};
                                Object method = ReflectCache.methodCache.get(-1560425455);
                                if (method == null) {
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    char c2 = (char) (35985
                                            - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                                    int i5 = TextUtils.lastIndexOf("", '0', 0) + 427;
                                    long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                    method = ((Class) ReflectCache.resolveClass(c2, i5,
                                            (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 22))
                                            .getMethod("A", long.class, long.class, long.class, int.class);
                                    ReflectCache.methodCache.put(-1560425455, method);
                                }
                                mixed = (Long) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            decoded[slot] = mixed;
                            try {
                                Object[] args = {cursor, cursor};
                                Object method = ReflectCache.methodCache.get(1670869392);
                                if (method == null) {
                                    float scrollFriction = ViewConfiguration.getScrollFriction();
                                    char c2 = (char) (23849
                                            - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1));
                                    int i5 = MotionEvent.axisFromString("") + 1;
                                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                    method = ((Class) ReflectCache.resolveClass(c2, i5,
                                            (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 55))
                                            .getMethod("z", Object.class, Object.class);
                                    ReflectCache.methodCache.put(1670869392, method);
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
                        // Second pass: turns the decoded longs into chars, again moving the cursor
                        // only through the reflected call.
                        char[] chars = new char[length];
                        cursor.index = 0;
                        int pos3 = guardCounterB + 95;
                        guardCounterA = pos3 % 128;
                        int parity3 = pos3 % 2;
                        while (cursor.index < length) {
                            // Narrowing through int to char keeps only the low 16 bits of each
                            // decoded long.
                            chars[cursor.index] = (char) (int) decoded[cursor.index];
                            try {
                                Object[] args = {cursor, cursor};
                                Object method = ReflectCache.methodCache.get(1670869392);
                                if (method == null) {
                                    method = ((Class) ReflectCache.resolveClass(
                                            (char) (23848 - (ViewConfiguration.getEdgeSlop() >> 16)),
                                            ViewConfiguration.getDoubleTapTimeout() >> 16,
                                            (ViewConfiguration.getJumpTapTimeout() >> 16) + 55))
                                            .getMethod("z", Object.class, Object.class);
                                    ReflectCache.methodCache.put(1670869392, method);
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
                        String text = new String(chars);
                        int pos4 = guardCounterB + 99;
                        guardCounterA = pos4 % 128;
                        int parity4 = pos4 % 2;
                        // The caller reads the decoded text from out[0]; the array serves as an
                        // output parameter.
                        out[0] = text;
                    } catch (Throwable undeclared) {
                        throw sneakyThrow(undeclared);
                    }
                }
            }
            // File.listFiles returns null when the path is not a readable directory; reading
            // length on it then throws NullPointerException, which the catch below turns into the
            // default of 1.
            count = new File(dirPath).listFiles(new EntryFilter()).length;
        } catch (Exception ex) {
            return count;
        }
        int pos = stateB + 45;
        stateA = pos % 128;
        int parity = pos % 2;
        return count;
    }

    // Decodes the block-encrypted words with the key schedule in keyWords; the first wordCount chars go to out[0].
    private static void decryptString(int[] ciphertext, int wordCount, Object[] out) {
        try {
            int guard = 2 % 2;

            // BlockState carries the word position pos and the two 32-bit halves of the block
            // being decoded.
            BlockState state = new BlockState();
            char[] block = new char[4];
            // Each cipher int yields two 16-bit chars, so 12 ints make room for 24 chars.
            char[] result = new char[ciphertext.length * 2];
            // The key schedule in keyWords is decoded word by word through the reflected method p
            // before use.
            int[] partialKey = keyWords;

            if (partialKey != null) {
                int wu = guardCounterA + 43;
                guardCounterB = wu % 128;
                int wzy = wu % 2;

                int length = partialKey.length;
                int[] partialKeyCopy = new int[length];
                for (int i = 0; i < length; i++) {
                    int wu2 = guardCounterA + 37;
                    guardCounterB = wu2 % 128;
                    int wzy2 = wu2 % 2;
                    int schrodingersNumber = partialKey[i];
                    int unmasked;
                    try {
                        Object[] param1 = {schrodingersNumber};
                        Object method = ReflectCache.methodCache.get(1718529869);
                        if (method == null) {
                            char c = (char) (KeyEvent.getMaxKeyCode() >> 16);
                            int offset = 334 - TextUtils.lastIndexOf("", '0');
                            float complexToFloat = TypedValue.complexToFloat(0);
                            method = ((Class) ReflectCache.resolveClass(c, offset,
                                    23 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)))
                                    .getMethod("p", int.class);
                            ReflectCache.methodCache.put(1718529869, method);
                        }
                        unmasked = (Integer) ((Method) method).invoke(null, param1);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    partialKeyCopy[i] = unmasked;
                }
                partialKey = partialKeyCopy;
            }

            // Fixes the key length used below at the number of words in keyWords, 18.
            int n = partialKey.length;
            int[] keyCopy = new int[n];

            // keyWords is decoded a second time into its own fresh array; both copies come from
            // the same source.
            int[] fullKey = keyWords;
            if (fullKey != null) {
                int wu = guardCounterA + 27;
                guardCounterB = wu % 128;
                int fullLength;
                int[] fullKeyCopy;
                // Both branches build the same array; the parity only updates the counter.
                if (wu % 2 == 0) {
                    fullLength = fullKey.length;
                    fullKeyCopy = new int[fullLength];
                } else {
                    fullLength = fullKey.length;
                    fullKeyCopy = new int[fullLength];
                }
                for (int i = 0; i < fullLength; i++) {
                    int schrodingersNumber = fullKey[i];
                    int unmasked;
                    try {
                        Object[] param2 = {schrodingersNumber};
                        Object method = ReflectCache.methodCache.get(1718529869);
                        if (method == null) {
                            method = ((Class) ReflectCache.resolveClass((char) KeyEvent.normalizeMetaState(0),
                                    335 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                                    23 - (ViewConfiguration.getPressedStateDuration() >> 16)))
                                    .getMethod("p", int.class);
                            ReflectCache.methodCache.put(1718529869, method);
                        }
                        unmasked = (Integer) ((Method) method).invoke(null, param2);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    fullKeyCopy[i] = unmasked;
                }
                fullKey = fullKeyCopy;
            }
            // keyCopy is a new array on every call, so anything done to it through
            // BlockState.expandKey leaves keyWords and earlier calls' keys untouched.
            System.arraycopy(fullKey, 0, keyCopy, 0, n);

            state.pos = 0;
            // Each pass reads the ints at pos and pos + 1, so the cipher arrays have an even
            // length, as 12, 14 and 2 are; state.pos is moved only by the reflected call on state
            // at the end of the loop.
            while (state.pos < ciphertext.length) {
                int wu = guardCounterA + 17;
                guardCounterB = wu % 128;
                int wzy = wu % 2;

                // Splits the two ints into four 16-bit chars, high half first.
                block[0] = (char) (ciphertext[state.pos] >> 16);
                block[1] = (char) ciphertext[state.pos];
                block[2] = (char) (ciphertext[state.pos + 1] >> 16);
                block[3] = (char) ciphertext[state.pos + 1];

                // Because char is unsigned, (high << 16) + low rebuilds each int bit for bit; for
                // example 0x0001 and 0xFFFF give 0x0001FFFF.
                state.left = (block[0] << 16) + block[1];
                state.right = (block[2] << 16) + block[3];
                // BlockState.expandKey receives keyCopy before and after every block; since
                // keyCopy starts fresh on each call, decoding the same array twice runs through
                // the same key states.
                BlockState.expandKey(keyCopy);

                // Sixteen rounds each use key word i; words 16 and 17 are applied after the loop.
                for (int i = 0; i < 16; i++) {
                    state.left ^= keyCopy[i];
                    int epic = BlockState.substitute(state.left);
                    int futureMutation;
                    try {
                        // Method s gets the block state and the substituted left half, and its
                        // result becomes the new right half.
                        Object[] param3 = {state, epic, state, state};
                        Object method = ReflectCache.methodCache.get(-2169140);
                        if (method == null) {
                            method = ((Class) ReflectCache.resolveClass(
                                    (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 23848),
                                    -16777216 - Color.rgb(0, 0, 0), 103 - AndroidCharacter.getMirror('0')))
                                    .getMethod("s", Object.class, int.class, Object.class, Object.class);
                            ReflectCache.methodCache.put(-2169140, method);
                        }
                        futureMutation = (Integer) ((Method) method).invoke(null, param3);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    // The halves swap each round: the old right moves left and the round output
                    // goes right.
                    state.left = state.right;
                    state.right = futureMutation;
                }

                // Undoes the swap made by the last round before the two closing key words are
                // applied.
                int aliveTemp = state.left;
                state.left = state.right;
                state.right = aliveTemp;
                state.right ^= keyCopy[16];
                state.left ^= keyCopy[17];

                int aliveTransient0 = state.left;
                int aliveHits0 = state.right;

                // The unsigned shift splits each half back into two 16-bit chars without sign
                // extension.
                block[0] = (char) (state.left >>> 16);
                block[1] = (char) state.left;
                block[2] = (char) (state.right >>> 16);
                block[3] = (char) state.right;

                BlockState.expandKey(keyCopy);

                // The two ints at pos yield four chars at 2 * pos to 2 * pos + 3, which keeps the
                // output in the same order as the input words.
                result[state.pos * 2] = block[0];
                result[state.pos * 2 + 1] = block[1];
                result[state.pos * 2 + 2] = block[2];
                result[state.pos * 2 + 3] = block[3];

                try {
                    // The reflected method q gets the block state; it is the only call in this
                    // loop that can move state.pos on.
                    Object[] param5 = {state, state};
                    Object method = ReflectCache.methodCache.get(-1342373483);
                    if (method == null) {
                        char c = (char) KeyEvent.getDeadChar(0, 0);
                        long uptimeMillis = SystemClock.uptimeMillis();
                        method = ((Class) ReflectCache.resolveClass(c,
                                519 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1),
                                (ViewConfiguration.getTouchSlop() >> 8) + 23))
                                .getMethod("q", Object.class, Object.class);
                        ReflectCache.methodCache.put(-1342373483, method);
                    }
                    ((Method) method).invoke(null, param5);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }

            // Keeps the first wordCount chars and drops the rest of the last block; 14 cipher ints
            // give 28 chars, and a length of 27 keeps all but the last.
            out[0] = new String(result, 0, wordCount);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked exception passes through unchanged;
        // callers write throw sneakyThrow(...), so the compiler sees a throw.
        throw (T) thrown;
    }

    /**
     * Eighteen words: indices 0 to 15 feed the sixteen rounds and indices 16 and 17 the closing
     * XORs in decryptString.
     */
    private static int[] keyWords = new int[]{
        -2059230679, -721350243, -140005177, -2095748761, -1373347075, -514221107,
        1427921410, -892102531, -1199180194, -779853791, 961199291, -1076229517,
        886188434, -2059369200, 2109202449, -1329431582, 1937672384, -1374893883
    };

    /**
     * Holds one core's lower bound, upper bound and latest value, all read from files through the
     * loaders, where 0 means the read failed or has not happened yet.
     */
    static class CoreUsageSample {
        private int current;
        private int minValue = 0;
        private int index;
        private int maxValue = 0;

        /**
         * The bounds are read once at construction; current stays 0 until the first refresh.
         */
        CoreUsageSample(int coreIndex) {
            index = coreIndex;
            minValue = loadCoreMax(coreIndex);
            maxValue = loadCoreCurrent(coreIndex);
        }

        /**
         * Rereads current on every call and retries only those bounds that are still 0, so a bound
         * that once loaded is never read again.
         */
        void refresh() {
            current = loadCoreMin(index);
            if (minValue == 0) {
                minValue = loadCoreMax(index);
            }
            if (maxValue == 0) {
                maxValue = loadCoreCurrent(index);
            }
        }

        // Position of the current value between the lower and upper bound, in percent.
        int usagePercent() {
            // Refreshes first, so each percentage reflects a fresh read of the value file.
            refresh();
            int upper = maxValue;
            int lower = minValue;
            // Needs a positive, non-empty range; a failed or inverted range reports 0 instead of
            // dividing by zero or by a negative span.
            if (upper - lower > 0 && upper > 0) {
                int value = current;
                if (value > 0) {
                    // Example: lower 300000, upper 1800000 and current 1050000 give 750000 * 100 /
                    // 1500000 = 50. A current below the lower bound makes the result negative.
                    return (value - lower) * 100 / (upper - lower);
                }
            }
            // Also returned when current is 0, that is, when its file could not be read.
            return 0;
        }
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
