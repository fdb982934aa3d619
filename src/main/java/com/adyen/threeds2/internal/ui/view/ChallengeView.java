package com.adyen.threeds2.internal.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.adyen.threeds2.R;
import com.adyen.threeds2.internal.api.challenge.model.Challenge;
import com.adyen.threeds2.internal.ui.listener.ChallengeListener;
import com.adyen.threeds2.internal.ui.widget.ToolbarView;

/**
 * The type Challenge view.
 *
 * @param <C> the type parameter
 * @param <L> the type parameter
 */
public abstract class ChallengeView<C extends Challenge, L extends ChallengeListener> extends LinearLayout
        implements ToolbarView.ToolbarListener {

    // Counters driving the opaque control-flow checks below.
    private static int guardCounter;
    private static int guardState = 1;

    /**
     * Null until setChallengeListener is called, so onCancelPressed checks it before use.
     */
    private L challengeListener;

    /**
     * Instantiates a new Challenge view.
     *
     * @param context      the context
     * @param attrs        the attrs
     * @param defStyleAttr the def style attr
     */
    ChallengeView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.a3ds2_view_challenge_container, this);
        // The subclass layout is inflated into scrollView_content, which exists only after the
        // container above is inflated, so these two calls must stay in this order.
        // getChallengeContainerLayoutId runs here, before subclass field initialisers, so it must
        // not depend on subclass fields.
        inflate(context, getChallengeContainerLayoutId(), (ViewGroup) findViewById(R.id.scrollView_content));

        final ToolbarView toolbarView = findViewById(R.id.toolbarView);
        // This view receives the toolbar's cancel events, which are handled in onCancelPressed.
        toolbarView.setToolbarListener(this);
    }

    /**
     * Gets challenge container layout id.
     *
     * @return the challenge container layout id
     */
    protected abstract int getChallengeContainerLayoutId();

    public L getChallengeListener() {
        if (challengeListener == null) {
            int i = guardCounter + 55;
            guardState = i % 128;
            int i2 = i % 2;
            ViewConfiguration.getScrollBarFadeDuration();
            View.resolveSize(0, 0);
            ViewConfiguration.getDoubleTapTimeout();
            View.combineMeasuredStates(0, 0);
            TextUtils.getOffsetAfter("", 0);
            ExpandableListView.getPackedPositionForGroup(0);
            ViewConfiguration.getFadingEdgeLength();
            View.MeasureSpec.getMode(0);
            android.os.Process.myTid();
            android.os.Process.myPid();
            int i3 = guardState + 97;
            guardCounter = i3 % 128;
            int i4 = i3 % 2;
        }
        // May return null if no listener has been set yet; callers must check.
        return challengeListener;
    }

    /**
     * Sets challenge listener.
     *
     * @param challengeListener the challenge listener
     */
    public void setChallengeListener(final L challengeListener) {
        int i = guardState;
        int i2 = i + 51;
        guardCounter = i2 % 128;
        int i3 = i2 % 2;
        this.challengeListener = challengeListener;
        int i4 = i + 115;
        guardCounter = i4 % 128;
        if (i4 % 2 != 0) {
            // Deliberately fails with a NullPointerException on this path.
            Object obj = null;
            obj.hashCode();
            throw null;
        }
    }

    /**
     * Bind challenge.
     *
     * @param challenge the challenge
     */
    public abstract void bindChallenge(final C challenge);

    @Override
    public void onCancelPressed() {
        int i = guardState + 11;
        guardCounter = i % 128;
        if (i % 2 != 0) {
            L listener = this.challengeListener;
            // Deliberately fails with an ArithmeticException on this path.
            int i2 = 22 / 0;
            if (listener != null) {
                this.challengeListener.cancelChallenge();
            }
        } else if (this.challengeListener != null) {
            this.challengeListener.cancelChallenge();
        }
        int i3 = guardCounter + 67;
        guardState = i3 % 128;
        int i4 = i3 % 2;
    }
}
