/*
 * Turns camera frames into upright Bitmaps and turns Bitmaps into Base64 JPEG text. loadBitmap
 * sends an Image through YuvImageConverter.convertYuvToBitmap and then BitmapDecoder.decode with
 * the rotation, and mirrors the result with flipHorizontally when asked. encodeBitmapToBase64
 * compresses at a quality chosen by the bitmap's byte size, can recycle the bitmap, and returns
 * null when encoding fails. decodeString and decodeName build the error text and helper method
 * names; the helper methods are looked up by reflection once and cached in
 * ReflectionCache.methods. The static counters are shared by every method, and each update keeps
 * them in 0..127 through "% 128".
 */
package io.unico.sdk.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.Image;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

public final class BitmapUtils {
    /**
     * Byte deltas that decodeName adds to its running value; initNameTable fills it from the
     * static initializer, so it is set before any decoding runs.
     */
    private static byte[] nameTable = null;
    private static int nameSeed;
    /**
     * Shared counters; each update reduces them modulo 128, so they stay within 0..127.
     */
    private static int decodeCounter;
    private static int decodeState;
    private static int stepCounter;
    private static int stepState;
    /**
     * Mixed with a second constant by XOR in decodeString and applied to every value the reflected
     * helper returns.
     */
    private static long decodeKey;

    static {
        nameSeed = 0;
        // Runs after nameSeed is set to 0 and assigns it again, so nameSeed ends up as 119.
        initNameTable();
        decodeCounter = 0;
        decodeState = 1;
        stepCounter = 0;
        stepState = 1;
        decodeKey = -407015050935571785L;
    }

    /**
     * Converts the YUV frame to a Bitmap, lets BitmapDecoder apply the rotation, and mirrors the
     * result only when mirrored is true.
     */
    public static Bitmap loadBitmap(Image img, int rotation, boolean mirrored, Context context) {
        int i = 2 % 2;
        BitmapDecoder bitmapDecoder = new BitmapDecoder();
        if (!mirrored) {
            // The unmirrored path returns the decoded bitmap itself, so the caller owns it and
            // must recycle it.
            Bitmap bitmap = bitmapDecoder.decode(rotation, YuvImageConverter.convertYuvToBitmap(img, context));
            int step = stepState + 39;
            stepCounter = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            return bitmap;
        }
        int step = stepCounter + 53;
        stepState = step % 128;
        if (step % 2 == 0) {
            flipHorizontally(bitmapDecoder.decode(rotation, YuvImageConverter.convertYuvToBitmap(img, context)));
            ((Object) null).hashCode();
            throw null;
        }
        // flipHorizontally recycles the decoded bitmap, so the caller receives only the new
        // mirrored copy.
        return flipHorizontally(bitmapDecoder.decode(rotation, YuvImageConverter.convertYuvToBitmap(img, context)));
    }

