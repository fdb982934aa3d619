package com.adyen.threeds2;

/**
 * A challenge that ended in an error of the SDK or of its connection.
 */
public interface RuntimeErrorEvent {

    String getErrorCode();

    String getErrorMessage();
}
