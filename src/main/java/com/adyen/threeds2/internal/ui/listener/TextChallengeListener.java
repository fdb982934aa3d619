package com.adyen.threeds2.internal.ui.listener;

import com.adyen.threeds2.internal.api.challenge.model.type.BooleanType;

public interface TextChallengeListener extends ChallengeListener {

    void submitTextChallenge(String text, BooleanType whitelisted);
}
