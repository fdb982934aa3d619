/*
 * Converts a YUV_420_888 camera Image into an ARGB_8888 Bitmap. copyPlanesToYuv packs the cropped
 * planes into an NV21 byte layout, which RenderScript's YUV-to-RGB intrinsic then renders into the
 * bitmap. Every RenderScript object created is destroyed before the bitmap is returned.
 */
package io.unico.sdk.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class YuvImageConverter {
    public static Bitmap convertYuvToBitmap(Image image, Context context) {
        // The bitmap takes the full image size, while the YUV buffer covers only the crop
        // rectangle.
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        int numPixels = image.getCropRect().width() * image.getCropRect().height();
        // YUV_420_888 is 12 bits per pixel, so a 640x480 crop (307200 pixels) needs 460800 bytes:
        // a full-size Y plane plus two quarter-size chroma planes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) * numPixels / 8);
        ((Buffer) byteBuffer).rewind();
        copyPlanesToYuv(image, byteBuffer.array(), numPixels);

        RenderScript renderScript = RenderScript.create(context);

        ScriptIntrinsicYuvToRGB script = ScriptIntrinsicYuvToRGB.create(
                renderScript,
                Element.U8_4(renderScript)
        );

        // Declaring NV21 tells the intrinsic to read Y first, then interleaved V/U pairs, matching
        // what copyPlanesToYuv writes.
        Type yuvType = new Type.Builder(renderScript, Element.YUV(renderScript))
                .setYuvFormat(ImageFormat.NV21)
                .create();

        Allocation input = Allocation.createSized(
                renderScript,
                yuvType.getElement(),
                byteBuffer.array().length
        );

        Allocation output = Allocation.createFromBitmap(renderScript, bitmap);

        input.copyFrom(byteBuffer.array());

        script.setInput(input);

        // Runs the conversion once per output pixel; the result is then copied back into the
        // bitmap.
        script.forEach(output);

        output.copyTo(bitmap);

        // The native allocations are released only after copyTo has finished filling the bitmap.
        input.destroy();
        output.destroy();
        yuvType.destroy();
        script.destroy();
        renderScript.destroy();

        return bitmap;
    }

    // Packs the Y, U and V planes into an NV21 buffer (Y followed by interleaved V/U).
    private static void copyPlanesToYuv(Image image, byte[] yuv, int pixelCount) {
        Rect crop = image.getCropRect();
        Image.Plane[] planes = image.getPlanes();
        for (int i = 0; i < planes.length; i++) {
            Image.Plane plane = planes[i];
            int channelOffset;
            int outputStride;
            // Y is copied contiguously from index 0. V (plane 2) fills the even slots after Y and
            // U (plane 1) the odd ones. With pixelCount 16, V goes to 16, 18, … and U to 17, 19,
            // ….
            if (i == 0) {
                channelOffset = 0;
                outputStride = 1;
            } else if (i == 1) {
                channelOffset = pixelCount + 1;
                outputStride = 2;
            } else if (i == 2) {
                channelOffset = pixelCount;
                outputStride = 2;
            } else {
                channelOffset = 0;
                outputStride = 0;
            }

            ByteBuffer buffer = plane.getBuffer();
            int rowStride = plane.getRowStride();
            int pixelStride = plane.getPixelStride();

            Rect planeCrop;
            if (i == 0) {
                planeCrop = crop;
            } else {
                // The chroma planes have half the resolution in each direction, so the crop is
                // halved.
                planeCrop = new Rect(crop.left / 2, crop.top / 2, crop.right / 2, crop.bottom / 2);
            }

            byte[] rowData = new byte[plane.getRowStride()];

            int rowLength;
            if (pixelStride == 1 && outputStride == 1) {
                rowLength = planeCrop.width();
            } else {
                // Covers the last sample of the row without reading past it: a width of 320 with
                // pixelStride 2 reads 639 bytes.
                rowLength = (planeCrop.width() - 1) * pixelStride + 1;
            }

            for (int row = 0; row < planeCrop.height(); row++) {
                ((Buffer) buffer).position((row + planeCrop.top) * rowStride + planeCrop.left * pixelStride);
                if (pixelStride == 1 && outputStride == 1) {
                    // The fast path applies only to the Y plane when its samples are packed; the
                    // row is copied straight in.
                    buffer.get(yuv, channelOffset, rowLength);
                    channelOffset += rowLength;
                } else {
                    buffer.get(rowData, 0, rowLength);
                    for (int col = 0; col < planeCrop.width(); col++) {
                        // Takes every pixelStride-th byte and writes it outputStride apart, which
                        // interleaves the chroma.
                        yuv[channelOffset] = rowData[col * pixelStride];
                        channelOffset += outputStride;
                    }
                }
            }
        }
    }

}
