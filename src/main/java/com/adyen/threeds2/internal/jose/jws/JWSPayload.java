package com.adyen.threeds2.internal.jose.jws;

import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.util.JsonWebComponent;
import com.adyen.threeds2.internal.result.ResultCode;

/**
 * The payload of a JWS.
 */
public final class JWSPayload extends JsonWebComponent {

    public JWSPayload(String base64String) throws ThreeDS2ChallengeException {
        super(base64String, ResultCode.INVALID_FIELD);
    }
}
