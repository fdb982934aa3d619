package com.adyen.threeds2.internal.api.challenge.input;

/**
 * The cardholder's answer to a challenge, carried by the next challenge request.
 */
public abstract class ChallengeInput {
}
