package com.privora.acessobio_android.onboarding;

/**
 * The colours of the capture screens. Each getter gives a colour: a colour resource id or a
 * colour string, boxed as Object.
 */
public interface IAcessoBioTheme {
    Object getColorBackground();

    Object getColorBoxMessage();

    Object getColorTextMessage();

    Object getColorBackgroundPopupError();

    Object getColorTextPopupError();

    Object getColorBackgroundButtonPopupError();

    Object getColorTextButtonPopupError();

    Object getColorBackgroundTakePictureButton();

    Object getColorIconTakePictureButton();

    Object getColorBackgroundBottomDocument();

    Object getColorTextBottomDocument();

    Object getColorSilhouetteSuccess();

    Object getColorSilhouetteError();

    Object getColorSilhouetteNeutral();
}
