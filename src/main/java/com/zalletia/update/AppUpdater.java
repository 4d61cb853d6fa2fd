/*
 * Checks a server for a newer build of an installed package, then downloads and installs it with
 * the user's consent. checkInBackground runs CheckUpdateTask on a worker thread, and if
 * checkUpdate returns true, UpdateHandler shows the prompt. Confirming opens a progress dialog
 * that starts DownloadThread, which sets progress and downloadDir here and posts messages that end
 * in installApk. updateInfo is filled by checkUpdate and feeds every later step.
 */
package com.zalletia.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.zalletia.belnenex.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AppUpdater {
	
	/**
	 * Element text from the server's info, keyed by element name.
	 */
	HashMap<String,String> updateInfo;
	/**
	 * Percent done, written by DownloadThread and read by UpdateHandler.
	 */
	int progress;
	Activity activity;
	ProgressBar progressBar;
	Dialog progressDialog;
	/**
	 * Set by the cancel button; DownloadThread checks it after each written buffer.
	 */
	boolean cancelled = false;
	String downloadDir;
	/**
	 * Built with the constructing thread's looper, so messages posted from worker threads are
	 * handled on that thread.
	 */
	Handler handler = new UpdateHandler(this);
	private String  url;
	
	private String packageName;

	public AppUpdater(Context context ,String url,String packageName){
		// Any Context that is not an Activity fails this cast.
		this.activity = (Activity)context;
		this.url = url;
		
		this.packageName = packageName;
	}
    
	
	/**
	 * Returns 0 when the package is not found, so any positive server version then counts as
	 * newer.
	 */
	private int getLocalVersionCode(Context context){
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	final boolean checkUpdate(){
	     final int localVersionCode = getLocalVersionCode(activity);
	     InputStream inStream = null;
		 try {
			HttpURLConnection conn = (HttpURLConnection) new URL(this.url).openConnection();
			conn.connect();
			inStream = conn.getInputStream();
		} catch (IOException e1) {
			return false;
		}
		 
		UpdateInfoParser parser = new UpdateInfoParser();
		try {
			updateInfo = parser.parse(inStream);
			inStream.close();
		} catch (Exception e) {
			return false;
		}
		
		// Only a numeric server version above the installed one returns true: "12" against 11
		// gives true, while a missing or non-numeric value gives false.
		if(updateInfo != null){
			int netVersionCode = 0;
			try{
			    netVersionCode = Integer.valueOf(updateInfo.get("version"));
			}catch(NumberFormatException e){
				return false;
			}
				if(netVersionCode > localVersionCode){
					return true;
				}
		}
		return false;
	}
	
	final void showUpdateDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.soft_update_title) + " " + updateInfo.get("versionName"));
		builder.setMessage(updateInfo.get("detail"));
		builder.setPositiveButton(R.string.soft_update_updatebtn, new UpdateConfirmListener(this));
		builder.setNegativeButton(R.string.soft_update_later, new UpdateLaterListener(this));
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	final void showProgressDialog(){
		AlertDialog.Builder progressBuilder = new AlertDialog.Builder(activity);
		progressBuilder.setTitle(R.string.soft_updating);
		LayoutInflater inflater =  LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.softupdate_progress, null);
		this.progressBar = (ProgressBar)view.findViewById(R.id.update_progress);
		progressBuilder.setView(view);
		progressBuilder.setNegativeButton(R.string.soft_update_cancel, new DownloadCancelListener(this));
		progressDialog = progressBuilder.create();
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		startDownload();
	}
	
	private void startDownload(){
		new DownloadThread(this).start();
	}
	
	final void installApk(){
		// The name comes from the server, so its canonical path must lie inside downloadDir and
		// the file must exist before the installer is started.
		File apkFile = new File(downloadDir,updateInfo.get("name"));
		if(!isInside(new File(downloadDir), apkFile)){
			return;
		}
		if(!apkFile.exists()){
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer reads the file through the app's FileProvider: file:// URIs are refused from API 24.
		intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".update", apkFile),"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);	
	}
	
	public void checkInBackground(){
		new Thread(new CheckUpdateTask(this)).start();
	}
	
	/**
	 * Adding the separator stops a sibling such as download2 from matching download, and canonical
	 * paths resolve .. segments; an I/O error counts as outside.
	 */
	private static boolean isInside(File dir, File file){
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
}
