package com.adyen.threeds2.internal.jose.util;

import com.adyen.threeds2.internal.error.SdkRuntimeError;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Checks X.509 certificate chains.
 */
public final class X509Util {

    private X509Util() {
    }

    /**
     * Checks that each certificate of the chain (leaf first) is valid now and signed by the next one,
     * and the last by the certificate authority.
     *
     * @throws com.adyen.threeds2.exception.SDKRuntimeException if the chain is empty or a link fails
     */
    public static void verifyChain(X509Certificate certificateAuthority, List<X509Certificate> chain) {
        try {
            if (chain.isEmpty()) {
                throw new GeneralSecurityException("empty certificate chain");
            }
            for (int i = 0; i < chain.size(); i++) {
                X509Certificate issuer = i + 1 < chain.size() ? chain.get(i + 1) : certificateAuthority;
                chain.get(i).checkValidity();
                chain.get(i).verify(issuer.getPublicKey());
            }
        } catch (GeneralSecurityException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
    }
}
