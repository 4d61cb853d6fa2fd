/*
 * Keeps downloadable program list files current, using the same server info format as the app
 * updater. checkInBackground runs ProgramCheckTask, which calls checkUpdate; a newer version posts
 * message 3 so ProgramUpdateHandler shows the prompt. Confirming shows a progress dialog and
 * starts ProgramDownloadThread, which calls downloadFile for each list, posts message 2 and saves
 * the server version in default shared preferences. Later checks compare against that saved
 * version, and use the installed app's version code until one has been saved.
 */
package com.zalletia.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.zalletia.belnenex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ProgramUpdater {
    
	HashMap<String, String> updateInfo;
	Activity activity;
	ProgressDialog progressDialog;
	private boolean cancelled = false;
	UpdateCallback listener;
	/**
	 * Bound to the looper of the thread that constructs this updater.
	 */
	Handler handler = new ProgramUpdateHandler(this);
	private String url;

	public ProgramUpdater(Context context, String url) {
		this.activity = (Activity) context;
		this.url = url;
	}

	/**
	 * Returns 0 when that package is not installed.
	 */
	private int getLocalVersionCode(Context context) {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					"com.zalletia.belnenex", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * commit writes synchronously; here it runs on the download thread.
	 */
	final void saveSetting(String key, String value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(activity);
		settings.edit().putString(key, value).commit();
	}

	private String getSetting(String key) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(activity);
		return settings.getString(key, null);
	}

	final boolean checkUpdate() {
		int localVersionCode = getLocalVersionCode(this.activity);
		String versionInSetting = getSetting("version");
		// A saved list version replaces the app's version code as the baseline; e.g. a saved "20"
		// means the server needs 21 or more.
		int local = localVersionCode;
		if (versionInSetting != null) {
			local = Integer.parseInt(versionInSetting);
		}
		InputStream inStream = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(this.url)
					.openConnection();
			conn.connect();
			inStream = conn.getInputStream();
		} catch (IOException e) {
			// An unreachable server leaves the lists as they are.
			return false;
		}

		UpdateInfoParser parser = new UpdateInfoParser();
		try {
			updateInfo = parser.parse(inStream);
			inStream.close();
			if (updateInfo != null) {
				// A missing or non-numeric version throws, is caught below, and gives false.
				int netVersionCode = Integer.valueOf(updateInfo
						.get("version"));
				if (netVersionCode > local) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	final void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.soft_update_title));
		builder.setMessage(R.string.network_program_update);
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new ProgramUpdateConfirmListener(this));
		builder.setNegativeButton(R.string.soft_update_later,
				new ProgramUpdateLaterListener(this));
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	final void showProgressDialog() {
		progressDialog = new ProgressDialog(activity);
		this.progressDialog.setMessage(this.activity.getResources().getString(
				R.string.soft_updating));
		this.progressDialog.setIndeterminate(false);
		this.progressDialog.setCancelable(true);
		this.progressDialog.show();
		new ProgramDownloadThread(this).start();
	}

	public void checkInBackground() {
		new Thread(new ProgramCheckTask(this)).start();
	}

	public void setListener(UpdateCallback listener) {
		this.listener = listener;
	}

	/**
	 * Fetches the file from the folder of the info URL: if the info URL ends in /lists/info.xml,
	 * online_tv.xml is fetched from the same /lists/ folder.
	 */
	void downloadFile(String filename) {
		File file = null;
		try {
			String savePath = activity.getFilesDir().getPath();
			String updateURL = url.substring(0, url.lastIndexOf("/") + 1);
			URL url = new URL(updateURL + filename);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			InputStream ins = conn.getInputStream();
			file = new File(savePath + filename);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);

			int numread = 0;
			int count = 0;
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			do {
				// The loop ends at end of stream, when read returns -1, or after a cancel.
				count += numread = ins.read(buffer);
				if (numread <= 0) {
					break;
				}
				fos.write(buffer, 0, numread);
			} while (!cancelled);

			fos.close();
			ins.close();
		} catch (Exception e) {
			// Failures before the file is opened leave existing lists untouched; later ones delete
			// the file.
			try{
                if(file != null){
                    file.delete();
                }
			}catch(Exception e2){    	
			}
			e.printStackTrace();
		}
	}

}
