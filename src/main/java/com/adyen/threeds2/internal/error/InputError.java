package com.adyen.threeds2.internal.error;

import com.adyen.threeds2.exception.InvalidInputException;

/**
 * An invalid value that the app handed in, by the input it concerns.
 */
public enum InputError {
    LOCALE, SDK_TRANSACTION_ID, DEVICE_DATA, SDK_EPHEMERAL_PUBLIC_KEY, SDK_APP_ID, SDK_REFERENCE_NUMBER, MESSAGE_VERSION;

    public InvalidInputException toInvalidInputException() {
        return new InvalidInputException(name(), null);
    }
}
