/*
 * Builds each Haven component around the process Application and exposes them as public fields.
 * The Application is not passed in: getApplication resolves a class and a static no-argument
 * method by names produced by decode, then invokes that method reflectively. decode reverses a
 * 16-round two-char block cipher keyed by four static chars set by initKeys. Its half-round step
 * and its cursor advance come from methods resolved reflectively and cached in ReflectionCache.
 * Static counters are advanced by several methods, and their parity steers some branches.
 */
package br.com.brilerel.haven;

import LanleRex.PairCursor;
import LanleRex.ReflectionCache;

import android.app.Application;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import br.com.brilerel.haven.deviceprofiling.DeviceProfiling;
import br.com.brilerel.haven.deviceprofiling.enums.EnvTypes;

import java.lang.reflect.Method;

public class LanleRex_2 {
    public HavenCrypto Crypto;
    public HavenSteganography Stego;
    public HavenStorage Storage;
    public HavenHSE HSE;
    public HavenInfo DeviceInfo;
    public HavenRiskAnalysis RiskAnalysis;
    public DeviceProfiling DeviceProfiling;


    /**
     * Builds the same components as the no-argument constructor; a null envTypes falls back to
     * DeviceProfiling's two-argument constructor. DeviceProfiling is created last and receives
     * this, so every other field is already assigned when it sees the instance.
     */
    public LanleRex_2(EnvTypes envTypes) throws Exception {
        Application application = getApplication();
        Crypto = new HavenCrypto();
        Stego = new HavenSteganography();
        Storage = new HavenStorage(application);
        HSE = new HavenHSE(application);
        DeviceInfo = new HavenInfo(application);
        RiskAnalysis = new HavenRiskAnalysis(application);
        if(envTypes == null) {
            DeviceProfiling = new DeviceProfiling(application, this);
        } else {
            DeviceProfiling = new DeviceProfiling(application, this, envTypes);
        }
    }

    /**
     * Same set-up without an environment type; any failure inside getApplication propagates as the
     * declared Exception.
     */
    public LanleRex_2() throws Exception {
        Application application = getApplication();
        Crypto = new HavenCrypto();
        Stego = new HavenSteganography();
        Storage = new HavenStorage(application);
        HSE = new HavenHSE(application);
        DeviceInfo = new HavenInfo(application);
        RiskAnalysis = new HavenRiskAnalysis(application);
        DeviceProfiling = new DeviceProfiling(application, this);
    }

    // The result follows the parity of the internal call counter.
    public static boolean isSdkInitialized() {
        // Each call stores step % 128 in stateValue, which getApplication reads next, so the
        // answer shifts as other methods run.
        int step = stateCounter + 73;
        stateValue = step % 128;
        return step % 2 == 0;
    }

    /**
     * Resolves the Application reflectively; the class name and method name are both produced by
     * decode at fixed lengths.
     */
    private static Application getApplication() throws Exception {
        int step = stateValue + 83;
        stateCounter = step % 128;
        // Color.blue(0) is 0, so the class name is decoded at length 22.
        int classNameLength = Color.blue(0) + 22;
        Class<?> providerClass = Class.forName(decode("", classNameLength).intern());
        float minVolume = AudioTrack.getMinVolume();
        // AudioTrack.getMinVolume() returns 0.0f, so the sign term is 0 and the method name length
        // is 21.
        int methodNameLength = 21 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
        Method accessor = providerClass.getMethod(decode("", methodNameLength).intern());
        // A null receiver works only for a static method, and the cast throws ClassCastException
        // if the result is not an Application.
        Application app = (Application) accessor.invoke(null, (Object[]) null);
        step = stateValue + 77;
        stateCounter = step % 128;
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
        return app;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Advances the shared counters around Object.clone; the copy itself comes only from
        // super.clone.
        int step = stateCounter + 63;
        stateValue = step % 128;
        Object copy = super.clone();
        step = stateValue + 43;
        stateCounter = step % 128;
        return copy;
    }

    /**
     * nextCounter and prevCounter are used only by decode; stateValue and stateCounter are used by
     * the other static methods and by clone.
     */
    private static int nextCounter = 1;
    private static int prevCounter;
    private static int stateValue;
    private static int stateCounter = 1;
    /**
     * Four key chars, assigned by initKeys and read in every half-round of decode.
     */
    private static char cipherKey0;
    private static char cipherKey1;
    private static char cipherKey2;
    private static char cipherKey3;
    /**
     * Computed once, in the static initializer below.
     */
    private static final String decodedValue;

    static {
        // The keys must be set before the decode call below reads them. The static fields with
        // initializers above are assigned earlier still, because static initializers run in
        // textual order.
        initKeys();
        // MeasureSpec.getSize(0) is 0, so the length is 3.
        int length = View.MeasureSpec.getSize(0) + 3;
        decodedValue = decode("", length).intern();
        int step = stateValue + 7;
        stateCounter = step % 128;
    }

