package com.zalletia.belnenex.tvremote.widget;

import android.view.View;

/**
 * A key of the floating panel: hands its key code to the panel's owner.
 */
class PanelKeyListener implements View.OnClickListener {
	final PanelActionListener owner;
	private final int keyCode;

	PanelKeyListener(PanelActionListener owner, int keyCode) {
		this.owner = owner;
		this.keyCode = keyCode;
	}

	@Override
	public void onClick(View v) {
		owner.onPanelAction(new PanelEvent(keyCode));
	}
}
