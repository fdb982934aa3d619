/*
 * Serializes a timing measurement into a JSON object whose keys are rebuilt at run time by
 * decodeString rather than written as literals. The constructor passes the config and target flag
 * to BaseConfig and keeps the counts, millisecond values and numeric strings in fields. toJson
 * later reads those fields, parsing two of the strings as integers, and adds the config value and
 * the inherited timestamp. decodeString builds each key from a character table, a shift key and a
 * per-call base, using methods loaded by reflection and cached in ReflectionCache.methodCache. The
 * static counters are shared by every call and stay in 0 to 127; nothing shown reads them to build
 * a key or a value.
 */
package LanleRex;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimingReport extends BaseConfig {
    /**
     * Per-report values set once in the constructor; the String fields hold numbers as text and
     * are parsed only when toJson runs, so a malformed value fails at serialization, not at
     * construction.
     */
    private int firstValue;
    private String firstKey;
    private int secondValue;
    private String secondKey;
    private int thirdValue;
    private String thirdKey;
    private int extraValue;
    /**
     * Shared counters, each recomputed as (other + constant) % 128, so they stay within 0 to 127;
     * they are written on many paths but never feed into a key or value.
     */
    private static int counterA=0;
    private static int counterB=1;
    private static int seedKey=-1524776741;
    private static int counterC=0;
    /**
     * Both flags start true and nothing shown reassigns them, so decodeString takes its byte-based
     * branch.
     */
    private static boolean useReversedOrder=true;
    private static boolean useForwardOrder=true;
    private static int counterD=1;

    private static char[] keyTable = {};

    /**
     * Maps the parameters onto fields in a non-obvious order: count to firstValue, the two
     * millisecond ints to secondValue and thirdValue, and the three strings to firstKey, secondKey
     * and thirdKey.
     */
    public TimingReport(
        ReportConfig config,
        boolean target,
        int count,
        int executionTimeMs1,
        int executionTimeMs2,
        String executionTimeNs1,
        String executionTimeNs2,
        String cpuTime,
        int flags) {
        super(config, target);
        this.firstValue = count;
        this.secondValue = executionTimeMs1;
        this.thirdValue = executionTimeMs2;
        this.firstKey = executionTimeNs1;
        this.secondKey = executionTimeNs2;
        this.thirdKey = cpuTime;
        this.extraValue = flags;
    }

    /**
     * Produces seven entries, each key decoded just before its put; a JSONException is rethrown
     * unchecked, while a NumberFormatException from parsing passes straight through.
     */
    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();

            Object[] decoded = new Object[1];
            // The base combines a constant with a platform call; for example,
            // TextUtils.indexOf("", '0') returns -1, so 126 - (-1) in a later call gives 127.
            decodeString((ViewConfiguration.getLongPressTimeout() >> 16) + 127, null, null, "", decoded);
            // intern() keeps one shared instance of each decoded key across reports.
            json.put(((String) decoded[0]).intern(), getReportConfig().getValue());

            decoded = new Object[1];
            decodeString(127 - (KeyEvent.getMaxKeyCode() >> 16), null, null, "", decoded);
            json.put(((String) decoded[0]).intern(), firstValue);

            decoded = new Object[1];
            decodeString(128 - Long.signum(SystemClock.elapsedRealtimeNanos()), null, null, "", decoded);
            json.put(((String) decoded[0]).intern(), secondValue);

            decoded = new Object[1];
            decodeString((ViewConfiguration.getTapTimeout() >> 16) + 127, null, null, "", decoded);
            String firstKeyName = ((String) decoded[0]).intern();
            int money;
            // A null firstKey is written as 0 rather than being left out, so the entry is always
            // present.
            if (firstKey != null) {
                counterC = (counterD + 69) % 128;
                money = Integer.parseInt(firstKey);
            } else {
                counterD = (counterC + 21) % 128;
                money = 0;
            }
            json.put(firstKeyName, money);

            decoded = new Object[1];
            decodeString(127 - Drawable.resolveOpacity(0, 0), null, null, "", decoded);
            String secondKeyName = ((String) decoded[0]).intern();
            int executionTimeMs2 = 0;
            if (secondKey != null) {
                int step = counterD + 43;
                counterC = step % 128;
                if (step % 2 != 0) {
                    Integer.parseInt(secondKey);
                    ((TimingReport) null).superHashCode();
                    throw null;
                }
                // When this line is reached, a null secondKey has already left the default of 0 in
                // place.
                executionTimeMs2 = Integer.parseInt(secondKey);
            }
            json.put(secondKeyName, executionTimeMs2);

            decoded = new Object[1];
            decodeString(126 - TextUtils.indexOf("", '0'), null, null, "", decoded);
            json.put(((String) decoded[0]).intern(), thirdValue);

            decoded = new Object[1];
            decodeString(128 - Long.signum(android.os.Process.getElapsedCpuTime()), null, null, "", decoded);
            // The last entry is the timestamp held by the base class, not one of this report's own
            // fields.
            json.put(((String) decoded[0]).intern(), getTimestamp());
            return json;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // Decodes a key string; the reflected helper advances decodeState5.secondKey in the first two modes.
    private static void decodeString(int codIntBase,int[] dic, String cod, String storedName, Object[] output) {
        // Results go out through output[0] because the method returns void; callers allocate a
        // one-element array and cast the element to String.
        try {
            byte[] codBytes = null;
            if (storedName != null) {
                counterA = (counterB + 29) % 128;
                codBytes = storedName.getBytes("");
            }
            char[] cod2 = cod != null ? cod.toCharArray() : null;
            DecodeState5 decodeState5 = new DecodeState5();
            char[] table = keyTable;
            // Builds a translated copy of keyTable by passing each char through a reflected
            // int-to-char method, so the shared static table itself is left unchanged.
            if (table != null) {
                counterA = (counterB + 45) % 128;
                char[] charMap = new char[table.length];
                for (int i = 0; i < charMap.length; i++) {
                    try {
                        Object[] args = {(int) table[i]};
                        // The reflected Method is looked up by a fixed integer id and stored after
                        // the first load, so later calls skip class loading.
                        Object methodInstance3 = ReflectionCache.methodCache.get(1187634592);
                        if (methodInstance3 == null) {
                            char key3 = (char) (TextUtils.getOffsetAfter("", 0) + 27190);
                            int initialOffset4 = TextUtils.indexOf("", '0', 0, 0) + 216;
                            int key2 = 23 - Long.compare(SystemClock.currentThreadTimeMillis(), -1L);
                            methodInstance3 = ((Class) ReflectionCache.loadClassByKey(key3, initialOffset4, key2))
                                    .getMethod("", int.class);
                            ReflectionCache.methodCache.put(1187634592, methodInstance3);
                        }
                        charMap[i] = (Character) ((Method) methodInstance3).invoke(null, args);
                    } catch (Throwable e) {
                        // Reflective invoke wraps the target's exception; rethrowing the cause
                        // lets callers see the original error instead of the wrapper.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                table = charMap;
            }
            int key;
            try {
                // The shift subtracted from every output char comes from passing seedKey through a
                // second reflected method, computed once per call.
                Object[] args = {seedKey};
                Object methodInstance = ReflectionCache.methodCache.get(201476074);
                if (methodInstance == null) {
                    char key2 = (char) (39098 - Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)));
                    int initialOffset3 = 55 - (KeyEvent.getMaxKeyCode() >> 16);
                    int key1 = Long.signum(ViewConfiguration.getZoomControlsTimeout()) + 54;
                    methodInstance = ((Class) ReflectionCache.loadClassByKey(key2, initialOffset3, key1))
                            .getMethod("", int.class);
                    ReflectionCache.methodCache.put(201476074, methodInstance);
                }
                key = (Integer) ((Method) methodInstance).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // Each byte indexes the translated table after adding codIntBase, so byte plus base
            // must land inside the table.
            if (useReversedOrder) {
                counterB = (counterA + 3) % 128;
                decodeState5.firstKey = codBytes.length;
                char[] sb = new char[decodeState5.firstKey];
                decodeState5.secondKey = 0;
                while (decodeState5.secondKey < decodeState5.firstKey) {
                    // Output position i reads source index length-1-i, which reverses the input;
                    // with three bytes, position 0 reads byte 2 and position 2 reads byte 0.
                    sb[decodeState5.secondKey] = (char) (table[codBytes[decodeState5.firstKey - 1 - decodeState5.secondKey] + codIntBase] - key);
                    try {
                        Object[] var11 = new Object[2];
                        var11[1] = decodeState5;
                        var11[0] = decodeState5;
                        Object methodInstance2 = ReflectionCache.methodCache.get(1874535833);
                        if (methodInstance2 == null) {
                            methodInstance2 = ((Class) ReflectionCache.loadClassByKey((char) ((byte) KeyEvent.getModifierMetaStateMask() + 1), 449 - Color.alpha(0), 23 - (ViewConfiguration.getKeyRepeatTimeout() >> 16))).getMethod("", Object.class, Object.class);
                            ReflectionCache.methodCache.put(1874535833, methodInstance2);
                        }
                        ((Method) methodInstance2).invoke(null, var11);
                    } catch (Throwable e2) {
                        Throwable cause2 = e2.getCause();
                        if (cause2 != null) {
                            throw cause2;
                        }
                        throw e2;
                    }
                    counterB = (counterA + 115) % 128;
                }
                String str = new String(sb);
                counterB = (counterA + 73) % 128;
                output[0] = str;
                return;
            }
            // Reads chars of cod and subtracts codIntBase instead of adding it, so this branch
            // expects input already shifted up by the base.
            if (useForwardOrder) {
                counterA = (counterB + 123) % 128;
                decodeState5.firstKey = cod2.length;
                char[] sb = new char[decodeState5.firstKey];
                decodeState5.secondKey = 0;
                while (decodeState5.secondKey < decodeState5.firstKey) {
                    counterA = (counterB + 69) % 128;
                    sb[decodeState5.secondKey] = (char) (table[cod2[decodeState5.firstKey - 1 - decodeState5.secondKey] - codIntBase] - key);
                    try {
                        Object[] var11 = new Object[2];
                        var11[1] = decodeState5;
                        var11[0] = decodeState5;
                        Object methodInstance2 = ReflectionCache.methodCache.get(1874535833);
                        if (methodInstance2 == null) {
                            methodInstance2 = ((Class) ReflectionCache.loadClassByKey((char) (-1 - ImageFormat.getBitsPerPixel(0)), 449 - TextUtils.getOffsetAfter("", 0), TextUtils.indexOf("", '0', 0, 0) + 24)).getMethod("", Object.class, Object.class);
                            ReflectionCache.methodCache.put(1874535833, methodInstance2);
                        }
                        ((Method) methodInstance2).invoke(null, var11);
                    } catch (Throwable e3) {
                        Throwable cause3 = e3.getCause();
                        if (cause3 != null) {
                            throw cause3;
                        }
                        throw e3;
                    }
                }
                output[0] = new String(sb);
                return;
            }
            // Fallback over the int array; unlike the other branches it advances secondKey itself
            // instead of calling the reflected helper.
            decodeState5.firstKey = dic.length;
            char[] sb = new char[decodeState5.firstKey];
            decodeState5.secondKey = 0;
            while (decodeState5.secondKey < decodeState5.firstKey) {
                counterA = (counterB + 69) % 128;
                sb[decodeState5.secondKey] = (char) (table[dic[decodeState5.firstKey - 1 - decodeState5.secondKey] - codIntBase] - key);
                decodeState5.secondKey++;
            }
            output[0] = new String(sb);
        } catch (Throwable undeclared) {
            // Funnels any checked exception from reflection out of a method that declares none.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The cast to T is erased at run time, so the original Throwable is rethrown unwrapped; the
     * RuntimeException return type only lets call sites write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns the hash code of BaseConfig's implementation, skipping any override in this class.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
