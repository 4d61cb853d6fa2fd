/*
 * Assigns the tapped app to one of two user keys: slot 0 when the activity's selectingUserKey0 is
 * set, otherwise slot 1. The app's package name goes into the activity field and into preferences
 * under user_key0 or user_key1. Its label goes under APP_NAME0 or APP_NAME1 and onto the matching
 * text view, and then the dialog closes.
 */
package com.zalletia.belnenex.tvremote;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

import com.zalletia.escreen.util.Logger;

class UserKeySelectListener implements AdapterView.OnItemClickListener {
    final NewRemoteMainActivity activity;

    UserKeySelectListener(NewRemoteMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent,
            View view, int position, long id) {
        Logger.error("onItemClick "+ ((AppInfo)activity.appsInfo.apps
                            .get(position)).packageName);
        String key;
        String keyslabel;
        String label;
        // The position indexes appsInfo.apps directly, so the order must match the adapter's copy,
        // which setItems refreshes.
        String packageName = ((AppInfo) activity.appsInfo.apps.get(position)).packageName;
        String appLabel = ((AppInfo) activity.appsInfo.apps.get(position)).label;
        if (activity.selectingUserKey0) {
            key = "user_key0";
            keyslabel = "APP_NAME0";
            label = packageName;
            activity.userKey0 = label;
            activity.key0Text.setText(appLabel);
            Logger.error("mUserKey0 "+activity.userKey0);
        } else {
            key = "user_key1";
            keyslabel = "APP_NAME1";
            label = packageName;
            activity.userKey1 = label;
            activity.key1Text.setText(appLabel);
            Logger.error("mUserKey1 "+activity.userKey1);
        }
        SharedPreferences.Editor editor = activity.prefs.edit();
        editor.putString(key, label);
        editor.putString(keyslabel, appLabel);
        // commit writes synchronously, before the dialog closes.
        editor.commit();
        activity.appDialog.dismiss();
    }
}
