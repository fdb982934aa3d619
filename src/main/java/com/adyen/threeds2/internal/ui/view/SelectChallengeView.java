/*
 * Shows a select-type challenge as a list of options and submits what was picked.
 * bindChallengeImpl uses the ACS UI type to choose a single-select or multi-select adapter, and
 * both adapters' holders edit one insertion-ordered set of selected entries on this view. The next
 * button turns that set into a list of names and sends it to the challenge listener, or sends a
 * no-input submission when the set is empty. SavedState carries the set across view recreation,
 * and restoreState rebuilds it and re-ticks the visible rows.
 */
package com.adyen.threeds2.internal.ui.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import internal.codec.DecodeState;

import com.adyen.threeds2.R;
import com.adyen.threeds2.internal.api.challenge.model.NativeChallenge;
import com.adyen.threeds2.internal.api.challenge.model.SelectChallenge;
import com.adyen.threeds2.internal.api.challenge.model.SelectInfo;
import com.adyen.threeds2.internal.deviceinfo.parameter.PermissionRequestedChecker;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods;
import com.adyen.threeds2.internal.ui.listener.SelectChallengeListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class SelectChallengeView extends BaseChallengeView implements View.OnClickListener {

    /**
     * These four values are read only by decode, as the key and mask inputs of its two
     * half-rounds.
     */
    private static char secondRoundMask = '\u1042';
    private static char firstRoundMask = '\ufa6f';
    private static char secondRoundKey = '\ub300';
    private static char firstRoundKey = '\ubce5';

    /**
     * The selection held here is what gets submitted. LinkedHashSet drops duplicates and keeps
     * insertion order, so names are submitted in the order the options were picked.
     */
    private final Set<SelectInfo> selectedInfoItems = new LinkedHashSet<>();

    private final Button nextButton;
    private final ListView listView;

    public SelectChallengeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setId(R.id.selectChallengeView);

        // Both lookups assume the layout is already in the view tree when super returns; if it is
        // not, findViewById yields null.
        listView = findViewById(R.id.listView_selectInfoItems);
        nextButton = findViewById(R.id.button_next);
    }

    public SelectChallengeView(Context context) {
        this(context, null);
    }

    public SelectChallengeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected final int getChallengeLayoutId() {
        return R.layout.a3ds2_view_challenge_select;
    }

    @Override
    protected final void bindChallengeImpl(NativeChallenge challenge) {
        // The caller must pass a SelectChallenge; any other NativeChallenge fails this cast.
        bindChallengeImpl((SelectChallenge) challenge);
    }

    protected final void bindChallengeImpl(SelectChallenge challenge) {
        // The ordinal is looked up in the table. For example, MULTI_SELECT reads 2 and goes to
        // bindMultiSelect, while a type with no entry reads 0 and goes to default.
        switch (SelectChallengeView$2.$SwitchMap$com$adyen$threeds2$internal$api$challenge$model$type$ChallengeType[challenge.getAcsUiType()
                .ordinal()]) {
            case 1:
                bindSingleSelect(challenge);
                break;
            case 2:
                bindMultiSelect(challenge);
                break;
            // Any other UI type ends here with an exception, so the next button is never labelled
            // or wired for it.
            default:
                float complexToFloat = TypedValue.complexToFloat(0);
                int length = 23 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
                Object[] decoded = new Object[1];
                decode("", length, decoded);
                throw new RuntimeException(((String) decoded[0]).intern() + challenge.getAcsUiType());
        }

        // The next button is wired only after a list has been bound, and its clicks go to this
        // view's onClick.
        nextButton.setText(challenge.getSubmitAuthenticationLabel());
        nextButton.setOnClickListener(this);
    }

    /**
     * The first option is preselected before the adapter is set, so its row binds as checked. An
     * empty option list makes get(0) throw.
     */
    private void bindSingleSelect(SelectChallenge challenge) {
        List<SelectInfo> challengeSelectInfo = challenge.getChallengeSelectInfo();
        clearSelectInfo();
        addSelectInfo(challengeSelectInfo.get(0));
        listView.setAdapter(new SelectChallengeView$3(this, challengeSelectInfo));
    }

    // Decodes an obfuscated string with a 16-round block cipher over pairs of characters.
    private static void decode(String s, int length, Object[] out) {
        char[] chars = (char[]) (s != null ? s.toCharArray() : s);
        DecodeState state = new DecodeState();
        char[] result = new char[chars.length];
        state.index = 0;
        char[] block = new char[2];
        while (state.index < chars.length) {
            block[0] = chars[state.index];
            block[1] = chars[state.index + 1];
            int sum = 58224;
            for (int round = 0; round < 16; round++) {
                char right = block[1];
                char left = block[0];
                char mixed = PermissionRequestedChecker.cipherRound(right,
                        left + sum ^ (left << 4) + (char) (int) (firstRoundKey ^ 0x7ccf099184049c05L), left >>> 5,
                        firstRoundMask);
                block[1] = mixed;
                block[0] = PermissionRequestedChecker.cipherRound(block[0],
                        mixed + sum ^ (mixed << 4) + (char) (int) (secondRoundKey ^ 0x7ccf099184049c05L), mixed >>> 5,
                        secondRoundMask);
                sum -= 40503;
            }
            result[state.index] = block[0];
            result[state.index + 1] = block[1];
            EnabledInputMethods.Companion.advance(state, state);
        }
        // Only the first length characters of the result are returned, through out[0].
        out[0] = new String(result, 0, length);
    }

    /**
     * Holds the selected entries while the view is saved. They are written as a parcelable array
     * and read back into a LinkedHashSet, which keeps the written order.
     */
    static final class SavedState extends View.BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private Set<SelectInfo> selectedInfoItems;

        SavedState(Parcelable superState) {
            super(superState);
            selectedInfoItems = new LinkedHashSet<>();
        }

        SavedState(Parcel in) {
            super(in);
            selectedInfoItems = new LinkedHashSet<>();

            Parcelable[] parcelableArray = in.readParcelableArray(SelectInfo.class.getClassLoader());
            // A missing array leaves the set empty instead of failing.
            if (parcelableArray != null) {
                for (Parcelable parcelable : parcelableArray) {
                    selectedInfoItems.add((SelectInfo) parcelable);
                }
            }
        }

        /**
         * The set passed in is stored by reference, so until parcelling the saved state shares the
         * view's live set.
         */
        final void setSelectedInfoItems(Set<SelectInfo> selectInfo) {
            selectedInfoItems = selectInfo;
        }

        final Set<SelectInfo> getSelectedInfoItems() {
            return selectedInfoItems;
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelableArray(selectedInfoItems.toArray(new SelectInfo[0]), flags);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

    }

    /**
     * Returns names in the set's iteration order, which is the selection order. An empty set gives
     * an empty list.
     */
    private static List<String> getSelectInfoNames(Set<SelectInfo> selectInfoItems) {
        List<String> selectInfoValues = new ArrayList<>();
        for (SelectInfo selectInfo : selectInfoItems) {
            selectInfoValues.add(selectInfo.getName());
        }
        return selectInfoValues;
    }

    @Override
    public final void onClick(View v) {
        super.onClick(v);
        // Only a click on the next button with a listener attached leads to a submission; any
        // other click is handled only by super.
        if (getChallengeListener() != null && v.equals(nextButton)) {
            //prevent double clicks
            nextButton.setEnabled(false);
            List<String> selectedInfoValues = getSelectInfoNames(selectedInfoItems);
            // For example, a multi-select screen with nothing ticked submits as no input rather
            // than as an empty list.
            if (selectedInfoValues.isEmpty()) {
                ((SelectChallengeListener) getChallengeListener()).submitNoInput(getWhitelistStatus());
            } else {
                ((SelectChallengeListener) getChallengeListener()).submitSelectChallenge(selectedInfoValues, getWhitelistStatus());
            }
        }
    }

    @Override
    public final void bindChallenge(NativeChallenge selectChallenge) {
        super.bindChallenge(selectChallenge);
    }

    @Override
    protected final Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.setSelectedInfoItems(selectedInfoItems);
        return savedState;
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        // The state must be a SavedState. The selection is restored before super handles the rest
        // of the state.
        restoreState(((SavedState) state));
        super.onRestoreInstanceState(state);
    }

    /**
     * The set is rebuilt first, then the rows currently attached to the list are synced to it.
     * Rows created later get their checked state from isSelected when they bind.
     */
    private void restoreState(SavedState state) {
        clearSelectInfo();
        for (SelectInfo selectInfo : state.getSelectedInfoItems()) {
            addSelectInfo(selectInfo);
        }

        uncheckAll();
        for (SelectInfo selectInfo : selectedInfoItems) {
            checkSelectInfo(selectInfo);
        }
    }

    /**
     * A row click here can only tick the option, never untick it, so one option always stays
     * chosen once picked.
     */
    final class SingleSelectViewHolder extends ViewHolder {

        SingleSelectViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void onClick(View v) {
            if (!selectButton.isChecked()) {
                selectButton.setChecked(true);
            }
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Acts like a radio group: the set is cut down to this entry, every visible box is
            // unticked and this one is ticked. Unticks are ignored here, so the uncheckAll call
            // does not change the set.
            if (isChecked) {
                SelectInfo selectInfo = (SelectInfo) buttonView.getTag();
                clearSelectInfo();
                addSelectInfo(selectInfo);
                uncheckAll();
                checkSelectInfo(selectInfo);
            }
        }
    }

    final class MultiSelectViewHolder extends ViewHolder {

        MultiSelectViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public final void onClick(View v) {
            // A row tap toggles the box, which then fires onCheckedChanged.
            selectButton.setChecked(!selectButton.isChecked());
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The box's tag identifies the option. A tick adds it to the set, and an untick
            // removes it, which does nothing if it was absent.
            SelectInfo selectInfo = (SelectInfo) buttonView.getTag();
            if (isChecked) {
                addSelectInfo(selectInfo);
            } else {
                removeSelectInfo(selectInfo);
            }
        }
    }

    /**
     * The whole row and the box both react. The box's tag holds its SelectInfo, which is how the
     * check handlers and checkSelectInfo find the option.
     */
    abstract class ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private TextView valueTextView;
        final CompoundButton selectButton;
        final View itemView;

        ViewHolder(View itemView) {
            this.itemView = itemView;
            itemView.setOnClickListener(this);
            valueTextView = itemView.findViewById(R.id.textView_value);
            selectButton = itemView.findViewById(R.id.checkBox_selected);
            selectButton.setOnCheckedChangeListener(this);
        }

        final void bind(SelectInfo selectInfo) {

            valueTextView.setText(selectInfo.getValue());
            selectButton.setTag(selectInfo);
            // The checked-change listener is attached in the constructor, so any state change made
            // here also runs the subclass's onCheckedChanged.
            selectButton.setChecked(isSelected(selectInfo));

        }
    }

    /**
     * Item ids are the positions. getView ignores convertView and builds a fresh holder and row
     * for every call, so no row keeps another item's tag or listeners.
     */
    abstract class SelectInfoAdapter extends BaseAdapter {

        private final List<SelectInfo> selectInfoItems;

        SelectInfoAdapter(List<SelectInfo> selectInfoItems) {
            this.selectInfoItems = selectInfoItems;
        }

        @Override
        public int getCount() {
            return selectInfoItems.size();
        }

        @Override
        public Object getItem(int position) {
            return selectInfoItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = createViewHolder(parent);
            SelectInfo item = (SelectInfo) getItem(position);
            viewHolder.bind(item);
            return viewHolder.itemView;
        }

        abstract ViewHolder createViewHolder(ViewGroup parent);
    }

    final void addSelectInfo(SelectInfo selectInfo) {
        selectedInfoItems.add(selectInfo);

    }

    final void removeSelectInfo(SelectInfo selectInfo) {
        selectedInfoItems.remove(selectInfo);
    }

    final void clearSelectInfo() {
        selectedInfoItems.clear();
    }

    /**
     * Scans only the rows currently attached to the ListView and matches them by tag equality.
     * Options that are off screen are left for bind to tick.
     */
    final void checkSelectInfo(SelectInfo selectInfo) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) listView.getChildAt(i);
            CompoundButton selectView = viewGroup.findViewById(R.id.checkBox_selected);

            if (selectView.getTag().equals(selectInfo)) {
                selectView.setChecked(true);
            }
        }
    }

    /**
     * Like checkSelectInfo, this reaches only attached rows. Each untick fires that row's check
     * listener.
     */
    final void uncheckAll() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            ViewGroup viewGroup = (ViewGroup) listView.getChildAt(i);
            CompoundButton checkBox = viewGroup.findViewById(R.id.checkBox_selected);

            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            }
        }
    }

    /**
     * Membership depends on SelectInfo's equals and hashCode, the same as the set's add and
     * remove.
     */
    final boolean isSelected(SelectInfo item) {
        return selectedInfoItems.contains(item);
    }

    /**
     * Unlike single-select, this starts with nothing selected, so submitting without ticking
     * anything sends no input.
     */
    private void bindMultiSelect(SelectChallenge challenge) {
        List<SelectInfo> challengeSelectInfo = challenge.getChallengeSelectInfo();
        clearSelectInfo();
        listView.setAdapter(new SelectChallengeView$1(this, challengeSelectInfo));
    }
}
