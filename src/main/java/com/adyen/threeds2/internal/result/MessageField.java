package com.adyen.threeds2.internal.result;

/**
 * A field of a challenge message, by its JSON key.
 */
public enum MessageField {
    NONE(""), MESSAGE_TYPE("messageType"), ACS_UI_TYPE("acsUiType"),
    CHALLENGE_INFO_HEADER("challengeInfoHeader"), CHALLENGE_INFO_TEXT("challengeInfoText"),
    CHALLENGE_INFO_LABEL("challengeInfoLabel"), CHALLENGE_INFO_TEXT_INDICATOR("challengeInfoTextIndicator"),
    CHALLENGE_SELECT_INFO("challengeSelectInfo"), SUBMIT_AUTHENTICATION_LABEL("submitAuthenticationLabel"),
    RESEND_INFO_LABEL("resendInformationLabel"), WHY_INFO_LABEL("whyInfoLabel"), WHY_INFO_TEXT("whyInfoText"),
    EXPAND_INFO_LABEL("expandInfoLabel"), EXPAND_INFO_TEXT("expandInfoText"), ISSUER_IMAGE("issuerImage"),
    PS_IMAGE("psImage"), WHITELISTING_INFO_TEXT("whitelistingInfoText");

    private final String key;

    MessageField(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
