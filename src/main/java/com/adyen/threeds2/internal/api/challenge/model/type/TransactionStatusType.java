package com.adyen.threeds2.internal.api.challenge.model.type;

/**
 * The status of a transaction at the end of a challenge.
 */
public enum TransactionStatusType {
    Y("Y");

    private final String value;

    TransactionStatusType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
