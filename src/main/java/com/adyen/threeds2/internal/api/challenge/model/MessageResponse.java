package com.adyen.threeds2.internal.api.challenge.model;

/**
 * A message that the ACS sends back.
 */
public abstract class MessageResponse {
}
