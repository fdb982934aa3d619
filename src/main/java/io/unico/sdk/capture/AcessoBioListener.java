/*
 * Decrypts a stream that is a series of 16-byte blocks and hands out the plaintext through the
 * usual InputStream reads. Every read path goes through fillBuffer, which pulls one whole block
 * plus one byte of lookahead, decrypts or copies it into outBlock, and sets bufferPos/bufferLimit.
 * decryptBlock runs a table-driven round function over four 32-bit words, with the inverted
 * permutations choosing which state word feeds each byte lane. The instance keeps mutable buffers
 * and a block counter, so reads should not run concurrently.
 */
package io.unico.sdk.capture;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that decrypts 16-byte blocks with an AES-style table cipher whose
 * state words are read in a permuted order. Within each cycle of blocks, only the
 * first ones up to a limit are decrypted; the rest are passed through unchanged.
 */
public class AcessoBioListener extends FilterInputStream {
    /**
     * Lookup tables shared from onNavigateUp and indexed by single state bytes (0..255), so each
     * one needs at least 256 entries.
     */
    private static final byte[] inverseSbox = onNavigateUp.setX;
    private static final int[] td0 = onNavigateUp.iAcessoBioSelfie;
    private static final int[] td1 = onNavigateUp.getDrawableState;
    private static final int[] td2 = onNavigateUp.setY;
    private static final int[] td3 = onNavigateUp.dispatchDisplayHint;
    private final int[] state = new int[4];
    private final byte[] inBlock = new byte[16];
    private final byte[] outBlock = new byte[16];
    /**
     * 1-based position within the current cycle; it only advances when decryptUpTo differs from
     * cycleLength.
     */
    private int blockIndex = 1;
    /**
     * One byte of lookahead from the underlying stream; Integer.MAX_VALUE means no byte has been
     * read yet, and -1 means end of input.
     */
    private int nextByte = Integer.MAX_VALUE;
    /**
     * Starting both at 16 marks the buffer as used up, so the first fillBuffer loads a block.
     */
    private int bufferPos = 16;
    private int bufferLimit = 16;
    private final int rounds;
    private final int[] roundKeys;
    private final byte[][] invertedPerms;
    private final int decryptUpTo;
    private final int cycleLength;

    /**
     * The underlying stream gets a 4096-byte buffer because fillBuffer reads a single byte after
     * every block.
     */
    private AcessoBioListener(InputStream inputStream, int numberOfRounds, byte[] key, byte[][] permutations, int decryptUpTo, int cycleLength) {
        super(new BufferedInputStream(inputStream, 4096));
        this.rounds = numberOfRounds;
        // The expanded schedule must hold at least 4 × (numberOfRounds + 1) words, because
        // decryptBlock uses four before the loop, four per loop pass and four at the end; for 10
        // rounds that is 44 words.
        this.roundKeys = onNavigateUp.dispatchDisplayHint(key, numberOfRounds);
        this.invertedPerms = invertPermutations(permutations);
        this.decryptUpTo = decryptUpTo;
        this.cycleLength = cycleLength;
    }

    public AcessoBioListener(InputStream inputStream, int numberOfRounds, byte[] key, byte[][] permutations) {
        // With both limits equal to 100, fillBuffer takes its equal-limits branch, so every block
        // is decrypted and blockIndex never changes.
        this(inputStream, numberOfRounds, key, permutations, 100, 100);
    }

    @Override
    public boolean markSupported() {
        // Mark and reset do nothing, so callers can't rewind; the lookahead byte and block state
        // can't be restored.
        return false;
    }

    @Override
    public synchronized void mark(int readlimit) {
    }

    @Override
    public synchronized void reset() throws IOException {
    }

    /**
     * Builds each inverse so that invert[p[j]] = j; for example {1,2,3,0} becomes {3,0,1,2}. Every
     * entry must be a distinct index from 0 to length − 1, because a negative or too-large byte
     * throws and a repeated one leaves a slot at zero. decryptBlock reads four of these arrays,
     * each with entries 0..3.
     */
    private static byte[][] invertPermutations(byte[][] permutations) {
        byte[][] invert = new byte[permutations.length][];
        for (int i = 0; i < permutations.length; i++) {
            invert[i] = new byte[permutations[i].length];
            for (int j = 0; j < permutations[i].length; j++) {
                invert[i][permutations[i][j]] = (byte) j;
            }
        }
        return invert;
    }

