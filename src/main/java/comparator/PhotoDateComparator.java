/*
 * Long.compare gets b's last-modified time before a's, so later times sort first and equal times
 * compare as 0.
 */
package comparator;

import com.zalletia.belnenex.bean.PhotoItem;

import java.util.Comparator;

/**
 * Orders photos newest first.
 */
public class PhotoDateComparator implements Comparator<PhotoItem> {
	@Override
	public int compare(PhotoItem a, PhotoItem b) {
		return Long.compare(b.getFile().lastModified(), a.getFile().lastModified());
	}
}
