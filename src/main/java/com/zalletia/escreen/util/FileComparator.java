package com.zalletia.escreen.util;

import android.annotation.SuppressLint;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class FileComparator implements Comparator {
    private final int sortType;

    FileComparator(FileSearcher searcher, int sortType) {
        this.searcher = searcher;
        this.sortType = sortType;
    }

    @SuppressLint("NewApi")
    public int compareFiles(File file, File file1) {
        // Stays 1 when the first is a file and the second a directory, so directories sort before
        // files.
        int result = 1;
        // 文件夹排在文件前面
        if (file.isDirectory() && file1.isFile()) {
            result = -1;
        } else if (!file.isFile() || !file1.isDirectory()) {
            // 同种类型，才会使用这个排序方法
            switch (sortType) {
                case 1:
                    // Names are compared with Chinese-locale collation rules.
                    Collator collator = Collator.getInstance(Locale.CHINA);
                    result = collator.compare(file.getName(), file1.getName());
                    break;

                case 2:
                    // Arguments are swapped, so a newer lastModified sorts first.
                    result = Long.compare(file1.lastModified(), file.lastModified());
                    break;

                case 3:
                    // Compares the total space of each file's partition. The result is 1 when the
                    // first is larger, otherwise 0.
                    long space = file.getTotalSpace();
                    long otherSpace = file1.getTotalSpace();
                    if (space <= otherSpace) {
                        result = 0;
                    }
                    break;

                default:
                    result = 0;
                    break;
            }
        }
        return result;
    }

    final FileSearcher searcher;

    public int compare(Object obj, Object obj1) {
        return compareFiles((File) obj, (File) obj1);
    }

}
