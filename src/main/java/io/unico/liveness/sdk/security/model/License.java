package io.unico.liveness.sdk.security.model;

import com.google.gson.annotations.SerializedName;

/**
 * A licence file: its Base64 payload (a LicensePayload as JSON), the signature over it and the
 * public key that checks the signature.
 */
public final class License {
    @SerializedName("payload")
    private String payloadB64;

    @SerializedName("signature")
    private String signature;

    @SerializedName("public_key")
    private String encodedPublicKey;

    public String getPayloadB64() {
        return payloadB64;
    }

    public String getSignature() {
        return signature;
    }

    public String getEncodedPublicKey() {
        return encodedPublicKey;
    }
}
