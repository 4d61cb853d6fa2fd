package com.zalletia.escreen.util;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 加载图像显示图像

public class ImageLoader {

    private static ImageLoader instance;
    private static long maxCacheBytes;
    private static int thumbCacheBytes;

    public static final ImageDisplayer thumbnailDisplayer;
    public static final ImageDisplayer fadeDisplayer;
    LoadListener listener;

    // 定长线程池
    private final ExecutorService executor;
    final Handler handler;
    final BitmapLruCache memoryCache;

    static {

        // maxMemory of 32 MiB or more gives 24 MiB max and 12 MiB thumbnails; 24 MiB or more gives
        // 16/8; otherwise 8/4. Only the thumbnail size sizes the cache.
        long maxMemory = Runtime.getRuntime().maxMemory();

        // 设置最大缓存和thumbnail图片最大缓存
        if (maxMemory >= 16777216 * 2) {

            maxCacheBytes = 0x1800000L;
            thumbCacheBytes = 0xc00000;

        } else {

            if (maxMemory >= 0x1800000L) {

                maxCacheBytes = 0x1000000L;
                thumbCacheBytes = 0x800000;

            } else {

                maxCacheBytes = 0x800000L;
                thumbCacheBytes = 0x400000;
            }
        }

        thumbnailDisplayer = new PlaceholderDisplayer();               // 占位显示
        fadeDisplayer = new FadeImageDisplayer();                           // 淡入显示
    }

    private ImageLoader(int i) {

        // Five threads decode thumbnails. The handler binds to the constructing thread's looper,
        // so results are delivered there.
        executor = Executors.newFixedThreadPool(5);                     // 定长线程池
        handler = new ImageHandler(this);
        memoryCache = new BitmapLruCache(ImageLoader.thumbCacheBytes);
    }

    public static ImageLoader getInstance() {

        // Created lazily on the first call.
        if (instance == null) {

            instance = new ImageLoader(5);
        }

        return instance;
    }

    public void display(ImageView imageview, Uri uri) {

        display(imageview, uri, thumbnailDisplayer);
    }

    public void display(ImageView imageview, Uri uri, ImageDisplayer imagedisplayer) {

        display(imageview, uri, imagedisplayer, false);
    }

    public void display(final ImageView imageview, final Uri uri, final ImageDisplayer displayer, boolean isVideo) {

        // The tag is set first, even for a null uri. Tasks and the handler compare it so a reused
        // view ignores older results.
        imageview.setTag(uri);

        // For a null or empty uri, nothing is drawn and the view keeps its previous image.
        if (uri != null && !uri.equals(Uri.EMPTY)) {

            Bitmap bitmap = (Bitmap) memoryCache.get(uri);

            if (bitmap != null) {

                // Passing true tells the fade displayer to skip the animation for cached bitmaps.
                displayer.display(imageview, bitmap, true);    // 内存中取图片
            } else {

                if (listener != null) {
                    listener.onLoadStart();
                }

                // A null bitmap makes the displayer show its loading state until the task
                // finishes.
                displayer.display(imageview, null, false);

                // 线程处理缩略图
                ThumbnailTask task = new ThumbnailTask(this, imageview, uri, displayer, isVideo);
                executor.submit(task);
            }
        }
    }
}
