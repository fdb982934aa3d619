package com.adyen.threeds2.internal.api.challenge.model.type;

/**
 * A 3-D Secure challenge message, by its protocol name.
 */
public enum MessageType {
    CHALLENGE_REQUEST("CReq"), CHALLENGE_RESPONSE("CRes"), ERROR("Erro");

    private final String value;

    MessageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static MessageType of(String value) {
        for (MessageType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
