/*
 * Supplies the images a gallery pages through. The list is fixed at construction from the app's
 * current file. It holds the shared media list when media is present and the socket is kept, only
 * that file when its folder lists nothing, or else every sibling whose MIME type contains image.
 * getView loads a cached 720p copy when one exists and reuses ZoomImageViews through their tag.
 */
package com.zalletia.belnenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class ImageAdapter extends BaseAdapter {
	
	/** The files. */
	List files = new ArrayList();
	
	/** The storage root. */
	private String storageRoot = Environment.getExternalStorageDirectory()
	.getAbsolutePath();
	
	/** The context. */
	private Context context;
	
	/** The image control. */
	final ImageControl imageControl;

	/**
	 * Instantiates a new image adapter.
	 */
	public ImageAdapter(ImageControl imageControl, Context c) {

		this.imageControl = imageControl;
		context = c;
		// A null current file leaves the list empty.
		File file = this.imageControl.app.getCurrentFile();

		if (file != null) {

			if (this.imageControl.hasMedia && !this.imageControl.needCloseSocket) {

				this.files.addAll(MainActivity.sharedMediaList);

			} else if (file.getParentFile().listFiles() == null
					|| file.getParentFile().listFiles().length <= 0) {

				this.files.add(file);

			} else {

				File[] files2 = file.getParentFile().listFiles();
				int i = 0;

				for (int j = files2.length; i < j; i++) {

					File file2 = files2[i];

					if (MimeTypes.getMimeType(file2.getAbsolutePath()).contains("image")) {

						this.files.add(file2);
					}
				}
			}
		}
	}

	// Returns the position of the file, or 0 if it is not in the list
	public int indexOf(File file) {

		// 0 is also returned for a null or absent file, so callers cannot tell that case apart
		// from the first item.
		int i = 0;

		if (file != null) {

			int j = 0;

			while (j < this.files.size()) {

				if (file.equals(this.files.get(j))) {

					return j;
				}

				j++;
			}
		}

		return i;
	}

	public int getCount() {

		if (this.files == null) {
			return 0;
		}
		return this.files.size();

	}

	public Object getItem(int i) {

		return this.files.get(i);
	}

	public long getItemId(int i) {

		return i;
	}

	public View getView(int i, View view, ViewGroup viewGroup) {

		File file = null;

		// While a slideshow plays, the image at imageControl.position is shown unless the gallery
		// is scrolling; the scrolling flag is cleared after each call.
		if (this.imageControl.playing) {

			file = (File) this.files.get(this.imageControl.position);
			
			if (this.imageControl.gallery.scrolling) {

				file = (File) this.files.get(i);
			}
			
		} else {

			file = (File) this.files.get(i);
		}

		this.imageControl.gallery.scrolling = false;
		// The cache name is the path relative to the storage root with each / turned into $; root
		// /sdcard and file /sdcard/DCIM/a.jpg give /sdcard/.esharecache/720p/$DCIM$a.jpg.
		File file1 = new File(new StringBuilder(String.valueOf(storageRoot)).append("/.esharecache/720p/")
						.append(file.getAbsolutePath().replace(storageRoot, "")
							.replace("/", "$")).toString());

		// Without a cached copy, the original file is decoded.
		if (!file1.exists()) {
			file1 = file;
		}

		Bitmap bitmap = this.imageControl.imageCache.decodeSampled(file1.getAbsolutePath());
		
		this.imageControl.weakBitmap = new WeakReference(bitmap);
		ZoomImageView zoomImageView = null;

		if (view == null) {

			zoomImageView = new ZoomImageView(context);
			// The view tags itself so that a recycled convertView yields it back.
			zoomImageView.setTag(zoomImageView);
			zoomImageView.setLayoutParams(new Gallery.LayoutParams(-1, -1));

		} else {
			zoomImageView = (ZoomImageView) view.getTag();
		}

		zoomImageView.setImageBitmap((Bitmap) this.imageControl.weakBitmap.get());

		return zoomImageView;
	}
}
