/*
 * Models an audio file with a duration shown through AppConstants.formatDuration and an index
 * letter that is derived from the title each time setTitle runs.
 */
package com.zalletia.belnenex.bean;

import android.text.TextUtils;

import app.common.AppConstants;

import com.github.promeg.pinyinhelper.Pinyin;

import java.io.File;

public class AudioItem extends FileItem {
    private long duration;
    private boolean isFirst;
    private String letter;

    public AudioItem(File file) {
        super(file);
    }

    public AudioItem(String path) {
        super(path);
    }

    /**
     * An empty or null title gives "#", and a Chinese first character gives the first letter of
     * its Pinyin. A first letter from A to Z is kept, one from a to z is upper-cased, and anything
     * else, such as a digit or punctuation, gives "#". Example: "apple" gives "A" and "9 Crimes"
     * gives "#".
     */
    private void parseLetter() {
        String initial;
        if (TextUtils.isEmpty(this.title)) {
            this.letter = "#";
            return;
        }
        char first = this.title.charAt(0);
        if (Pinyin.isChinese(first)) {
            initial = Pinyin.toPinyin(first).substring(0, 1);
        } else if (first >= 'A' && first <= 'Z') {
            initial = this.title.substring(0, 1);
        } else if (first < 'a' || first > 'z') {
            this.letter = "#";
            return;
        } else {
            initial = this.title.substring(0, 1).toUpperCase();
        }
        this.letter = initial;
    }

    public String getDuration() {
        return AppConstants.formatDuration(this.duration);
    }

    public String getLetter() {
        return this.letter;
    }

    public boolean isFirst() {
        return this.isFirst;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    @Override
    public void setTitle(String title) {
        // The title is stored first so that parseLetter reads the new value.
        super.setTitle(title);
        parseLetter();
    }

    public String toString() {
        return "VideoItem <" + this.pathName + " - " + this.title + " - " + this.duration + ">";
    }
}
