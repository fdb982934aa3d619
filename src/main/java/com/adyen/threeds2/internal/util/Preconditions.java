package com.adyen.threeds2.internal.util;

import com.adyen.threeds2.exception.InvalidInputException;
import com.adyen.threeds2.internal.error.InputError;

public final class Preconditions {

    private Preconditions() {
    }

    public static void requireNonNull(Object value, InputError error) throws InvalidInputException {
        if (value == null) {
            throw error.toInvalidInputException();
        }
    }
}
