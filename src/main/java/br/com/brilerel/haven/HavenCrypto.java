/*
 * Each encrypt, decrypt and RSA_encrypt overload packs its arguments into an Object array in
 * parameter order. It then invokes a static method found by reflection on the class that
 * ReflectionCache.resolveClass returns. Each overload stores its Method in ReflectionCache.cache
 * under a fixed integer id, so the resolve-and-getMethod step runs only while that id has no
 * entry. Every method also advances the static counters currentState and lastState by reading one,
 * adding a constant through a bitwise expression and storing the sum modulo 128 in the other. In
 * several overloads the parity of that sum picks which of two lookup blocks runs. Exceptions
 * raised inside the target are unwrapped from their reflective wrapper and rethrown unchecked
 * through sneakyThrow.
 */
package br.com.brilerel.haven;

import LanleRex.ReflectionCache;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

import org.json.JSONObject;

// Forwards each call to an implementation resolved by reflection and cached by id.
public class HavenCrypto {

    /**
     * Counter shared by every instance because it is static; it starts at 1 and, like lastState,
     * is only ever assigned a non-negative sum modulo 128, so both stay within 0..127.
     */
    private static int currentState = 1;
    /**
     * Second counter, starting at 0; each update reads one counter and writes the other, so the
     * branch a call takes depends on all earlier calls on any instance.
     */
    private static int lastState;

