package com.zalletia.belnenex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows a short toast from any thread.
 */
public class ToastUtil {

	public static void show(Context context, String text) {
		new Handler(Looper.getMainLooper()).post(new ToastRunnable(context, text));
	}
}
