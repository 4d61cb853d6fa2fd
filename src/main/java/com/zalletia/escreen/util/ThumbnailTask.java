package com.zalletia.escreen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

class ThumbnailTask implements Runnable {

    Bitmap bitmap;
    final ImageLoader loader;
    ImageDisplayer displayer;
    boolean isVideo;
    /**
     * Weak, so a queued task does not keep a discarded view alive.
     */
    WeakReference viewRef;
    Uri uri;

    public ThumbnailTask(ImageLoader loader, ImageView view, Uri uri, ImageDisplayer displayer, boolean isVideo) {
        this.loader = loader;
        this.displayer = ImageLoader.thumbnailDisplayer;
        this.isVideo = false;
        viewRef = new WeakReference(view);
        this.uri = uri;
        this.displayer = displayer;
        this.isVideo = isVideo;
    }

    public ImageView getImageView() {
        return ((ImageView) viewRef.get());
    }

    public void run() {

        ImageView view = (ImageView) viewRef.get();

        if (view != null) {

            File file = new File(uri.getPath());

            // The view now shows another uri. No message is sent, so onLoadEnd is not called for
            // this task.
            if (!uri.equals(view.getTag())) {

                Log.d("ImageLoader", "return");
            } else {

                if (!isVideo) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This bounds-only decode reads the size without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(uri.getPath(), options);

                    int pixels = options.outWidth * options.outHeight;
                    int sampleSize = 1;

                    // Halves each side until the pixel count is at most 921,600. For example,
                    // 4000×3000 = 12,000,000 → 3,000,000 → 750,000, so k = 4 and the decode is
                    // about 1000×750.
                    while (pixels > 921600) {
                        sampleSize *= 2;
                        pixels /= 4;
                    }

                    options.inJustDecodeBounds = false;
                    options.inSampleSize = sampleSize;
                    // RGB_565 uses 2 bytes per pixel.
                    options.inPreferredConfig = android.graphics.Bitmap.Config.RGB_565;
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                    if (bitmap != null) {
                        loader.memoryCache.put(uri, bitmap);
                    }
                } else {

                    bitmap = ThumbnailUtils.createVideoThumbnail(uri.getPath(), 3);

                    if (bitmap != null) {
                        loader.memoryCache.put(uri, bitmap);
                    }
                }

                // Sent even when the bitmap is null, so the handler still calls onLoadEnd.
                loader.handler.sendMessage(loader.handler.obtainMessage(0, this));
            }
        }
    }
}
