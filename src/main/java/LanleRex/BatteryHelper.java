package LanleRex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

public class BatteryHelper {
    private static int cursorIn = 1;
    private static int cursorOut;
    private static int flowIndex = 1;
    private static char keyChar = '\u5d53';
    private static long keyLong = 6729325492909192362L;
    private static int flowIndexAlt;
    private static int keyInt = -556452694;
    private Context context;

    public BatteryHelper(Context context) {
        this.context = context;
    }

    public boolean isCharging() {
        int check = 2 % 2;
        boolean charging = false;
        char c = (char) TextUtils.indexOf("", "", 0);
        int i3 = -748560926 - TextUtils.lastIndexOf("", '0', 0, 0);
        Object[] actionResult;
        Object[] actionOut = actionResult = new Object[1];
        decodeString(c,
                "",
                i3, "\u0000\u0000\u0000\u0000", "", actionResult);
        String s = ((String) actionOut[0]).intern();
        IntentFilter intentFilter = new IntentFilter(s);
        Intent batteryIntent = context.registerReceiver(null, intentFilter);
        char extraSeed = (char) (3168 - (ViewConfiguration.getPressedStateDuration() >> 16));
        int extraValue = Color.rgb(0, 0, 0) + 16777216;
        Object[] extraResult;
        Object[] extraOut = extraResult = new Object[1];
        decodeString(extraSeed, "", extraValue, "\u0000\u0000\u0000\u0000", "", extraResult);
        int status = batteryIntent.getIntExtra(((String) extraOut[0]).intern(), -1);
        // Status 2 always counts as charging; otherwise 4 or 5 does, depending on the flow counter
        if (status != 2) {
            int next = flowIndexAlt + 15;
            flowIndex = next % 128;
            if (next % 2 == 0 ? status != 4 : status != 5) {
                int after = flowIndex + 37;
                flowIndexAlt = after % 128;
                int afterBranch = after % 2;
                return charging;
            }
        }
        int next = flowIndexAlt + 21;
        flowIndex = next % 128;
        if (next % 2 == 0) {
            int unused = 2 / 5;
        }
        charging = true;
        int after = flowIndex + 37;
        flowIndexAlt = after % 128;
        int afterBranch = after % 2;
        return charging;
    }


    public int getBatteryLevel() {
        int check = 2 % 2;
        int next = flowIndex + 39;
        flowIndexAlt = next % 128;
        int branch = next % 2;
        Context ctx = context;
        char c = (char) (TextUtils.indexOf("", "", 0, 0) + 25465);
        int i1 = AndroidCharacter.getMirror('0') - 48;
        Object[] serviceResult;
        Object[] serviceOut = serviceResult = new Object[1];
        decodeString(c, "", i1,
                "\u0000\u0000\u0000\u0000", "", serviceResult);
        int i3 = ((BatteryManager) ctx.getSystemService(((String) serviceOut[0]).intern())).getIntProperty(4);
        int i5 = flowIndexAlt + 5;
        flowIndex = i5 % 128;
        int i6 = i5 % 2;
        return i3;
    }

    // Decodes an obfuscated string; the result is stored in result[0]
    private static void decodeString(char c, String s, int value, String keyString, String txt, Object[] result) {
        try {
            int check = 2 % 2;
            int flow = cursorOut;
            int next = flow + 47;
            cursorIn = next % 128;
            int branch = next % 2;
            Object stateSource;
            if (txt != null) {
                flow += 93;
                cursorIn = flow % 128;
                if (flow % 2 == 0) {
                    stateSource = txt.toCharArray();
                    int trap = 18 / 0;
                } else {
                    stateSource = txt.toCharArray();
                }
            } else {
                stateSource = txt;
            }
            char[] state = (char[]) stateSource;
            Object keySource;
            if (keyString != null) {
                int keyFlow = cursorIn + 35;
                cursorOut = keyFlow % 128;
                if (keyFlow % 2 != 0) {
                    keySource = keyString.toCharArray();
                    int trap = 42 / 0;
                } else {
                    keySource = keyString.toCharArray();
                }
            } else {
                keySource = keyString;
            }
            char[] keyChars = (char[]) keySource;
            char[] charSource = (char[]) (s != null ? s.toCharArray() : s);
            DecodeState tips = new DecodeState();
            int tipsLength = state.length;
            char[] tipsCharArray0 = new char[tipsLength];
            int tipsCharArrayLength1 = keyChars.length;
            char[] tipsCharArray1 = new char[tipsCharArrayLength1];
            System.arraycopy(state, 0, tipsCharArray0, 0, tipsLength);
            System.arraycopy(keyChars, 0, tipsCharArray1, 0, tipsCharArrayLength1);
            tipsCharArray0[0] ^= c;
            tipsCharArray1[2] += (char) value;
            int chararLength = charSource.length;
            char[] charArray = new char[chararLength];
            tips.index = 0;
            while (tips.index < chararLength) {
                int keyIndex;
                try {
                    Object[] args = {tips};
                    Object method = ReflectionCache.methodCache.get(-1110874934);
                    if (method == null) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        method = ((Class) ReflectionCache.loadClass((char) (35985
                                - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1)),
                                426 - TextUtils.getTrimmedLength(""),
                                23 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)))
                                .getMethod("", Object.class);
                        ReflectionCache.methodCache.put(-1110874934, method);
                    }
                    keyIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int stateIndex;
                try {
                    Object[] args = {tips};
                    Object method = ReflectionCache.methodCache.get(-926236366);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass((char) (android.os.Process.myTid() >> 22),
                                449 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                                23 - View.MeasureSpec.makeMeasureSpec(0, 0))).getMethod("", Object.class);
                        ReflectionCache.methodCache.put(-926236366, method);
                    }
                    stateIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int product = tipsCharArray0[tips.index % 4] * 32718;
                char keyPart = tipsCharArray1[keyIndex];
                try {
                    Object[] args = new Object[3];
                    args[2] = (int) keyPart;
                    args[1] = product;
                    args[0] = tips;
                    Object method = ReflectionCache.methodCache.get(-374487904);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass((char) (53999 - View.getDefaultSize(0, 0)),
                                (android.os.Process.getThreadPriority(0) + 20 >> 6) + 564,
                                23 - View.MeasureSpec.getMode(0))).getMethod("", Object.class, int.class, int.class);
                        ReflectionCache.methodCache.put(-374487904, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int stateProduct = tipsCharArray0[stateIndex] * 32718;
                char keyPart2 = tipsCharArray1[keyIndex];
                char mixed;
                try {
                    Object[] args = new Object[2];
                    args[1] = (int) keyPart2;
                    args[0] = stateProduct;
                    Object method = ReflectionCache.methodCache.get(-1140841780);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass((char) (Color.rgb(0, 0, 0) + 16777216),
                                (android.os.Process.myTid() >> 22) + 290,
                                22 - (ViewConfiguration.getKeyRepeatDelay() >> 16)))
                                .getMethod("", int.class, int.class);
                        ReflectionCache.methodCache.put(-1140841780, method);
                    }
                    mixed = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                tipsCharArray1[stateIndex] = mixed;
                tipsCharArray0[stateIndex] = tips.checkValue;
                int position = tips.index;
                char encodedChar = charSource[tips.index];
                charArray[position] = (char) (int) (tipsCharArray0[stateIndex] ^ encodedChar ^ (keyLong ^ 0x5d635de1ded534aaL)
                        ^ (int) (keyInt ^ 0x5d635de1ded534aaL) ^ (char) (int) (keyChar ^ 0x5d635de1ded534aaL));
                tips.index++;
            }
            result[0] = new String(charArray);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
