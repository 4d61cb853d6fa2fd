/*
 * Background service that keeps the link to the box going. Each start takes the application
 * object, clears the stopped flag, starts a HeartBeatRunnable thread and posts message 0 to the
 * handler after 3 seconds. The UDP responder on port 12305 is created only on the first start. The
 * helper methods write text commands on the application's shared socket, each framed as a command
 * line, one payload line and a blank line.
 */
package com.zalletia.belnenex;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.belnenex.sensormonitor.UdpResponder;

import java.io.IOException;
import java.net.Socket;

import manager.BoxStatusListener;

/**
 * 心跳服务
 *
 */
@SuppressLint("HandlerLeak")
public class HeartBeatServer extends Service {
	/**
	 * Starts true until onStart clears it; onDestroy sets it back.
	 */
	boolean stopped = true;
	int heartBeatCount = 0;
	int retryCount = 0;
	private Handler handler = new HeartBeatHandler(this);
	ContextApp app;
	/** The box's state messages on UDP 12305, while the link is kept. */
	private UdpResponder statusResponder;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * 获取服务器支持的特性
	 */
	final void fetchServerFeatures(){
		if(app.getSocket()!=null){
			String cmd,response;
			// Makes up to three tries. Only a reply starting with server_features: ends the loop,
			// and the prefix is stripped, so server_features:abc stores abc. A timeout, a failed
			// write or an end-of-stream read (len -1 makes the String constructor throw) is
			// caught, and the next try starts.
			for(int i=0;i<3;i++){
				try {
					// This 800 ms read timeout stays set on the shared socket after the method
					// returns.
					app.getSocket().setSoTimeout(800);
					cmd = "getFeatures\r\n" + (Build.MODEL!=null?Build.MODEL:"BelneNexClient") + "\r\n\r\n";
					app.getSocket().getOutputStream().write(cmd.getBytes());
					app.getSocket().getOutputStream().flush();
					byte[] reply = new byte[1024];
					int len = app.getSocket().getInputStream().read(reply);
					response = new String(reply,0,len);
					if(response!=null&&response.startsWith("server_features:")){
						response = response.replace("server_features:", "");
						app.setServerFeatures(response);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 发送认证信息
	 */
	final void sendAuth(int port, String mode){
		// app is assigned in onStart, so this helper and the others need onStart to have run
		// first.
		Socket socket = app.getSocket();
		if(socket!=null){
			try {
				// The auth line is followed by the storage path, the web server port and the mode,
				// separated by spaces.
				String auth = "auth\r\n" + Environment.getExternalStorageDirectory().getAbsolutePath() + " " + port + " " + mode + "\r\n\r\n";
				socket.getOutputStream().write(auth.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送心跳包
	 * @param socket
	 * @throws IOException
	 */
	final void sendHeartBeat(Socket socket) throws IOException {
		String s = "HeartBeat\r\nlive\r\n\r\n";
		socket.getOutputStream().write(s.getBytes());
		socket.getOutputStream().flush();
		// Reset only after a successful write; a failed write throws before this line and leaves
		// the count unchanged.
		heartBeatCount = 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		stopped = true;
		if (statusResponder != null) {
			statusResponder.stopResponder();
		}
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		app = (ContextApp)this.getApplication();
		stopped = false;
		// Every onStart call starts another thread and posts another delayed message; only the
		// responder is guarded against repeats.
		new Thread(new HeartBeatRunnable(this)).start();
		if (statusResponder == null) {
			statusResponder = new UdpResponder(12305, "BoxStatusSocket");
			statusResponder.setListener(new BoxStatusListener());
			statusResponder.startResponder();
		}
		handler.sendEmptyMessageDelayed(0, 3000);
	}
}
