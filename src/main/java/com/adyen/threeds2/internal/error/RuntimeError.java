package com.adyen.threeds2.internal.error;

import com.adyen.threeds2.RuntimeErrorEvent;
import com.adyen.threeds2.internal.event.RuntimeErrorEventImpl;

/**
 * A challenge that the SDK ends by itself, by why.
 */
public enum RuntimeError {
    MESSAGE_VERSIONS_MISMATCH, MESSAGE_INDICES_MISMATCH, UNKNOWN;

    public RuntimeErrorEvent toRuntimeErrorEvent() {
        return new RuntimeErrorEventImpl(name(), null);
    }

    public RuntimeErrorEvent toUnknownRuntimeErrorEvent(String details) {
        return new RuntimeErrorEventImpl(name(), details);
    }
}
