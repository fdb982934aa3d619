package com.adyen.threeds2.exception;

/**
 * Thrown when the app hands the SDK an invalid value.
 */
public class InvalidInputException extends RuntimeException {

    public InvalidInputException(String message, Throwable cause) {
        super(message, cause);
    }
}
