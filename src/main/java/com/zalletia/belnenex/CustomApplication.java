package com.zalletia.belnenex;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * The application as the other version's screens call it, statically: its settings and toasts go
 * to the running ContextApp. Ink (e-paper) and lite modes are settings of the phone.
 */
public class CustomApplication {

	public static Context getContext() {
		return ContextApp.instance;
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(ContextApp.instance).getBoolean(key, defaultValue);
	}

	public static boolean isInkDevice() {
		return getBoolean("ink_device", false);
	}

	public static boolean isInkMode() {
		return isInkDevice() && getBoolean("ink_mode", true);
	}

	public static boolean isInkScreen() {
		return isInkMode();
	}

	public static boolean isLiteMode() {
		return getBoolean("lite_mode", false);
	}

	/** Reverse control needs a box to control the phone from. */
	public static boolean isControlAvailable(Context context) {
		return ((ContextApp) context.getApplicationContext()).getSocket() != null;
	}

	public static void showToast(int resId) {
		ToastUtil.show(ContextApp.instance, ContextApp.instance.getString(resId));
	}
}
