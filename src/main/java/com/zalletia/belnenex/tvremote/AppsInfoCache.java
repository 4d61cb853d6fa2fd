/*
 * Loads the list of apps from the connected device over its socket and keeps both the parsed
 * entries and a copy on external storage. loadApps reuses the stored copy only when the saved host
 * address matches the socket's peer and the stored data passes isComplete; otherwise a
 * CacheLoaderThread sends the request and calls fetchApps. The data is a 4-byte little-endian
 * total length followed by records of length-prefixed label, package and class strings, a
 * length-prefixed type int and length-prefixed icon bytes. The apps list and the stopped flag are
 * shared with the loader thread.
 */
package com.zalletia.belnenex.tvremote;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.zalletia.belnenex.ContextApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public class AppsInfoCache {

	/**
	 * Set by stopLoading and cleared by loadApps; the loader thread checks it before notifying the
	 * listener or retrying.
	 */
	boolean stopped;

	/**
	 * Parsed entries; cleared at the start of each load and each fetch and appended to by
	 * parseApps. AppsAdapter displays this same list object.
	 */
	public ArrayList apps;

	/**
	 * Collects the raw bytes read from the socket during fetchApps.
	 */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	AppsLoadListener listener;

	private CacheLoaderThread loaderThread;

	/** The cache folder on the phone's external storage. */
	private final String cacheDir = Environment.getExternalStorageDirectory() + "/.esharecache/";

	public AppsInfoCache() {
		apps = new ArrayList();
		// The folder is only created when external storage is mounted; otherwise reads find no
		// file and return null, and writes end in their catch blocks.
		if (Environment.getExternalStorageState().equals("mounted")) {
			File dir = new File(cacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	/**
	 * Reads four bytes at offset as a little-endian int, lowest byte first; for example bytes
	 * 0x10, 0, 0, 0 give 16. The caller must ensure offset + 3 is inside the array.
	 */
	public static int readInt(byte[] data, int offset) {
		return (data[(offset + 3)] & 0xFF) << 24
				| (data[(offset + 2)] & 0xFF) << 16
				| (data[(offset + 1)] & 0xFF) << 8
				| (data[(offset + 0)] & 0xFF) << 0;
	}

	/**
	 * Each call starts a fresh loader thread; the field keeps only the latest one, which
	 * stopLoading interrupts.
	 */
	void startLoader(Socket socket) {
		try {
			this.loaderThread = new CacheLoaderThread(this, socket);
			this.loaderThread.start();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removing the saved host address makes the next loadFromCache fail its check, so the next
	 * load goes to the network.
	 */
	void deleteIpCache() {
		File ipFile = new File(cacheDir, "AppsInfoIp");
		if (ipFile.exists()) {
			ipFile.delete();
		}
	}

	/**
	 * Needs an application context of type ContextApp; with no socket nothing happens and the
	 * listener is never called.
	 */
	public void loadApps(Context context, boolean useCache) {
		Socket socket = ((ContextApp) context.getApplicationContext()).getSocket();
		if (socket != null) {
			this.stopped = false;
			clearBuffer();
			// Because loadFromCache runs first, it parses stored data into apps even when useCache
			// is false; fetchApps then clears those entries again on the loader thread.
			if ((loadFromCache(socket)) && (useCache)) {
				if (listener != null) {
					this.listener.onAppsLoaded();
				}
			} else {
				startLoader(socket);
			}
		}
	}

	public void setListener(AppsLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * Reads and discards pending input with a 500 ms timeout per read until end of stream or until
	 * the timeout's IOException ends the loop, so stale bytes do not precede the next response.
	 * The socket is left with the 500 ms timeout.
	 */
	void drainSocket(Socket socket) {
		if (socket != null) {
			byte[] discarded = new byte[1024];
			try {
				for (;;) {
					socket.setSoTimeout(500);
					if (socket.getInputStream().read(discarded) < 0) {
						break;
					}
				}
			} catch (IOException e) {
			}
		}
		return;
	}

	/**
	 * Data counts as complete when its first four bytes hold exactly its own length, prefix
	 * included; 20 bytes starting 20, 0, 0, 0 pass, 19 bytes with the same prefix do not.
	 */
	public boolean isComplete(byte[] data) {
		return data.length >= 4
				&& readInt(data, 0) == data.length;
	}

	/**
	 * True when length bytes starting at offset lie inside data. Writing the test as offset <=
	 * data.length - length avoids int overflow when offset and length are both large, and negative
	 * values are rejected.
	 */
	private static boolean fits(byte[] data, int offset, int length) {
		return offset >= 0 && length >= 0 && offset <= data.length - length;
	}

	/**
	 * Appends one AppInfo per record and returns silently at the first field that would read
	 * outside the array, keeping the entries already added.
	 */
	public void parseApps(byte[] data) {
		if (!fits(data, 0, 4)) {
			return;
		}
		// Parsing stops at the declared total length, capped at the array size.
		int end = Math.min(readInt(data, 0), data.length);
		int offset = 4;
		while (offset < end) {
			// A record with a missing field is dropped, since it is only added at the end of the
			// loop body. For a 2-byte label, 3-byte package, 4-byte class, type length 4 and
			// 10-byte icon, one record spans 6 + 7 + 8 + 8 + 14 = 43 bytes.
			AppInfo app = new AppInfo(this);

			if (!fits(data, offset, 4)) {
				return;
			}
			int labelLength = readInt(data, offset);
			if (!fits(data, offset + 4, labelLength)) {
				return;
			}
			byte[] labelBytes = new byte[labelLength];
			System.arraycopy(data, offset + 4, labelBytes, 0,
					labelBytes.length);
			int k = offset + (4 + labelBytes.length);
			// Strings are decoded with the platform default charset.
			app.label = new String(labelBytes);

			if (!fits(data, k, 4)) {
				return;
			}
			int packageLength = readInt(data, k);
			if (!fits(data, k + 4, packageLength)) {
				return;
			}
			byte[] packageBytes = new byte[packageLength];
			System.arraycopy(data, k + 4, packageBytes, 0,
					packageBytes.length);
			int m = k + (4 + packageBytes.length);
			app.packageName = new String(packageBytes);

			if (!fits(data, m, 4)) {
				return;
			}
			int classLength = readInt(data, m);
			if (!fits(data, m + 4, classLength)) {
				return;
			}
			byte[] classBytes = new byte[classLength];
			System.arraycopy(data, m + 4, classBytes, 0,
					classBytes.length);
			int n = m + (4 + classBytes.length);
			app.className = new String(classBytes);

			if (!fits(data, n, 4)) {
				return;
			}
			// The type field carries its own length: the int is read from the first four bytes
			// after the prefix and then typeLength bytes are skipped, so with typeLength 4 the
			// offset advances by 8 in all.
			int typeLength = readInt(data, n);
			n += 4;
			if (!fits(data, n, 4) || !fits(data, n, typeLength)) {
				return;
			}
			int type = readInt(data, n);
			n += typeLength;

			app.type = type;

			if (!fits(data, n, 4)) {
				return;
			}
			int iconLength = readInt(data, n);
			if (!fits(data, n + 4, iconLength)) {
				return;
			}
			byte[] iconBytes = new byte[iconLength];
			System.arraycopy(data, n + 4, iconBytes, 0,
					iconBytes.length);
			// offset now points at the next record's label length prefix; the loop ends when it
			// reaches end.
			offset = n + (4 + iconBytes.length);
			app.iconBytes = iconBytes;

			this.apps.add(app);
		}
	}

	boolean loadFromCache(Socket socket) {
		boolean loaded = false;
		byte[] ipBytes = readIpFile();

		if (ipBytes != null) {
			// The file holds the host address as text, written by writeIpFile after a successful
			// fetch.
			String ip = new String(ipBytes);

			if (socket.getInetAddress().getHostAddress().equalsIgnoreCase(ip)) {
				byte[] dataBytes = readDataFile();
				if ((dataBytes != null) && (isComplete(dataBytes))) {
					parseApps(dataBytes);
					loaded = true;
				}
			}
		}
		return loaded;
	}

	/**
	 * Reads the whole file with one read call into an array sized by File.length; returns null
	 * both when the file is absent and when reading throws.
	 */
	public byte[] readIpFile() {
		byte[] ipBytes = null;

		FileInputStream ipInputStream = null;
		File ipFile = new File(cacheDir, "AppsInfoIp");

		if (ipFile.exists()) {
			try {
				int length = (int) ipFile.length();
				ipBytes = new byte[length];
				ipInputStream = new FileInputStream(ipFile);
				ipInputStream.read(ipBytes, 0, length);
				ipInputStream.close();
			} catch (Exception e) {
				Log.e("jdoe", "Create File Failed!\n");
				return null;
			}
		}
		return ipBytes;
	}

	/**
	 * Any previous address is replaced, since FileOutputStream truncates an existing file.
	 */
	public void writeIpFile(byte[] ipBytes) {
		File file = new File(cacheDir, "AppsInfoIp");
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(file);
			out.write(ipBytes);
			out.close();
		} catch (Exception e) {
			Log.e("jdoe",
					"Create File:/sdcard/.esharecache/AppsInfoIp Failed!\n");
		}
	}

	/**
	 * Runs on the loader thread. Clears earlier entries, then reads 4096-byte chunks until the
	 * bytes read reach the length in the buffer's first four bytes or the stream ends. Only a
	 * complete response is parsed, stored in the data file and tagged with the peer address; any
	 * exception during reading, including a read timeout set by the caller, returns false.
	 */
	boolean fetchApps(Socket socket) {

		boolean fetched = false;
		byte[] chunk = new byte[4096];

		this.buffer.reset();
		this.apps.clear();

		int bytesRead = 0;
		try {
			// keep reading until the length prefix of the buffered data is reached
			do {

				int len = socket.getInputStream().read(chunk);

				if (len == -1) {
					break;
				}

				this.buffer.write(chunk, 0, len);
				bytesRead += len;

			} while (bytesRead < readInt(this.buffer.toByteArray(), 0));
		} catch (Exception e) {
			Log.e("jdoe", "exception happened");
			e.printStackTrace();
			return fetched;
		}

		if (isComplete(this.buffer.toByteArray())) {
			parseApps(this.buffer.toByteArray());
			// The data file is written before the address file, so the address that loadFromCache
			// checks refers to the data just stored.
			writeDataFile(this.buffer.toByteArray());
			writeIpFile(socket.getInetAddress().getHostAddress().getBytes());
			fetched = true;
		}

		return fetched;

	}

	/**
	 * Same pattern as readIpFile for the app data file: null when absent or when reading throws.
	 */
	public byte[] readDataFile() {
		byte[] dataBytes = null;
		File dataFile = new File(cacheDir, "AppsInfoData");
		if (dataFile.exists()) {
			try {
				int length = (int) dataFile.length();
				dataBytes = new byte[length];
				FileInputStream in = new FileInputStream(
						dataFile);
				in.read(dataBytes, 0, length);
				in.close();
			} catch (Exception e) {
				Log.e("jdoe", "Create File Failed!\n");
				return null;
			}
		}
		return dataBytes;
	}

	/**
	 * Clears raw bytes and parsed entries so a load starts from an empty list.
	 */
	public void clearBuffer() {
		this.buffer.reset();
		this.apps.clear();
	}

	public void writeDataFile(byte[] dataBytes) {
		File dataFile = new File(cacheDir, "AppsInfoData");
		try {
			if (!dataFile.exists()) {
				dataFile.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(
					dataFile);
			out.write(dataBytes);
			out.close();
			return;
		} catch (Exception e) {
			Log.e("jdoe", "Create File Failed!\n");
		}
	}

	/**
	 * Interrupting does not unblock a blocking socket read, so the stopped flag is what keeps a
	 * running loader from notifying or starting another.
	 */
	public void stopLoading() {
		this.stopped = true;
		if (this.loaderThread != null) {
			this.loaderThread.interrupt();
			this.loaderThread = null;
		}
	}
}
