package com.zalletia.escreen.util;

import android.os.Handler;
import android.os.Message;

// 处理文件查找返回消息

class SearchHandler extends Handler {

    final FileSearcher searcher;

    SearchHandler(FileSearcher searcher) {
        super();
        this.searcher = searcher;
    }

    public void handleMessage(Message message) {
        // Message 1 is sent for throttled progress and for the final forced notify, so
        // onSearchComplete fires several times per search.
        switch (message.what) {
            case 1:
                if (searcher.listener != null) {
                    searcher.listener.onSearchComplete();
                }
                break;
            default:
                break;
        }
    }
}
