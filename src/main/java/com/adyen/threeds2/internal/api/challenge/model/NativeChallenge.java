/*
 * Models a challenge screen rendered with native UI, built from a parsed challenge JSON message on
 * top of the base Challenge fields, and moved between components through Android's Parcel
 * mechanism. The JSON constructor reads each field, failing through getOrThrow when a read fails,
 * and rejects over-long whitelisting text with a ThreeDS2ChallengeException. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, each calling the superclass
 * first. clear() nulls every field and clears both images. Error messages thrown here are produced
 * at runtime by decryptString, which depends on the static decryptKey set when the class is
 * initialised.
 */
package com.adyen.threeds2.internal.api.challenge.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import atd.cipher.StringCipher;

import com.adyen.threeds2.ChallengeResult;
import com.adyen.threeds2.InitializeResultKt;
import com.adyen.threeds2.internal.api.JsonObjectExtensionsKt;
import com.adyen.threeds2.internal.api.challenge.model.type.BooleanType;
import com.adyen.threeds2.internal.api.challenge.model.type.ChallengeType;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;
import com.adyen.threeds2.internal.util.Objects;

import kotlinx.serialization.json.JsonObject;

@SuppressWarnings({"checkstyle:innerassignment", "checkstyle:InlineConditionals"})
public class NativeChallenge extends Challenge {

    // The Android framework uses this creator to rebuild instances through the protected Parcel
    // constructor.
    public static final Parcelable.Creator<NativeChallenge> CREATOR = new Parcelable.Creator<NativeChallenge>() {
        @Override
        public NativeChallenge createFromParcel(Parcel in) {
            return new NativeChallenge(in);
        }

        @Override
        public NativeChallenge[] newArray(int size) {
            return new NativeChallenge[size];
        }
    };

    private String challengeHeader;

    private String challengeText;

    private String challengeLabel;

    private BooleanType textIndicator;

    private String resendLabel;

    private String whyLabel;

    private String whyText;

    private String expandLabel;

    private String expandText;

    // Both images may be null, which is why clear() checks them before clearing.
    private Image issuerImage;

    private Image psImage;

    private String whitelistingText;

    NativeChallenge(final JsonObject json) throws ThreeDS2ChallengeException {
        // The superclass must run first, because the challenge label step below depends on
        // getAcsUiType().
        super(json);

        challengeHeader = (String) JsonObjectExtensionsKt.getString(json, MessageField.CHALLENGE_INFO_HEADER).getOrThrow();
        challengeText = (String) JsonObjectExtensionsKt.getString(json, MessageField.CHALLENGE_INFO_TEXT).getOrThrow();
        // Only out-of-band challenges read the label with getOptString; every other UI type reads
        // it with getString, the same way header and text are read.
        challengeLabel = getAcsUiType() == ChallengeType.OUT_OF_BAND
                ? (String) JsonObjectExtensionsKt.getOptString(json, MessageField.CHALLENGE_INFO_LABEL).getOrThrow()
                : (String) JsonObjectExtensionsKt.getString(json, MessageField.CHALLENGE_INFO_LABEL).getOrThrow();
        // The field name is passed along with the raw value, so BooleanType.of can refer to this
        // field when the value is not accepted.
        textIndicator = BooleanType.of((String) JsonObjectExtensionsKt.getOptString(json,
                MessageField.CHALLENGE_INFO_TEXT_INDICATOR).getOrThrow(), MessageField.CHALLENGE_INFO_TEXT_INDICATOR);
        resendLabel = (String) JsonObjectExtensionsKt.getOptString(json, MessageField.RESEND_INFO_LABEL).getOrThrow();
        whyLabel = (String) JsonObjectExtensionsKt.getOptString(json, MessageField.WHY_INFO_LABEL).getOrThrow();
        whyText = (String) JsonObjectExtensionsKt.getOptString(json, MessageField.WHY_INFO_TEXT).getOrThrow();
        expandLabel = (String) JsonObjectExtensionsKt.getOptString(json, MessageField.EXPAND_INFO_LABEL).getOrThrow();
        expandText = (String) JsonObjectExtensionsKt.getOptString(json, MessageField.EXPAND_INFO_TEXT).getOrThrow();
        issuerImage = Image.parse(json, MessageField.ISSUER_IMAGE);
        psImage = Image.parse(json, MessageField.PS_IMAGE);
        whitelistingText = (String) JsonObjectExtensionsKt.getOptString(json, MessageField.WHITELISTING_INFO_TEXT).getOrThrow();

        // A length of exactly 64 is accepted and 65 is rejected; an absent value (null) skips the
        // check.
        if (whitelistingText != null && whitelistingText.length() > 64) {
            Object[] decrypted = new Object[1];
            decryptString("",
                    android.os.Process.myTid() >> 22, decrypted);
            // The decoded message is interned before it is used as the exception text.
            String message = ((String) decrypted[0]).intern();
            throw new ThreeDS2ChallengeException(message, ErrorType.DATA_ELEMENT_INVALID_FORMAT,
                    ResultCode.MESSAGE_FIELD_TOO_LONG, MessageField.WHITELISTING_INFO_TEXT);
        }
    }

