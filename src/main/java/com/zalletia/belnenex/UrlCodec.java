package com.zalletia.belnenex;

import android.net.Uri;

/**
 * Encodes a file path for the device: each segment is URL-encoded, so the path has no spaces.
 */
public class UrlCodec {

	public static String encodePath(String path) {
		return Uri.encode(path, "/");
	}
}
