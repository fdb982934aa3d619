package com.adyen.threeds2.internal.ui.listener;

import com.adyen.threeds2.internal.api.challenge.model.type.BooleanType;

import java.util.List;

public interface SelectChallengeListener extends ChallengeListener {

    void submitSelectChallenge(List<String> selectedNames, BooleanType whitelisted);
}
