/*
 * Counts every byte consumed from the wrapped stream so that callers can skip forward to an
 * absolute position. It reads exact byte counts, throwing EOFException on a short stream. It
 * decodes signed and unsigned 16-bit and 32-bit values, and strings, in a byte order the caller
 * can change. All reads of numbers share one eight-byte scratch buffer.
 */
package io.unico.sdk.capture;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Wraps an {@link InputStream}, tracks the read position and provides methods for reading binary values.
 */
class PrepareCameraServiceResponse extends FilterInputStream {

    /**
     * Advanced by the bytes each read returns and by each skip result.
     */
    private int position = 0;
    private final byte[] buffer = new byte[8];
    /**
     * Wraps the scratch array, so bytes read into buffer are decoded in place; the default order
     * is big-endian.
     */
    private final ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
    /**
     * Nothing here sets this to false, so the negative-distance check below never runs.
     */
    private static boolean assertionsDisabled = true;

    protected PrepareCameraServiceResponse(InputStream in) {
        super(in);
    }

    public int AcessoBioListener() {
        return this.position;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        int n = in.read(buffer);
        // An end-of-stream result of -1 leaves the count unchanged.
        position += n >= 0 ? n : 0;
        return n;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int n = in.read(buffer, byteOffset, byteCount);
        position += n >= 0 ? n : 0;
        return n;
    }

    @Override
    public int read() throws IOException {
        int i = in.read();
        position += i >= 0 ? 1 : 0;
        return i;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long n = in.skip(byteCount);
        position += n;
        return n;
    }

    public void AcessoBioListener(long byteCount) throws IOException {
        // Skips exactly byteCount bytes; zero or a negative count does nothing.
        for(long n; byteCount > 0; byteCount -= n) {
            n = skip(byteCount);
            if(n <= 0) {
                // When skip makes no progress, one byte is read to tell a stalled stream from its
                // end, and -1 throws EOFException.
                if(read() < 0)
                    throw new EOFException();
                n = 1;
            }
        }
    }

    public void onSystemClosedCameraTimeoutSession(long address) throws IOException {
        // Distance from the current count; for example, at position 12, address 20 skips 8 bytes.
        long byteCount = address - position;
        if(!assertionsDisabled && byteCount < 0)
            throw new AssertionError();
        AcessoBioListener(byteCount);
    }

    public void onUserClosedCameraManually(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // Repeats partial reads until byteCount bytes have filled the array from byteOffset.
        for(int n; byteCount > 0; byteOffset += n, byteCount -= n) {
            n = this.read(buffer, byteOffset, byteCount);
            if(n < 0)
                throw new EOFException();
        }
    }

    public void onSystemChangedTypeCameraTimeoutFaceInference(byte[] buffer) throws IOException {
        onUserClosedCameraManually(buffer, 0, buffer.length);
    }

    public void onSystemClosedCameraTimeoutSession(ByteOrder byteOrder) {
        // Applies to every later short and int read.
        byteBuffer.order(byteOrder);
    }

    public ByteOrder onSystemClosedCameraTimeoutSession() {
        return byteBuffer.order();
    }

    public short onUserClosedCameraManually() throws IOException {
        onUserClosedCameraManually(buffer, 0, 2);
        ((Buffer) byteBuffer).rewind();
        // Bytes 0x01 0x02 give 258 in big-endian order and 513 in little-endian order.
        return byteBuffer.getShort();
    }

    public int onSystemChangedTypeCameraTimeoutFaceInference() throws IOException {
        // Masking turns the signed short into 0 to 65535; -1 becomes 65535.
        return onUserClosedCameraManually() & 0xFFFF;
    }

    public int onErrorAcessoBio() throws IOException {
        onUserClosedCameraManually(buffer, 0, 4);
        ((Buffer) byteBuffer).rewind();
        return byteBuffer.getInt();
    }

    public long CameraXBaseActivity() throws IOException {
        // The long mask keeps the value from being sign-extended; -1 becomes 4294967295.
        return onErrorAcessoBio() & 0xFFFFFFFFL;
    }

    /**
     * Reads a string of the given byte length.
     * @param byteCount the number of bytes.
     * @param charset the character set.
     * @return the string.
     * @throws IOException if the stream ends early or cannot be read.
     */
    public String onUserClosedCameraManually(int byteCount, Charset charset) throws IOException {
        // A negative length throws NegativeArraySizeException, and zero gives an empty string.
        byte[] data = new byte[byteCount];
        onSystemChangedTypeCameraTimeoutFaceInference(data);
        return new String(data,charset);
    }
}
