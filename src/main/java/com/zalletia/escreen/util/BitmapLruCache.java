package com.zalletia.escreen.util;

import android.graphics.Bitmap;
import android.net.Uri;

class BitmapLruCache extends android.util.LruCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    protected int sizeOf(Uri uri, Bitmap bitmap) {
        // Size in bytes, matching the byte budget given to the constructor. For example, 1000×750
        // RGB_565 has a row size of 2000, so 1,500,000 bytes.
        return bitmap.getHeight() * bitmap.getRowBytes();
    }

    protected void onEvicted(boolean evicted, Uri uri, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, uri, oldValue, newValue);
    }

    @Override
    protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        // Bridges the raw-typed LruCache callbacks to the typed overloads.
        onEvicted(evicted, (Uri) key, (Bitmap) oldValue, (Bitmap) newValue);
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return sizeOf((Uri) key, (Bitmap) value);
    }
}
