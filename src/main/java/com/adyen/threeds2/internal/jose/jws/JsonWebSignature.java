/*
 * Holds a JSON Web Signature as a header, payload and signature, and either builds one by signing
 * or parses one from a compact string by splitting it into three parts. Signing and verifying both
 * use the same signing input: the header's base64 form, a separator, then the payload's base64
 * form, encoded as UTF-8. Verification first validates the header's certificate chain against an
 * authority, then checks the signature with the public key of the chain's first certificate.
 * verifyAny picks which authorities to try. destroy releases all three parts, so later getters
 * return null and verify can no longer run. Most methods also update the static counters flowSeed
 * and flowCounter, and some branch on their parity.
 */
package com.adyen.threeds2.internal.jose.jws;

import decoding.state.DecodeState;

import com.adyen.threeds2.exception.SDKRuntimeException;
import com.adyen.threeds2.internal.Charsets;
import com.adyen.threeds2.internal.api.Response;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.TextAutoCaps;
import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.event.CompletionEventImpl;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.jwa.signing.SigningAlgorithm;
import com.adyen.threeds2.internal.jose.jwk.JsonWebKeyPair;
import com.adyen.threeds2.internal.jose.util.X509Util;
import com.adyen.threeds2.internal.parameters.AuthenticationRequestParametersImpl;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

/**
 * Json Web Signature (JWS).
 */
public final class JsonWebSignature {
    /**
     * Supplies the signing algorithm, the base64 signing-input text and the certificate chain used
     * by verify; set to null by destroy.
     */
    private JWSHeader header;
    private JWSPayload payload;
    /**
     * Holds the raw signature bytes that verify passes to the algorithm.
     */
    private JWSSignature signature;

    /**
     * Creates a JSON Web Signature with the given header, payload and signature.
     *
     * @param header header
     * @param payload payload
     * @param signature signature
     */
    private JsonWebSignature(JWSHeader header, JWSPayload payload, JWSSignature signature) {
        this.header = header;
        this.payload = payload;
        this.signature = signature;
    }

    /**
     * Creates a JSON Web Signature with a signature on the given payload and header with the given key pair.
     *
     * @param keyPair the key pair
     * @param header JWS header components
     * @param payload JWS payload
     * @return a JSON Web Signature representation of a signature on the payload
     * @throws GeneralSecurityException in case of failure during signing
     */
    public static JsonWebSignature create(JsonWebKeyPair keyPair, JWSHeader header, JWSPayload payload)
        throws GeneralSecurityException {
        int i = 2 % 2;
        // Built the same way verify builds it, so a signature made here with a key pair verifies
        // against a certificate holding the matching public key.
        byte[] signingInput = signingInput(header.toBase64String(), payload.toBase64String());
        // The algorithm comes from the header, so the algorithm the header names and the signature
        // always match; a GeneralSecurityException from signing reaches the caller unwrapped.
        byte[] signature = header.getSigningAlgorithm().sign(signingInput, keyPair.getPrivateKey());
        // The header and payload objects passed in are stored by reference; only the signature
        // bytes are newly wrapped.
        JsonWebSignature jsonWebSignature = new JsonWebSignature(header, payload, new JWSSignature(signature));
        int i1 = flowCounter + 109;
        flowSeed = i1 % 128;
        int i2 = i1 % 2;
        return jsonWebSignature;
    }

