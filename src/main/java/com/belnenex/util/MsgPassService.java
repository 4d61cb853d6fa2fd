package com.belnenex.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalletia.belnenex.ContextApp;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Passes messages to the device: each start's "command" extra, a whole frame, is written to the
 * app's socket on one worker thread, in the order given.
 */
public class MsgPassService extends Service {
	private final ExecutorService writer = Executors.newSingleThreadExecutor();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String command = intent == null ? null : intent.getStringExtra("command");
		if (command != null) {
			writer.execute(new CommandWriter((ContextApp) getApplication(), command));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		writer.shutdown();
		super.onDestroy();
	}
}
