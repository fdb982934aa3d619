package com.adyen.threeds2;

/**
 * The 3-D Secure error message that a protocol error event carries.
 */
public interface ErrorMessage {
}
