package com.zalletia.escreen.util;

import android.graphics.Bitmap;
import android.net.Uri;

class BitmapLruCache extends android.util.LruCache {

    public BitmapLruCache(int i) {
        super(i);
    }

    protected int sizeOf(Uri uri, Bitmap bitmap) {
        // Size in bytes, matching the byte budget given to the constructor. For example, 1000×750
        // RGB_565 has a row size of 2000, so 1,500,000 bytes.
        return bitmap.getHeight() * bitmap.getRowBytes();
    }

    protected void onEvicted(boolean flag, Uri uri, Bitmap bitmap, Bitmap bitmap1) {
        super.entryRemoved(flag, uri, bitmap, bitmap1);
    }

    @Override
    protected void entryRemoved(boolean flag, Object obj, Object obj1, Object obj2) {
        // Bridges the raw-typed LruCache callbacks to the typed overloads.
        onEvicted(flag, (android.net.Uri) obj, (android.graphics.Bitmap) obj1, (android.graphics.Bitmap) obj2);
    }

    @Override
    protected int sizeOf(Object obj, Object obj1) {
        return sizeOf((android.net.Uri) obj, (android.graphics.Bitmap) obj1);
    }
}
