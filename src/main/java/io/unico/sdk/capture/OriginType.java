/*
 * Turns camera Image frames into upright bitmaps and bitmaps into Base64 JPEG text. fromImage
 * converts the frame with ImageConverter, orient then turns it, and flipHorizontal mirrors the
 * result when asked, recycling the intermediate. rotate leaves portrait bitmaps untouched.
 * encodeBase64 picks JPEG quality by pixel byte count and builds its error text through
 * decodeText, whose reflective helpers are cached in DynamicClasses.methodCache and whose failures
 * escape unchanged through rethrow.
 */
package io.unico.sdk.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioTrack;
import android.media.Image;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

public final class OriginType {

    /**
     * The mirrored path runs orient's degree check and then a horizontal flip; the other path
     * requests a plain 90-degree turn. On both paths a bitmap taller than wide comes back unturned
     * from rotate.
     */
    public static Bitmap fromImage(Image image, boolean mirrorFrontCamera, Context context) {
        if (mirrorFrontCamera) {
            return flipHorizontal(orient(true, ImageConverter.toBitmap(image, context)));
        } else {
            return orient(false, ImageConverter.toBitmap(image, context));
        }
    }

    /**
     * With setRotation true the bitmap is compressed at quality 100 only so
     * ImageRotation.getDegrees has bytes to inspect; that copy is then dropped.
     */
    private static Bitmap orient(boolean setRotation, Bitmap imgBitmap) {
        if (setRotation) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            // Reported degrees map to a counter-turn: 0 gives -90, 180 gives 90, 270 gives -180,
            // and any other value leaves the bitmap as is; a 640x480 bitmap reported at 180
            // becomes 480x640.
            switch (ImageRotation.getDegrees(outStream.toByteArray())) {
                case 0:
                    imgBitmap = rotate(imgBitmap, -90, false);
                    break;
                case 180:
                    imgBitmap = rotate(imgBitmap, 90, false);
                    break;
                case 270:
                    imgBitmap = rotate(imgBitmap, -180, false);
                    break;
                default:
                    break;
            }
        } else {
            imgBitmap = rotate(imgBitmap, 90, false);
        }
        return imgBitmap;
    }

    public static String encodeBase64(Bitmap origin, boolean shouldRecycle) {
        try {
            // A null origin throws inside the try, so the catch prints it and the method returns
            // null; compression or encoding failures also return null.
            if (origin == null) {
                int messageKey = 39719 - ExpandableListView.getPackedPositionGroup(0L);
                String str = "";
                Object[] message = new Object[1];
                decodeText(str, messageKey, message);
                throw new IllegalArgumentException(((String) message[0]).intern());
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The threshold applies to raw pixel bytes: a 1080x1920 ARGB_8888 bitmap holds
            // 8,294,400 bytes and is written at quality 70, while an 800x600 one holds 1,920,000
            // and gets quality 90.
            int threshold = 3000000;
            boolean compress = origin.getByteCount() > threshold;
            if (compress) {
                origin.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            } else {
                origin.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            }
            // Flag 2 is Base64.NO_WRAP, so the string has no line breaks.
            String encodedImage = Base64.encodeToString(bos.toByteArray(), 2);
            return encodedImage;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after success and failure alike, so with shouldRecycle true the caller must not
            // reuse origin afterwards.
            if (shouldRecycle && origin != null) {
                origin.recycle();
            }
        }
    }

    /**
     * Only bitmaps at least as wide as tall are turned: 640x480 by 90 becomes 480x640, while
     * 480x640 is returned as the same object. Every caller here passes shouldRecycle false, so the
     * input survives.
     */
    private static Bitmap rotate(Bitmap bm, int rotation, boolean shouldRecycle) {
        try {
            final int width = bm.getWidth();
            final int height = bm.getHeight();
            if (height > width) {
                return bm;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
            return rotatedBitmap; // returns the rotated bitmap version
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (shouldRecycle) {
                bm.recycle();
            }
        }
    }

    public static Bitmap mirror(Bitmap bm, boolean horizontally, boolean vertically) {
        Matrix matrix = new Matrix();
        // Scaling by -1 about the centre flips an axis in place, so width and height stay the
        // same.
        matrix.postScale(horizontally ? -1 : 1, vertically ? -1 : 1, ((float) bm.getWidth()) / 2, ((float) bm.getHeight()) / 2);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Always recycles its input in finally, even when createBitmap throws, so fromImage hands it
     * only the intermediate oriented bitmap.
     */
    private static Bitmap flipHorizontal(Bitmap bm) {
        try {
            final int width = bm.getWidth();
            final int height = bm.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1, (float) width / 2, (float) height / 2);
            return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            bm.recycle();
        }
    }

    /**
     * Combined with a fixed constant and XORed into each value decodeText computes.
     */
    private static long decodeKey = -7579392429560679721L;

    // Each character is transformed by helper methods that are resolved at runtime and cached.
    private static void decodeText(String str, int key, Object[] result) {
        // Two passes share one DecodeState: the first turns each char into a long through a
        // three-argument helper, and the second narrows those longs back to chars. Neither loop
        // changes reverse.index itself; both rely on the two-argument helper, which receives the
        // state, to advance it.
        try {
            // A null str leaves charArray null, so the length read throws NullPointerException,
            // which the outer catch passes on through rethrow.
            char[] charArray = str != null ? str.toCharArray() : null;
            DecodeState reverse = new DecodeState();
            reverse.key = key;
            int length = charArray.length;
            long[] decoded = new long[length];
            reverse.index = 0;
            while (reverse.index < charArray.length) {
                int index = reverse.index;
                char c = charArray[reverse.index];
                long value;
                try {
                    Object[] args = new Object[3];
                    args[2] = reverse;
                    args[1] = reverse;
                    args[0] = (int) c;
                    // The Method is looked up by a fixed integer id; on a miss the class is loaded
                    // and the Method stored, so later characters and calls skip the load.
                    Object method = DynamicClasses.methodCache.get(2101996192);
                    if (method == null) {
                        int classId = 1145 - TextUtils.getOffsetBefore("", 0);
                        float complexToFloat = TypedValue.complexToFloat(0);
                        method = ((Class) DynamicClasses.loadClass(classId,
                                (char) (18111 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)),
                                Gravity.getAbsoluteGravity(0, 0) + 51))
                                .getMethod("", int.class, Object.class, Object.class);
                        DynamicClasses.methodCache.put(2101996192, method);
                    }
                    value = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Reflective invoke wraps helper failures, so the cause is rethrown when
                    // present, otherwise the throwable itself.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw rethrow(cause);
                    }
                    throw rethrow(e);
                }
                decoded[index] = value ^ (decodeKey ^ 0xca9b3df283789d6dL);
                try {
                    Object[] args = new Object[2];
                    args[1] = reverse;
                    args[0] = reverse;
                    Object method = DynamicClasses.methodCache.get(-443850152);
                    if (method == null) {
                        int classId = 472 - ExpandableListView.getPackedPositionType(0L);
                        float minVolume = AudioTrack.getMinVolume();
                        method = ((Class) DynamicClasses.loadClass(classId,
                                (char) (20552 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)),
                                Color.green(0) + 93)).getMethod("", Object.class, Object.class);
                        DynamicClasses.methodCache.put(-443850152, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw rethrow(cause);
                    }
                    throw rethrow(e);
                }
            }
            // Each long is cast to char, keeping only its low 16 bits.
            char[] chars = new char[length];
            reverse.index = 0;
            while (reverse.index < charArray.length) {
                chars[reverse.index] = (char) (int) decoded[reverse.index];
                try {
                    Object[] args = new Object[2];
                    args[1] = reverse;
                    args[0] = reverse;
                    // Same cache id as the first pass's advancing helper, so by now the entry has
                    // normally been stored already.
                    Object method = DynamicClasses.methodCache.get(-443850152);
                    if (method == null) {
                        long uptimeMillis = SystemClock.uptimeMillis();
                        method = ((Class) DynamicClasses.loadClass((uptimeMillis
                                < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 471,
                                (char) (20552 - View.combineMeasuredStates(0, 0)),
                                93 - KeyEvent.keyCodeFromString(""))).getMethod("", Object.class, Object.class);
                        DynamicClasses.methodCache.put(-443850152, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw rethrow(cause);
                    }
                    throw rethrow(e);
                }
            }
            // The string goes back through result[0] because the method is void; encodeBase64
            // reads it from message[0].
            result[0] = new String(chars);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without wrapping it or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Casting to T, inferred as unchecked at call sites, lets checked throwables pass without
        // a throws clause; the RuntimeException return type lets callers write throw rethrow(e) so
        // the statement ends the path.
        throw (T) thrown;
    }
}
