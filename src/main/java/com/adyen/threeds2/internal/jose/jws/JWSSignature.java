package com.adyen.threeds2.internal.jose.jws;

import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.util.JsonWebComponent;
import com.adyen.threeds2.internal.result.ResultCode;

/**
 * The signature of a JWS.
 */
public final class JWSSignature extends JsonWebComponent {

    public JWSSignature(byte[] signature) {
        super(signature);
    }

    public JWSSignature(String base64String) throws ThreeDS2ChallengeException {
        super(base64String, ResultCode.INVALID_FIELD);
    }
}
