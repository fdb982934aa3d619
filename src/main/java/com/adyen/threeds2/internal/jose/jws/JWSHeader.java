package com.adyen.threeds2.internal.jose.jws;

import com.adyen.threeds2.internal.error.SdkRuntimeError;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.jwa.signing.SigningAlgorithm;
import com.adyen.threeds2.internal.jose.util.JsonWebComponent;
import com.adyen.threeds2.internal.result.ResultCode;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header of a JWS: its signing algorithm ("alg", one of the supported ones) and its certificate
 * chain ("x5c", leaf first).
 */
public final class JWSHeader extends JsonWebComponent {

    private final SigningAlgorithm signingAlgorithm;
    private final List<X509Certificate> certificates = new ArrayList<>();

    public JWSHeader(String base64String, List<SigningAlgorithm> algorithms) throws ThreeDS2ChallengeException {
        super(base64String, ResultCode.INVALID_FIELD);
        try {
            JSONObject json = toJsonObject();
            signingAlgorithm = SigningAlgorithm.valueOf(json.getString("alg"));
            if (!algorithms.contains(signingAlgorithm)) {
                throw new GeneralSecurityException("unsupported algorithm " + signingAlgorithm);
            }
            JSONArray chain = json.getJSONArray("x5c");
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < chain.length(); i++) {
                byte[] der = Base64.getDecoder().decode(chain.getString(i));
                certificates.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der)));
            }
        } catch (JSONException | GeneralSecurityException | IllegalArgumentException e) {
            throw SdkRuntimeError.CRYPTO_FAILURE.toSdkRuntimeException(e);
        }
    }

    public SigningAlgorithm getSigningAlgorithm() {
        return signingAlgorithm;
    }

    public List<X509Certificate> getCertificates() {
        return certificates;
    }
}
