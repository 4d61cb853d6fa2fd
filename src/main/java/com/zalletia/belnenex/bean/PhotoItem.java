/*
 * Describes an image file in a listing, with its size read at construction, a date label filled in
 * by parseDate, and an index plus first/last flags set by the caller. Unlike DocumentItem and
 * PackageItem, it carries no icon resource.
 */
package com.zalletia.belnenex.bean;

import android.content.Context;
import android.text.format.Formatter;

import app.common.AppConstants;

import com.zalletia.belnenex.R;

import java.io.File;

public class PhotoItem extends FileItem {
    private String date;
    private int index;
    private boolean isFirst;
    /**
     * True by default until setLast changes it.
     */
    private boolean isLast = true;
    private final long size;

    public PhotoItem(File file) {
        super(file);
        // Recorded once at construction; getSize formats this stored value and does not read the
        // file again.
        this.size = file.length();
    }

    public PhotoItem(String path) {
        this(new File(path));
    }

    public String getDate() {
        return this.date;
    }

    public int getIndex() {
        return this.index;
    }

    public String getSize(Context context) {
        return Formatter.formatFileSize(context, this.size);
    }

    public boolean isFirst() {
        return this.isFirst;
    }

    public boolean isLast() {
        return this.isLast;
    }

    /**
     * The date is null until this is called. Today and yesterday are checked first, and other
     * times use the media_date format string.
     */
    public void parseDate(Context context) {
        String label;
        if (AppConstants.isToday(this.lastModified)) {
            label = context.getString(R.string.media_today);
        } else if (AppConstants.isYesterday(this.lastModified)) {
            label = context.getString(R.string.media_yesterday);
        } else {
            label = AppConstants.formatDate(context.getString(R.string.media_date), this.lastModified);
        }
        this.date = label;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    public String toString() {
        return "PhotoItem <" + this.pathName + " - " + this.date + " - " + this.index + ">";
    }
}
