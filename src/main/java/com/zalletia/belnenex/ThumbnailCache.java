/*
 * Decodes images at reduced size and stores 720p and 1080p JPEG copies of them in hidden folders
 * under external storage, through one lazily created shared instance. decodeSampled and
 * decodeScaled both read the image bounds first and derive an inSampleSize from the ratio to a
 * target box before decoding pixels. cache720p and cache1080p build a flat cache file name from
 * the source path and skip the work when that file already exists. Otherwise they decode with
 * decodeScaled, compress at quality 85 and recycle the bitmap.
 */
package com.zalletia.belnenex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zalletia.escreen.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class ThumbnailCache {
    /**
     * Resolved once when the class loads; every cache path is built from it, and source paths have
     * it stripped to form cache names.
     */
    private static String cacheRoot = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    private static ThumbnailCache instance;

    private ThumbnailCache() {}

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ThumbnailCache getInstance() {
        if (null == instance) {
            instance = new ThumbnailCache();
        }

        return instance;
    }

    public Bitmap decodeSampled(String pathName) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(pathName, options);
        // The sample factor is the larger rounded-up ratio to a 480x320 box. For example, a
        // 4000x1000 image gives scaleW ceil(8.33)=9 and scaleH ceil(3.125)=4, so inSampleSize is
        // 9; images inside the box decode at full size.
        int scaleH = (int) Math.ceil(options.outHeight / 320.0);
        int scaleW = (int) Math.ceil(options.outWidth / 480.0);
        if (scaleH > 1 || scaleW > 1) {
            options.inSampleSize = (scaleH > scaleW) ? scaleH : scaleW;
        } else {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    public Bitmap decodeScaled(String pathName, int reqW, int reqH) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        Bitmap cachePic = BitmapFactory.decodeFile(pathName, options);
        // Uses the same rounding as decodeSampled against reqW x reqH: a 4000x3000 source with
        // 1280x720 gives scaleW 4 and scaleH ceil(4.17)=5, so inSampleSize is 5.
        int scaleH = (int) Math.ceil(options.outHeight / (double) reqH);
        int scaleW = (int) Math.ceil(options.outWidth / (double) reqW);
        if (scaleH > 1 || scaleW > 1) {
            options.inSampleSize = (scaleH > scaleW) ? scaleH : scaleW;
        } else {
            options.inSampleSize = 1;
        }

        // only files larger than 640 KB are decoded again with sampling
        File file = new File(pathName);
        if (file != null && file.length() > 640 * 1024) {
            options.inJustDecodeBounds = false;
            cachePic = BitmapFactory.decodeFile(pathName, options);
        }
        return cachePic;
    }

    public void cache720p(File file) {
        File cacheDir = new File(cacheRoot + "/.esharecache/720p/");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // The cache name is the source path with cacheRoot removed and each '/' replaced by '$',
        // so <root>/DCIM/a.jpg becomes $DCIM$a.jpg in the 720p folder.
        final File cacheFile = new File(cacheRoot + "/.esharecache/720p/"
                + file.getAbsolutePath()
                        .replace(cacheRoot, "")
                        .replace("/", "$"));
        // An existing cache file is kept as is, so each source name is encoded at most once per
        // folder.
        if (!cacheFile.exists()) {
            Bitmap bitmap = decodeScaled(file.getAbsolutePath(), 1280, 720);
            String name = file.getName();
            String imgType = name.toLowerCase(Locale.ENGLISH);
            try {
                FileOutputStream fos;
                Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                if (null != bitmap && compressFormat != null) {
                    fos = new FileOutputStream(cacheFile);
                    // The stream is closed in finally, so the file handle is released even if
                    // compress throws; nothing is written when decoding returned null.
                    try {
                        bitmap.compress(compressFormat, 85, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                }

                // Recycling frees the pixel memory right after the JPEG is written; any exception
                // in this block is only printed, and the caller is not told of the failure.
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                Logger.debug("compress finish--------");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void cache1080p(File file) {
        File cacheDir = new File(cacheRoot + "/.esharecache/1080p/");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        final File cacheFile = new File(cacheRoot + "/.esharecache/1080p/"
                + file.getAbsolutePath()
                        .replace(cacheRoot, "")
                        .replace("/", "$"));
        if (!cacheFile.exists()) {
            Bitmap bitmap = decodeScaled(file.getAbsolutePath(), 1920, 1080);
            String name = file.getName();
            String imgType = name.toLowerCase();
            try {
                FileOutputStream fos;
                Bitmap.CompressFormat compressFormat = null;
                // Only names ending in jpg, jpeg or png after lower-casing get a format, and all
                // three are written as JPEG; any other name produces no cache file.
                if (imgType.endsWith("jpg") || imgType.endsWith("jpeg")) {
                    compressFormat = Bitmap.CompressFormat.JPEG;
                } else if (imgType.endsWith("png")) {
                    compressFormat = Bitmap.CompressFormat.JPEG;
                }
                if (null != bitmap && compressFormat != null) {
                    fos = new FileOutputStream(cacheFile);
                    try {
                        bitmap.compress(compressFormat, 85, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                }

                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
