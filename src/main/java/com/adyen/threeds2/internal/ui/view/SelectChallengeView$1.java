/*
 * Adapter for the multi-select list. Each row inflates the multi-select item layout and is wrapped
 * in a MultiSelectViewHolder of the owning SelectChallengeView, so ticking a row adds its entry to
 * that view's selected set and unticking removes it.
 */
package com.adyen.threeds2.internal.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adyen.threeds2.R;

import java.util.List;

final class SelectChallengeView$1 extends SelectChallengeView.SelectInfoAdapter {
    private SelectChallengeView selectChallengeView;

    @Override
    final SelectChallengeView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.a3ds2_view_multi_select_item, parent, false);
        return selectChallengeView.new MultiSelectViewHolder(view);
    }

    SelectChallengeView$1(SelectChallengeView view, List selectInfoItems) {
        // SelectInfoAdapter is an inner class, so its constructor runs on the enclosing view; the
        // same view is kept to build holders.
        view.super(selectInfoItems);
        selectChallengeView = view;
    }
}
