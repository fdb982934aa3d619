package com.adyen.threeds2.internal.jose.jwe;

import com.adyen.threeds2.internal.Charsets;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The keys of one challenge: the ACS's URL and the content key agreed with it. A message goes as a
 * compact JWE, direct key with AES-GCM.
 */
public final class CryptoContext {

    private static final String HEADER = "{\"alg\":\"dir\",\"enc\":\"A128GCM\"}";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH = 16;

    private final String acsUrl;
    private SecretKey key;

    public CryptoContext(String acsUrl, SecretKey key) {
        this.acsUrl = acsUrl;
        this.key = key;
    }

    public String getAcsUrl() {
        return acsUrl;
    }

    public JsonWebEncryption encrypt(byte[] content) throws GeneralSecurityException {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        String header = encoder.encodeToString(HEADER.getBytes(Charsets.UTF_8));
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH * 8, iv));
        cipher.updateAAD(header.getBytes(Charsets.UTF_8));
        byte[] sealed = cipher.doFinal(content);
        int split = sealed.length - TAG_LENGTH;
        return new JsonWebEncryption(header + ".." + encoder.encodeToString(iv) + "."
                + encoder.encodeToString(Arrays.copyOf(sealed, split)) + "."
                + encoder.encodeToString(Arrays.copyOfRange(sealed, split, sealed.length)));
    }

    public byte[] decrypt(String jwe) throws GeneralSecurityException {
        String[] parts = jwe.trim().split("\\.", -1);
        if (parts.length != 5) {
            throw new GeneralSecurityException("not a compact JWE");
        }
        Base64.Decoder decoder = Base64.getUrlDecoder();
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_LENGTH * 8, decoder.decode(parts[2])));
        cipher.updateAAD(parts[0].getBytes(Charsets.UTF_8));
        cipher.update(decoder.decode(parts[3]));
        return cipher.doFinal(decoder.decode(parts[4]));
    }

    public void destroy() {
        key = null;
    }
}