    // Reads must mirror writeToParcel exactly; moving or adding one read shifts every later field
    // onto the wrong value.
    protected NativeChallenge(Parcel in) {
        super(in);

        challengeHeader = in.readString();
        challengeText = in.readString();
        challengeLabel = in.readString();
        textIndicator = BooleanType.of(in.readString());
        // A missing indicator is treated as a broken parcel and fails immediately, so later code
        // such as shouldShowChallengeInfoTextIndicator can dereference it.
        if (textIndicator == null) {
            Object[] decrypted = new Object[1];
            decryptString("",
                    TextUtils.indexOf("", '0', 0, 0) + 1, decrypted);
            throw new RuntimeException(((String) decrypted[0]).intern());
        }
        resendLabel = in.readString();
        whyLabel = in.readString();
        whyText = in.readString();
        expandLabel = in.readString();
        expandText = in.readString();
        issuerImage = in.readParcelable(Image.class.getClassLoader());
        psImage = in.readParcelable(Image.class.getClassLoader());
        whitelistingText = in.readString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class state must match before the native fields are compared.
        if (!super.equals(o)) return false;

        NativeChallenge that = (NativeChallenge) o;

        // Only header, text, label, indicator and resend label are compared; the why, expand,
        // image and whitelisting fields do not affect equality.
        return Objects.equals(challengeHeader, that.challengeHeader)
                && Objects.equals(challengeText, that.challengeText)
                && Objects.equals(challengeLabel, that.challengeLabel)
                && textIndicator == that.textIndicator
                && Objects.equals(resendLabel, that.resendLabel);
    }

    @Override
    public int hashCode() {
        // Uses the same field set as equals, so equal objects get equal hash codes; a null field
        // contributes 0.
        int result = super.hashCode();
        result = 31 * result + (challengeHeader != null ? challengeHeader.hashCode() : 0);
        result = 31 * result + (challengeText != null ? challengeText.hashCode() : 0);
        result = 31 * result + (challengeLabel != null ? challengeLabel.hashCode() : 0);
        result = 31 * result + (textIndicator != null ? textIndicator.hashCode() : 0);
        result = 31 * result + (resendLabel != null ? resendLabel.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // Zero declares that this class writes no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(challengeHeader);
        dest.writeString(challengeText);
        dest.writeString(challengeLabel);
        // The indicator is written by enum name and read back with BooleanType.of in the Parcel
        // constructor.
        dest.writeString(textIndicator.name());
        dest.writeString(resendLabel);
        dest.writeString(whyLabel);
        dest.writeString(whyText);
        dest.writeString(expandLabel);
        dest.writeString(expandText);
        // The images are written as nested Parcelables and read back with Image's class loader.
        dest.writeParcelable(issuerImage, flags);
        dest.writeParcelable(psImage, flags);
        dest.writeString(whitelistingText);
    }

    @Override
    public void clear() {
        super.clear();

        challengeHeader = null;
        challengeText = null;
        challengeLabel = null;
        textIndicator = null;
        resendLabel = null;
        whyLabel = null;
        whyText = null;
        expandLabel = null;
        expandText = null;

        // Each image is cleared before its reference is dropped, so its own data is released too.
        if (issuerImage != null) {
            issuerImage.clear();
            issuerImage = null;
        }

        if (psImage != null) {
            psImage.clear();
            psImage = null;
        }

        whitelistingText = null;
    }

    public String getChallengeInfoHeader() {
        return challengeHeader;
    }

    public String getChallengeInfoText() {
        return challengeText;
    }

    public String getChallengeInfoLabel() {
        return challengeLabel;
    }

    public String getResendInformationLabel() {
        return resendLabel;
    }

    public String getWhyInfoLabel() {
        return whyLabel;
    }

    public String getWhyInfoText() {
        return whyText;
    }

    public String getExpandInfoLabel() {
        return expandLabel;
    }

    public String getExpandInfoText() {
        return expandText;
    }

    public Image getIssuerImage() {
        return issuerImage;
    }

    public Image getPsImage() {
        return psImage;
    }

    public String getWhitelistingInfoText() {
        return whitelistingText;
    }

    /**
     * Indicates whether the challenge info text indicator should be shown.
     */
    public boolean shouldShowChallengeInfoTextIndicator() {
        return textIndicator.isTrue();
    }

    // Set by the static initialiser, so it is ready before any constructor can call decryptString.
    private static long decryptKey;

    static {
        initDecryptKey();
    }

    // Decodes an encrypted string literal; the first four decoded chars are a prefix and are skipped.
    private static void decryptString(String value, int seed, Object[] decrypted) {
        Object source = value;

        // A null value leaves source null, and that null array is what goes to
        // StringCipher.decode.
        if (value != null) {
            source = value.toCharArray();
        }

        char[] chars = (char[]) source;
        StringCipher state = new StringCipher();
        // The stored key is XORed with a fixed constant before decoding; the seed comes from the
        // caller.
        char[] decoded = StringCipher.decode(decryptKey ^ 0x1e22cd2f140bc253L, chars, seed);

        state.index = 4;
        // Nothing in the loop body except the InitializeResultKt.a call can advance state.index,
        // so termination depends on that call.
        while (state.index < decoded.length) {
            state.offset = state.index - 4;

            // Each character from position 4 onward is XORed with one of the first four
            // characters, chosen by index modulo 4, and then transformed with its offset and the
            // key; for index 6 that means decoded[2] and offset 2.
            decoded[state.index] = ChallengeResult.Cancelled.c(
                    decoded[state.index] ^ decoded[state.index % 4],
                    state.offset,
                    decryptKey
            );
            InitializeResultKt.a(state, state);
        }

        // For a decoded array of 10 chars, the result is built from positions 4 to 9, giving 6
        // chars.
        decrypted[0] = new String(decoded, 4, decoded.length - 4);
    }

    // Calling this again only writes the same value back, so repeated calls do not change later
    // decoding.
    static void initDecryptKey() {
        decryptKey = 104427450390485355L;
    }

}
