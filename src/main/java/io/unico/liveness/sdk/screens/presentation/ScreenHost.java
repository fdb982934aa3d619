package io.unico.liveness.sdk.screens.presentation;

import android.app.Activity;
import android.content.Context;

/**
 * The Android component that shows a liveness screen: LivenessActivity itself, or the activity
 * of LivenessFragment, whose own getters serve here.
 */
public interface ScreenHost {
    Context getContext();

    Activity getActivity();
}
