/*
 * Shows a text-entry challenge and passes the typed answer to the challenge listener. The
 * constructors keep the input field and continue button found in the view. Binding casts the
 * challenge to TextChallenge, sets the button label and registers this view as its click handler.
 * A click on continue disables the button, then reports either no input or the text, each with the
 * whitelist status.
 */
package com.adyen.threeds2.internal.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.adyen.threeds2.R;
import com.adyen.threeds2.internal.api.challenge.model.NativeChallenge;
import com.adyen.threeds2.internal.api.challenge.model.TextChallenge;
import com.adyen.threeds2.internal.ui.listener.TextChallengeListener;

public final class TextChallengeView extends BaseChallengeView implements View.OnClickListener {

    private final EditText textInput;
    private final Button continueButton;

    public TextChallengeView(final Context context) {
        this(context, null);
    }

    @SuppressWarnings("WeakerAccess")
    public TextChallengeView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextChallengeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textInput = findViewById(R.id.editText_text);
        continueButton = findViewById(R.id.button_continue);
    }

    @Override
    protected final int getChallengeLayoutId() {
        return R.layout.a3ds2_view_challenge_text;
    }

    @Override
    public final void bindChallenge(final NativeChallenge challenge) {
        super.bindChallenge(challenge);
    }

    @Override
    protected final void bindChallengeImpl(final NativeChallenge challenge) {
        // Any NativeChallenge that is not a TextChallenge fails here with a ClassCastException.
        bindChallengeImpl((TextChallenge) challenge);
    }

    /**
     * {@link TextChallenge} specific implementation of the {@link #bindChallengeImpl(NativeChallenge)} method.
     */
    protected final void bindChallengeImpl(@SuppressWarnings("ParameterHidesMemberVariable") final TextChallenge challenge) {
        setInfoLabelFor(textInput.getId());
        continueButton.setText(challenge.getSubmitAuthenticationLabel());
        // Clicks on continue come back to onClick below.
        continueButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(final View view) {
        // Base click handling runs first, even when no listener is set.
        super.onClick(view);
        if (getChallengeListener() != null) {
            if (view.equals(continueButton)) {
                // Disabling before submitting stops a second tap from sending twice; nothing here
                // enables it again.
                continueButton.setEnabled(false);
                final String answer = textInput.getText().toString();
                // Only zero-length text counts as empty, so an answer of " " goes to
                // submitTextChallenge. Both branches cast the listener to TextChallengeListener.
                if (TextUtils.isEmpty(answer)) {
                    ((TextChallengeListener) getChallengeListener()).submitNoInput(getWhitelistStatus());
                } else {
                    ((TextChallengeListener) getChallengeListener()).submitTextChallenge(answer, getWhitelistStatus());
                }
            }
        }
    }
}
