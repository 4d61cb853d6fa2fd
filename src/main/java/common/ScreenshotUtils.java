package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import manager.AppSettings;
import mirror.TvMirrorClient;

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

	/**
	 * Takes the next picture of the box's screen from its mirror stream (as TvMirrorClient reads
	 * it) at the source address and port, and keeps it in the phone's Pictures folder under the
	 * box's name. Returns the file's path, or null when no picture came.
	 */
	public static String captureToFile(String source, int port, AppSettings settings) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(source, port), 3000);
			socket.setSoTimeout(3000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] header = new byte[TvMirrorClient.HEADER_LENGTH];
			while (true) {
				in.readFully(header);
				ByteBuffer fields = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
				byte[] payload = new byte[fields.getInt(0)];
				in.readFully(payload);
				if (fields.getShort(4) == TvMirrorClient.TYPE_PICTURE) {
					File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					folder.mkdirs();
					File file = new File(folder, settings.getDevice().getName() + "_" + System.currentTimeMillis() + ".jpg");
					try (OutputStream out = new FileOutputStream(file)) {
						out.write(payload);
					}
					return file.getAbsolutePath();
				}
			}
		} catch (IOException e) {
			return null;
		}
	}
}
