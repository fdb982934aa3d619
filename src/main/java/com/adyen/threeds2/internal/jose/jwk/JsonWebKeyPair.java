package com.adyen.threeds2.internal.jose.jwk;

import java.security.KeyPair;
import java.security.PrivateKey;

/**
 * A JSON Web Key with its private key, for signing.
 */
public final class JsonWebKeyPair extends JsonWebKey {

    private final PrivateKey privateKey;

    public JsonWebKeyPair(KeyPair keyPair) {
        super(keyPair.getPublic());
        this.privateKey = keyPair.getPrivate();
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
