package com.zalletia.belnenex.bean;

import java.io.File;

/**
 * A file of the phone as the lists of the other version's screens show it: its path, title (the
 * file name) and modification time.
 */
public class FileItem {
	protected String pathName;
	protected String title;
	protected long lastModified;

	public FileItem(File file) {
		pathName = file.getAbsolutePath();
		lastModified = file.lastModified();
		setTitle(file.getName());
	}

	public FileItem(String pathName) {
		this(new File(pathName));
	}

	public File getFile() {
		return new File(pathName);
	}

	public String getPathName() {
		return pathName;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
