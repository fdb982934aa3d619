package com.adyen.threeds2;

/**
 * The end of a challenge: its transaction and the final transaction status.
 */
public interface CompletionEvent {

    String getSDKTransactionID();

    String getTransactionStatus();
}
