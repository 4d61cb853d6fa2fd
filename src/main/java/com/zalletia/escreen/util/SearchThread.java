package com.zalletia.escreen.util;

import java.io.File;
import java.util.ArrayList;

// 文件查找线程，异步操作需要用到线程

class SearchThread extends Thread {

    final FileSearcher searcher;

    SearchThread(FileSearcher searcher) {
        super();
        this.searcher = searcher;
    }

    public void run() {

        // Roots are scanned in order. The sorts run even after a stop, and the forced notify makes
        // sure the listener gets a final call.
        for (File root : (ArrayList<File>) searcher.roots) {
            searcher.scanDirectory(root);
        }
        searcher.sortFiles(searcher.folders, 2);
        searcher.sortFiles(searcher.audioFiles, 1);
        searcher.sortFiles(searcher.videoFiles, 1);
        searcher.sortFiles(searcher.documentFiles, 1);
        searcher.sortFiles(searcher.apkFiles, 1);
        searcher.notifyProgress(true);
        Logger.error("search over");
    }
}
