package LanleRex;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SettingsReader {

    private static int counter;
    private static int counterAlt = 1;
    private static int systemValue;
    private static long cipherKey = -8121629905755249613L;
    private static int readCount = 1;
    private Context context;

    public SettingsReader(Context context) {
        this.context = context;
    }

    public int getSystemSettingInt() {
        try {
            int zero = 2 % 2;
            int step = readCount + 71;
            systemValue = step % 128;
            int parity = step % 2;
            int value;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                int seed = Color.green(0) + 7393;
                Object[] decoded = new Object[1];
                decode("",
                        seed, decoded);
                value = Settings.System.getInt(contentResolver, ((String) decoded[0]).intern());
            } catch (Exception e) {
                String message = e.getMessage();
                Throwable wrapped;
                try {
                    // Builds the replacement exception through a reflectively loaded constructor
                    Object[] args = {message};
                    Object constructor = ReflectCache.cache.get(1186002717);
                    if (constructor == null) {
                        constructor = ((Class) ReflectCache.loadClass((char) (TextUtils.indexOf("", '0', 0, 0) + 54000),
                                (KeyEvent.getMaxKeyCode() >> 16) + 564, Color.argb(0, 0, 0, 0) + 23))
                                .getDeclaredConstructor(String.class);
                        ReflectCache.cache.put(1186002717, constructor);
                    }
                    wrapped = (Throwable) ((Constructor) constructor).newInstance(args);
                } catch (Throwable reflectError) {
                    Throwable cause = reflectError.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw reflectError;
                }
                throw wrapped;
            }
            int nextStep = readCount + 113;
            systemValue = nextStep % 128;
            if (nextStep % 2 != 0) {
                int fault = 86 / 0;
            }
            return value;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Decodes an obfuscated string and stores it in result[0]
    private static void decode(String encoded, int seed, Object[] result) {
        try {
            int zero = 2 % 2;
            int step = counter + 3;
            counterAlt = step % 128;
            if (step % 2 == 0) {
                ((SettingsReader) null).superHashCode();
                throw null;
            }
            Object chars;
            if (encoded != null) {
                chars = encoded.toCharArray();
                int next = counterAlt + 35;
                counter = next % 128;
                int parity = next % 2;
            } else {
                chars = encoded;
            }
            char[] input = (char[]) chars;
            StringCipherState state = new StringCipherState();
            state.seed = seed;
            int length = input.length;
            long[] mixed = new long[length];
            state.index = 0;
            while (state.index < input.length) {
                int position = state.index;
                char c = input[state.index];
                long longValue;
                try {
                    Object[] args = new Object[3];
                    args[2] = state;
                    args[1] = state;
                    args[0] = (int) c;
                    Object method = ReflectCache.cache.get(-1269436326);
                    if (method == null) {
                        method = ((Class) ReflectCache.loadClass((char) Drawable.resolveOpacity(0, 0),
                                449 - Color.argb(0, 0, 0, 0), 23 - (ViewConfiguration.getScrollBarSize() >> 8)))
                                .getMethod("", int.class, Object.class, Object.class);
                        ReflectCache.cache.put(-1269436326, method);
                    }
                    longValue = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                mixed[position] = longValue ^ (cipherKey ^ 0xbe0f67f0b4348c10L);
                // Advances the state to the next character
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = ReflectCache.cache.get(-466419068);
                    if (method == null) {
                        method = ((Class) ReflectCache.loadClass((char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                Color.blue(0) + 495, 22 - TextUtils.lastIndexOf("", '0', 0, 0)))
                                .getMethod("", Object.class, Object.class);
                        ReflectCache.cache.put(-466419068, method);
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
            char[] output = new char[length];
            state.index = 0;
            while (state.index < input.length) {
                output[state.index] = (char) (int) mixed[state.index];
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = ReflectCache.cache.get(-466419068);
                    if (method == null) {
                        method = ((Class) ReflectCache.loadClass((char) Color.blue(0), 495 - TextUtils.getTrimmedLength(""),
                                TextUtils.indexOf("", '0') + 24)).getMethod("", Object.class, Object.class);
                        ReflectCache.cache.put(-466419068, method);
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
            String decoded = new String(output);
            int last = counter + 111;
            counterAlt = last % 128;
            if (last % 2 == 0) {
                throw null;
            }
            result[0] = decoded;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }

}