    static void initKeys() {
        cipherKey2 = '\uc32e';
        cipherKey1 = '\u11cc';
        cipherKey0 = '\u2ca2';
        cipherKey3 = '\ue236';
    }

    // Decrypts a string in two-char blocks with a 16-round TEA-style cipher whose round step is resolved by reflection.
    private static String decode(String encoded, int length) {
        // Every Throwable, checked or not, is rethrown unchanged through sneakyThrow, so decode
        // needs no throws clause.
        try {
            char[] chars;
            if (encoded != null) {
                int step = prevCounter + 109;
                nextCounter = step % 128;
                chars = encoded.toCharArray();
            } else {
                chars = null;
            }
            PairCursor cursor = new PairCursor();
            // The output buffer matches the input size; each block writes positions cursor.index
            // and cursor.index + 1.
            char[] result = new char[chars.length];
            cursor.index = 0;
            char[] block = new char[2];
            while (cursor.index < chars.length) {
                int step = prevCounter + 121;
                nextCounter = step % 128;
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, ending at
                // 58224 - 16 * 40503 = -589824, well inside int range.
                int sum = 58224;
                if (step % 2 == 0) {
                    block[0] = chars[cursor.index];
                    block[1] = chars[cursor.index];
                } else {
                    block[0] = chars[cursor.index];
                    block[1] = chars[cursor.index + 1];
                }
                for (int round = 0; round < 16; round++) {
                    prevCounter = (nextCounter + 49) % 128;
                    char right = block[1];
                    char left = block[0];
                    // Because + binds tighter than ^, this is (left + sum) ^ ((left << 4) + k),
                    // where the char cast keeps only the low 16 bits of the XOR with the long
                    // constant.
                    int mixed = left + sum ^ (left << 4) + (char) (int) (cipherKey0 ^ 0xfb9a332f0d63d97bL);
                    int shifted = left >>> 5;
                    char key = cipherKey1;
                    char newRight;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) key;
                        args[2] = shifted;
                        args[1] = mixed;
                        args[0] = (int) right;
                        // The resolved Method is cached under a fixed key, so the lookup runs once
                        // per process and both half-rounds share it afterwards.
                        Object method = ReflectionCache.cache.get(-104109052);
                        if (method == null) {
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            method = ((Class) ReflectionCache.loadClass((char) (53999
                                    - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)),
                                    564 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                    23 - (android.os.Process.myPid() >> 22)))
                                    .getMethod("", int.class, int.class, int.class, int.class);
                            ReflectionCache.cache.put(-104109052, method);
                        }
                        // The result is unboxed as a Character, so the invoked method must return
                        // char.
                        newRight = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Method.invoke wraps an exception thrown by its target in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // error.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    block[1] = newRight;
                    char currentLeft = block[0];
                    // Mirrors the first half-round, using the freshly computed right char with
                    // cipherKey2 and cipherKey3.
                    int mixedRight = newRight + sum ^ (newRight << 4) + (char) (int) (cipherKey2 ^ 0xfb9a332f0d63d97bL);
                    int shiftedRight = newRight >>> 5;
                    char otherKey = cipherKey3;
                    char newLeft;
                    try {
                        Object[] args = new Object[4];
                        args[3] = (int) otherKey;
                        args[2] = shiftedRight;
                        args[1] = mixedRight;
                        args[0] = (int) currentLeft;
                        Object method = ReflectionCache.cache.get(-104109052);
                        if (method == null) {
                            char classKey = (char) (ImageFormat.getBitsPerPixel(0) + 54000);
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            method = ((Class) ReflectionCache.loadClass(classKey,
                                    564 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                    Gravity.getAbsoluteGravity(0, 0) + 23))
                                    .getMethod("", int.class, int.class, int.class, int.class);
                            ReflectionCache.cache.put(-104109052, method);
                        }
                        newLeft = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    block[0] = newLeft;
                    // Lowering sum each round makes every round mix with a different value, so
                    // rounds must run in this order.
                    sum -= 40503;
                }
                result[cursor.index] = block[0];
                result[cursor.index + 1] = block[1];
                try {
                    Object[] args = new Object[2];
                    args[1] = cursor;
                    args[0] = cursor;
                    // The loop condition reads only cursor.index, and nothing else in the loop
                    // changes it, so this reflective call on the cursor is what moves decoding to
                    // the next block.
                    Object method = ReflectionCache.cache.get(-12933241);
                    if (method == null) {
                        char classKey = (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        method = ((Class) ReflectionCache.loadClass(classKey,
                                519 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                23 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.cache.put(-12933241, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                prevCounter = (nextCounter + 33) % 128;
            }
            // Only the first length chars are returned, so the caller's length trims the decoded
            // buffer.
            return new String(result, 0, length);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
