package com.ixledor.fullscreengestures.adapter;

import b.j.a.i;
import b.j.a.n;

import com.ixledor.fullscreengestures.fragment.main.ActionsFragment;
import com.ixledor.fullscreengestures.fragment.main.AppsFragment;

/**
 * Page 0 is ActionsFragment and page 1 is AppsFragment.
 */
public final class MainPagerAdapter extends n {
    private int pageCount;

    /**
     * pageCount comes from the tab count and must be at most 2, because `p` returns null past
     * position 1.
     */
    public MainPagerAdapter(i fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public int c() {
        return pageCount;
    }

    @Override
    public b.j.a.d_2 p(int position) {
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
