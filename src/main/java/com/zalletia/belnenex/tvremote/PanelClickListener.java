/*
 * On a click, hides the floating panel, shows the right panel, and moves the clicked view so it is
 * vertically centred on the screen.
 */
package com.zalletia.belnenex.tvremote;

import android.util.DisplayMetrics;
import android.view.View;

class PanelClickListener implements View.OnClickListener {
	private int screenHeight = 0;
	final RemoteMainActivity activity;

	public PanelClickListener(RemoteMainActivity activity) {
		this.activity = activity;
		DisplayMetrics dm = new DisplayMetrics();
		activity.windowManager.getDefaultDisplay().getMetrics(dm);
		// The screen height is measured once, in the constructor.
		screenHeight = dm.heightPixels;
	}

	public void onClick(View view) {
		activity.floatingPanel.hide();
		RemoteMainActivity.showPanelFor(activity, activity.rightPanel);
		// For a 1920-pixel screen and a 100-pixel view, y becomes 960 - 50 = 910.
		activity.layoutParams.y = screenHeight / 2 - view.getHeight() / 2;
		activity.windowManager.updateViewLayout(view,
				activity.layoutParams);

	}
}