    /**
     * Returns the JPEG bytes as single-line Base64, or null when compression or encoding throws an
     * Exception; with recycle set, the bitmap is recycled on every path that has a non-null
     * bitmap.
     */
    public static String encodeBitmapToBase64(Bitmap bitmap, boolean recycle) {
        int i = 2 % 2;
        failed: {
            String encodeToString;
            try {
                try {
                    if (bitmap == null) {
                        int key = 50627 - View.MeasureSpec.getMode(0);
                        Object[] objArr = new Object[1];
                        decodeString("",
                                key, objArr);
                        String message = ((String) objArr[0]).intern();
                        throw new IllegalArgumentException(message);
                    }
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The quality depends on the raw pixel size. A 1920x1080 ARGB_8888 bitmap is
                    // 8,294,400 bytes and gets quality 70. An 800x600 one is 1,920,000 bytes and
                    // gets quality 90.
                    if (bitmap.getByteCount() > 3000000) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    }
                    // Flag 2 is Base64.NO_WRAP, so the text has no line breaks.
                    encodeToString = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 2);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Leaves the labeled block, so the code skips the success return and goes to
                    // the null return below.
                    break failed;
                }
            } catch (Throwable th) {
                // Exceptions are caught by the inner handler, so this handler only sees Errors; it
                // still recycles the bitmap when asked and then rethrows.
                if (recycle) {
                    bitmap.recycle();
                    int step = stepState + 13;
                    stepCounter = step % 128;
                    int parity = step % 2;
                }
                throw th;
            }
            // Recycling after the stream has the compressed bytes is safe, because the Base64 text
            // no longer depends on the bitmap.
            if (recycle) {
                bitmap.recycle();
            }
            int step = stepCounter + 9;
            stepState = step % 128;
            int parity = step % 2;
            return encodeToString;
        }
        // Needs a null check because a null bitmap also ends up here, by way of the
        // IllegalArgumentException.
        if (recycle && bitmap != null) {
            bitmap.recycle();
        }
        return null;
    }

    /**
     * Returns a left-right mirrored copy. The finally block recycles the input whether or not the
     * copy succeeds, so callers must not touch originalBitmap afterwards.
     */
    private static Bitmap flipHorizontally(Bitmap originalBitmap) {
        int i = 2 % 2;
        Bitmap createBitmap;
        try {
            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();
            Matrix matrix = new Matrix();
            float f = (float) width;
            // Scaling x by -1 around the centre keeps the image inside the same bounds. With width
            // 640, a pixel at x=0 moves to x=640 and one at x=640 moves to x=0, so the output has
            // the input's width and height.
            matrix.postScale(-1.0f, 1.0f, f / 2.0f, ((float) height) / 2.0f);
            // The filter flag true smooths pixels while the matrix is applied.
            createBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            // Prints the trace and rethrows, so callers still see the failure; the finally block
            // recycles the input before the exception leaves.
            throw e;
        } finally {
            originalBitmap.recycle();
        }
        int step = stepState + 69;
        stepCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return createBitmap;
    }

    // Decodes an obfuscated string using helper methods resolved and cached by reflection.
    private static void decodeString(String input, int key, Object[] out) {
        // Works in two passes. The first pass sends each char, with the shared state, to a
        // reflected helper and XORs the returned long with the key. The second pass narrows each
        // value to a char and calls another helper. state.index is never increased here, so both
        // loops rely on the reflected calls to move it forward.
        try {
            int i = 2 % 2;
            Object source;
            if (input != null) {
                int step = decodeState + 55;
                decodeCounter = step % 128;
                int parity = step % 2;
                source = input.toCharArray();
                int next = decodeCounter + 75;
                decodeState = next % 128;
                int nextParity = next % 2;
            } else {
                source = input;
            }
            char[] chars = (char[]) source;
            DecodeState state = new DecodeState();
            state.key = key;
            int length = chars.length;
            long[] values = new long[length];
            state.index = 0;
            Throwable error;
            while (true) {
                if (state.index >= chars.length) {
                    char[] decoded = new char[length];
                    state.index = 0;
                    while (true) {
                        if (state.index >= chars.length) {
                            out[0] = new String(decoded);
                            return;
                        }
                        decoded[state.index] = (char) (int) values[state.index];
                        try {
                            Object[] callArgs = new Object[2];
                            callArgs[1] = state;
                            callArgs[0] = state;
                            Object method = ReflectionCache.methods.get(-731638236);
                            if (method == null) {
                                Class targetClass = (Class) ReflectionCache.loadClass(-16777170 - Color.rgb(0, 0, 0),
                                        TextUtils.lastIndexOf("", '0', 0) + 2717,
                                        (char) (AndroidCharacter.getMirror('0') + 45069));
                                byte b = (byte) 0;
                                byte offset = (byte) b;
                                Object[] nameOut = new Object[1];
                                // The method name comes from decodeName, not from a literal.
                                decodeName(b, offset, (byte) offset, nameOut);
                                method = targetClass.getMethod((String) nameOut[0], Object.class, Object.class);
                                ReflectionCache.methods.put(-731638236, method);
                            }
                            ((Method) method).invoke(null, callArgs);
                        } catch (Throwable caught) {
                            error = caught;
                            break;
                        }
                    }
                    break;
                }
                int position = state.index;
                char c = chars[state.index];
                long longValue;
                try {
                    Object[] callArgs = new Object[3];
                    callArgs[2] = state;
                    callArgs[1] = state;
                    callArgs[0] = (int) c;
                    Object method = ReflectionCache.methods.get(-1189392097);
                    if (method == null) {
                        int classKey = TextUtils.getOffsetBefore("", 0) + 27;
                        float complexToFloat = TypedValue.complexToFloat(0);
                        Class targetClass = (Class) ReflectionCache.loadClass(classKey,
                                2633 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                (char) (ViewConfiguration.getWindowTouchSlop() >> 8));
                        byte b = (byte) (nameSeed & 1);
                        byte offset = (byte) (b - 1);
                        Object[] nameOut = new Object[1];
                        decodeName(b, offset, (byte) offset, nameOut);
                        method = targetClass.getMethod((String) nameOut[0], int.class, Object.class, Object.class);
                        ReflectionCache.methods.put(-1189392097, method);
                    }
                    longValue = (Long) ((Method) method).invoke(null, callArgs);
                } catch (Throwable caught) {
                    error = caught;
                    break;
                }
                // The value is stored at position, which was read before the helper call and so is
                // not affected by any change the helper makes to state.index.
                values[position] = longValue ^ (decodeKey ^ 0xb1197bfa120771aaL);
                try {
                    Object[] callArgs = new Object[2];
                    callArgs[1] = state;
                    callArgs[0] = state;
                    Object method = ReflectionCache.methods.get(-731638236);
                    if (method == null) {
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        Class targetClass = (Class) ReflectionCache.loadClass((elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 45,
                                KeyEvent.getDeadChar(0, 0) + 2716, (char) (45117 - (android.os.Process.myTid() >> 22)));
                        byte b = (byte) 0;
                        byte offset = (byte) b;
                        Object[] nameOut = new Object[1];
                        decodeName(b, offset, (byte) offset, nameOut);
                        method = targetClass.getMethod((String) nameOut[0], Object.class, Object.class);
                        ReflectionCache.methods.put(-731638236, method);
                    }
                    ((Method) method).invoke(null, callArgs);
                    continue;
                } catch (Throwable caught) {
                    error = caught;
                }
                break;
            }
            // Method.invoke wraps the helper's exception in an InvocationTargetException, so the
            // cause is rethrown when present and callers see the helper's own exception.
            Throwable cause = error.getCause();
            if (cause != null) {
                throw cause;
            }
            throw error;
        } catch (Throwable thrown) {
            // Lets checked throwables leave without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    // Builds a method name from the name table.
    private static void decodeName(short start, short offset, byte base, Object[] out) {
        // Builds a byte string. The first byte is 68 - start, and each later byte adds the next
        // table delta, starting at index 4 - base*4. The length is 1 - offset*4, so offset 0 gives
        // one byte and the loop returns before reading the table; a negative offset gives longer
        // names.
        byte[] table = nameTable;
        int index = 4 - base * 4;
        int scaledOffset = offset * 4;
        int value = 68 - start;
        byte[] bytes = new byte[1 - scaledOffset];
        int last = 0 - scaledOffset;
        int position = -1;
        if (table == null) {
            // When there is no table, the start index is added to the first value and the read
            // position moves one step.
            value += index++;
        }
        while (true) {
            position++;
            bytes[position] = (byte) value;
            if (position == last) {
                // This String constructor takes 0 as the high byte, so each byte becomes a char
                // from 0 to 255.
                out[0] = new String(bytes, 0);
                return;
            }
            byte delta = table[index];
            index++;
            value += delta;
        }
    }

    static void initNameTable() {
        nameTable = new byte[]{};
        nameSeed = 119;
    }

    /**
     * Unchecked generic throw: after erasure the cast does nothing, so any Throwable is thrown
     * unchanged; the RuntimeException return type lets callers write "throw sneakyThrow(...)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
