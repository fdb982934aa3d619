/*
 * Adapter for the single-select list. Each row inflates the single-select item layout and gets a
 * SingleSelectViewHolder, whose check handler empties the view's selected set and keeps just the
 * tapped entry.
 */
package com.adyen.threeds2.internal.ui.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.adyen.threeds2.R;

import java.util.List;

final class SelectChallengeView$3 extends SelectChallengeView.SelectInfoAdapter
{
    private SelectChallengeView selectChallengeView;

    @Override
    final SelectChallengeView.ViewHolder createViewHolder(ViewGroup paramViewGroup)
    {
        return selectChallengeView.new SingleSelectViewHolder(LayoutInflater.
                from(paramViewGroup.getContext()).inflate(R.layout.a3ds2_view_single_select_item, paramViewGroup, false));
    }

    SelectChallengeView$3(SelectChallengeView paramSelectChallengeView, List paramList)
    {
        // The inner superclass needs the enclosing view, which is also kept for creating holders.
        paramSelectChallengeView.super(paramList);
        selectChallengeView = paramSelectChallengeView;
    }
}
