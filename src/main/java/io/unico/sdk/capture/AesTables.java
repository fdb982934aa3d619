/*
 * Builds the AES lookup tables once, in the static initializer, and derives AES-128 decryption
 * round keys from them. The static block fills the S-box first. It then derives the inverse S-box
 * and four rotated tables of inverse MixColumns products in one pass, and finally the round
 * constants. Every later method reads these arrays, so they must be built in that order.
 * buildDecryptKeys runs the forward key expansion, then reorders the round keys for decryption and
 * passes the inner ones through inverse MixColumns.
 */
package io.unico.sdk.capture;

public class AesTables {

    /**
     * Filled by initTables. Entries are signed bytes, so every reader masks them with 0xff.
     */
    private static byte[] sbox;
    final static byte[] inverseSbox;
    /**
     * te0[x] packs the inverse MixColumns products of the S-box preimage of x, high byte first.
     * te1, te2 and te3 hold the same word rotated right by 8, 16 and 24 bits.
     */
    final static int[] te0, te1, te2, te3;
    /**
     * Round constants with the value in the top byte. The ten entries cover the ten rounds of
     * AES-128.
     */
    private static int[] rcon;

    static {
        sbox = new byte[256];
        inverseSbox = new byte[256];
        te0 = new int[256];
        te1 = new int[256];
        te2 = new int[256];
        te3 = new int[256];
        rcon = new int[10];
        // Must run before the loop below, because that loop reads sbox to build the inverse and te
        // tables.
        initTables();

        for (int i = 0; i < 256; i++) {
            int unsigned = sbox[i] & 0xff;
            inverseSbox[unsigned] = (byte) i;
            // m2, m4 and m8 are i times 2, 4 and 8 in GF(2^8). XORing 0x11b whenever a doubling
            // reaches 256 keeps the value in one byte; for example, 0x80 doubles to 0x100 and
            // reduces to 0x1b.
            int m2 = i << 1;
            if (m2 >= 256) {
                m2 ^= 0x11b;
            }
            int m4 = m2 << 1;
            if (m4 >= 256) {
                m4 ^= 0x11b;
            }
            int m8 = m4 << 1;
            if (m8 >= 256) {
                m8 ^= 0x11b;
            }
            int m9 = m8 ^ i;
            // Inverse MixColumns coefficients 0x0e, 0x09, 0x0d, 0x0b packed into one word
            int te0Val = (m2 ^ (m4 ^ m8)) << 24 | m9 << 16 | (m9 ^ m4) << 8 | m9 ^ m2;
            // Indexing by sbox[i] instead of i means a lookup of te0[sbox[b]] yields the products
            // for b itself, which invertRounds relies on.
            te0[unsigned] = te0Val;
            te1[unsigned] = te0Val >>> 8 | te0Val << 24;
            te2[unsigned] = te0Val >>> 16 | te0Val << 16;
            te3[unsigned] = te0Val << 8 | te0Val >>> 24;
        }
        // 283 is 0x11b, the AES reduction polynomial.
        initRcon(283);
    }

    /**
     * Expands a 16-byte key into 4*(rounds+1) big-endian words, for example 44 words for 10
     * rounds. A rounds value above 10 would index past the ten round constants.
     */
    private static int[] expandKey(byte[] key, int rounds) throws IllegalArgumentException {
        int[] w;
        int iKey, i;

        if (key.length != 16)
            throw new IllegalArgumentException();

        w = new int[4 * (rounds + 1)];

        i = 0;
        for (iKey = 0; iKey < 4; iKey++) {
            // The first byte needs no mask because its sign-extension bits are shifted out past
            // bit 31.
            w[iKey] = key[i++] << 24 | (key[i++] & 0xff) << 16
                    | (key[i++] & 0xff) << 8 | (key[i++] & 0xff);
        }

        int wi = 4;
        int r = 0;
        // countdown is zero at wi = 4, 8, 12 and so on, so every fourth word gets the rotate,
        // substitute and round-constant step. All other words are plain XORs.
        int countdown = 0;

        while (wi < w.length) {
            int temp = w[wi - 1];
            if (countdown == 0) {
                // Reading bytes from positions 16, 8, 0 and 24 and placing them at 24, 16, 8 and 0
                // rotates the word left by one byte while substituting each byte.
                temp = (sbox[(temp >>> 16) & 0xff] << 24
                        | (sbox[(temp >>> 8) & 0xff] & 0xff) << 16
                        | (sbox[temp & 0xff] & 0xff) << 8
                        | (sbox[temp >>> 24] & 0xff)) ^ rcon[r];
                countdown = 4;
                r++;
            }
            w[wi] = temp ^ w[wi - 4];
            wi++;
            countdown--;
        }

        return w;
    }

    /**
     * Returns round keys ordered for decryption. It throws IllegalArgumentException unless the key
     * is exactly 16 bytes.
     */
    static int[] buildDecryptKeys(byte[] key, int rounds) throws IllegalArgumentException {
        return invertRounds(key, expandKey(key, rounds), rounds);
    }

