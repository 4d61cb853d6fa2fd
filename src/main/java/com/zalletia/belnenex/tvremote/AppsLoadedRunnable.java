/*
 * Runs on the UI thread once app loading finishes: it hides the loading view, refills the list
 * adapter from the activity's app cache and clears the loadingApps flag.
 */
package com.zalletia.belnenex.tvremote;

import android.view.View;

class AppsLoadedRunnable implements Runnable {
    final AppsLoadedListener parent;

    AppsLoadedRunnable(AppsLoadedListener listener) {
        this.parent = listener;
    }

    @Override
    public void run() {
        this.parent.activity.loadingView.setVisibility(View.GONE);
        this.parent.activity.appListAdapter.setItems(this.parent.activity.appsInfo);
        this.parent.activity.loadingApps = false;
    }
}
