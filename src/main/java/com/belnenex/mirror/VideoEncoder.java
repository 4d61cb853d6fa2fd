/*
 * Picks a landscape capture size from the default display and manages a single ScreenEncoder
 * worker. It hands the worker this object, whose fields hold the buffers, projection holder and
 * listener. RtspThread polls getFrameCount as a status: zero keeps the session going, and any
 * other value ends it and is reported to the listener.
 */
package com.belnenex.mirror;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.hardware.display.VirtualDisplay;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zalletia.escreen.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressLint("NewApi")
public class VideoEncoder {
	byte[] buffer = new byte[512 * 1024];
	ByteBuffer metaBuffer = ByteBuffer.allocate(128)
			.order(ByteOrder.LITTLE_ENDIAN);
	/**
	 * Eight bytes, enough for one TimestampWriter.writeTo of two ints.
	 */
	ByteBuffer timeBuffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);

	StatusCallback listener;
	VirtualDisplay virtualDisplay;
	private ScreenEncoder worker;
	String address;
	int width;
	int height;
	int densityDpi;
	MediaProjectionHolder projectionHolder;
	int frameCount = 0;
	int port = 51030;

	@SuppressLint("NewApi")
	public VideoEncoder(Context context, String address) {
		this.address = address;
		projectionHolder = MediaProjectionHolder.getInstance();
		// 配置屏幕尺寸、密度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);

		densityDpi = metrics.densityDpi;
		Point size = new Point();
		disp.getRealSize(size);

		// Compares pixel counts, not sides: a 1080x2340 screen (2,527,200 pixels) gets 1920x1080,
		// and 720x1280 equals the 921,600 threshold and gets 1280x720. Smaller screens keep their
		// own size, with the sides swapped so that width is the longer one.
		if (size.x * size.y >= 1920 * 1080) {
			width = 1920;
			height = 1080;
		} else if (size.x * size.y >= 1280 * 720) {
			width = 1280;
			height = 720;
		} else if (size.x > size.y) {
			width = size.x;
			height = size.y;
		} else {
			width = size.y;
			height = size.x;
		}
		Logger.debug("device width " + width + " height " + height);
	}

	public synchronized void start() {
		Logger.debug("androidMirorEncoder start begin");
		// Repeated start calls reuse the running worker; after stop, a new one is created.
		if (worker == null) {
			worker = new ScreenEncoder(this);
			worker.startEncoding();
		}
		Logger.debug("androidMirorEncoder over over");
	}

	public void setListener(StatusCallback listener) {
		this.listener = listener;
	}

	public synchronized void stop() {
		Logger.debug("androidMirorEncoder stop begin");
		if (worker != null) {
			worker.stopEncoding();
			worker = null;
		}
		Logger.debug("androidMirorEncoder stop over");
	}

	public int getFrameCount() {
		return frameCount;
	}
}
