package com.zalletia.belnenex.tvremote.widget;

/**
 * The owner of the floating panel: gets the keys pressed on it.
 */
public interface PanelActionListener {
	void onPanelAction(PanelEvent event);

	void onPanelEvent(PanelEvent event);
}
