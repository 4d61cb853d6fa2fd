package com.zalletia.belnenex.tvremote.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small panel floating at the right edge of the remote's window: its handle opens the remote's
 * own panel, and its volume keys go to the owner when that is a PanelActionListener. hide() keeps
 * it in the window, dismiss() takes it out.
 */
public class FloatingPanel {
	private static FloatingPanel instance;
	private WindowManager windowManager;
	private LinearLayout view;
	private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_APPLICATION,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
			PixelFormat.TRANSLUCENT);
	private boolean attached;

	public static FloatingPanel getInstance() {
		if (instance == null) {
			instance = new FloatingPanel();
		}
		return instance;
	}

	public void init(Context context) {
		dismiss();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundColor(0xCC37474F);
		view.addView(button(context, "Keys"));
		if (context instanceof PanelActionListener) {
			PanelActionListener owner = (PanelActionListener) context;
			addKey(context, owner, "Vol+", KeyEvent.KEYCODE_VOLUME_UP);
			addKey(context, owner, "Vol-", KeyEvent.KEYCODE_VOLUME_DOWN);
		}
	}

	private TextView button(Context context, String text) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(0xFFFFFFFF);
		button.setPadding(24, 24, 24, 24);
		return button;
	}

	private void addKey(Context context, PanelActionListener owner, String text, int keyCode) {
		TextView key = button(context, text);
		key.setOnClickListener(new PanelKeyListener(owner, keyCode));
		view.addView(key);
	}

	public WindowManager.LayoutParams getLayoutParams() {
		return layoutParams;
	}

	/** The listener gets the whole panel as its view. */
	public void setPanelListener(View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	public void show() {
		if (!attached) {
			windowManager.addView(view, layoutParams);
			attached = true;
		}
		view.setVisibility(View.VISIBLE);
	}

	public void hide() {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public void dismiss() {
		if (attached) {
			windowManager.removeView(view);
			attached = false;
		}
	}
}
