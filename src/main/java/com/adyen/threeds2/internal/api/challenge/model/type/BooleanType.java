package com.adyen.threeds2.internal.api.challenge.model.type;

import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;

/**
 * A protocol flag, Y or N.
 */
public enum BooleanType {
    Y, N;

    public boolean isTrue() {
        return this == Y;
    }

    /** The flag of the given name, or null. */
    public static BooleanType of(String value) {
        for (BooleanType type : values()) {
            if (type.name().equals(value)) {
                return type;
            }
        }
        return null;
    }

    /** An absent optional flag is N. */
    public static BooleanType of(String value, MessageField field) throws ThreeDS2ChallengeException {
        if (value == null) {
            return N;
        }
        BooleanType type = of(value);
        if (type == null) {
            throw new ThreeDS2ChallengeException(field.getKey(), ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.INVALID_FIELD, field);
        }
        return type;
    }
}
