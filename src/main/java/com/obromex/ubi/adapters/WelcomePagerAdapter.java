/*
 * Serves a fragment list to a FragmentPagerAdapter: page n is the list's element n, and the page
 * count is the list size.
 */
package com.obromex.ubi.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Pages of the welcome pager, in the order WelcomeActivity built them. */
public class WelcomePagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference, so the page order is the order of this list.
     */
    private final ArrayList<Fragment> fragments;

    public WelcomePagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
