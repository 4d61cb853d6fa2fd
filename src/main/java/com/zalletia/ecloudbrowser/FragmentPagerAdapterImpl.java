package com.zalletia.ecloudbrowser;

import android.support.v4.app.Fragment;
import android.support.v4.app.n;
import android.support.v4.app.t;

/**
 * Pages come from the activity's fragments list, which is read on every call, so that list's order
 * and size decide the pages.
 */
class FragmentPagerAdapterImpl extends t {
    final FLyPlayMainActivity activity;

    FragmentPagerAdapterImpl(FLyPlayMainActivity activity, n fragmentManager) {
        super(fragmentManager);
        this.activity = activity;
    }

    @Override
    public Fragment a(int pos) {
        return (Fragment) this.activity.fragments.get(pos);
    }

    @Override
    public int b() {
        return this.activity.fragments.size();
    }
}
