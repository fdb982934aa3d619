package com.adyen.threeds2.internal.error;

import com.adyen.threeds2.exception.SDKRuntimeException;

/**
 * An internal failure of the SDK, by what failed.
 */
public enum SdkRuntimeError {
    CRYPTO_FAILURE;

    public SDKRuntimeException toSdkRuntimeException() {
        return toSdkRuntimeException(null);
    }

    public SDKRuntimeException toSdkRuntimeException(Throwable cause) {
        return new SDKRuntimeException(name(), cause);
    }
}
