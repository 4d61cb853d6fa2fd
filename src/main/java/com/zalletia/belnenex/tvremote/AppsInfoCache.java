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

	boolean stopped;

	public ArrayList apps;

	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	AppsLoadListener listener;

	private CacheLoaderThread loaderThread;

	/** The cache folder on the phone's external storage. */
	private final String cacheDir = Environment.getExternalStorageDirectory() + "/.esharecache/";

	public AppsInfoCache() {
		apps = new ArrayList();
		if (Environment.getExternalStorageState().equals("mounted")) {
			File localFile = new File(cacheDir);
			if (!localFile.exists()) {
				localFile.mkdirs();
			}
		}
	}

	public static int readInt(byte[] paramArrayOfByte, int paramInt) {
		return (paramArrayOfByte[(paramInt + 3)] & 0xFF) << 24
				| (paramArrayOfByte[(paramInt + 2)] & 0xFF) << 16
				| (paramArrayOfByte[(paramInt + 1)] & 0xFF) << 8
				| (paramArrayOfByte[(paramInt + 0)] & 0xFF) << 0;
	}

	void startLoader(Socket paramSocket) {
		try {
			this.loaderThread = new CacheLoaderThread(this, paramSocket);
			this.loaderThread.start();
			return;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	void deleteIpCache() {
		File localFile = new File(cacheDir, "AppsInfoIp");
		if (localFile.exists()) {
			localFile.delete();
		}
	}

	public void loadApps(Context paramContext, boolean paramBoolean) {
		Socket localSocket = ((ContextApp) paramContext.getApplicationContext()).getSocket();
		if (localSocket != null) {
			this.stopped = false;
			clearBuffer();
			if ((loadFromCache(localSocket)) && (paramBoolean)) {
				if (listener != null) {
					this.listener.onAppsLoaded();
				}
			} else {
				startLoader(localSocket);
			}
		}
	}

	public void setListener(AppsLoadListener paramAppsLoadListener) {
		this.listener = paramAppsLoadListener;
	}

	void drainSocket(Socket paramSocket) {
		if (paramSocket != null) {
			byte[] arrayOfByte = new byte[1024];
			try {
				for (;;) {
					paramSocket.setSoTimeout(500);
					if (paramSocket.getInputStream().read(arrayOfByte) < 0) {
						break;
					}
				}
			} catch (IOException localIOException) {
			}
		}
		return;
	}

	public boolean isComplete(byte[] paramArrayOfByte) {
		return paramArrayOfByte.length >= 4
				&& readInt(paramArrayOfByte, 0) == paramArrayOfByte.length;
	}

	private static boolean fits(byte[] data, int offset, int length) {
		return offset >= 0 && length >= 0 && offset <= data.length - length;
	}

	public void parseApps(byte[] paramArrayOfByte) {
		if (!fits(paramArrayOfByte, 0, 4)) {
			return;
		}
		int i = Math.min(readInt(paramArrayOfByte, 0), paramArrayOfByte.length);
		int j = 4;
		while (j < i) {
			AppInfo localCacheEntry = new AppInfo(this);

			if (!fits(paramArrayOfByte, j, 4)) {
				return;
			}
			int len1 = readInt(paramArrayOfByte, j);
			if (!fits(paramArrayOfByte, j + 4, len1)) {
				return;
			}
			byte[] arrayOfByte1 = new byte[len1];
			System.arraycopy(paramArrayOfByte, j + 4, arrayOfByte1, 0,
					arrayOfByte1.length);
			int k = j + (4 + arrayOfByte1.length);
			localCacheEntry.label = new String(arrayOfByte1);

			if (!fits(paramArrayOfByte, k, 4)) {
				return;
			}
			int len2 = readInt(paramArrayOfByte, k);
			if (!fits(paramArrayOfByte, k + 4, len2)) {
				return;
			}
			byte[] arrayOfByte2 = new byte[len2];
			System.arraycopy(paramArrayOfByte, k + 4, arrayOfByte2, 0,
					arrayOfByte2.length);
			int m = k + (4 + arrayOfByte2.length);
			localCacheEntry.packageName = new String(arrayOfByte2);

			if (!fits(paramArrayOfByte, m, 4)) {
				return;
			}
			int len3 = readInt(paramArrayOfByte, m);
			if (!fits(paramArrayOfByte, m + 4, len3)) {
				return;
			}
			byte[] arrayOfByte3 = new byte[len3];
			System.arraycopy(paramArrayOfByte, m + 4, arrayOfByte3, 0,
					arrayOfByte3.length);
			int n = m + (4 + arrayOfByte3.length);
			localCacheEntry.className = new String(arrayOfByte3);

			if (!fits(paramArrayOfByte, n, 4)) {
				return;
			}
			int i1 = readInt(paramArrayOfByte, n);
			n += 4;
			if (!fits(paramArrayOfByte, n, 4) || !fits(paramArrayOfByte, n, i1)) {
				return;
			}
			int i2 = readInt(paramArrayOfByte, n);
			n += i1;

			localCacheEntry.type = i2;

			if (!fits(paramArrayOfByte, n, 4)) {
				return;
			}
			int len4 = readInt(paramArrayOfByte, n);
			if (!fits(paramArrayOfByte, n + 4, len4)) {
				return;
			}
			byte[] arrayOfByte4 = new byte[len4];
			System.arraycopy(paramArrayOfByte, n + 4, arrayOfByte4, 0,
					arrayOfByte4.length);
			j = n + (4 + arrayOfByte4.length);
			localCacheEntry.iconBytes = arrayOfByte4;

			this.apps.add(localCacheEntry);
		}
	}

	boolean loadFromCache(Socket socket) {
		boolean bool = false;
		byte[] ipBytes = readIpFile();

		if (ipBytes != null) {
			String ip = new String(ipBytes);

			if (socket.getInetAddress().getHostAddress().equalsIgnoreCase(ip)) {
				byte[] dataBytes = readDataFile();
				if ((dataBytes != null) && (isComplete(dataBytes))) {
					parseApps(dataBytes);
					bool = true;
				}
			}
		}
		return bool;
	}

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

	boolean fetchApps(Socket socket) {

		boolean bool = false;
		byte[] temp = new byte[4096];

		this.buffer.reset();
		this.apps.clear();

		int bytesRead = 0;
		try {
			// keep reading until the length prefix of the buffered data is reached
			do {

				int len = socket.getInputStream().read(temp);

				if (len == -1) {
					break;
				}

				this.buffer.write(temp, 0, len);
				bytesRead += len;

			} while (bytesRead < readInt(this.buffer.toByteArray(), 0));
		} catch (Exception e) {
			Log.e("jdoe", "exception happened");
			e.printStackTrace();
			return bool;
		}

		if (isComplete(this.buffer.toByteArray())) {
			parseApps(this.buffer.toByteArray());
			writeDataFile(this.buffer.toByteArray());
			writeIpFile(socket.getInetAddress().getHostAddress().getBytes());
			bool = true;
		}

		return bool;

	}

	public byte[] readDataFile() {
		byte[] arrayOfByte = null;
		File localFile = new File(cacheDir, "AppsInfoData");
		if (localFile.exists()) {
			try {
				int i = (int) localFile.length();
				arrayOfByte = new byte[i];
				FileInputStream localFileInputStream = new FileInputStream(
						localFile);
				localFileInputStream.read(arrayOfByte, 0, i);
				localFileInputStream.close();
			} catch (Exception localException) {
				Log.e("jdoe", "Create File Failed!\n");
				return null;
			}
		}
		return arrayOfByte;
	}

	public void clearBuffer() {
		this.buffer.reset();
		this.apps.clear();
	}

	public void writeDataFile(byte[] paramArrayOfByte) {
		File localFile = new File(cacheDir, "AppsInfoData");
		try {
			if (!localFile.exists()) {
				localFile.createNewFile();
			}
			FileOutputStream localFileOutputStream = new FileOutputStream(
					localFile);
			localFileOutputStream.write(paramArrayOfByte);
			localFileOutputStream.close();
			return;
		} catch (Exception localException) {
			Log.e("jdoe", "Create File Failed!\n");
		}
	}

	public void stopLoading() {
		this.stopped = true;
		if (this.loaderThread != null) {
			this.loaderThread.interrupt();
			this.loaderThread = null;
		}
	}
}
