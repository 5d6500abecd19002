/*
 * Language chooser that lists every language from two resource arrays in a vertical RecyclerView.
 * onActivityCreated builds one LanguageItem per entry, marks the one matching the stored language
 * and hands the list to LanguageAdapter. It then switches the host into sub page mode with the
 * language title and fires the opened and ready events. The item list is owned by the fragment
 * instance, so it is emptied when the view goes away, along with the view cache.
 */
package com.ixledor.fullscreengestures.fragment.language;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixledor.fullscreengestures.R;
import com.ixledor.fullscreengestures.ViewIds;
import com.ixledor.fullscreengestures.adapter.LanguageAdapter;
import com.ixledor.fullscreengestures.base.BaseFragment;
import com.ixledor.fullscreengestures.model.LanguageItem;
import com.ixledor.fullscreengestures.util.ScreenUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LanguageFragment extends BaseFragment {

    private String currentLanguage;

    private LanguageAdapter adapter;
    private final ArrayList<LanguageItem> languageItems = new ArrayList<>();

    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_language;
    }

    @Override
    public void onResume() {
        super.onResume();
        currentLanguage = ScreenUtil.INSTANCE.getLanguage(getContext());
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arrays are paired by index, and the loop runs to the length of the name array, so
        // the value array must be at least as long or indexing throws.
        String[] languageName = getResources().getStringArray(R.array.label_language_list);
        String[] languageValue = getResources().getStringArray(R.array.value_language_list);

        int dim = languageName.length;
        for (int i = 0; i < dim; i++) {
            // A row is marked selected when its value equals the stored language code, so with
            // distinct values exactly one row starts checked.
            languageItems.add(new LanguageItem(languageName[i], languageValue[i], languageValue[i].equals(ScreenUtil.INSTANCE.getLanguage(getContext()))));
        }
        adapter = new LanguageAdapter(this, languageItems);

        ((RecyclerView) findCachedViewById(ViewIds.languageList)).setLayoutManager(new LinearLayoutManager(getContext()));
        ((RecyclerView) findCachedViewById(ViewIds.languageList)).setItemAnimator(new DefaultItemAnimator());
        ((RecyclerView) findCachedViewById(ViewIds.languageList)).setAdapter(adapter);

        // Puts the host into sub page mode and sets its title before the opened and ready events
        // fire.
        getMainViewModel().getSubPageMode().setValue(true);
        getMainViewModel().getTitle().setValue(getString(R.string.language));

        getMainViewModel().getSubPageOpenedEvent().call();
        getMainViewModel().getSubPageReadyEvent().call();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list outlives the view. Clearing it with the view keeps the next onActivityCreated
        // from appending a second copy of every language.
        if (!languageItems.isEmpty()) {
            languageItems.clear();
        }
        setupContent();
    }

    @Override
    public void setupContent() {
        viewCache.clear();
    }


    /**
     * Returns the cached child, or looks it up in the root view and caches only a found view. It
     * returns null while no view exists or for an unknown id.
     */
    public View findCachedViewById(int id) {
        View view = viewCache.get(id);

        if (view == null) {
            View v = getView();

            if (v == null) {
                return null;
            }

            view = v.findViewById(id);

            if (view != null) {
                viewCache.put(id, view);
            } else {
                return null;
            }
        }

        return view;
    }

}
