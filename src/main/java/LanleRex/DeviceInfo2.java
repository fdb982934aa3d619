/*
 * Reports device facts taken from Build, System, Resources and the screen's display metrics. Each
 * getter advances two static counters modulo 128, and the parity of the new value picks which
 * branch runs. Names, keys and the text placed between ABI entries are never written out in this
 * class: decodeString builds each one at runtime. It remaps a character table through reflectively
 * loaded helpers, derives a key from decodeKey, and then rebuilds characters from the input in
 * reverse order.
 */
package LanleRex;

import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioTrack;
import android.os.Build;
import android.text.AndroidCharacter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Instances hold no fields of their own. Each public getter reads platform state and touches only
 * the static counters below, so all instances share those counters.
 */
public class DeviceInfo2 {
    private static int cursorOut;
    private static int cursorIn = 1;
    /**
     * flowIndex and flowIndexAlt are only ever assigned a sum taken modulo 128, so once written
     * they hold values from 0 to 127. Each getter adds a constant to one counter, stores the
     * result in the other, and branches on whether the sum is odd or even.
     */
    private static int flowIndex = 1;
    private static int flowIndexAlt;
    /**
     * decodeKey is not subtracted as it stands: decodeString first passes it through a
     * reflectively resolved method and subtracts that method's result from every character it
     * looks up.
     */
    private static int decodeKey = -1524776717;
    /**
     * Both flags start true and are never reassigned in this class, so decodeString takes its byte
     * path and returns from there.
     */
    private static boolean useCharInput = true;
    private static boolean useByteInput = true;
    private static char[] alphabet = {};

    public String getModel() {
        int check = 2 % 2;
        // Example: with flowIndexAlt at 0, next is 23, so flowIndex becomes 23, and because the
        // sum is odd the method takes the path that returns Build.MODEL.
        int next = flowIndexAlt + 23;
        flowIndex = next % 128;
        if (next % 2 == 0) {
            String model = Build.MODEL;
            ((DeviceInfo2) null).superHashCode();
            throw null;
        }
        String model = Build.MODEL;
        int after = flowIndex + 91;
        flowIndexAlt = after % 128;
        int afterBranch = after % 2;
        return model;
    }

    public String getBrand() {
        int check = 2 % 2;
        int next = flowIndex + 35;
        flowIndexAlt = next % 128;
        String brand;
        if (next % 2 != 0) {
            brand = Build.BRAND;
            int trap = 85 / 0;
        } else {
            brand = Build.BRAND;
        }
        int after = flowIndex + 109;
        flowIndexAlt = after % 128;
        if (after % 2 != 0) {
            int trap = 55 / 0;
        }
        return brand;
    }

    public String getHardware() {
        int check = 2 % 2;
        int next = flowIndex + 29;
        flowIndexAlt = next % 128;
        int branch = next % 2;
        String hardware = Build.HARDWARE;
        int after = flowIndexAlt + 103;
        flowIndex = after % 128;
        int afterBranch = after % 2;
        return hardware;
    }

    public String getAbis() {
        int check = 2 % 2;
        int next = flowIndex + 57;
        flowIndexAlt = next % 128;
        int branch = next % 2;
        String[] abis = Build.SUPPORTED_ABIS;
        int after = flowIndexAlt + 65;
        flowIndex = after % 128;
        int afterBranch = after % 2;
        String joined = "";
        // Entries are joined in the order Build.SUPPORTED_ABIS gives them. The decoded text goes
        // only between entries, so a single ABI produces no extra text and an empty array returns
        // an empty string.
        for (int index = 0; index < abis.length; index++) {
            joined = joined + abis[index];
            if (index < abis.length - 1) {
                // Color.green(0) is 0, so the offset passed to decodeString is 127.
                int offset = 127 - Color.green(0);
                Object[] decoded = new Object[1];
                decodeString(offset, null, null, "", decoded);
                joined = joined + ((String) decoded[0]).intern();
            }
        }
        return joined;
    }