    /**
     * Copies the last and first round keys unchanged to the two ends of the output. Every round
     * key in between is taken in reverse order and passed through inverse MixColumns.
     */
    private static int[] invertRounds(byte[] key, int[] w, int rounds)
            throws IllegalArgumentException {
        if (key.length != 16)
            throw new IllegalArgumentException();

        int d = 4;
        int[] dKeys = new int[4 * (rounds + 1)];

        int s = 4 * rounds;
        dKeys[0] = w[s];
        dKeys[1] = w[s + 1];
        dKeys[2] = w[s + 2];
        dKeys[3] = w[s + 3];
        s -= 4;

        // s walks backwards one round key at a time, from 4*(rounds-1) down to 4. After the loop
        // it is 0 and points at the cipher key itself.
        for (int round = 1; round < rounds; round++, s -= 4) {
            int state0 = w[s];
            // The te tables are indexed by S-box output, so the S-box lookup cancels out. The XOR
            // of the four lookups is therefore inverse MixColumns applied to the original word.
            int tempState0 = sbox[state0 >>> 24] & 0xff;
            int state1 = sbox[(state0 >>> 16) & 0xff] & 0xff;
            int state2 = sbox[(state0 >>> 8) & 0xff] & 0xff;
            int state3 = sbox[state0 & 0xff] & 0xff;
            dKeys[d] = te0[tempState0] ^ te1[state1] ^ te2[state2] ^ te3[state3];
            int state0Prime = w[s + 1];
            int tempState0Prime = sbox[state0Prime >>> 24] & 0xff;
            int state1Prime = sbox[(state0Prime >>> 16) & 0xff] & 0xff;
            int state2Prime = sbox[(state0Prime >>> 8) & 0xff] & 0xff;
            int state3Prime = sbox[state0Prime & 0xff] & 0xff;
            dKeys[d + 1] = te0[tempState0Prime] ^ te1[state1Prime] ^ te2[state2Prime] ^ te3[state3Prime];
            int state0Triple = w[s + 2];
            int tempState0Triple = sbox[state0Triple >>> 24] & 0xff;
            int state1Triple = sbox[(state0Triple >>> 16) & 0xff] & 0xff;
            int state2Triple = sbox[(state0Triple >>> 8) & 0xff] & 0xff;
            int state3Triple = sbox[state0Triple & 0xff] & 0xff;
            dKeys[d + 2] = te0[tempState0Triple] ^ te1[state1Triple] ^ te2[state2Triple] ^ te3[state3Triple];
            int state0Quadruple = w[s + 3];
            int tempState0Quadruple = sbox[state0Quadruple >>> 24] & 0xff;
            int state1Quadruple = sbox[(state0Quadruple >>> 16) & 0xff] & 0xff;
            int state2Quadruple = sbox[(state0Quadruple >>> 8) & 0xff] & 0xff;
            int state3Quadruple = sbox[state0Quadruple & 0xff] & 0xff;
            dKeys[d + 3] = te0[tempState0Quadruple] ^ te1[state1Quadruple] ^ te2[state2Quadruple] ^ te3[state3Quadruple];
            d += 4;
        }

        dKeys[d] = w[s];
        dKeys[d + 1] = w[s + 1];
        dKeys[d + 2] = w[s + 2];
        dKeys[d + 3] = w[s + 3];

        return dKeys;
    }

    public static byte[][] splitWord(int word) {
        byte[][] result = new byte[4][];
        for (int i = 0; i < 4; i++) {
            int shifted = word >>> i * 8;
            result[i] = new byte[0];
        }
        return result;
    }

    /**
     * polynomial steps through all 255 nonzero field elements by repeated multiplication by 3. In
     * each step reciprocal is divided by 3, so the two values stay multiplicative inverses.
     */
    private static void initTables() {
        byte polynomial = 1;
        byte reciprocal = 1;
        do {
            byte shifted = (byte)(polynomial << 1);
            byte xored = (byte)(shifted ^ polynomial);
            polynomial = (byte)(xored ^ ((polynomial & 0x80) != 0 ? 0x1B : 0));

            // These shifts, together with the 0x09 correction, perform the division of reciprocal
            // by 3.
            reciprocal ^= reciprocal << 1;
            reciprocal ^= reciprocal << 2;
            reciprocal ^= reciprocal << 4;
            reciprocal ^= (reciprocal & 0x80) != 0 ? (byte)0x09 : 0;

            // Affine step: the inverse XORed with its rotations by 1 to 4 bits and with 0x63.
            sbox[polynomial & 0xff] = (byte)(reciprocal
                    ^ rotl(reciprocal, 1)
                    ^ rotl(reciprocal, 2)
                    ^ rotl(reciprocal, 3)
                    ^ rotl(reciprocal, 4)
                    ^ 0x63);
        } while ((polynomial & 0xff) != 1);
        // Zero has no inverse and the loop never reaches it, so its entry is set directly.
        sbox[0] = 0x63;
    }

    /**
     * Successive powers of 2 in GF(2^8): 0x01, 0x02 and so on up to 0x80, then 0x100 reduces to
     * 0x1b, followed by 0x36. Each value is shifted into the top byte.
     */
    private static void initRcon(int RIJNDAEL_DEFAULT_POLY) {
        rcon[0] = 0x01000000;
        int next = 1;
        for (int i = 1; i < rcon.length; i++) {
            next <<= 1;
            if (next >= 256) {
                next ^= RIJNDAEL_DEFAULT_POLY;
            }
            rcon[i] = next << 24;
        }
    }

    /**
     * Rotates the low eight bits left. Bits above bit 7 stay in the int result and are dropped
     * when the caller casts back to byte.
     */
    private static int rotl(byte value, int shift) {
        int unsignedValue = value & 0xff;
        return (unsignedValue >> (8 - shift)) | (unsignedValue << shift);
    }
}
