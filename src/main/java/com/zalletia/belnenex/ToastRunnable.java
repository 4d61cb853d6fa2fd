/*
 * A posted task that shows one short toast.
 */
package com.zalletia.belnenex;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows ToastUtil's toast on the main thread.
 */
class ToastRunnable implements Runnable {
	private final Context context;
	private final String text;

	ToastRunnable(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	@Override
	public void run() {
		// It must run on a thread with a Looper, which is why ToastUtil posts it to the main
		// looper.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
