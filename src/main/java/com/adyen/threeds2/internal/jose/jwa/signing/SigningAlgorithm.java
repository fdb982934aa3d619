package com.adyen.threeds2.internal.jose.jwa.signing;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

/**
 * JWS signing algorithms (JWA), by their "alg" name.
 */
public enum SigningAlgorithm {
    PS256;

    public byte[] sign(byte[] signingInput, PrivateKey privateKey) throws GeneralSecurityException {
        Signature signature = newSignature();
        signature.initSign(privateKey);
        signature.update(signingInput);
        return signature.sign();
    }

    public boolean verify(byte[] signatureBytes, byte[] signingInput, PublicKey publicKey)
        throws GeneralSecurityException {
        Signature signature = newSignature();
        signature.initVerify(publicKey);
        signature.update(signingInput);
        return signature.verify(signatureBytes);
    }

    private static Signature newSignature() throws GeneralSecurityException {
        Signature signature = Signature.getInstance("RSASSA-PSS");
        signature.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
        return signature;
    }
}
