package com.belvatra.cikumusicapplication;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * One empty page per tab. MainActivity finds all views in activity_main and its tab listener
 * swaps the search bar and the downloads part, so the pages hold no views.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private final int tabCount;

    public PagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int position) {
        return new Fragment();
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
