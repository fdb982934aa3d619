package com.adyen.threeds2.internal.api.challenge.model;

import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

/**
 * A challenge answered by choosing one or several options, each given as {"name": "value"}.
 */
public final class SelectChallenge extends NativeChallenge {

    private final String submitAuthenticationLabel;
    private final List<SelectInfo> challengeSelectInfo = new ArrayList<>();

    SelectChallenge(JsonObject json) throws ThreeDS2ChallengeException {
        super(json);
        submitAuthenticationLabel = (String) JsonObjectExtensionsKt.getString(json,
                MessageField.SUBMIT_AUTHENTICATION_LABEL).getOrThrow();
        JsonElement options = json.get(MessageField.CHALLENGE_SELECT_INFO.getKey());
        if (!(options instanceof JsonArray) || ((JsonArray) options).isEmpty()) {
            throw invalidSelectInfo();
        }
        for (JsonElement option : (JsonArray) options) {
            if (!(option instanceof JsonObject)) {
                throw invalidSelectInfo();
            }
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) option).entrySet()) {
                if (!(entry.getValue() instanceof JsonPrimitive)) {
                    throw invalidSelectInfo();
                }
                challengeSelectInfo.add(new SelectInfo(entry.getKey(), ((JsonPrimitive) entry.getValue()).getContent()));
            }
        }
    }

    private static ThreeDS2ChallengeException invalidSelectInfo() {
        return new ThreeDS2ChallengeException(MessageField.CHALLENGE_SELECT_INFO.getKey(),
                ErrorType.DATA_ELEMENT_INVALID_FORMAT, ResultCode.INVALID_FIELD, MessageField.CHALLENGE_SELECT_INFO);
    }

    public String getSubmitAuthenticationLabel() {
        return submitAuthenticationLabel;
    }

    public List<SelectInfo> getChallengeSelectInfo() {
        return challengeSelectInfo;
    }
}
