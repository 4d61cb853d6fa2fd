/*
 * Models a media album as a FileItem built from a path. It adds a cover URI, a photo count and a
 * flag for whether the path contains the camera folder constant, and two albums are equal when
 * their paths match.
 */
package com.zalletia.belnenex.bean;

import android.text.TextUtils;

import java.io.File;

import resources.PathConstants;

public class AlbumItem extends FileItem {
    private String coverUri;
    private int photoCount;
    private final boolean isCamera;
    private String pathName;

    public AlbumItem(File file) {
        this(file.getAbsolutePath());
    }

    public AlbumItem(String pathName) {
        super(pathName);
        // This is a substring test, so any path containing PathConstants.CAMERA anywhere is
        // flagged, not only one that ends with it.
        this.isCamera = pathName.contains(PathConstants.CAMERA);
        this.pathName = pathName;
    }

    public AlbumItem(File file, String coverUri) {
        this(file.getAbsolutePath());
        this.coverUri = coverUri;
    }

    public String getCoverUri() {
        return this.coverUri;
    }

    public String getInfo() {
        // Example: title "Trips" with photoCount 12 gives "Trips(12)"; the count stays 0 until
        // setPhotoCount is called.
        return this.title + "(" + this.photoCount + ")";
    }

    public int getPhotoCount() {
        return this.photoCount;
    }

    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null paths as equal.
        return TextUtils.equals(getPathName(), ((AlbumItem) o).getPathName());
    }

    public boolean isCamera() {
        return this.isCamera;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public String toString() {
        return "AlbumItem <" + this.pathName + " - " + this.photoCount + ">";
    }
}
