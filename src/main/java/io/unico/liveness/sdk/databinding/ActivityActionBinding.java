package io.unico.liveness.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import io.unico.liveness.sdk.R;
import io.unico.liveness.sdk.screens.views.AutoFitTextureView;
import io.unico.liveness.sdk.screens.views.FaceFrameView;

/** View binding of layout activity_action, the liveness screen. */
public final class ActivityActionBinding implements ViewBinding {
    private final RelativeLayout rootView;
    public final ImageButton ibClose;
    public final View statusBar;
    public final RelativeLayout toolbar;
    public final TextView tvTitle;
    public final AutoFitTextureView preview;
    public final PreviewView previewX;
    public final FaceFrameView frameView;
    public final TextView centerHint;
    public final LottieAnimationView lottieView;
    public final ImageView logo;
    public final TextView versionText;
    public final TextView viewLog;
    public final TextView logText;
    public final LinearLayout llAntiscam;
    public final TextView tvAntiscam;
    public final LottieAnimationView lottieAntiscam;

    private ActivityActionBinding(View root) {
        rootView = (RelativeLayout) root;
        ibClose = find(root, R.id.ib_close);
        statusBar = find(root, R.id.status_bar);
        toolbar = find(root, R.id.toolbar);
        tvTitle = find(root, R.id.tv_title);
        preview = find(root, R.id.preview);
        previewX = find(root, R.id.preview_x);
        frameView = find(root, R.id.frame_view);
        centerHint = find(root, R.id.center_hint);
        lottieView = find(root, R.id.lottie_view);
        logo = find(root, R.id.logo);
        versionText = find(root, R.id.version_text);
        viewLog = find(root, R.id.view_log);
        logText = find(root, R.id.log_text);
        llAntiscam = find(root, R.id.ll_antiscam);
        tvAntiscam = find(root, R.id.tv_antiscam);
        lottieAntiscam = find(root, R.id.lottie_antiscam);
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityActionBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityActionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityActionBinding bind(View root) {
        return new ActivityActionBinding(root);
    }

    static <T extends View> T find(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
