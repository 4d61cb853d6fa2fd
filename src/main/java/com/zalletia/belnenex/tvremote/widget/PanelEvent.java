package com.zalletia.belnenex.tvremote.widget;

/**
 * A key pressed on the floating panel.
 */
public class PanelEvent {
	private final int keyCode;

	public PanelEvent(int keyCode) {
		this.keyCode = keyCode;
	}

	public int getKeyCode() {
		return keyCode;
	}
}
