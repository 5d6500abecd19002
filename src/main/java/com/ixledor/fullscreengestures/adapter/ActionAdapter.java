/*
 * Shows the list of gesture actions as rows with a title and a radio button, for the
 * ActionsFragment that owns it. A tap either posts an "unsupported Android version" message to the
 * fragment's main view model, or saves the row position as an int under the preference key `from`
 * and fires the action-changed event. A config broadcast follows in both cases. Each radio button
 * takes its checked state from its model's isSelected flag at bind time, and the adapter never
 * changes that flag.
 */
package com.ixledor.fullscreengestures.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixledor.fullscreengestures.R;
import com.ixledor.fullscreengestures.fragment.main.ActionsFragment;
import com.ixledor.fullscreengestures.model.ActionModel;
import com.ixledor.fullscreengestures.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Objects;

public final class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ActionViewHolder> {
    private final ActionsFragment fragment;
    private final ArrayList<ActionModel> actions;
    /**
     * Preference key the tapped position is saved under; ActionsFragment passes in its own
     * prefKey, so both read and write the same entry.
     */
    private final String from;

    public ActionAdapter(ActionsFragment fragment, ArrayList<ActionModel> actions, String from) {
        this.fragment = fragment;
        this.actions = actions;
        this.from = from;
    }

    public final class ActionViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private RadioButton radioButton;

        public ActionViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.name);
            radioButton = view.findViewById(R.id.selected);
        }

        public final TextView getTitle() {
            return title;
        }

        public final RadioButton getRadioButton() {
            return radioButton;
        }
    }

    @Override
    public ActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_action, parent, false);
        return new ActionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActionViewHolder holder, int position) {
        // The lambda captures the bound `position`, and ActionsFragment builds the list in
        // listActions array order, so the saved int is the array index: tapping the fourth row
        // stores 3.
        holder.itemView.setOnClickListener(view -> {
            ScreenUtil screenUtil = ScreenUtil.INSTANCE;
            // Positions 12 to 15 are gated by ScreenUtil version checks; when a check fails, the
            // message is set and nothing is saved. For example, position 15 on a device where
            // isAndroid7OrLater is false shows the message and skips the save.
            if (!screenUtil.isSupported() && position == 14) {
                fragment.getMainViewModel().getMessage().setValue(fragment.getString(R.string.support_android_mup_only));
            } else if (!screenUtil.isAndroid7OrLater() && position == 15) {
                fragment.getMainViewModel().getMessage().setValue(fragment.getString(R.string.support_android_nup_only));
            } else if (!screenUtil.isAndroidPOrLater() && (position == 13 || position == 12)) {
                fragment.getMainViewModel().getMessage().setValue(fragment.getString(R.string.support_android_pup_only));
            } else {
                screenUtil.saveInt(Objects.requireNonNull(fragment.getContext()), from, position);
                fragment.getMainViewModel().getActionChangedEvent().call();
            }

            // This sits outside the if/else, so the broadcast goes out even when the tap was
            // rejected and nothing changed.
            screenUtil.sendBroadcastAction(Objects.requireNonNull(fragment.getContext()), "com.ixledor.fullscreengestures.config");
        });
        ActionModel action = actions.get(position);
        holder.getTitle().setText(action.getName());
        // Rows keep the checked state the models had when the fragment built the list; a new
        // selection is only shown once the list is rebuilt.
        holder.getRadioButton().setChecked(action.isSelected());
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }
}
