/*
 * Supplies the pages of the gestures screen: position 0 is an ActionsFragment and position 1 an
 * AppsFragment. The caller sets the page count.
 */
package com.ixledor.fullscreengestures.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixledor.fullscreengestures.fragment.main.ActionsFragment;
import com.ixledor.fullscreengestures.fragment.main.AppsFragment;

public final class MainPagerAdapter extends FragmentPagerAdapter {
    private int pageCount;

    /**
     * pageCount comes from the tab count and must be at most 2, because `getItem` returns null past
     * position 1.
     */
    public MainPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a fresh fragment; the pages read their preference key from their parent
        // fragment's arguments, not from this adapter.
        switch (position) {
            case 0:
                return new ActionsFragment();
            case 1:
                return new AppsFragment();
            default:
                return null;
        }
    }
}
