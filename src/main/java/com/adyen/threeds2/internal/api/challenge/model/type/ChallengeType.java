package com.adyen.threeds2.internal.api.challenge.model.type;

/**
 * The ACS UI type of a challenge, by its protocol value.
 */
public enum ChallengeType {
    TEXT("01"), SINGLE_SELECT("02"), MULTI_SELECT("03"), OUT_OF_BAND("04"), HTML("05");

    private final String value;

    ChallengeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static ChallengeType of(String value) {
        for (ChallengeType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
