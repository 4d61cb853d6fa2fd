/*
 * Caches a file row's name and icon views for reuse through the row's tag.
 */
package com.zalletia.belnenex;

import android.widget.ImageView;
import android.widget.TextView;

class FileViewHolder {
	TextView name;
	ImageView icon;
	final FileListAdapter adapter;

	FileViewHolder(FileListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
