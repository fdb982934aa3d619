package com.adyen.threeds2.internal.event;

import com.adyen.threeds2.CompletionEvent;

import io.unico.sdk.capture.HiddenClasses;

/**
 * Implementation of {@link CompletionEvent}. Its static helper stands in for the obfuscator's
 * decoder, which these sources don't hold.
 */
public final class CompletionEventImpl implements CompletionEvent {

    private final String sdkTransactionId;
    private final String transactionStatus;

    public CompletionEventImpl(String sdkTransactionId, String transactionStatus) {
        this.sdkTransactionId = sdkTransactionId;
        this.transactionStatus = transactionStatus;
    }

    @Override
    public String getSDKTransactionID() {
        return sdkTransactionId;
    }

    @Override
    public String getTransactionStatus() {
        return transactionStatus;
    }

    public static void advance(Object state, Object next) {
        throw HiddenClasses.missingDecoder("advance");
    }

    public static void advanceIndex(Object state, Object next) {
        throw HiddenClasses.missingDecoder("advanceIndex");
    }
}
