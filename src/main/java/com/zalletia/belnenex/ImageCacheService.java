package com.zalletia.belnenex;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;

/**
 * Prepares the photos of a folder (the "dir" extra) for the device ahead of time, with
 * ThumbnailCache: CACHE_480X320 builds the 720p copies that ImageControl sends in place of the
 * photos, CACHE_1920X1080 the 1080p ones.
 */
public class ImageCacheService extends IntentService {

	public ImageCacheService() {
		super("ImageCacheService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String dir = intent == null ? null : intent.getStringExtra("dir");
		File[] files = dir == null ? null : new File(dir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && MimeTypes.getMimeType(files[i].getName()).startsWith("image/")) {
				if ("com.zalletia.belnenex.intent.CACHE_1920X1080".equals(intent.getAction())) {
					ThumbnailCache.getInstance().cache1080p(files[i]);
				} else {
					ThumbnailCache.getInstance().cache720p(files[i]);
				}
			}
		}
	}
}
