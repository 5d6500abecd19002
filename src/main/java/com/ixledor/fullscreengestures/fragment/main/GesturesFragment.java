/*
 * Hosts the gestures sub-page. It switches the main view model into sub-page mode with a title,
 * adds two tabs and wires them to a ViewPager fed by MainPagerAdapter, so the tabs and pages
 * follow each other in both directions. It fires the sub-page opened and ready events last, once
 * the pager is set up. All view lookups go through viewCache, which is cleared in onDestroyView.
 */
package com.ixledor.fullscreengestures.fragment.main;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;

import com.ixledor.fullscreengestures.R;
import com.ixledor.fullscreengestures.ViewIds;
import com.ixledor.fullscreengestures.adapter.MainPagerAdapter;
import com.ixledor.fullscreengestures.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GesturesFragment extends BaseFragment {
    /**
     * Maps view ids to views under the current root; it is emptied in onDestroyView so a recreated
     * layout is looked up afresh.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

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
        return R.layout.fragment_gestures;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setupContent();
    }

    @Override
    public void setupContent() {
        viewCache.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Title and sub-page mode are set on the shared view model before the page content is
        // built.
        getMainViewModel().getSubPageMode().setValue(Boolean.TRUE);
        getMainViewModel().getTitle().setValue(getString(R.string.gesture_action));

        // Setup tab
        ((TabLayout) findCachedViewById(ViewIds.tabLayout)).addTab(((TabLayout) findCachedViewById(ViewIds.tabLayout)).newTab().setText(getString(R.string.actions)));
        ((TabLayout) findCachedViewById(ViewIds.tabLayout)).addTab(((TabLayout) findCachedViewById(ViewIds.tabLayout)).newTab().setText(getString(R.string.apps)));
        ((TabLayout) findCachedViewById(ViewIds.tabLayout)).setTabGravity(TabLayout.GRAVITY_FILL);

        // Setup content view pager
        FragmentManager fragmentManager = getChildFragmentManager();
        // Read after both tabs are added, so it is 2 and matches the two pages MainPagerAdapter
        // can build; read earlier, it would be 0 and the pager would show nothing.
        int tabCount = ((TabLayout) findCachedViewById(ViewIds.tabLayout)).getTabCount();
        ((ViewPager) findCachedViewById(ViewIds.viewPager)).setAdapter(new MainPagerAdapter(fragmentManager, tabCount));
        ((ViewPager) findCachedViewById(ViewIds.viewPager)).addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener((TabLayout) findCachedViewById(ViewIds.tabLayout)));
        ((ViewPager) findCachedViewById(ViewIds.viewPager)).setCurrentItem(0);

        ((TabLayout) findCachedViewById(ViewIds.tabLayout)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((ViewPager) findCachedViewById(ViewIds.viewPager)).setCurrentItem(tab.getPosition());
            }
        });
        // Sub-page opened and ready events go out after the pager and both tab listeners are in
        // place.
        getMainViewModel().getSubPageOpenedEvent().call();
        getMainViewModel().getSubPageReadyEvent().call();
    }
}
