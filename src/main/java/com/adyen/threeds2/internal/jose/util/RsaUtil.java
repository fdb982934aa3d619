/*
 * Builds RSA key objects in two ways: a public or private key from a modulus and exponent through
 * KeyFactory, or a fresh key pair from KeyPairGenerator. Each factory first gets its algorithm
 * name from decodeString. That method runs a 16-round, two-char mixing routine over its input
 * string using four key chars set by initKeys. Any GeneralSecurityException is rethrown as the
 * CRYPTO_FAILURE SDK runtime exception, so callers see only unchecked errors. The class cannot be
 * instantiated and keeps all its state in static fields, which decodeString and the factories
 * update as counters.
 */
package com.adyen.threeds2.internal.jose.util;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;

import decoding.state.CharIndexHolder;

import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods;
import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.exception.NoConstructorException;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public final class RsaUtil {
    private static int decodeState;
    private static int decodeStep = 1;
    /**
     * The four key chars are assigned only in initKeys, which the static block runs before any
     * method can call decodeString.
     */
    private static char roundKeyLow;
    private static char mixKeySecond;
    private static char roundKeyHigh;
    private static int flowState;
    private static char mixKeyFirst;
    private static int flowStep;

    static {
        flowStep = 1;
        initKeys();
        // The elapsed-time value is read and discarded.
        SystemClock.elapsedRealtimeNanos();
        int next = flowState + 17;
        flowStep = next % 128;
        int parity = next % 2;
    }

    public static RSAPublicKey createPublicKey(final BigInteger modulus, final BigInteger exponent) {
        int unused = 2 % 2;
        RSAPublicKey key;
        try {
            int length = 3 - Color.green(0);
            Object[] result = new Object[1];
            decodeString("", length, result);
            // The interned decoded text names the KeyFactory algorithm, and the cast expects that
            // factory to produce an RSAPublicKey.
            key = (RSAPublicKey) KeyFactory.getInstance(((String) result[0]).intern())
                    .generatePublic(new RSAPublicKeySpec(modulus, exponent));
        }
        catch (GeneralSecurityException ex) {
            // Wraps the checked exception, such as an unknown algorithm or an invalid key spec, in
            // an unchecked SDK error.
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(ex);
        }
        int next = flowStep + 21;
        flowState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return key;
    }

    public static RSAPrivateKey createPrivateKey(final BigInteger modulus, final BigInteger exponent) {
        int unused = 2 % 2;
        RSAPrivateKey key;
        try {
            int length = 3 - View.resolveSizeAndState(0, 0, 0);
            Object[] result = new Object[1];
            decodeString("", length, result);
            // Same algorithm lookup as createPublicKey, but it builds a private key from the
            // modulus and the private exponent.
            key = (RSAPrivateKey) KeyFactory.getInstance(((String) result[0]).intern())
                    .generatePrivate(new RSAPrivateKeySpec(modulus, exponent));
        }
        catch (GeneralSecurityException ex) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(ex);
        }
        int next = flowState + 49;
        flowStep = next % 128;
        int parity = next % 2;
        return key;
    }

    public static KeyPair initKeyPair() {
        int unused = 2 % 2;
        KeyPair pair;
        try {
            int length = (ViewConfiguration.getTapTimeout() >> 16) + 3;
            Object[] result = new Object[1];
            decodeString("", length, result);
            final KeyPairGenerator instance = KeyPairGenerator.getInstance(((String) result[0]).intern());
            // Requests 2048-bit keys with the public exponent F4, which is 65537.
            instance.initialize(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4));
            pair = instance.generateKeyPair();
        }
        catch (GeneralSecurityException ex) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(ex);
        }
        int next = flowState + 81;
        flowStep = next % 128;
        if (next % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return pair;
    }

    private RsaUtil() {
        // Throwing here stops instantiation even through reflection, so the class stays a purely
        // static helper.
        throw new NoConstructorException();
    }

    // Decrypts an obfuscated string two chars at a time in 16 mixing rounds.
    private static void decodeString(String encoded, int length, Object[] result) {
        int unused = 2 % 2;
        int next = decodeStep + 85;
        decodeState = next % 128;
        if (next % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        // A null input yields a null array, and reading chars.length below then throws
        // NullPointerException.
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        CharIndexHolder holder = new CharIndexHolder();
        char[] decoded = new char[chars.length];
        holder.index = 0;
        char[] pair = new char[2];
        // Each pass reads and writes positions index and index + 1, so the loop expects an
        // even-length input; the index moves on through advanceByPair.
        while (holder.index < chars.length) {
            int step = decodeState + 71;
            decodeStep = step % 128;
            // The parity of the shared counter decides how the pair is filled. An even step copies
            // the same char into both slots, and an odd step takes the char and its successor.
            if (step % 2 == 0) {
                pair[1] = chars[holder.index];
                pair[0] = chars[holder.index];
            } else {
                pair[0] = chars[holder.index];
                pair[1] = chars[holder.index + 1];
            }
            // sum starts at 58224 and drops by 40503 each round in int arithmetic, giving 17721
            // after the first round and -22782 after the second. Every pair uses the same
            // sequence.
            int sum = 58224;
            for (int round = 0; round < 16; round++) {
                char right = pair[1];
                char left = pair[0];
                // By Java precedence the second argument is (left + sum) XOR ((left << 4) + k).
                // Here k is the low 16 bits of roundKeyLow XOR the long constant, left after the
                // int and char casts.
                char mixed = PermissionRequestedChecker.mixRound(right,
                        left + sum ^ (left << 4) + (char) (int) (roundKeyLow ^ 0x7ccf099184049c05L), left >>> 5,
                        mixKeyFirst);
                // The new right half is stored before the left half is computed because the left
                // update uses it; doing these two steps in the other order would change every
                // output.
                pair[1] = mixed;
                pair[0] = PermissionRequestedChecker.mixRound(pair[0],
                        mixed + sum ^ (mixed << 4) + (char) (int) (roundKeyHigh ^ 0x7ccf099184049c05L), mixed >>> 5, mixKeySecond);
                sum -= 40503;
            }
            decoded[holder.index] = pair[0];
            decoded[holder.index + 1] = pair[1];
            EnabledInputMethods.Companion.advanceByPair(holder, holder);
        }
        // Only the first length decoded chars form the string, so any extra decoded chars are
        // dropped.
        String text = new String(decoded, 0, length);
        int last = decodeState + 51;
        decodeStep = last % 128;
        if (last % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        // Returned through result[0] because the method is void.
        result[0] = text;
    }

    static void initKeys() {
        // Fixed key chars read in every decodeString round.
        roundKeyLow = '\u2b0e';
        mixKeyFirst = '\u2e34';
        mixKeySecond = '\ua4d6';
        roundKeyHigh = '\u62af';
    }
}
