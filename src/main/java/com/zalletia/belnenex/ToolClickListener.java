package com.zalletia.belnenex;

import android.view.View;
import android.widget.AdapterView;

import com.zalletia.belnenex.tvremote.AppInfo;

/**
 * Starts the tapped app of the device, then closes the picker.
 */
class ToolClickListener implements AdapterView.OnItemClickListener {
	final ProFileActivity activity;

	ToolClickListener(ProFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.sendStartApp(((AppInfo) activity.appsCache.apps.get(position)).packageName);
		activity.finish();
	}
}