    /**
     * The bitwise expression below equals state + 101, so from the starting value 1 lastState
     * becomes 102. The class does not implement Cloneable, so Object.clone throws
     * CloneNotSupportedException and the later currentState update is not reached.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        int ignored = 2 % 2;
        int state = currentState;
        int next = ((state ^ 101 | state & 101) << 1) - ~-(~state & 101 | state & ~101) - 1;
        lastState = next % 128;
        int parity = next % 2;
        Object clone = super.clone();
        int previous = lastState;
        int masked = previous & 53;
        int combined = previous ^ 53 | masked;
        int updated = (masked & combined) + (combined | masked);
        currentState = updated % 128;
        if (updated % 2 == 0) {
            throw null;
        }
        return clone;
    }

    /**
     * Returns the String produced by NPOYNLYB(String, String, String, String, int), reading
     * currentState and writing lastState.
     */
    public String encrypt(String data, String key, String algorithm, String iv, int mode) {
        try {
            int ignored = 2 % 2;
            int state = currentState;
            int masked = state & 121;
            int combined = state | 121;
            // Since (s & 121) ^ (s | 121) is s ^ 121 and their AND is s & 121, next equals state +
            // 121; with currentState 1 it is 122, stored in lastState as 122.
            int next = (masked ^ combined) + ((combined & masked) << 1);
            lastState = next % 128;
            // An odd next selects the first block and an even one the second; state 1 gives the
            // even value 122 and so the second block. Both blocks use cache id 488336951, so a
            // Method stored by either serves the other.
            if (next % 2 != 0) {
                try {
                    // The argument order must match the parameter types given to getMethod, and
                    // invoking with a null receiver works only because the target is static; an
                    // instance method would make invoke throw NullPointerException.
                    Object[] args = new Object[5];
                    args[4] = mode;
                    args[3] = iv;
                    args[2] = algorithm;
                    args[1] = key;
                    args[0] = data;
                    Object method = ReflectionCache.cache.get(488336951);
                    if (method == null) {
                        char seed = (char) (KeyEvent.getMaxKeyCode() >> 16);
                        int offset = 156 - (ViewConfiguration.getDoubleTapTimeout() >> 16);
                        float length = PointF.length(0.0F, 0.0F);
                        // The arguments to resolveClass come from platform calls. The result is
                        // cast to Class and searched for a public method with this name and
                        // signature; if there is none, getMethod throws NoSuchMethodException,
                        // which passes through the catch below.
                        method = ((Class) ReflectionCache.resolveClass(seed, offset,
                                (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 22))
                                .getMethod("NPOYNLYB", String.class, String.class, String.class, String.class,
                                int.class);
                        // Once the Method is stored here, later calls with this id skip
                        // resolveClass and getMethod entirely.
                        ReflectionCache.cache.put(488336951, method);
                    }
                    String result = (String) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Method.invoke wraps an exception thrown inside the target in
                    // InvocationTargetException, and rethrowing its cause lets the caller see the
                    // original exception. A throwable with no cause is rethrown as it is.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                throw null;
            }
            try {
                Object[] args = new Object[5];
                args[4] = mode;
                args[3] = iv;
                args[2] = algorithm;
                args[1] = key;
                args[0] = data;
                Object method = ReflectionCache.cache.get(488336951);
                // This lookup differs from the first only in the platform calls that feed
                // resolveClass; if either block already cached the Method under this id, none of
                // them run.
                if (method == null) {
                    long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                    method = ((Class) ReflectionCache.resolveClass((char) (packedPosition < 0L ? -1
                            : packedPosition == 0L ? 0 : 1), 156 - ExpandableListView.getPackedPositionType(0L),
                            (android.os.Process.myTid() >> 22) + 22))
                            .getMethod("NPOYNLYB", String.class, String.class, String.class, String.class, int.class);
                    ReflectionCache.cache.put(488336951, method);
                }
                return (String) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable t) {
            // The inner catch rethrows a plain Throwable, which Java treats as checked. Routing it
            // through sneakyThrow lets this method keep an empty throws clause, and the throw
            // keyword tells the compiler the call never completes normally.
            throw sneakyThrow(t);
        }
    }

    /**
     * Byte-array version with mode, forwarding to NPOYNLYB(byte[], byte[], String, byte[], int)
     * under its own id -1833305874. Unlike the String version, it reads lastState, writes
     * currentState and has a single lookup block.
     */
    public String encrypt(byte[] data, byte[] key, String algorithm, byte[] iv, int mode) {
        try {
            // The same byte[].class object stands for the first, second and fourth parameter types
            // in getMethod.
            Class cls = byte[].class;
            int ignored = 2 % 2;
            int state = lastState;
            int flipped = state ^ 97;
            int carry = -(-((state & 97) << 1));
            // flipped plus carry is (s ^ 97) + 2 * (s & 97), which equals state + 97; from
            // lastState 122 that is 219, and 219 % 128 stores 91.
            int next = (flipped & carry) + (carry | flipped);
            currentState = next % 128;
            int parity = next % 2;
            String result;
            try {
                Object[] args = new Object[5];
                args[4] = mode;
                args[3] = iv;
                args[2] = algorithm;
                args[1] = key;
                args[0] = data;
                Object method = ReflectionCache.cache.get(-1833305874);
                if (method == null) {
                    method = ((Class) ReflectionCache.resolveClass((char) KeyEvent.normalizeMetaState(0),
                            156 - (ViewConfiguration.getMaximumFlingVelocity() >> 16),
                            (android.os.Process.getThreadPriority(0) + 20 >> 6) + 22))
                            .getMethod("NPOYNLYB", cls, cls, String.class, cls, int.class);
                    ReflectionCache.cache.put(-1833305874, method);
                }
                result = (String) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            // This second update reads lastState again, which the method has not changed, and
            // overwrites the earlier currentState. The expression equals lastState + 105, so from
            // 122 currentState ends as 227 % 128 = 99.
            int previous = lastState;
            int masked = previous & 105;
            int updated = masked + (previous ^ 105 | masked);
            currentState = updated % 128;
            int finalParity = updated % 2;
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Four-argument String version with no mode, targeting OIYTTSDN(String, String, String,
     * String) under cache id -231634695.
     */
    public String encrypt(String data, String key, String algorithm, String iv) {
        try {
            int ignored = 2 % 2;
            int state = currentState;
            // 2 * (s | 79) - (s ^ 79) equals state + 79. For example, currentState 30 gives 109,
            // which is odd, so the first block runs, while 31 gives 110 and the else block.
            int next = ((state | 79) << 1) - (state ^ 79);
            lastState = next % 128;
            String result;
            if (next % 2 != 0) {
                try {
                    Object[] args = new Object[4];
                    args[3] = iv;
                    args[2] = algorithm;
                    args[1] = key;
                    args[0] = data;
                    Object method = ReflectionCache.cache.get(-231634695);
                    if (method == null) {
                        char seed = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                        int offset = 156 - View.MeasureSpec.getSize(0);
                        long actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        method = ((Class) ReflectionCache.resolveClass(seed, offset,
                                23 - (actionTimeout < 0L ? -1 : actionTimeout == 0L ? 0 : 1)))
                                .getMethod("OIYTTSDN", String.class, String.class, String.class, String.class);
                        ReflectionCache.cache.put(-231634695, method);
                    }
                    result = (String) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int trap = 8 / 0;
            } else {
                // The else block resolves the same method as the first, only from different
                // platform calls, and its result reaches the return statement.
                try {
                    Object[] args = new Object[4];
                    args[3] = iv;
                    args[2] = algorithm;
                    args[1] = key;
                    args[0] = data;
                    Object method = ReflectionCache.cache.get(-231634695);
                    if (method == null) {
                        char seed = (char) Color.blue(0);
                        float minVolume = AudioTrack.getMinVolume();
                        method = ((Class) ReflectionCache.resolveClass(seed,
                                (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 156,
                                View.getDefaultSize(0, 0) + 22))
                                .getMethod("OIYTTSDN", String.class, String.class, String.class, String.class);
                        ReflectionCache.cache.put(-231634695, method);
                    }
                    result = (String) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Byte-array version without mode, forwarding to KMHANZUB(byte[], byte[], String, byte[])
     * under id 337761816.
     */
    public String encrypt(byte[] data, byte[] key, String algorithm, byte[] iv) {
        try {
            int ignored = 2 % 2;
            int state = currentState;
            // (s & 89) + (s | 89) equals state + 89; from currentState 1, next is 90, which is
            // even, so the block after the if runs.
            int next = (state & 89) + (state | 89);
            lastState = next % 128;
            int parity = next % 2;
            Class cls = byte[].class;
            if (parity != 0) {
                try {
                    Object[] args = new Object[4];
                    args[3] = iv;
                    args[2] = algorithm;
                    args[1] = key;
                    args[0] = data;
                    Object method = ReflectionCache.cache.get(337761816);
                    if (method == null) {
                        long zoomTimeout = ViewConfiguration.getZoomControlsTimeout();
                        char seed = (char) ((zoomTimeout < 0L ? -1 : zoomTimeout == 0L ? 0 : 1) - 1);
                        int offset = ExpandableListView.getPackedPositionChild(0L) + 157;
                        long elapsed = SystemClock.elapsedRealtime();
                        method = ((Class) ReflectionCache.resolveClass(seed, offset,
                                (elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1) + 21))
                                .getMethod("KMHANZUB", cls, cls, String.class, cls);
                        ReflectionCache.cache.put(337761816, method);
                    }
                    String result = (String) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                throw null;
            }
            try {
                Object[] args = new Object[4];
                args[3] = iv;
                args[2] = algorithm;
                args[1] = key;
                args[0] = data;
                Object method = ReflectionCache.cache.get(337761816);
                if (method == null) {
                    char seed = (char) (-1 - TextUtils.lastIndexOf("", '0'));
                    int offset = (ViewConfiguration.getEdgeSlop() >> 16) + 156;
                    long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                    method = ((Class) ReflectionCache.resolveClass(seed, offset,
                            (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 23))
                            .getMethod("KMHANZUB", cls, cls, String.class, cls);
                    ReflectionCache.cache.put(337761816, method);
                }
                return (String) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns the byte array from KMHANZUB(String, String, String, String, int), cached under
     * 2049485142; it reads lastState and writes currentState.
     */
    public byte[] decrypt(String data, String key, String algorithm, String iv, int mode) {
        try {
            int ignored = 2 % 2;
            int state = lastState;
            // (s & 65) + (s | 65) is state + 65, so lastState 0 gives 65, which is odd and selects
            // the else block.
            int next = (state & 65) + (state | 65);
            currentState = next % 128;
            byte[] result;
            if (next % 2 == 0) {
                try {
                    Object[] args = new Object[5];
                    args[4] = mode;
                    args[3] = iv;
                    args[2] = algorithm;
                    args[1] = key;
                    args[0] = data;
                    Object method = ReflectionCache.cache.get(2049485142);
                    if (method == null) {
                        char seed = (char) (ImageFormat.getBitsPerPixel(0) + 1);
                        int offset = KeyEvent.keyCodeFromString("") + 156;
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        method = ((Class) ReflectionCache.resolveClass(seed, offset,
                                23 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)))
                                .getMethod("KMHANZUB", String.class, String.class, String.class, String.class,
                                int.class);
                        ReflectionCache.cache.put(2049485142, method);
                    }
                    result = (byte[]) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int trap = 71 / 0;
            } else {
                try {
                    Object[] args = new Object[5];
                    args[4] = mode;
                    args[3] = iv;
                    args[2] = algorithm;
                    args[1] = key;
                    args[0] = data;
                    Object method = ReflectionCache.cache.get(2049485142);
                    if (method == null) {
                        method = ((Class) ReflectionCache.resolveClass((char) View.getDefaultSize(0, 0),
                                (ViewConfiguration.getTouchSlop() >> 8) + 156, Color.red(0) + 22))
                                .getMethod("KMHANZUB", String.class, String.class, String.class, String.class,
                                int.class);
                        ReflectionCache.cache.put(2049485142, method);
                    }
                    result = (byte[]) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Whichever block ran, currentState is recomputed from lastState as 2 * (p | 13) - (p
            // ^ 13), which is lastState + 13; lastState 0 gives 13.
            int previous = lastState;
            int updated = ((previous | 13) << 1) - (previous ^ 13);
            currentState = updated % 128;
            if (updated % 2 == 0) {
                int finalTrap = 42 / 0;
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Byte-array decrypt with mode, forwarding to SHZKWGZW(byte[], byte[], String, byte[], int)
     * under id -531022834.
     */
    public byte[] decrypt(byte[] data, byte[] key, String algorithm, byte[] iv, int mode) {
        try {
            int ignored = 2 % 2;
            // Here the addition is written plainly: lastState 0 gives next 45, which is odd, so
            // the if block is skipped.
            int next = lastState + 45;
            currentState = next % 128;
            int parity = next % 2;
            Class cls = byte[].class;
            if (parity == 0) {
                try {
                    Object[] args = new Object[5];
                    args[4] = mode;
                    args[3] = iv;
                    args[2] = algorithm;
                    args[1] = key;
                    args[0] = data;
                    Object method = ReflectionCache.cache.get(-531022834);
                    if (method == null) {
                        char seed = (char) Color.alpha(0);
                        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                        method = ((Class) ReflectionCache.resolveClass(seed,
                                (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 157,
                                22 - (ViewConfiguration.getDoubleTapTimeout() >> 16)))
                                .getMethod("SHZKWGZW", cls, cls, String.class, cls, int.class);
                        ReflectionCache.cache.put(-531022834, method);
                    }
                    byte[] result = (byte[]) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                throw null;
            }
            byte[] result;
            try {
                Object[] args = new Object[5];
                args[4] = mode;
                args[3] = iv;
                args[2] = algorithm;
                args[1] = key;
                args[0] = data;
                Object method = ReflectionCache.cache.get(-531022834);
                if (method == null) {
                    method = ((Class) ReflectionCache.resolveClass((char) TextUtils.getOffsetAfter("", 0),
                            -16777060 - Color.rgb(0, 0, 0), 21 - TextUtils.indexOf("", '0', 0)))
                            .getMethod("SHZKWGZW", cls, cls, String.class, cls, int.class);
                    ReflectionCache.cache.put(-531022834, method);
                }
                result = (byte[]) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int previous = lastState;
            // (p ^ 25) + 2 * (p & 25) equals lastState + 25 and overwrites the value stored above;
            // lastState 0 leaves currentState at 25.
            int updated = (previous ^ 25) + ((previous & 25) << 1);
            currentState = updated % 128;
            int finalParity = updated % 2;
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * String decrypt without mode, targeting KMHANZUB with four String parameters and cached under
     * 1428072303. A single block makes the call whatever parity is computed above.
     */
    public byte[] decrypt(String data, String key, String algorithm, String iv) {
        try {
            int ignored = 2 % 2;
            int next = lastState + 77;
            currentState = next % 128;
            int parity = next % 2;
            byte[] result;
            try {
                Object[] args = new Object[4];
                args[3] = iv;
                args[2] = algorithm;
                args[1] = key;
                args[0] = data;
                Object method = ReflectionCache.cache.get(1428072303);
                if (method == null) {
                    char seed = (char) View.MeasureSpec.getMode(0);
                    float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    method = ((Class) ReflectionCache.resolveClass(seed,
                            156 - (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1),
                            (ViewConfiguration.getJumpTapTimeout() >> 16) + 22))
                            .getMethod("KMHANZUB", String.class, String.class, String.class, String.class);
                    ReflectionCache.cache.put(1428072303, method);
                }
                result = (byte[]) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int previous = lastState;
            int masked = previous & 27;
            int combined = previous ^ 27 | masked;
            // masked | combined is p | 27 and combined ^ masked is p ^ 27, so updated is lastState
            // + 27. It replaces the currentState of lastState + 77 written earlier.
            int updated = ((masked | combined) << 1) - (combined ^ masked);
            currentState = updated % 128;
            int finalParity = updated % 2;
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Byte-array decrypt without mode, forwarding to SHZKWGZW(byte[], byte[], String, byte[])
     * under id 1960693687.
     */
    public byte[] decrypt(byte[] data, byte[] key, String algorithm, byte[] iv) {
        try {
            Class cls = byte[].class;
            int ignored = 2 % 2;
            int state = lastState;
            // Subtracting ~x adds x + 1, and the trailing - 1 cancels the 1, so next is (s ^ 113)
            // + 2 * (s & 113), that is lastState + 113; 20 gives 133, stored as 5.
            int next = (state ^ 113) - ~((state & 113) << 1) - 1;
            currentState = next % 128;
            int parity = next % 2;
            byte[] result;
            try {
                Object[] args = new Object[4];
                args[3] = iv;
                args[2] = algorithm;
                args[1] = key;
                args[0] = data;
                Object method = ReflectionCache.cache.get(1960693687);
                if (method == null) {
                    char seed = (char) ExpandableListView.getPackedPositionGroup(0L);
                    float value = TypedValue.complexToFloat(0);
                    method = ((Class) ReflectionCache.resolveClass(seed,
                            156 - (value > 0.0F ? 1 : value == 0.0F ? 0 : -1),
                            22 - TextUtils.getTrimmedLength(""))).getMethod("SHZKWGZW", cls, cls, String.class, cls);
                    ReflectionCache.cache.put(1960693687, method);
                }
                result = (byte[]) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int previous = lastState;
            // Equals lastState + 87 and replaces the earlier currentState, so after this method
            // currentState depends only on lastState + 87.
            int updated = ((previous | 87) << 1) - (previous ^ 87);
            currentState = updated % 128;
            int finalParity = updated % 2;
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Forwards a key string and a data string to MCJXFLTI(String, String), cached under
     * -191983018, and returns the JSONObject that call produces.
     */
    public JSONObject RSA_encrypt(String key, String data) {
        try {
            int ignored = 2 % 2;
            int state = lastState;
            int masked = state & 65;
            int combined = -(-(state | 65));
            // With masked = s & 65 and combined = s | 65, the expression is 2 * (s | 65) - (s ^
            // 65), that is lastState + 65.
            int next = ((masked | combined) << 1) - (combined ^ masked);
            currentState = next % 128;
            int parity = next % 2;
            JSONObject result;
            try {
                Object[] args = new Object[2];
                args[1] = data;
                args[0] = key;
                Object method = ReflectionCache.cache.get(-191983018);
                if (method == null) {
                    method = ((Class) ReflectionCache.resolveClass((char) ((byte) KeyEvent.getModifierMetaStateMask() + 1),
                            TextUtils.lastIndexOf("", '0') + 157, 21 - TextUtils.indexOf("", '0', 0, 0)))
                            .getMethod("MCJXFLTI", String.class, String.class);
                    ReflectionCache.cache.put(-191983018, method);
                }
                result = (JSONObject) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            int previous = lastState;
            int low = previous & 77;
            // low - ~(p | 77) - 1 is (p & 77) + (p | 77), that is lastState + 77; lastState 0
            // gives 77.
            int updated = low - ~(previous ^ 77 | low) - 1;
            currentState = updated % 128;
            if (updated % 2 == 0) {
                throw null;
            }
            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Byte-array overload forwarding to MCJXFLTI(String, byte[]) under id 1510760377. Like the
     * String encrypt overloads, it writes lastState and branches on parity.
     */
    public JSONObject RSA_encrypt(String key, byte[] data) {
        try {
            int ignored = 2 % 2;
            int state = currentState;
            // The two negations cancel, so ~ applies to 2 * (s & 35); subtracting that complement
            // and then 1 adds 2 * (s & 35), giving currentState + 35. From 1 that is 36, which is
            // even and selects the block after the if.
            int next = (state ^ 35) - ~-(-((state & 35) << 1)) - 1;
            lastState = next % 128;
            int parity = next % 2;
            Class cls = byte[].class;
            if (parity != 0) {
                try {
                    Object[] args = new Object[2];
                    args[1] = data;
                    args[0] = key;
                    Object method = ReflectionCache.cache.get(1510760377);
                    if (method == null) {
                        char seed = (char) (ViewConfiguration.getJumpTapTimeout() >> 16);
                        int offset = 156 - TextUtils.getOffsetBefore("", 0);
                        long elapsedNanos = SystemClock.elapsedRealtimeNanos();
                        method = ((Class) ReflectionCache.resolveClass(seed, offset,
                                23 - (elapsedNanos < 0L ? -1 : elapsedNanos == 0L ? 0 : 1)))
                                .getMethod("MCJXFLTI", String.class, cls);
                        ReflectionCache.cache.put(1510760377, method);
                    }
                    JSONObject result = (JSONObject) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                throw null;
            }
            try {
                Object[] args = new Object[2];
                args[1] = data;
                args[0] = key;
                Object method = ReflectionCache.cache.get(1510760377);
                if (method == null) {
                    method = ((Class) ReflectionCache.resolveClass((char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                            156 - View.combineMeasuredStates(0, 0),
                            (android.os.Process.getThreadPriority(0) + 20 >> 6) + 22))
                            .getMethod("MCJXFLTI", String.class, cls);
                    ReflectionCache.cache.put(1510760377, method);
                }
                return (JSONObject) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and any
        // throwable, checked or not, leaves here unchanged. The declared RuntimeException return
        // value is never produced.
        throw (T) thrown;
    }
}
