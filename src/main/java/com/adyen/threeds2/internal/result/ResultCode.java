package com.adyen.threeds2.internal.result;

/**
 * Why a challenge message was refused.
 */
public enum ResultCode {
    EMPTY_MESSAGE, INVALID_MESSAGE_TYPE, MISSING_FIELD, INVALID_FIELD, MESSAGE_FIELD_TOO_LONG
}
