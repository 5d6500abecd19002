/*
 * Shows AppsFragment's apps as rows with an icon, a name and a check mark. The list is the
 * fragment's own ArrayList instance, so rows the fragment appends or clears show up after it calls
 * notifyDataSetChanged. A tap passes the row position back to fragment.selectApp, which saves the
 * choice, moves the check mark and refreshes. The adapter only reads the models.
 */
package com.ixledor.fullscreengestures.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixledor.fullscreengestures.R;
import com.ixledor.fullscreengestures.fragment.main.AppsFragment;
import com.ixledor.fullscreengestures.model.AppModel;
import com.ixledor.fullscreengestures.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Objects;

public final class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
    private final AppsFragment fragment;
    /**
     * Shared with AppsFragment rather than copied, so getItemCount always follows the fragment's
     * appends and clears.
     */
    private final ArrayList<AppModel> apps;

    public AppAdapter(AppsFragment fragment, ArrayList<AppModel> apps) {
        this.fragment = fragment;
        this.apps = apps;
    }

    public final class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private ImageView check;

        public AppViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            name = view.findViewById(R.id.app_name);
            check = view.findViewById(R.id.checked);
        }

        public final ImageView getIcon() {
            return icon;
        }

        public final TextView getName() {
            return name;
        }

        public final ImageView getCheck() {
            return check;
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // The position is captured at bind time; selectApp indexes the same shared list with it.
        holder.itemView.setOnClickListener(view -> fragment.selectApp(position));

        AppModel app = apps.get(position);
        holder.getName().setText(app.getName());
        // The icon is fetched through ScreenUtil on every bind, from the package id;
        // requireNonNull throws if the fragment has no context at that moment.
        holder.getIcon().setImageDrawable(
                ScreenUtil.INSTANCE.getAppIcon(
                        Objects.requireNonNull(fragment.getContext()),
                        app.getPackageId()
                )
        );
        // GONE rather than INVISIBLE, so unchecked rows leave no empty space for the mark; the
        // mark shows for every model whose isExisted flag is true.
        holder.getCheck().setVisibility(app.isExisted() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
