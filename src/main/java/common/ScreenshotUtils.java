package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * The notes screen's screenshots.
 */
public class ScreenshotUtils {

	/** The picture at the path, sampled down to about the phone's screen. */
	public static Bitmap loadBitmap(String path, Context context) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		DisplayMetrics screen = context.getResources().getDisplayMetrics();
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= screen.widthPixels
				&& options.outHeight / (options.inSampleSize * 2) >= screen.heightPixels) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
