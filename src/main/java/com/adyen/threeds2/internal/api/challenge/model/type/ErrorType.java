package com.adyen.threeds2.internal.api.challenge.model.type;

/**
 * A 3-D Secure protocol error, by its protocol code.
 */
public enum ErrorType {
    MESSAGE_RECEIVED_INVALID("101"), REQUIRED_DATA_ELEMENT_MISSING("201"), DATA_ELEMENT_INVALID_FORMAT("203"),
    DATA_DECRYPTION_FAILURE("302"), TRANSACTION_TIMED_OUT("402"), SYSTEM_CONNECTION_FAILURE("405");

    private final String code;

    ErrorType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
