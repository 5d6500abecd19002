package com.ixledor.fullscreengestures.fragment.main;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import b.j.a.i;

import com.ixledor.fullscreengestures.R;
import com.ixledor.fullscreengestures.ViewIds;
import com.ixledor.fullscreengestures.adapter.MainPagerAdapter;
import com.ixledor.fullscreengestures.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GesturesFragment extends BaseFragment {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();

    public View findCachedViewById(int id) {
        View view = viewCache.get(id);
        if (view == null) {
            View root = K();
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
    public void k0() {
        super.k0();
        clearFindViewByIdCache();
    }

    @Override
    public void clearFindViewByIdCache() {
        viewCache.clear();
    }

    @Override
    public void X(Bundle savedInstanceState) {
        // Sets the back button and title, adds the tabs, then wires the pager.
        super.X(savedInstanceState);

        getMainViewModel().getShowBackButton().j(Boolean.TRUE);
        getMainViewModel().getTitle().j(I(R.string.gesture_action));

        // Setup tab
        ((TabLayout) findCachedViewById(ViewIds.tabLayout)).c(((TabLayout) findCachedViewById(ViewIds.tabLayout)).newTab().o(I(R.string.actions)));
        ((TabLayout) findCachedViewById(ViewIds.tabLayout)).c(((TabLayout) findCachedViewById(ViewIds.tabLayout)).newTab().o(I(R.string.apps)));
        ((TabLayout) findCachedViewById(ViewIds.tabLayout)).setTabGravity(TabLayout.GRAVITY_FILL);

        // Setup content view pager
        i fragmentManager = p();
        int tabCount = ((TabLayout) findCachedViewById(ViewIds.tabLayout)).getTabCount();
        ((ViewPager) findCachedViewById(ViewIds.viewPager)).setAdapter(new MainPagerAdapter(fragmentManager, tabCount));
        ((ViewPager) findCachedViewById(ViewIds.viewPager)).c(new TabLayout.TabLayoutOnPageChangeListener((TabLayout) findCachedViewById(ViewIds.tabLayout)));
        ((ViewPager) findCachedViewById(ViewIds.viewPager)).setCurrentItem(0);

        ((TabLayout) findCachedViewById(ViewIds.tabLayout)).b(new TabLayout.c_2() {
            @Override
            public void a(TabLayout.Tab tab) {
            }

            @Override
            public void b(TabLayout.Tab tab) {
            }

            @Override
            public void c(TabLayout.Tab tab) {
                ((ViewPager) findCachedViewById(ViewIds.viewPager)).setCurrentItem(tab.e());
            }
        });
        // Raised last, once the tabs and pager are set up.
        getMainViewModel().getSubScreenOpenedEvent().call();
        getMainViewModel().getGestureScreenOpenedEvent().call();
    }
}