    /**
     * Parses the compact representation of a JWS and returns the resulting {@link JsonWebSignature} representation.
     *
     * @param digest The compact serialized format
     * @param algorithms supported algorithms
     * @return JSON Web Signature corresponding to the given compact representation
     * @throws ThreeDS2ChallengeException in case of failure
     */
    public static JsonWebSignature fromCompactRepresentation(String digest, List<SigningAlgorithm> algorithms)
        throws ThreeDS2ChallengeException {
        String[] parts;
        int i8 = 2 % 2;
        int i1 = flowCounter + 101;
        flowSeed = i1 % 128;
        // The parity of the counter decides how many parts the split must produce; both branches
        // split on the same separator string.
        if (i1 % 2 == 0) {
            int[] params = {};
            Object[] decoded = new Object[1];
            decodeString("\0\0", true, params, decoded);
            parts = digest.split(((String) decoded[0]).intern());
            // A wrong part count is reported as an unchecked CRYPTO_FAILURE SDKRuntimeException,
            // not as the declared ThreeDS2ChallengeException.
            if (parts.length != 4) {
                throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
            }
        } else {
            int[] params = {};
            Object[] decoded = new Object[1];
            decodeString("\0\0", true, params, decoded);
            parts = digest.split(((String) decoded[0]).intern());
            if (parts.length != 3) {
                throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
            }
        }
        // Parts are taken in compact order: header, payload, signature. The header also receives
        // the supported algorithm list.
        String str = parts[0];
        JWSHeader header = new JWSHeader(str, algorithms);
        JWSPayload payload = new JWSPayload(parts[1]);
        JWSSignature signature = new JWSSignature(parts[2]);
        JsonWebSignature jsonWebSignature = new JsonWebSignature(header, payload, signature);
        int i10 = flowCounter + 21;
        flowSeed = i10 % 128;
        if (i10 % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return jsonWebSignature;
    }

    /**
     * Verifies the signature on the JWS including certificate chain validation given the certificate authorities.
     *
     * @param certificateAuthorities certificate chain
     * @throws SDKRuntimeException in case of failure
     */
    public final void verifyAny(List<X509Certificate> certificateAuthorities) {
        int i13 = 2 % 2;
        int i2 = flowCounter + 101;
        flowSeed = i2 % 128;
        int i3 = i2 % 2;
        // The certificate chain carried in the header, compared against the caller's authorities.
        List<X509Certificate> certificates = header.getCertificates();
        // True when at least one certificate appears in both lists, as judged by equals. An empty
        // chain always gives false, so the get below never runs on an empty list.
        boolean sharesAuthority = !Collections.disjoint(certificateAuthorities, certificates);
        if (sharesAuthority) {
            int i12 = flowCounter + 101;
            flowSeed = i12 % 128;
            int i14 = i12 % 2;
        }
        if (sharesAuthority) {
            // When the lists overlap, the chain's last certificate is tried first as the
            // authority.
            X509Certificate sourceCertificate = certificates.get(certificates.size() - 1);
            try {
                // Success returns at once. A failure is caught and control falls through to the
                // loop over the supplied authorities.
                verify(sourceCertificate);
                return;
            } catch (SDKRuntimeException e) {
                // retry with other CAs
            }
        }
        int i5 = flowCounter + 113;
        flowSeed = i5 % 128;
        int i4 = i5 % 2;
        // Authorities are tried in list order, and the first one that passes ends the method.
        for (X509Certificate x509Certificate : certificateAuthorities) {
            try {
                verify(x509Certificate);
                int i6 = flowSeed + 67;
                flowCounter = i6 % 128;
                int i8 = i6 % 2;
                return;
            } catch (SDKRuntimeException e2) {
                // Keep trying with other certificate authorities
            }
        }
        // Reached when the authority list is empty or every attempt failed. For example, with no
        // authorities and no shared certificate, the caller always gets CRYPTO_FAILURE.
        throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
    }

    /*
     * Verifies this JsonWebSignature given a certificate containing the public key used to sign provided the certificate
     * chain is valid.
     */
    public final void verify(X509Certificate certificateAuthority) {
        int i8 = 2 % 2;
        int i = flowCounter + 1;
        flowSeed = i % 128;
        int i3 = i % 2;
        // The chain is checked before any signature work, so an invalid chain fails here and
        // whatever verifyChain throws reaches the caller. A destroyed instance has a null header
        // and cannot reach this point.
        X509Util.verifyChain(certificateAuthority, header.getCertificates());
        // Rebuilt from the current base64 forms of the header and payload; it must match the input
        // used by create byte for byte.
        byte[] signingInput = signingInput(header.toBase64String(), payload.toBase64String());
        SigningAlgorithm signingAlgorithm = header.getSigningAlgorithm();
        try {
            // The public key always comes from the first certificate in the header's chain, not
            // from the authority passed in.
            boolean verified = signingAlgorithm.verify(signature.getRaw(), signingInput,
                header.getCertificates().get(0).getPublicKey());
            if (verified) {
                int i10 = flowCounter + 65;
                flowSeed = i10 % 128;
                int i12 = i10 % 2;
                return;
            }
            int i13 = flowCounter + 121;
            flowSeed = i13 % 128;
            int i15 = i13 % 2;
            // A signature that does not match is reported the same way as a chain or crypto
            // failure.
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException();
        } catch (GeneralSecurityException e2) {
            // Library errors are wrapped as the cause of the SDK exception, so callers only need
            // to catch SDKRuntimeException.
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e2);
        }
    }

