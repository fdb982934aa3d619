package com.adyen.threeds2.internal.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.adyen.threeds2.R;

/**
 * The bar above a challenge, with its cancel button.
 */
public final class ToolbarView extends LinearLayout {

    public interface ToolbarListener {
        void onCancelPressed();
    }

    private ToolbarListener toolbarListener;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Button cancelButton = new Button(context);
        cancelButton.setText(R.string.a3ds2_cancel);
        cancelButton.setOnClickListener(v -> {
            if (toolbarListener != null) {
                toolbarListener.onCancelPressed();
            }
        });
        addView(cancelButton);
    }

    public void setToolbarListener(ToolbarListener toolbarListener) {
        this.toolbarListener = toolbarListener;
    }
}
