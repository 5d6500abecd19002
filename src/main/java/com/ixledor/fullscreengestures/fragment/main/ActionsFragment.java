/*
 * Shows the selectable gesture actions for one preference key, which is read in onCreate from the
 * parent fragment's "FRAGMENT_DATA" argument. onActivityCreated builds one ActionModel per
 * listActions string and marks the one whose index equals the stored int, or ScreenUtil's default
 * for that key. It then hands the list and the key to ActionAdapter, which saves a new choice when
 * a row is tapped.
 */
package com.ixledor.fullscreengestures.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixledor.fullscreengestures.R;
import com.ixledor.fullscreengestures.ViewIds;
import com.ixledor.fullscreengestures.adapter.ActionAdapter;
import com.ixledor.fullscreengestures.base.BaseFragment;
import com.ixledor.fullscreengestures.model.ActionModel;
import com.ixledor.fullscreengestures.util.ScreenUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class ActionsFragment extends BaseFragment {
    /**
     * Maps view ids to views found under the current root; setupContent empties it when the view
     * is destroyed.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    /**
     * String.valueOf turns a missing argument into the four-letter string "null", not a null
     * reference, so prefKey is never null after onCreate.
     */
    private String prefKey = "";

    /**
     * Caches views found under getView(). It returns null without caching while getView() is null, so a lookup
     * can be retried later.
     */
    public View findCachedViewById(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_action;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a parent fragment that has arguments; if either is missing, onCreate throws
        // NullPointerException.
        Bundle arguments = Objects.requireNonNull(Objects.requireNonNull(getParentFragment()).getArguments());
        prefKey = String.valueOf(arguments.getString("FRAGMENT_DATA"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is dropped after super.onDestroyView() so that no view from the old layout is returned
        // later.
        setupContent();
    }

    @Override
    public void setupContent() {
        viewCache.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<ActionModel> list = new ArrayList<>();
        String[] arrayAction = getResources().getStringArray(R.array.listActions);

        ScreenUtil screenUtil = ScreenUtil.INSTANCE;
        Context context = Objects.requireNonNull(getContext());
        // The stored int is compared with each array index. If it is 2, the third row is checked.
        // The value 100 that AppsFragment.selectApp writes under the same key checks no row unless
        // the array has more than 100 entries.
        int selectedAction = screenUtil.getInt(context, prefKey, screenUtil.getDefaultAction(prefKey));

        for (int i = 0; i < arrayAction.length; i++) {
            list.add(new ActionModel(arrayAction[i], i == selectedAction));
        }

        // This runs after the view exists, so the recyclerView lookups below find it and fill the
        // cache on the first call.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((RecyclerView) findCachedViewById(ViewIds.recyclerView)).setLayoutManager(layoutManager);
        ((RecyclerView) findCachedViewById(ViewIds.recyclerView)).setItemAnimator(new DefaultItemAnimator());
        ((RecyclerView) findCachedViewById(ViewIds.recyclerView)).setAdapter(new ActionAdapter(this, list, prefKey));
    }
}