    /**
     * Clears this JsonWebSignature and its components from memory.
     */
    public final void destroy() {
        int i = 2 % 2;
        // Each part is destroyed and then nulled. The null checks make a second destroy call skip
        // parts already released.
        if (header != null) {
            header.destroy();
            header = null;
            int i3 = flowCounter + 31;
            flowSeed = i3 % 128;
            int i5 = i3 % 2;
        }
        if (payload != null) {
            int i6 = flowCounter + 119;
            flowSeed = i6 % 128;
            if (i6 % 2 == 0) {
                payload.destroy();
                payload = null;
                int i8 = 28 / 0;
            } else {
                payload.destroy();
                payload = null;
            }
        }
        if (signature != null) {
            signature.destroy();
            signature = null;
            int i9 = flowCounter + 7;
            flowSeed = i9 % 128;
            int i11 = i9 % 2;
        }
    }

    /**
     * Returns the header.
     *
     * @return header
     */
    public final JWSHeader getHeader() {
        int i3 = 2 % 2;
        int i = flowCounter + 93;
        flowSeed = i % 128;
        int i5 = i % 2;
        // Returns the live header reference, which is null after destroy.
        JWSHeader currentHeader = this.header;
        int i6 = flowSeed + 81;
        flowCounter = i6 % 128;
        int i8 = i6 % 2;
        return currentHeader;
    }

    /**
     * Returns the payload.
     *
     * @return payload
     */
    public final JWSPayload getPayload() {
        int i = 2 % 2;
        int counter = flowCounter;
        int i2 = counter + 113;
        flowSeed = i2 % 128;
        int i3 = i2 % 2;
        // Returns the live payload reference, which is null after destroy.
        JWSPayload currentPayload = this.payload;
        flowSeed = (counter + 105) % 128;
        return currentPayload;
    }

    /**
     * Returns the signature.
     *
     * @return signature
     */
    public final JWSSignature getSignature() {
        int i3 = 2 % 2;
        int i = flowCounter + 75;
        flowSeed = i % 128;
        if (i % 2 == 0) {
            ((Object) null).hashCode();
            throw null;
        }
        // Returns the live signature reference, which is null after destroy.
        return this.signature;
    }

    /**
     * Joins the header text, the separator and the payload text, then encodes the result as UTF-8.
     * Both create and verify depend on this exact layout.
     */
    private static byte[] signingInput(String str, String str2) {
        int i = 2 % 2;
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        int[] params = {};
        Object[] decoded = new Object[1];
        // The separator placed between the two parts comes from decodeString.
        decodeString("", true, params, decoded);
        sb.append(((String) decoded[0]).intern());
        sb.append(str2);
        byte[] bytes = sb.toString().getBytes(Charsets.UTF_8);
        int i2 = flowSeed + 83;
        flowCounter = i2 % 128;
        int i4 = i2 % 2;
        return bytes;
    }

    /**
     * decodeCounter and decodeSeed are updated only inside decodeString.
     */
    private static int decodeCounter;
    private static int decodeSeed = 1;
    /**
     * The character table that decodeString slices, assigned once in the static initializer.
     */
    private static char[] encodedChars;
    /**
     * flowSeed and flowCounter are shared by all instances and are changed without
     * synchronization.
     */
    private static int flowSeed = 1;
    private static int flowCounter;

    static {
        // Runs before any static method, so encodedChars is already assigned when decodeString
        // first reads it.
        initEncodedChars();
        int i = flowSeed + 57;
        flowCounter = i % 128;
        int i1 = i % 2;
    }

