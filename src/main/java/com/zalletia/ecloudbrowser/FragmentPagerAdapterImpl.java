/*
 * Serves the pager's pages from the main activity's fragments list. The page count is the list's
 * size and page pos is the fragment at that index, so the order of the list is the order of the
 * pages.
 */
package com.zalletia.ecloudbrowser;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class FragmentPagerAdapterImpl extends FragmentPagerAdapter {
    final FLyPlayMainActivity activity;

    FragmentPagerAdapterImpl(FLyPlayMainActivity activity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int pos) {
        return (Fragment) this.activity.fragments.get(pos);
    }

    @Override
    public int getCount() {
        return this.activity.fragments.size();
    }
}
