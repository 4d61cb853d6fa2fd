/*
 * Downloads the APK named in the server info into the download folder on external storage and
 * reports progress to AppUpdater's handler. Without mounted external storage it downloads nothing
 * and only dismisses the dialog. Each read sends message 1, and end of stream sends message 2,
 * which triggers installation. The progress dialog is dismissed once the thread finishes, whether
 * or not the download succeeded.
 */
package com.zalletia.update;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class DownloadThread extends Thread{
	final AppUpdater owner;
	
	DownloadThread(AppUpdater owner){
		this.owner = owner;
	}
	
	@Override
	public void run(){
		try {
			if(Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)){
				String sdPath = Environment.getExternalStorageDirectory() + "/";
				// Stored on the owner so installApk can find the file later.
				owner.downloadDir = sdPath+"download";
				URL url = new URL(owner.updateInfo.get("url"));
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				conn.connect();
				int length = conn.getContentLength();
			    InputStream ins = conn.getInputStream();
			    
			    File dir = new File(owner.downloadDir);
			    if(!dir.exists()){
			        dir.mkdir();
			    }
			    File apkFile = new File(owner.downloadDir,owner.updateInfo.get("name"));
			    // The server-supplied name must resolve under the download folder.
			    if(!isInside(dir, apkFile)){
			        ins.close();
			        throw new IOException("Invalid file name");
			    }
			    FileOutputStream fos = new FileOutputStream(apkFile);
                
			    int numread = 0;
				int count = 0;
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				do {
					numread = ins.read(buffer);
					count += numread;
					// Percent of the Content-Length read so far, e.g. 512000 of 1024000 bytes
					// gives 50.
					owner.progress = (int) (((float)count/length)*100);
					//刷新进度条
				    owner.handler.sendEmptyMessage(1);
					
					if(numread <= 0){
						//下载完成，安装apk
						owner.handler.sendEmptyMessage(2);
						break;
					}
					
					fos.write(buffer, 0, numread);
				} while(!owner.cancelled);
			    
			    fos.close();
			    ins.close();
			}
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		owner.progressDialog.dismiss();
		
	}
	
	private static boolean isInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
}
