package manager;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.MimeTypes;
import com.zalletia.belnenex.UrlCodec;
import com.zalletia.belnenex.tvremote.RemoteController;

import java.io.File;

/**
 * Shows the phone's files on the box in the frames the main screens send: Openfile for a file or
 * a photo with its neighbours, ImageControl for rotating, moving and closing it, MediaControl for
 * the volume.
 */
public class ImageProcessor extends RemoteController {

	ImageProcessor(ContextApp app) {
		super(app);
	}

	public boolean openFile(File file) {
		setFile(file);
		return true;
	}

	/** The photo with the ones before and after it, which the box keeps ready; either may be null. */
	public void showImage(File current, File previous, File next) {
		String path = current.getAbsolutePath();
		send("Openfile", "Open " + UrlCodec.encodePath(path) + " " + MimeTypes.getMimeType(path) + " "
				+ UrlCodec.encodePath(previous == null ? "" : previous.getAbsolutePath()) + " "
				+ UrlCodec.encodePath(next == null ? "" : next.getAbsolutePath()));
	}

	/** 0 turns the photo left, 1 right. */
	public void rotate(int direction) {
		send("ImageControl", "rotate " + (direction == 0 ? 270 : 90));
	}

	public void transform(float scale, float dx, float dy) {
		send("ImageControl", "translate " + scale + " " + dx + " " + dy);
	}

	public void close() {
		send("ImageControl", "finish ");
	}

	public void setVolumeLevel(int level) {
		setVolume(level);
	}
}
