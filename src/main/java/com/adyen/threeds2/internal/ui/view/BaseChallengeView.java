package com.adyen.threeds2.internal.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.adyen.threeds2.R;
import com.adyen.threeds2.internal.api.challenge.model.NativeChallenge;
import com.adyen.threeds2.internal.api.challenge.model.type.BooleanType;
import com.adyen.threeds2.internal.ui.listener.ChallengeListener;

/**
 * A native challenge screen: shows the challenge's header, text and label above the input of its
 * type, and the whitelisting choice when the challenge offers one.
 */
public abstract class BaseChallengeView extends ChallengeView<NativeChallenge, ChallengeListener> {

    private final TextView headerText;
    private final TextView infoText;
    private final TextView infoLabel;
    private final CheckBox whitelisting;

    BaseChallengeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        headerText = findViewById(R.id.textView_challengeInfoHeader);
        infoText = findViewById(R.id.textView_challengeInfoText);
        infoLabel = findViewById(R.id.textView_challengeInfoLabel);
        whitelisting = findViewById(R.id.checkBox_whitelisting);
    }

    @Override
    protected final int getChallengeContainerLayoutId() {
        return getChallengeLayoutId();
    }

    protected abstract int getChallengeLayoutId();

    protected abstract void bindChallengeImpl(NativeChallenge challenge);

    @Override
    public void bindChallenge(NativeChallenge challenge) {
        headerText.setText(challenge.getChallengeInfoHeader());
        infoText.setText(challenge.getChallengeInfoText());
        infoLabel.setText(challenge.getChallengeInfoLabel());
        whitelisting.setText(challenge.getWhitelistingInfoText());
        whitelisting.setVisibility(challenge.getWhitelistingInfoText() != null ? VISIBLE : GONE);
        bindChallengeImpl(challenge);
    }

    protected final void setInfoLabelFor(int id) {
        infoLabel.setLabelFor(id);
    }

    /** Y or N as the cardholder chose, or null when the challenge offers no whitelisting. */
    protected final BooleanType getWhitelistStatus() {
        if (whitelisting.getVisibility() != VISIBLE) {
            return null;
        }
        return whitelisting.isChecked() ? BooleanType.Y : BooleanType.N;
    }

    /** The base screen has no clickable views of its own. */
    public void onClick(View view) {
    }
}
