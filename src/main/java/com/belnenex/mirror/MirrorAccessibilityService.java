package com.belnenex.mirror;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service that the user turns on in the system settings so that the box may
 * control the phone (reverse control); getInstance() is null while it is off.
 */
public class MirrorAccessibilityService extends AccessibilityService {
	private static MirrorAccessibilityService instance;

	public static MirrorAccessibilityService getInstance() {
		return instance;
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
	}

	@Override
	public void onInterrupt() {
	}
}
