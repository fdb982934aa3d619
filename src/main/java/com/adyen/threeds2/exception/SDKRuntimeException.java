package com.adyen.threeds2.exception;

/**
 * Thrown when the SDK fails inside, for a reason other than the app's input.
 */
public class SDKRuntimeException extends RuntimeException {

    public SDKRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
