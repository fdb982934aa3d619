package com.adyen.threeds2.internal.api.challenge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.api.challenge.model.type.ChallengeType;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;

import kotlinx.serialization.json.JsonObject;

/**
 * A challenge that the ACS asks the cardholder, by its UI type.
 */
public abstract class Challenge implements Parcelable {

    private ChallengeType acsUiType;

    Challenge(JsonObject json) throws ThreeDS2ChallengeException {
        String value = (String) JsonObjectExtensionsKt.getString(json, MessageField.ACS_UI_TYPE).getOrThrow();
        acsUiType = ChallengeType.of(value);
        if (acsUiType == null) {
            throw new ThreeDS2ChallengeException(value, ErrorType.DATA_ELEMENT_INVALID_FORMAT, ResultCode.INVALID_FIELD,
                    MessageField.ACS_UI_TYPE);
        }
    }

    protected Challenge(Parcel in) {
        acsUiType = ChallengeType.valueOf(in.readString());
    }

    /** The challenge of the message's UI type; an out-of-band or HTML challenge is a plain NativeChallenge. */
    public static Challenge fromJson(JsonObject json) throws ThreeDS2ChallengeException {
        String type = (String) JsonObjectExtensionsKt.getOptString(json, MessageField.ACS_UI_TYPE).getOrThrow();
        if (ChallengeType.TEXT.getValue().equals(type)) {
            return new TextChallenge(json);
        }
        if (ChallengeType.SINGLE_SELECT.getValue().equals(type) || ChallengeType.MULTI_SELECT.getValue().equals(type)) {
            return new SelectChallenge(json);
        }
        return new NativeChallenge(json);
    }

    public ChallengeType getAcsUiType() {
        return acsUiType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(acsUiType.name());
    }

    @Override
    public boolean equals(Object o) {
        return o != null && getClass() == o.getClass() && acsUiType == ((Challenge) o).acsUiType;
    }

    @Override
    public int hashCode() {
        return acsUiType != null ? acsUiType.hashCode() : 0;
    }

    public void clear() {
        acsUiType = null;
    }
}
