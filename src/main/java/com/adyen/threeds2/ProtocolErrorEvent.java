package com.adyen.threeds2;

/**
 * A 3-D Secure protocol error of a transaction.
 */
public interface ProtocolErrorEvent {

    String getSDKTransactionID();

    ErrorMessage getErrorMessage();

    String getAdditionalDetails();
}
