/*
 * Implements the theme interface with every color getter returning null, so this theme supplies no
 * color values at all. Anything that reads these getters must handle null itself, since this class
 * offers no fallback value.
 */
package io.unico.sdk.capture;

/**
 * The getters are typed Object, so null is the only value a caller ever receives from this class.
 */
public final class DefaultTheme implements com.privora.acessobio_android.onboarding.IAcessoBioTheme {

    @Override
    public Object getColorBackgroundTakePictureButton() {
        return null;
    }

    @Override
    public Object getColorBackground() {
        return null;
    }

    @Override
    public Object getColorSilhouetteNeutral() {
        return null;
    }

    @Override
    public Object getColorSilhouetteSuccess() {
        return null;
    }

    @Override
    public Object getColorSilhouetteError() {
        return null;
    }

    @Override
    public Object getColorBackgroundBottomDocument() {
        return null;
    }

    @Override
    public Object getColorIconTakePictureButton() {
        return null;
    }

    @Override
    public Object getColorTextPopupError() {
        return null;
    }

    @Override
    public Object getColorBackgroundPopupError() {
        return null;
    }

    @Override
    public Object getColorTextButtonPopupError() {
        return null;
    }

    @Override
    public Object getColorBackgroundButtonPopupError() {
        return null;
    }

    @Override
    public Object getColorBoxMessage() {
        return null;
    }

    @Override
    public Object getColorTextMessage() {
        return null;
    }

    @Override
    public Object getColorTextBottomDocument() {
        return null;
    }
}
