/*
 * Describes one entry in a file listing. At construction it records the file's size and directory
 * flag and picks an icon drawable from the extension, using alternate drawables for office and
 * text types when CustomApplication.isInkMode() is on. parseDate fills in the date label later.
 * The index and first/last flags are held for the caller to set, and nothing in this class reads
 * them.
 */
package com.zalletia.belnenex.bean;

import android.content.Context;
import android.text.format.Formatter;

import app.common.AppConstants;
import app.common.AppUtils;

import com.zalletia.belnenex.CustomApplication;
import com.zalletia.belnenex.R;

import java.io.File;

public class DocumentItem extends FileItem {
    private String date;
    private int index;
    private boolean isDir;
    private boolean isFirst;
    private boolean isLast;
    private final int resId;
    private final long size;

    public DocumentItem(File file) {
        super(file);
        // Defaults to true, so callers must clear it with setLast for entries that are not last.
        this.isLast = true;
        // Size is read once here, so later changes to the file do not show in getSize.
        this.size = file.length();
        this.isDir = file.isDirectory();
        String fileExtension = AppUtils.getFileExtension(file);
        // Pick the icon from the file extension
        switch (fileExtension) {
            case "en":
                this.resId = R.drawable.ic_file_en;
                break;
            case "3gp":
            case "flv":
            case "mkv":
            case "mp4":
            case "mov":
            case "3gpp":
            case "rmvb":
                this.resId = R.drawable.ic_media_normal;
                break;
            case "aac":
            case "ape":
            case "m4a":
            case "mp3":
            case "flac":
                this.resId = R.drawable.ic_file_music;
                break;
            case "bmp":
            case "jpg":
            case "png":
            case "jpeg":
            case "webp":
                this.resId = R.drawable.ic_photo_normal;
                break;
            case "doc":
            case "docx":
                // Ink mode is checked once per item at construction, so toggling it later does not
                // change icons already built.
                this.resId = CustomApplication.isInkMode() ? R.drawable.ic_file_doc_ink : R.drawable.ic_file_doc;
                break;
            case "pdf":
                this.resId = CustomApplication.isInkMode() ? R.drawable.ic_file_pdf_ink : R.drawable.ic_file_pdf;
                break;
            case "ppt":
            case "pptx":
                this.resId = CustomApplication.isInkMode() ? R.drawable.ic_file_ppt_ink : R.drawable.ic_file_ppt;
                break;
            case "txt":
                this.resId = CustomApplication.isInkMode() ? R.drawable.ic_file_txt_ink : R.drawable.ic_file_txt;
                break;
            case "xls":
            case "xlsx":
                this.resId = CustomApplication.isInkMode() ? R.drawable.ic_file_xls_ink : R.drawable.ic_file_xls;
                break;
            // Any unlisted extension lands here: directories get the folder icon and every other
            // file falls back to the plain text icon.
            default:
                if (file.isDirectory()) {
                    this.resId = R.drawable.ic_file_folder;
                } else {
                    this.resId = R.drawable.ic_file_txt;
                }
                break;
        }
    }

    public DocumentItem(String path) {
        this(new File(path));
    }

    public String getDate() {
        return this.date;
    }

    public int getIndex() {
        return this.index;
    }

    public int getResId() {
        return this.resId;
    }

    public String getSize(Context context) {
        // Formats the stored byte count as a readable, locale-aware size string.
        return Formatter.formatFileSize(context, this.size);
    }

    public boolean isDir() {
        return this.isDir;
    }

    public boolean isFirst() {
        return this.isFirst;
    }

    public boolean isLast() {
        return this.isLast;
    }

    /**
     * getDate returns null until this is called. A time from today or yesterday gets the matching
     * string resource, and older times are formatted with the media_date pattern.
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

    public void setDir(boolean isDir) {
        this.isDir = isDir;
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
        return "DocumentItem <" + this.pathName + " - " + this.date + ">";
    }
}
