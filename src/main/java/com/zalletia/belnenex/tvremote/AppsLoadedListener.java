/*
 * Receives the apps-loaded callback and hands the follow-up work to the activity's UI thread
 * through runOnUiThread, where AppsLoadedRunnable updates the views.
 */
package com.zalletia.belnenex.tvremote;

import android.util.Log;

class AppsLoadedListener implements AppsLoadListener {
    final NewRemoteMainActivity activity;

    AppsLoadedListener(NewRemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAppsLoaded() {
        Log.e("jdoe", "loading finished the apps");
        this.activity.runOnUiThread(new AppsLoadedRunnable(this));
    }
}
