package com.adyen.threeds2.internal.api.challenge.model;

import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;

import kotlinx.serialization.json.JsonObject;

/**
 * A challenge answered with free text.
 */
public final class TextChallenge extends NativeChallenge {

    private final String submitAuthenticationLabel;

    TextChallenge(JsonObject json) throws ThreeDS2ChallengeException {
        super(json);
        submitAuthenticationLabel = (String) JsonObjectExtensionsKt.getString(json,
                MessageField.SUBMIT_AUTHENTICATION_LABEL).getOrThrow();
    }

    public String getSubmitAuthenticationLabel() {
        return submitAuthenticationLabel;
    }
}
