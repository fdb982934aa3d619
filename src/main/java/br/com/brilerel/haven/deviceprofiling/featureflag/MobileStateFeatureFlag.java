package br.com.brilerel.haven.deviceprofiling.featureflag;

import LanleRex.PairCursor;
import LanleRex.ReflectionCache;
import LanleRex.TableCursor;

import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileStateFeatureFlag {
    // Counters feeding the parity checks in the decoders and accessors
    private static int stepCounter;
    private static int stepCounterAlt = 1;
    private static char keyHigh = '\u6aee';
    private static char keyLow = '\uc652';
    private static int stateIndex = 1;
    private static int stateSeed;
    private static int seedValue = -21439387;
    private static char keyMid = '\u7d3d';
    private static char keyMidAlt = '\ub615';
    private static boolean forwardMode = true;
    private static boolean reverseMode = true;
    private static char[] charTable = {};
    private final String flagName;
    private boolean environmentLuminosity;
    private boolean remoteDebugEnabled;
    private boolean keyboardPlugged;
    private boolean mousePlugged;
    private boolean screenBrightness;
    private boolean bluetooth;
    private boolean keepAwake;
    private boolean temperature;
    private boolean processLoad;
    private boolean usbConnected;
    private boolean spend;
    private boolean enabled;

    public MobileStateFeatureFlag(JSONObject object) throws JSONException {
        int offset1 = TextUtils.indexOf("", '0', 0) + 5;
        Object[] out1 = new Object[1];
        decodeStringPairs("", offset1, out1);
        this.flagName = ((String) out1[0]).intern();
        int offset2 = TextUtils.indexOf("", '0', 0) + 22;
        Object[] out2 = new Object[1];
        decodeStringPairs("", offset2, out2);
        this.environmentLuminosity = object.getBoolean(((String) out2[0]).intern());
        int offset3 = 18 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        Object[] out3 = new Object[1];
        decodeStringPairs("", offset3, out3);
        this.remoteDebugEnabled = object.getBoolean(((String) out3[0]).intern());
        int offset4 = 15 - (ViewConfiguration.getJumpTapTimeout() >> 16);
        Object[] out4 = new Object[1];
        decodeStringPairs("", offset4, out4);
        this.keyboardPlugged = object.getBoolean(((String) out4[0]).intern());
        int offset5 = (ViewConfiguration.getLongPressTimeout() >> 16) + 12;
        Object[] out5 = new Object[1];
        decodeStringPairs("", offset5, out5);
        this.mousePlugged = object.getBoolean(((String) out5[0]).intern());
        int offset6 = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 16;
        Object[] out6 = new Object[1];
        decodeStringPairs("", offset6, out6);
        this.screenBrightness = object.getBoolean(((String) out6[0]).intern());
        int offset7 = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 9;
        Object[] out7 = new Object[1];
        decodeStringPairs("", offset7, out7);
        this.bluetooth = object.getBoolean(((String) out7[0]).intern());
        long elapsedRealtimeNanos3 = SystemClock.elapsedRealtimeNanos();
        int offset8 = 128 - (elapsedRealtimeNanos3 < 0L ? -1 : elapsedRealtimeNanos3 == 0L ? 0 : 1);
        Object[] out8 = new Object[1];
        decodeStringTable(null, offset8, null, "", out8);
        this.keepAwake = object.getBoolean(((String) out8[0]).intern());
        int offset9 = KeyEvent.keyCodeFromString("") + 11;
        Object[] out9 = new Object[1];
        decodeStringPairs("", offset9, out9);
        this.temperature = object.getBoolean(((String) out9[0]).intern());
        int offset10 = Drawable.resolveOpacity(0, 0) + 11;
        Object[] out10 = new Object[1];
        decodeStringPairs("", offset10, out10);
        this.processLoad = object.getBoolean(((String) out10[0]).intern());
        int offset11 = 127 - TextUtils.indexOf("", "", 0, 0);
        Object[] out11 = new Object[1];
        decodeStringTable(null, offset11, null, "", out11);
        this.usbConnected = object.getBoolean(((String) out11[0]).intern());
        int offset12 = 127 - (ViewConfiguration.getWindowTouchSlop() >> 8);
        Object[] out12 = new Object[1];
        decodeStringTable(null, offset12, null, "", out12);
        this.spend = object.getBoolean(((String) out12[0]).intern());
    }

    public MobileStateFeatureFlag(boolean value) {
        int offset3 = 4 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
        Object[] out3 = new Object[1];
        decodeStringPairs("", offset3, out3);
        this.flagName = ((String) out3[0]).intern();
        this.environmentLuminosity = value;
        this.remoteDebugEnabled = value;
        this.keyboardPlugged = value;
        this.mousePlugged = value;
        this.screenBrightness = value;
        this.bluetooth = value;
        this.keepAwake = value;
        this.temperature = value;
        this.processLoad = value;
        this.usbConnected = value;
        this.enabled = value;
    }

    public boolean isEnabled() {
        int next = stateSeed + 43;
        int bucket = next % 128;
        stateIndex = bucket;
        if ((next % 2 == 0 ? 1 : 0) == 0) {
            boolean result = enabled;
            bucket += 105;
            stateSeed = bucket % 128;
            int parity = bucket % 2;
            return result;
        }
        try {
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    public void setEnabled(boolean value) {
        int next = stateIndex + 111;
        int bucket = stateSeed = next % 128;
        int parity = next % 2;
        enabled = value;
        int after = bucket + 33;
        stateIndex = after % 128;
        if ((after % 2 == 0 ? 37 : 99) != 37) {
            return;
        }
        try {
            ((MobileStateFeatureFlag) null).baseHashCode();
            throw null;
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    public boolean isEnvironmentLuminosity() {
        int i = stateSeed + 71;
        stateIndex = i % 128;
        if ((i % 2 == 0 ? 1 : 0) == 0) {
            return environmentLuminosity;
        }
        try {
            throw null;
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public void setEnvironmentLuminosity(boolean value) {
        int next = stateSeed + 113;
        stateIndex = next % 128;
        int odd = next % 2 == 0 ? 0 : 1;
        environmentLuminosity = value;
        if (odd != 1) {
            try {
                int unused = 94 / 0;
            } catch (Throwable localThrowable) {
                throw localThrowable;
            }
        }
    }

    public boolean isRemoteDebugEnabled() {
        int current = stateIndex;
        int next = current + 17;
        stateSeed = next % 128;
        int parity = next % 2;
        boolean result = remoteDebugEnabled;
        int after = current + 35;
        stateSeed = after % 128;
        if ((after % 2 != 0 ? 83 : 89) == 89) {
            return result;
        }
        try {
            throw null;
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public void setRemoteDebugEnabled(boolean value) {
        int next = stateIndex + 71;
        int bucket = next % 128;
        stateSeed = bucket;
        int marker = next % 2 != 0 ? 24 : 35;
        remoteDebugEnabled = value;
        if (marker != 24) {
            bucket += 87;
            stateIndex = bucket % 128;
            int parity = bucket % 2;
            return;
        }
        try {
            ((MobileStateFeatureFlag) null).baseHashCode();
            throw null;
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public boolean isKeyboardPlugged() {
        int next = stateIndex + 25;
        int bucket = stateSeed = next % 128;
        int parity = next % 2;
        boolean result = keyboardPlugged;
        int after = bucket + 1;
        stateIndex = after % 128;
        int afterParity = after % 2;
        return result;
    }

    public void setKeyboardPlugged(boolean value) {
        int next = stateIndex + 79;
        int bucket = next % 128;
        stateSeed = bucket;
        int parity = next % 2;
        int zero = 0;
        int marker = parity != 0 ? 43 : 0;
        keyboardPlugged = value;
        if (marker == 0) {
            bucket += 73;
            stateIndex = bucket % 128;
            if ((bucket % 2 == 0 ? 1 : zero) == 0) {
                return;
            }
            try {
                ((MobileStateFeatureFlag) null).baseHashCode();
                throw null;
            } catch (Throwable localThrowable) {
                throw localThrowable;
            }
        }
        try {
            throw null;
        } catch (Throwable localThrowable2) {
            throw localThrowable2;
        }
    }

    public boolean isMousePlugged() {
        int next = stateSeed + 19;
        int bucket = stateIndex = next % 128;
        int parity = next % 2;
        boolean result = mousePlugged;
        int after = bucket + 39;
        stateSeed = after % 128;
        int afterParity = after % 2;
        return result;
    }

    public void setMousePlugged(boolean value) {
        int current = stateSeed;
        int next = current + 97;
        stateIndex = next % 128;
        int parity = next % 2;
        mousePlugged = value;
        int after = current + 63;
        stateIndex = after % 128;
        if ((after % 2 == 0 ? 12 : 54) != 12) {
            return;
        }
        try {
            int unused = 25 / 0;
            return;
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public boolean isScreenBrightness() {
        int current = stateIndex;
        int next = current + 39;
        stateSeed = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            boolean result = screenBrightness;
            current += 43;
            stateSeed = current % 128;
            if ((current % 2 != 0 ? 23 : 51) == 51) {
                return result;
            }
            try {
                ((MobileStateFeatureFlag) null).baseHashCode();
                throw null;
            } catch (Throwable localThrowable) {
                throw localThrowable;
            }
        }
        try {
            throw null;
        } catch (Throwable localThrowable2) {
            throw localThrowable2;
        }
    }

    public void setScreenBrightness(boolean value) {
        int next = stateIndex + 113;
        int bucket = next % 128;
        stateSeed = bucket;
        int marker = next % 2 != 0 ? 56 : 36;
        screenBrightness = value;
        if (marker == 36) {
            bucket += 27;
            stateIndex = bucket % 128;
            int parity = bucket % 2;
            return;
        }
        try {
            throw null;
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public boolean isBluetooth() {
        int current = stateSeed;
        int next = current + 3;
        stateIndex = next % 128;
        int parity = next % 2;
        boolean result = bluetooth;
        int after = current + 55;
        stateIndex = after % 128;
        if ((after % 2 == 0 ? 1 : 0) != 1) {
            return result;
        }
        try {
            ((MobileStateFeatureFlag) null).baseHashCode();
            throw null;
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public void setBluetooth(boolean value) {
        int next = stateIndex + 83;
        stateSeed = next % 128;
        int marker = next % 2 != 0 ? 78 : 88;
        bluetooth = value;
        if (marker != 78) {
            return;
        }
        try {
            ((MobileStateFeatureFlag) null).baseHashCode();
            throw null;
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public boolean isKeepAwake() {
        int next = stateSeed + 13;
        int bucket = next % 128;
        stateIndex = bucket;
        if ((next % 2 == 0 ? 26 : 47) != 26) {
            boolean result = keepAwake;
            bucket += 51;
            stateSeed = bucket % 128;
            if ((bucket % 2 != 0 ? 22 : 71) != 22) {
                return result;
            }
            try {
                int unused = 20 / 0;
                return result;
            } catch (Throwable localThrowable) {
                throw localThrowable;
            }
        }
        try {
            ((MobileStateFeatureFlag) null).baseHashCode();
            throw null;
        } catch (Throwable localThrowable2) {
            throw localThrowable2;
        }
    }

    public void setKeepAwake(boolean value) {
        int next = stateSeed + 35;
        int bucket = stateIndex = next % 128;
        int parity = next % 2;
        keepAwake = value;
        int after = bucket + 45;
        stateSeed = after % 128;
        if ((after % 2 != 0 ? 26 : 91) == 91) {
            return;
        }
        try {
            ((MobileStateFeatureFlag) null).baseHashCode();
            throw null;
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public boolean isTemperature() {
        int next = stateSeed + 9;
        stateIndex = next % 128;
        if ((next % 2 == 0 ? 7 : 45) == 45) {
            return temperature;
        }
        try {
            throw null;
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public void setTemperature(boolean value) {
        int next = stateIndex + 79;
        int bucket = next % 128;
        stateSeed = bucket;
        int marker = next % 2 != 0 ? 93 : 30;
        temperature = value;
        if (marker == 30) {
            bucket += 47;
            stateIndex = bucket % 128;
            if ((bucket % 2 == 0 ? 1 : 0) != 1) {
                return;
            }
            try {
                int unused = 14 / 0;
                return;
            } catch (Throwable localThrowable) {
                throw localThrowable;
            }
        }
        try {
            throw null;
        } catch (Throwable localThrowable2) {
            throw localThrowable2;
        }
    }

    public boolean isProcessLoad() {
        int next = stateIndex + 93;
        int bucket = stateSeed = next % 128;
        int parity = next % 2;
        boolean result = processLoad;
        int after = bucket + 101;
        stateIndex = after % 128;
        int afterParity = after % 2;
        return result;
    }

    public void setProcessLoad(boolean value) {
        int current = stateIndex;
        int next = current + 91;
        stateSeed = next % 128;
        int parity = next % 2;
        processLoad = value;
        int after = current + 107;
        stateSeed = after % 128;
        if ((after % 2 != 0 ? 47 : 55) == 55) {
            return;
        }
        try {
            ((MobileStateFeatureFlag) null).baseHashCode();
            throw null;
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public boolean isUsbConnected() {
        int next = stateSeed + 33;
        int bucket = stateIndex = next % 128;
        int parity = next % 2;
        boolean result = usbConnected;
        int after = bucket + 53;
        stateSeed = after % 128;
        int afterParity = after % 2;
        return result;
    }

    public void setUsbConnected(boolean value) {
        int current = stateIndex;
        int next = current + 101;
        stateSeed = next % 128;
        int parity = next % 2;
        usbConnected = value;
        int after = current + 13;
        stateSeed = after % 128;
        if ((after % 2 != 0 ? 1 : 0) == 0) {
            return;
        }
        try {
            throw null;
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public boolean isSpend() {
        int current = stateSeed;
        int next = current + 121;
        stateIndex = next % 128;
        if ((next % 2 == 0 ? 1 : 0) == 0) {
            boolean result = spend;
            current += 99;
            stateIndex = current % 128;
            int parity = current % 2;
            return result;
        }
        try {
            ((MobileStateFeatureFlag) null).baseHashCode();
            throw null;
        } catch (Throwable localThrowable) {
            throw localThrowable;
        }
    }

    public void setSpend(boolean value) {
        int current = stateIndex;
        int next = current + 9;
        stateSeed = next % 128;
        int parity = next % 2;
        spend = value;
        int after = current + 9;
        stateSeed = after % 128;
        int afterParity = after % 2;
    }

    private static void decodeStringPairs(String encoded, int length, Object[] out) {
        try {
            int next = stepCounter + 47;
            stepCounterAlt = next % 128;
            if (next % 2 != 0) {
                char[] source = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
                PairCursor cursor = new PairCursor();
                char[] decoded = new char[source.length];
                cursor.index = 0;
                char[] block = new char[2];
                while (cursor.index < source.length) {
                    block[0] = source[cursor.index];
                    block[1] = source[cursor.index + 1];
                    int sum = 58224;
                    int round = 0;
                    // 16 Feistel-style rounds per character pair; the mixing step is resolved reflectively
                    while (true) {
                        if ((round < 16 ? 0 : 1) != 0) {
                            decoded[cursor.index] = block[0];
                            decoded[cursor.index + 1] = block[1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = cursor;
                                args[0] = cursor;
                                Object method = ReflectionCache.methodCache.get(1929496824);
                                if (method == null) {
                                    char classKey = (char) (44686 - AndroidCharacter.getMirror('0'));
                                    int classOffset = 338 - (ViewConfiguration.getScrollDefaultDelay() >> 16);
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    method = ((Class) ReflectionCache.resolveClass(classKey, classOffset,
                                            24 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)))
                                            .getMethod("", Object.class, Object.class);
                                    ReflectionCache.methodCache.put(1929496824, method);
                                }
                                ((Method) method).invoke(null, args);
                                break;
                            } catch (Throwable localThrowable) {
                                Throwable cause = localThrowable.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw localThrowable;
                            }
                        }
                        char right = block[1];
                        char left = block[0];
                        int mixed = left + sum ^ (left << 4) + (char) (int) (keyMidAlt ^ 0x8f83dff79c16ac0bL);
                        int shifted = left >>> 5;
                        char roundKey = keyLow;
                        char newRight;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) roundKey;
                            args[2] = shifted;
                            args[1] = mixed;
                            args[0] = (int) right;
                            Object method = ReflectionCache.methodCache.get(-396792963);
                            if (method == null) {
                                char classKey = (char) (TextUtils.indexOf("", '0', 0) + 1775);
                                int classOffset = 565 - View.resolveSize(0, 0);
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                method = ((Class) ReflectionCache.resolveClass(classKey, classOffset,
                                        24 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1)))
                                        .getMethod("", int.class, int.class, int.class, int.class);
                                ReflectionCache.methodCache.put(-396792963, method);
                            }
                            newRight = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable localThrowable) {
                            Throwable cause = localThrowable.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw localThrowable;
                        }
                        block[1] = newRight;
                        char oldLeft = block[0];
                        int mixed2 = newRight + sum ^ (newRight << 4) + (char) (int) (keyMid ^ 0x8f83dff79c16ac0bL);
                        int shifted2 = newRight >>> 5;
                        char roundKey2 = keyHigh;
                        char newLeft;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) roundKey2;
                            args[2] = shifted2;
                            args[1] = mixed2;
                            args[0] = (int) oldLeft;
                            Object method = ReflectionCache.methodCache.get(-396792963);
                            if (method == null) {
                                method = ((Class) ReflectionCache.resolveClass((char) (1774 - KeyEvent.normalizeMetaState(0)),
                                        (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 565,
                                        MotionEvent.axisFromString("") + 24))
                                        .getMethod("", int.class, int.class, int.class, int.class);
                                ReflectionCache.methodCache.put(-396792963, method);
                            }
                            newLeft = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable localThrowable) {
                            Throwable cause = localThrowable.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw localThrowable;
                        }
                        block[0] = newLeft;
                        sum -= 40503;
                        round++;
                        int step = stepCounterAlt + 7;
                        stepCounter = step % 128;
                        int stepParity = step % 2;
                    }
                }
                String result = new String(decoded, 0, length);
                int after = stepCounterAlt + 105;
                stepCounter = after % 128;
                if (after % 2 != 0) {
                    try {
                        int unused = 66 / 0;
                        out[0] = result;
                        return;
                    } catch (Throwable localThrowable) {
                        throw localThrowable;
                    }
                }
                out[0] = result;
                return;
            }
            try {
                throw null;
            } catch (Throwable localThrowable) {
                throw localThrowable;
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    private static void decodeStringTable(String encoded, int offset, int[] indices, String encodedBytes, Object[] out) {
        try {
            int next = stepCounterAlt + 21;
            stepCounter = next % 128;
            int parity = next % 2;
            byte[] bytes = (byte[]) (encodedBytes != null ? encodedBytes.getBytes("") : encodedBytes);
            char[] chars = (char[]) ((encoded != null ? 0 : 1) != 0 ? encoded : encoded.toCharArray());
            TableCursor cursor = new TableCursor();
            char[] table = charTable;
            if ((table != null ? 1 : 0) == 1) {
                int tableLength = table.length;
                char[] mapped = new char[tableLength];
                for (int position = 0; position < tableLength; position++) {
                    char original = table[position];
                    char mappedChar;
                    try {
                        Object[] args = {(int) original};
                        Object method = ReflectionCache.methodCache.get(1145520130);
                        if (method == null) {
                            method = ((Class) ReflectionCache.resolveClass((char) (44638
                                    - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                                    (ViewConfiguration.getWindowTouchSlop() >> 8) + 338,
                                    TextUtils.getTrimmedLength("") + 23)).getMethod("", int.class);
                            ReflectionCache.methodCache.put(1145520130, method);
                        }
                        mappedChar = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable localThrowable) {
                        Throwable cause = localThrowable.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw localThrowable;
                    }
                    mapped[position] = mappedChar;
                }
                table = mapped;
            }
            int seed = seedValue;
            int key;
            try {
                Object[] args = {seed};
                Object method = ReflectionCache.methodCache.get(1145698876);
                if (method == null) {
                    char classKey = (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 44638);
                    int classOffset = TextUtils.getOffsetBefore("", 0) + 338;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    method = ((Class) ReflectionCache.resolveClass(classKey, classOffset,
                            24 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)))
                            .getMethod("", int.class);
                    ReflectionCache.methodCache.put(1145698876, method);
                }
                key = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable localThrowable1) {
                Throwable cause = localThrowable1.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw localThrowable1;
            }
            if (forwardMode) {
                int step = stepCounterAlt + 33;
                stepCounter = step % 128;
                int stepParity = step % 2;
                cursor.length = bytes.length;
                char[] begin = new char[cursor.length];
                cursor.index = 0;
                int step2 = stepCounter + 1;
                stepCounterAlt = step2 % 128;
                int step2Parity = step2 % 2;
                while (true) {
                    if ((cursor.index < cursor.length ? 1 : 0) != 1) {
                        out[0] = new String(begin);
                        return;
                    }
                    begin[cursor.index] = (char) (table[bytes[cursor.length - 1 - cursor.index] + offset] - key);
                    // The reflective call advances the cursor
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object localObject = ReflectionCache.methodCache.get(2037762339);
                        if (localObject == null) {
                            localObject = ((Class) ReflectionCache.resolveClass((char) KeyEvent.keyCodeFromString(""),
                                    450 - (ViewConfiguration.getTapTimeout() >> 16),
                                    23 - (ViewConfiguration.getScrollDefaultDelay() >> 16)))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methodCache.put(2037762339, localObject);
                        }
                        ((Method) localObject).invoke(null, args);
                    } catch (Throwable localThrowable2) {
                        Throwable cause = localThrowable2.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw localThrowable2;
                    }
                }
            }
            if ((reverseMode ? 0 : 1) != 0) {
                cursor.length = indices.length;
                char[] begin = new char[cursor.length];
                cursor.index = 0;
                while (cursor.index < cursor.length) {
                    begin[cursor.index] = (char) (table[indices[cursor.length - 1 - cursor.index] - offset] - key);
                    cursor.index++;
                }
                out[0] = new String(begin);
                return;
            }
            cursor.length = chars.length;
            char[] begin = new char[cursor.length];
            cursor.index = 0;
            while (true) {
                if ((cursor.index < cursor.length ? 0 : 1) != 0) {
                    out[0] = new String(begin);
                    return;
                }
                begin[cursor.index] = (char) (table[chars[cursor.length - 1 - cursor.index] - offset] - key);
                try {
                    Object[] args = new Object[2];
                    args[1] = cursor;
                    args[0] = cursor;
                    Object localObject = ReflectionCache.methodCache.get(2037762339);
                    if (localObject == null) {
                        char classKey = (char) (android.os.Process.myPid() >> 22);
                        float maxVolume = AudioTrack.getMaxVolume();
                        localObject = ((Class) ReflectionCache.resolveClass(classKey,
                                451 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1),
                                KeyEvent.keyCodeFromString("") + 23)).getMethod("", Object.class, Object.class);
                        ReflectionCache.methodCache.put(2037762339, localObject);
                    }
                    ((Method) localObject).invoke(null, args);
                } catch (Throwable localThrowable3) {
                    Throwable cause = localThrowable3.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw localThrowable3;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int baseHashCode() {
        return super.hashCode();
    }
}