    /*
     * Decodes an encoded string constant and stores the result in out[0].
     */
    private static void decodeString(String str, boolean reverse, int[] params, Object[] out) {
        try {
            byte[] bytes = null;
            int i2 = 2 % 2;
            if (str != null) {
                int i = decodeSeed + 63;
                decodeCounter = i % 128;
                int i1 = i % 2;
                // One ISO-8859-1 byte per character of str. A byte equal to 1 selects the second
                // chaining function for that position.
                bytes = str.getBytes("ISO-8859-1");
            }
            DecodeState state = new DecodeState();
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] chars = encodedChars;
            if (chars != null) {
                char[] unmasked = new char[chars.length];
                for (int i = 0; i < chars.length; i++) {
                    // Each table character is unmasked into a new array, so the shared table
                    // itself is left unchanged.
                    unmasked[i] = Response.Builder.unmaskChar(chars[i]);
                }
                chars = unmasked;
            }
            char[] result = new char[length];
            // Copies length characters starting at offset. The range must lie within the table, or
            // arraycopy throws.
            System.arraycopy(chars, offset, result, 0, length);
            if (bytes != null) {
                char[] chained = new char[length];
                state.index = 0;
                char c = 0;
                // Each output character is computed from its input character and the previous
                // output character c, which starts at 0. The results therefore depend on position
                // order.
                while (state.index < length) {
                    if (bytes[state.index] != ((byte) 1)) {
                        chained[state.index] = AuthenticationRequestParametersImpl.chainChar(result[state.index], c);
                    } else {
                        chained[state.index] = ((TextAutoCaps.Companion) null).chainMarkedChar(result[state.index], c);
                        int i7 = decodeSeed + 37;
                        decodeCounter = i7 % 128;
                        int i9 = i7 % 2;
                    }
                    c = chained[state.index];
                    CompletionEventImpl.advanceIndex(state, state);
                }
                result = chained;
            }
            // Rotates left by rotation places. For example, with length 5 and rotation 2, "abcde"
            // becomes "cdeab": the copy's last three characters move to the front and its first
            // two move to the end.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                int i10 = length - rotation;
                System.arraycopy(copy, 0, result, i10, rotation);
                System.arraycopy(copy, rotation, result, 0, i10);
                int i7 = decodeSeed + 3;
                decodeCounter = i7 % 128;
                int i11 = i7 % 2;
            }
            if (reverse) {
                int i13 = decodeSeed + 87;
                decodeCounter = i13 % 128;
                int i14 = i13 % 2;
                char[] reversed = new char[length];
                state.index = 0;
                while (state.index < length) {
                    int i5 = decodeCounter + 45;
                    decodeSeed = i5 % 128;
                    int next;
                    if (i5 % 2 == 0) {
                        reversed[state.index] = result[(length << state.index) / 0];
                        next = state.index % 1;
                    } else {
                        // Position i takes the character from position length - 1 - i, so "abc"
                        // becomes "cba".
                        reversed[state.index] = result[(length - state.index) - 1];
                        next = state.index + 1;
                    }
                    state.index = next;
                }
                result = reversed;
            }
            if (shift > 0) {
                state.index = 0;
                while (state.index < length) {
                    int i7 = decodeCounter + 25;
                    decodeSeed = i7 % 128;
                    int i9 = i7 % 2;
                    // Lowers every character by the shift value. For example, with shift 2, 'c'
                    // becomes 'a'.
                    result[state.index] = (char) (result[state.index] - params[2]);
                    state.index++;
                }
            }
            String decoded = new String(result);
            int i = decodeCounter + 71;
            decodeSeed = i % 128;
            int i1 = i % 2;
            out[0] = decoded;
        } catch (Throwable th) {
            // Any throwable, including checked ones such as UnsupportedEncodingException, is
            // rethrown unchanged and unwrapped.
            throw sneakyThrow(th);
        }
    }

    /**
     * Assigns the table that decodeString reads. It runs from the static initializer before any
     * decoding happens.
     */
    static void initEncodedChars() {
        encodedChars = new char[]{};
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
