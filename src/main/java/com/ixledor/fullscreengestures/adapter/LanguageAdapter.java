/*
 * Lists languages as rows with a name and a check image for selected entries. Tapping a row asks
 * ScreenUtil to switch to that item's language code, then fires the open-settings event on the
 * fragment's main view model. The adapter keeps no state beyond the list it was given.
 */
package com.ixledor.fullscreengestures.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixledor.fullscreengestures.R;
import com.ixledor.fullscreengestures.fragment.language.LanguageFragment;
import com.ixledor.fullscreengestures.model.LanguageItem;
import com.ixledor.fullscreengestures.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Objects;

public final class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
    private final LanguageFragment fragment;
    private final ArrayList<LanguageItem> list;

    public LanguageAdapter(LanguageFragment fragment, ArrayList<LanguageItem> list) {
        this.fragment = fragment;
        this.list = list;
    }

    public final class LanguageViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private ImageView image;

        public LanguageViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            image = view.findViewById(R.id.image);
        }

        public final TextView getName() {
            return name;
        }

        public final ImageView getImage() {
            return image;
        }
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_language, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        holder.itemView.setOnClickListener(view -> {
            // The code is read from the list when the row is clicked, not at bind time.
            // requireNonNull throws NullPointerException before any language change if the item
            // has no code or the fragment has no context.
            ScreenUtil.INSTANCE.changeLanguage(
                    Objects.requireNonNull(fragment.getContext()),
                    Objects.requireNonNull(list.get(position).getCode())
            );
            // Runs only after changeLanguage has returned, so whatever opens settings next sees
            // the new language already applied.
            fragment.getMainViewModel().getOpenSettingsEvent().call();
        });
        LanguageItem language = list.get(position);
        holder.getName().setText(language.getName());
        // The check image shows for every item whose isSelected is true and takes no space
        // otherwise.
        holder.getImage().setVisibility(language.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
