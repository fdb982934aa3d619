package io.unico.liveness.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import io.unico.liveness.sdk.R;

/** View binding of layout activity_log, the log screen. */
public final class ActivityLogBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ScrollView scrollView;
    public final TextView logText;
    public final Button clearButton;

    private ActivityLogBinding(View root) {
        rootView = (LinearLayout) root;
        scrollView = ActivityActionBinding.find(root, R.id.scroll_view);
        logText = ActivityActionBinding.find(root, R.id.log_text);
        clearButton = ActivityActionBinding.find(root, R.id.clear_button);
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityLogBinding inflate(LayoutInflater inflater) {
        return new ActivityLogBinding(inflater.inflate(R.layout.activity_log, null, false));
    }
}
