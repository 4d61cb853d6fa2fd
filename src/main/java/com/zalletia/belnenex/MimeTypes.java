package com.zalletia.belnenex;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * MIME type of a file by its extension; never null.
 */
public class MimeTypes {

	public static String getMimeType(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String type = dot < 0 ? null : MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
		return type == null ? "*/*" : type;
	}
}