    public String getSystemProperty() {
        int check = 2 % 2;
        int next = flowIndex + 61;
        flowIndexAlt = next % 128;
        int branch = next % 2;
        int offset = 127 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        Object[] decoded = new Object[1];
        decodeString(offset, null, null, "", decoded);
        // The decoded name is interned and passed to System.getProperty, which returns null when
        // that property is not set.
        String property = System.getProperty(((String) decoded[0]).intern());
        int after = flowIndexAlt + 27;
        flowIndex = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return property;
    }

    public JSONObject getScreenSize() {
        int check = 2 % 2;
        // The pixel sizes come from the system-wide Resources object rather than from a Context,
        // which is why this method needs no Context.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        JSONObject jsonObject = new JSONObject();
        try {
            int firstOffset = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 127;
            Object[] firstKey = new Object[1];
            decodeString(firstOffset, null, null, "", firstKey);
            // Height goes under the first decoded key and width under the second. A JSONException
            // from either put call is rethrown wrapped in a RuntimeException.
            jsonObject.put(((String) firstKey[0]).intern(), heightPixels);
            float complexToFloat = TypedValue.complexToFloat(0);
            // TypedValue.complexToFloat(0) is 0.0, so the sign term is 0 and this offset is also
            // 127.
            int secondOffset = 127 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
            Object[] secondKey = new Object[1];
            decodeString(secondOffset, null, null, "", secondKey);
            jsonObject.put(((String) secondKey[0]).intern(), widthPixels);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        int next = flowIndex + 117;
        // Example: with flowIndex at 1, next is 118, so flowIndexAlt is set to 118; after is then
        // 191, flowIndex becomes 63, and because 191 is odd the JSON object is returned.
        int stored = flowIndexAlt = next % 128;
        int branch = next % 2;
        int after = stored + 73;
        flowIndex = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return jsonObject;
    }

    public String getProduct() {
        int check = 2 % 2;
        int next = flowIndexAlt + 115;
        flowIndex = next % 128;
        int branch = next % 2;
        String product = Build.PRODUCT;
        int after = flowIndex + 9;
        flowIndexAlt = after % 128;
        if (after % 2 != 0) {
            ((DeviceInfo2) null).superHashCode();
            throw null;
        }
        return product;
    }

    public String getBoard() {
        int check = 2 % 2;
        int next = flowIndexAlt + 15;
        flowIndex = next % 128;
        int branch = next % 2;
        String board = Build.BOARD;
        if (branch == 0) {
            int trap = 47 / 0;
        }
        return board;
    }

    // Decodes an obfuscated string; the result is stored in result[0]
    private static void decodeString(int offset, int[] codes, String chars, String byteString, Object[] result) {
        try {
            // byteSource starts as the string itself and is replaced by its bytes only when
            // byteString is non-null. Those bytes are later used as signed indexes into the table,
            // shifted by offset.
            Object byteSource = byteString;
            int check = 2 % 2;
            if (byteString != null) {
                int next = cursorIn + 123;
                cursorOut = next % 128;
                int branch = next % 2;
                byteSource = byteString.getBytes("");
            }
            byte[] byteCodes = (byte[]) byteSource;
            Object charSource;
            if (chars != null) {
                charSource = chars.toCharArray();
                int next = cursorIn + 23;
                cursorOut = next % 128;
                int branch = next % 2;
            } else {
                charSource = chars;
            }
            char[] charCodes = (char[]) charSource;
            // cursor holds the position and length for the decode loop. In the byte and char paths
            // it is handed to a reflective call on every pass instead of being incremented here.
            DecodeCursor cursor = new DecodeCursor();
            char[] table = alphabet;
            // When alphabet is non-null, each entry is passed through a reflectively resolved
            // int-to-char method. The mapped copy replaces the table for this call only; the
            // static array itself is never written.
            if (table != null) {
                int length = table.length;
                char[] mapped = new char[length];
                for (int index = 0; index < length; index++) {
                    char c = table[index];
                    char charValue;
                    try {
                        Object[] args = {(int) c};
                        // Each reflective target is looked up in methodCache under a fixed int
                        // key. ReflectionCache.loadClass runs only on a cache miss, and the result
                        // is stored, so later calls reuse the same Method.
                        Object method = ReflectionCache.methodCache.get(1187634592);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass((char) (27190 - View.getDefaultSize(0, 0)),
                                    215 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                    22 - ExpandableListView.getPackedPositionGroup(0L))).getMethod("", int.class);
                            ReflectionCache.methodCache.put(1187634592, method);
                        }
                        charValue = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        // Method.invoke wraps the target's exception in an
                        // InvocationTargetException. Rethrowing its cause lets the original
                        // exception reach the outer catch, which passes it on unchanged.
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    mapped[index] = charValue;
                }
                table = mapped;
            }
            int key = decodeKey;
            int keyValue;
            try {
                Object[] args = {key};
                Object method = ReflectionCache.methodCache.get(201476074);
                if (method == null) {
                    char c = (char) (ExpandableListView.getPackedPositionGroup(0L) + 39099);
                    float maxVolume = AudioTrack.getMaxVolume();
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    // The last two arguments are 54 plus the sign (-1, 0 or 1) of
                    // AudioTrack.getMaxVolume() and of ViewConfiguration.getScrollFriction().
                    method = ((Class) ReflectionCache.loadClass(c, (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 54,
                            (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 54))
                            .getMethod("", int.class);
                    ReflectionCache.methodCache.put(201476074, method);
                }
                keyValue = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            if (useByteInput) {
                cursor.length = byteCodes.length;
                char[] decoded = new char[cursor.length];
                cursor.position = 0;
                // next is recomputed from cursorIn after every character, so cursorOut is
                // rewritten on each pass, including the final check that ends the loop.
                int next = cursorIn + 99;
                while (true) {
                    cursorOut = next % 128;
                    int branch = next % 2;
                    if (cursor.position < cursor.length) {
                        // Bytes are read from the end backward. For input bytes b0 b1 b2,
                        // decoded[0] comes from b2 and decoded[2] from b0, each computed as
                        // table[b + offset] minus keyValue and cast to char.
                        decoded[cursor.position] = (char) (table[byteCodes[cursor.length - 1 - cursor.position] + offset] - keyValue);
                        try {
                            Object[] args = new Object[2];
                            args[1] = cursor;
                            args[0] = cursor;
                            Object method = ReflectionCache.methodCache.get(1874535833);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass((char) (ViewConfiguration.getMaximumFlingVelocity()
                                        >> 16), 497 - AndroidCharacter.getMirror('0'), -16777193 - Color.rgb(0, 0, 0)))
                                        .getMethod("", Object.class, Object.class);
                                ReflectionCache.methodCache.put(1874535833, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // Nothing in this loop changes cursor.position except the reflective call
                        // above, so the loop ends only once that call has moved the position up to
                        // length.
                        next = cursorIn + 85;
                        continue;
                    }
                    // Because this returns, the char path and the int-array path run only when
                    // useByteInput is false.
                    result[0] = new String(decoded);
                    return;
                }
            }
            if (useCharInput) {
                cursor.length = charCodes.length;
                char[] decoded = new char[cursor.length];
                cursor.position = 0;
                while (cursor.position < cursor.length) {
                    // The char path also reads its input in reverse, but it subtracts offset from
                    // each code instead of adding it.
                    decoded[cursor.position] = (char) (table[charCodes[cursor.length - 1 - cursor.position] - offset] - keyValue);
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = ReflectionCache.methodCache.get(1874535833);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass((char) (android.os.Process.myTid() >> 22),
                                    449 - (ViewConfiguration.getKeyRepeatDelay() >> 16), View.getDefaultSize(0, 0) + 23))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methodCache.put(1874535833, method);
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
                result[0] = new String(decoded);
                return;
            }
            // This path uses the codes array and is the only one that advances the cursor
            // directly, one element per pass.
            cursor.length = codes.length;
            char[] decoded = new char[cursor.length];
            cursor.position = 0;
            while (cursor.position < cursor.length) {
                decoded[cursor.position] = (char) (table[codes[cursor.length - 1 - cursor.position] - offset] - keyValue);
                cursor.position++;
            }
            result[0] = new String(decoded);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown exactly as passed in.
        // The RuntimeException return type exists only so callers can write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Returns Object's identity-based hash code, bypassing any hashCode override.
     */
    private int superHashCode() {
        return super.hashCode();
    }
}
