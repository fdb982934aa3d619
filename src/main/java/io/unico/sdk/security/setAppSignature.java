package io.unico.sdk.security;

/** The app-signature value of a RankingResult. */
public final class setAppSignature {
    private final String value;

    public setAppSignature(String value) {
        this.value = value;
    }

    public String UnicoSecuritySDK() {
        return value;
    }
}
