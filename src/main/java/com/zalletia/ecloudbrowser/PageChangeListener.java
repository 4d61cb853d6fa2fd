/*
 * Keeps the tab radio buttons in step with swipes. When page i is selected, the fragment at that
 * index is matched by type and the matching radio button is checked. A fragment that matches none
 * of the four types leaves the radio buttons unchanged.
 */
package com.zalletia.ecloudbrowser;

import android.support.v4.view.ViewPager;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    final FLyPlayMainActivity activity;

    PageChangeListener(FLyPlayMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int i) {

        if (this.activity.fragments.get(i) instanceof SitesFragment) {
            this.activity.videoRadio.setChecked(true);
        }
        if (this.activity.fragments.get(i) instanceof GamesFragment) {
            this.activity.gamesRadio.setChecked(true);
        }
        if (this.activity.fragments.get(i) instanceof OnlineVideoFragment) {
            this.activity.fmRadio.setChecked(true);
        }
        if (this.activity.fragments.get(i) instanceof BookmarkFragment) {
            this.activity.bookmarkRadio.setChecked(true);
        }
    }
}
