package com.zalletia.escreen.util;

// 文件查找回调接口，查找过程中及查找完成后回调该接口
public interface SearchListener {
    /**
     * Called on the handler's thread during the search, at most once a second, and once more after
     * it ends.
     */
    void onSearchComplete();
}
