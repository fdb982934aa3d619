/*
 * Gives the onboarding library's capture screens their colors by returning Android color resource
 * IDs from R.color. They are typed as Object because the IAcessoBioTheme interface declares them
 * that way. Each method returns a fixed resource and holds no state, so the colors change only
 * when the app's color resources change.
 */
package br.com.ralvitro;

import com.privora.acessobio_android.onboarding.IAcessoBioTheme;

public class UnicoTheme implements IAcessoBioTheme {
    @Override
    public Object getColorBackground() {
        return R.color.neutral_white;
    }

    @Override
    public Object getColorBoxMessage() {
        return R.color.brand_primary;
    }

    /**
     * Message text, popup error text, popup button text, take-picture icon and bottom-document
     * text all share neutral_darkest, so editing that resource changes all five.
     */
    @Override
    public Object getColorTextMessage() {
        return R.color.neutral_darkest;
    }

    /**
     * The popup background and its button both use status_error, so the button keeps the popup's
     * color unless one mapping changes.
     */
    @Override
    public Object getColorBackgroundPopupError() {
        return R.color.status_error;
    }

    @Override
    public Object getColorTextPopupError() {
        return R.color.neutral_darkest;
    }

    @Override
    public Object getColorBackgroundButtonPopupError() {
        return R.color.status_error;
    }

    @Override
    public Object getColorTextButtonPopupError() {
        return R.color.neutral_darkest;
    }

    /**
     * The message box, take-picture button and bottom-document bar all share brand_primary.
     */
    @Override
    public Object getColorBackgroundTakePictureButton() {
        return R.color.brand_primary;
    }

    @Override
    public Object getColorIconTakePictureButton() {
        return R.color.neutral_darkest;
    }

    @Override
    public Object getColorBackgroundBottomDocument() {
        return R.color.brand_primary;
    }

    @Override
    public Object getColorTextBottomDocument() {
        return R.color.neutral_darkest;
    }

    @Override
    public Object getColorSilhouetteSuccess() {
        return R.color.status_success;
    }

    @Override
    public Object getColorSilhouetteError() {
        return R.color.status_error;
    }

    /**
     * The neutral silhouette uses brand_secondary, while its success and error colors reuse the
     * shared status resources.
     */
    @Override
    public Object getColorSilhouetteNeutral() {
        return R.color.brand_secondary;
    }
}
