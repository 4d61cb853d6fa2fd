package com.zalletia.belnenex.bean;

import java.io.File;

import app.common.AppConstants;

/**
 * A video of the phone with its length.
 */
public class VideoItem extends FileItem {
	private long duration;

	public VideoItem(File file) {
		super(file);
	}

	public String getDuration() {
		return AppConstants.formatDuration(duration);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
