package com.adyen.threeds2.internal.ui.listener;

import com.adyen.threeds2.internal.api.challenge.model.type.BooleanType;

/**
 * Hears what the cardholder does on a challenge screen; whitelisted is null when the challenge
 * offers no whitelisting.
 */
public interface ChallengeListener {

    void cancelChallenge();

    void submitNoInput(BooleanType whitelisted);
}
