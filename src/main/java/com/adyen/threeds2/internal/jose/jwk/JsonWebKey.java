package com.adyen.threeds2.internal.jose.jwk;

import java.security.PublicKey;

/**
 * A JSON Web Key: a public key.
 */
public class JsonWebKey {

    private final PublicKey publicKey;

    public JsonWebKey(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    public final PublicKey getPublicKey() {
        return publicKey;
    }
}