    @Override
    public int read() throws IOException {
        // Returns the next byte masked to 0..255, or -1 once the last block's unpadded bytes are
        // used up.
        fillBuffer();
        if (bufferPos < bufferLimit) {
            byte[] block = this.outBlock;
            int current = bufferPos;
            int position = current + 1;
            bufferPos = position;
            return block[current] & 0xff;
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int i, int j) throws IOException {
        // Copies byte by byte, loading a new block whenever the current one runs out; a request
        // for zero bytes returns 0 without loading a block.
        int k = i;
        int l = i + j;
        while (k < l) {
            fillBuffer();
            int current = bufferPos;
            if (current >= bufferLimit) {
                // k − i is the number of bytes copied so far; for example, asking for 10 bytes
                // with 3 left returns 3, and the next call returns -1.
                return k == i ? -1 : j - (l - k);
            }
            byte[] block = this.outBlock;
            int position = current + 1;
            bufferPos = position;
            buffer[k] = block[current];
            k++;
        }
        return j;
    }

    @Override
    public long skip(long n) throws IOException {
        long i;
        // Skips by calling read once per byte, so it decrypts every block it passes and returns
        // fewer than n at end of stream.
        for (i = 0; i < n && read() != -1; i++) {
        }
        return i;
    }

    @Override
    public int available() throws IOException {
        // Can block while a new block is loaded; the result is only what is left of the current
        // plaintext block, from 0 to 16.
        fillBuffer();
        return bufferLimit - bufferPos;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    private int fillBuffer() throws IOException {
        // The first call reads the lookahead byte. With an empty underlying stream this is -1, and
        // the check below then throws instead of signaling end of stream.
        if (this.nextByte == Integer.MAX_VALUE) {
            this.nextByte = this.in.read();
        }
        int position = this.bufferPos;
        int length = this.outBlock.length;
        // A new block is loaded only once the current one has been fully read; while bytes remain,
        // the method returns the old limit.
        if (position == length) {
            this.inBlock[0] = (byte) this.nextByte;
            if (this.nextByte < 0) {
                throw new IllegalStateException("unexpected block size");
            }
            int inBlockPos = 1;
            // Fills the rest of the block in a loop because read may return fewer bytes than
            // asked; a ciphertext whose length is not a multiple of 16 ends in the exception
            // below.
            while (inBlockPos < this.inBlock.length) {
                int bytesRead = this.in.read(this.inBlock, inBlockPos, length - inBlockPos);
                if (bytesRead <= 0) {
                    break;
                }
                inBlockPos += bytesRead;
            }
            if (inBlockPos < this.inBlock.length) {
                throw new IllegalStateException("unexpected block size");
            }
            if (this.decryptUpTo == this.cycleLength) {
                decryptBlock(this.inBlock, 0, this.outBlock, 0);
            } else {
                // Example with decryptUpTo 2 and cycleLength 5: blocks 1 and 2 are decrypted, 3 to
                // 5 are copied unchanged, and block 6 starts a new cycle.
                if (this.blockIndex <= this.decryptUpTo) {
                    decryptBlock(this.inBlock, 0, this.outBlock, 0);
                } else {
                    byte[] block = this.inBlock;
                    System.arraycopy(block, 0, this.outBlock, 0, block.length);
                }
                advanceBlockIndex();
            }
            // This lookahead tells whether the block just loaded is the last one, so its padding
            // can be cut off before any byte is handed out.
            this.nextByte = this.in.read();
            if (this.nextByte < 0) {
                // Last block: its final byte holds the padding length.
                this.bufferPos = 0;
                // A final byte of 1 to 16 leaves 15 to 0 readable bytes; for example, 0x04 gives a
                // limit of 12.
                this.bufferLimit = length - (this.outBlock[length - 1] & 0xff);
            } else {
                this.bufferPos = 0;
                this.bufferLimit = length;
            }
        }
        return this.bufferLimit;
    }

    private void decryptBlock(byte[] input, int inputOffset, byte[] output, int outOffset) {
        int[] state = this.state;
        // Packs each 4-byte group big-endian and XORs it with the first round-key words. The sign
        // extension of the top byte is pushed out by the shift of 24, so only the lower bytes need
        // masking.
        state[0] = ((input[inputOffset] << 24) | ((input[inputOffset + 1] & 0xff) << 16) | ((input[inputOffset + 2] & 0xff) << 8) | (input[inputOffset + 3] & 0xff)) ^ this.roundKeys[0];
        state[1] = ((input[inputOffset + 4] << 24) | ((input[inputOffset + 5] & 0xff) << 16) | ((input[inputOffset + 6] & 0xff) << 8) | (input[inputOffset + 7] & 0xff)) ^ this.roundKeys[1];
        state[2] = ((input[inputOffset + 8] << 24) | ((input[inputOffset + 9] & 0xff) << 16) | ((input[inputOffset + 10] & 0xff) << 8) | (input[inputOffset + 11] & 0xff)) ^ this.roundKeys[2];
        state[3] = ((input[inputOffset + 12] << 24) | ((input[inputOffset + 13] & 0xff) << 16) | ((input[inputOffset + 14] & 0xff) << 8) | (input[inputOffset + 15] & 0xff)) ^ this.roundKeys[3];
        int k = 4;
        int r = 1;
        // Runs numberOfRounds − 1 table rounds. Output word j takes its high byte from
        // state[ip0[j]], the next from state[ip1[j]], then ip2 and ip3, and k moves forward four
        // key words each pass.
        while (r < this.rounds) {
            byte[][] perms = this.invertedPerms;
            byte[] ip0 = perms[0];
            byte[] ip1 = perms[1];
            byte[] ip2 = perms[2];
            byte[] ip3 = perms[3];
            // All four words are computed from the previous state before any is stored.
            int s0 = td0[state[ip0[0]] >>> 24] ^ td1[(state[ip1[0]] >>> 16) & 255] ^ td2[(state[ip2[0]] >>> 8) & 255] ^ td3[state[ip3[0]] & 255] ^ this.roundKeys[k];
            int s1 = td0[state[ip0[1]] >>> 24] ^ td1[(state[ip1[1]] >>> 16) & 255] ^ td2[(state[ip2[1]] >>> 8) & 255] ^ td3[state[ip3[1]] & 255] ^ this.roundKeys[k + 1];
            int s2 = td0[state[ip0[2]] >>> 24] ^ td1[(state[ip1[2]] >>> 16) & 255] ^ td2[(state[ip2[2]] >>> 8) & 255] ^ td3[state[ip3[2]] & 255] ^ this.roundKeys[k + 2];
            int s3 = td0[state[ip0[3]] >>> 24] ^ td1[(state[ip1[3]] >>> 16) & 255] ^ td2[(state[ip2[3]] >>> 8) & 255] ^ td3[state[ip3[3]] & 255] ^ this.roundKeys[k + 3];
            state[0] = s0;
            state[1] = s1;
            state[2] = s2;
            state[3] = s3;
            r++;
            k += 4;
        }
        byte[][] perms = this.invertedPerms;
        byte[] ip02 = perms[0];
        byte[] ip12 = perms[1];
        byte[] ip22 = perms[2];
        byte[] ip32 = perms[3];
        // The final round uses only inverseSbox and the last four key words, writing each word
        // back as four big-endian bytes.
        output[outOffset] = (byte) (inverseSbox[state[ip02[0]] >>> 24] ^ (this.roundKeys[k] >>> 24));
        output[outOffset + 1] = (byte) ((this.roundKeys[k] >>> 16) ^ inverseSbox[(state[ip12[0]] >>> 16) & 255]);
        output[outOffset + 2] = (byte) ((this.roundKeys[k] >>> 8) ^ inverseSbox[(state[ip22[0]] >>> 8) & 255]);
        output[outOffset + 3] = (byte) (this.roundKeys[k] ^ inverseSbox[state[ip32[0]] & 255]);
        output[outOffset + 4] = (byte) ((this.roundKeys[k + 1] >>> 24) ^ inverseSbox[state[ip02[1]] >>> 24]);
        output[outOffset + 5] = (byte) ((this.roundKeys[k + 1] >>> 16) ^ inverseSbox[(state[ip12[1]] >>> 16) & 255]);
        output[outOffset + 6] = (byte) ((this.roundKeys[k + 1] >>> 8) ^ inverseSbox[(state[ip22[1]] >>> 8) & 255]);
        output[outOffset + 7] = (byte) (this.roundKeys[k + 1] ^ inverseSbox[state[ip32[1]] & 255]);
        output[outOffset + 8] = (byte) ((this.roundKeys[k + 2] >>> 24) ^ inverseSbox[state[ip02[2]] >>> 24]);
        output[outOffset + 9] = (byte) ((this.roundKeys[k + 2] >>> 16) ^ inverseSbox[(state[ip12[2]] >>> 16) & 255]);
        output[outOffset + 10] = (byte) ((this.roundKeys[k + 2] >>> 8) ^ inverseSbox[(state[ip22[2]] >>> 8) & 255]);
        output[outOffset + 11] = (byte) (this.roundKeys[k + 2] ^ inverseSbox[state[ip32[2]] & 255]);
        output[outOffset + 12] = (byte) ((this.roundKeys[k + 3] >>> 24) ^ inverseSbox[state[ip02[3]] >>> 24]);
        output[outOffset + 13] = (byte) ((this.roundKeys[k + 3] >>> 16) ^ inverseSbox[(state[ip12[3]] >>> 16) & 255]);
        output[outOffset + 14] = (byte) ((this.roundKeys[k + 3] >>> 8) ^ inverseSbox[(state[ip22[3]] >>> 8) & 255]);
        output[outOffset + 15] = (byte) (this.roundKeys[k + 3] ^ inverseSbox[state[ip32[3]] & 255]);
    }

    private void advanceBlockIndex() {
        // Counts from 1 to cycleLength and then wraps back to 1.
        if (this.blockIndex < this.cycleLength) {
            this.blockIndex++;
        } else {
            this.blockIndex = 1;
        }
    }
}
