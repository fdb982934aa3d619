package com.adyen.threeds2.internal.jose.jwe;

/**
 * An encrypted message in JWE compact serialization.
 */
public final class JsonWebEncryption {

    private final String compactSerialization;

    public JsonWebEncryption(String compactSerialization) {
        this.compactSerialization = compactSerialization;
    }

    @Override
    public String toString() {
        return compactSerialization;
    }
}
