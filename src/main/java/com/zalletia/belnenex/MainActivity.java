/*
 * Runs the app's main screen: a file browser over local storage with tabs for directories, image
 * folders, audio, video, documents and apps, plus tiles that open remote-control, mirroring, live
 * and sharing screens. Each tab method records currentMode, refills the shared currentFiles list
 * and signals the handler with that mode as the message code; item clicks then index back into
 * currentFiles to open a folder or launch a player or control screen. onCreate builds components
 * before views, starts the file search, binds the web server, shows the storage roots and tries to
 * reconnect to the saved box. onActivityResult routes results from the device finder (code 10),
 * settings (11) and screen-capture consent (100), and finish stops the search, the mirror service
 * and the web server and closes the socket.
 */
package com.zalletia.belnenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.ActivityTracker;
import com.zalletia.emylive.EMyLiveActivity;
import com.zalletia.emylive.EMyLiveActivity9;
import com.zalletia.escreen.util.FileSearcher;
import com.zalletia.escreen.util.Logger;
import com.zalletia.escreen.util.SearchListener;
import com.zalletia.belnenex.tvremote.NewRemoteMainActivity;
import com.zalletia.belnenex.tvremote.RemoteController;
import com.zalletia.belnenex.tvremote.RemoteMainActivity;
import com.belnenex.mirror.AndroidMirrorScreenCaptureService;
import com.belnenex.mirror.MediaProjectionHolder;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SearchListener {

	/**
	 * Static, so it outlives this screen; openItem and the grid click clear and refill it just
	 * before launching a player or image screen, so it holds only the list for the latest launch.
	 */
	public static List sharedMediaList=new ArrayList();
 
	GridView gridView;
	ShareHelper shareHelper;
	private LinearLayout settingLayout;
    private RelativeLayout apkLayout, audioLayout, videoLayout, documentLayout,imageLayout,directoryLayout;
	private RelativeLayout deviceListLayout;
	ListView fileListView;
  
	private ImageView arrowImage;
	private TextView currentDeviceText;
	private LinearLayout fileShareLayout;
	private LinearLayout mirrorTvLayout, keyMouseLayout, yuleLayout, escreenLayout, emyliveLayout;
	private PowerManager.WakeLock wakeLock;
	RemoteController remoteController;
	ContextApp app;
	ArrayList currentFiles;
	private ArrayList rootFiles;
	ImageSortAdapter gridAdapter;
	FileListAdapter fileListAdapter;
 
	private FileSearcher fileSearcher;  
 
	IHttpServer httpServer;
	ConnectionManager connectionManager;
    
     
	/**
	 * One of the MODE_ constants; it decides which tab is highlighted, what onSearchComplete
	 * reloads and how the back key behaves.
	 */
	private int currentMode;
    private MediaProjectionManager projectionManager;
    private MediaProjectionHolder mirrorController;
	/** 截屏请求码 */
	private final int mirrorRequestCode = 100;
	private boolean connecting = false; 
 
	/**
	 * Same pattern as the other show methods: set the mode first, then replace currentFiles
	 * wholesale, then message the handler with that mode so the message code and currentMode
	 * agree.
	 */
	private void showAudios(){
		currentMode=MODE_AUDIO;
		currentFiles.clear();
		currentFiles.addAll(fileSearcher.getAudioFiles());
		handler.sendEmptyMessage(MODE_AUDIO);
		Logger.error("show audios "+currentFiles.size()); 
	} 
	
	private void showVideos(){
		currentMode=MODE_VIDEO;
		currentFiles.clear();
		currentFiles.addAll(fileSearcher.getVideoFiles());
		handler.sendEmptyMessage(MODE_VIDEO);
	}
	
	private void showDocuments(){
		currentMode=MODE_DOCUMENT;
		currentFiles.clear();
		currentFiles.addAll(fileSearcher.getDocumentFiles());
		handler.sendEmptyMessage(MODE_DOCUMENT);
	}  
	
	private void showApks(){
		
		currentMode=MODE_APK;
		currentFiles.clear();
		currentFiles.addAll(fileSearcher.getApkFiles());
		handler.sendEmptyMessage(MODE_APK);
	}  
	
	 
	/**
	 * Reconnects without asking only when the saved SSID matches the current Wi-Fi name (ignoring
	 * case) and a device was configured; otherwise the finder opens with request code 10, whose
	 * cancel result ends the app in onActivityResult.
	 */
	private void autoConnectDevice() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		String savedSsid = preferences.getString("device_network_ssid", "");
		String wifiName = getWifiSsid();
		 
			if (savedSsid.equalsIgnoreCase(wifiName)) {
				boolean isConfig = preferences.getBoolean("device_config", false);
				if (isConfig) {
					// 2012 and 25123 are only fallbacks used when the preference was never
					// written.
					int port = preferences.getInt("device_port", 2012);
					int speakerPort = preferences.getInt("device_speaker_port",25123);
					String name = preferences.getString("device_name", "");
					String ip = preferences.getString("device_ip", "0.0.0.0");
					Intent connectIntent = new Intent();
					connectIntent.putExtra("devicePort", port);
					connectIntent.putExtra("deviceName", name);
					connectIntent.putExtra("deviceIp", ip);
					connectIntent.putExtra("speakerPort", speakerPort);

					connecting = true;
					// ConnectTask gets the same extras the finder's result intent carries in
					// onActivityResult, so both paths connect the same way.
					new ConnectTask(MainActivity.this).execute(connectIntent);
				} else {
					Intent intent = new Intent(MainActivity.this,
							FindDeviceActivity.class);
					startActivityForResult(intent, 10);
				}
			} else {
				 
					Intent intent = new Intent(MainActivity.this,
							FindDeviceActivity.class);
					startActivityForResult(intent, 10);
			 
				
			}
	 
		
	}

	final String getWifiSsid() {
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String ssid = wifiInfo.getSSID();
		return ssid;
	}

	/**
	 * Reads bit 6 of the hex value after "sn=0x" in the device info; for example "sn=0x40" gives
	 * 64, 64 >> 6 is 1, so true, while "sn=0x3F" gives 63, 63 >> 6 is 0, so false.
	 */
	final boolean hasFeatureFlag() {
		// The initial true is always overwritten: an empty serial or a missing "sn=0x" match both
		// give false.
		boolean flag = true;
		String serial = app.getDeviceInfo();
		if (!TextUtils.isEmpty(serial)) {
			Matcher matcher = Pattern.compile("sn=0x(\\w+)").matcher(serial);
			if (matcher.find()) {

				String hexCode = matcher.group(1);
				Log.e("belnenex", "feature is "+hexCode);
				// The regex accepts any word characters, so a non-hex letter or a value past int
				// range makes Integer.valueOf throw NumberFormatException out of this method.
				int code = Integer.valueOf(hexCode, 16).intValue();
				flag = ((code >> 6) & 1) == 1;
			} else {
				flag = false;
			}
		} else {
			flag = false;
		}
		return flag;

	}
 
	/**
	 * An entry named ".#" stands for "go up" in a directory listing; openItem and the back key
	 * both test for it.
	 */
	private boolean isBackMarker(File f) {
		 
		return (".#".equalsIgnoreCase(f.getName()));
		
	}

	/**
	 * Goes to the storage roots view rather than listing a root directory's own parent, so the
	 * user never climbs above the storage roots.
	 */
	private void openParentDir(File file) {
		File parent = file.getParentFile();
		if(fileSearcher.isRootDir(parent)){  
		showStorageRoots();
		}else{
		showDirectory(parent);
		} 
	}
	
	 
	
	/**
	 * The numbers double as handler message codes, so each must stay distinct; MODE_FOLDER is the
	 * image list inside one folder, MODE_IMAGE the list of image folders.
	 */
	private final int MODE_DIRECTORY=1,MODE_IMAGE=2,MODE_FOLDER=3,
	        MODE_AUDIO=4,MODE_VIDEO=5,MODE_DOCUMENT=6,MODE_APK=7;
	private void checkUpdate() {

		UmengUpdateAgent.update(this);
	}  
	
	private void showDirectory(File file){
		currentMode=MODE_DIRECTORY; 
			currentFiles.clear();
			currentFiles.addAll(fileSearcher.listDirectory(file));
			handler.sendEmptyMessage(MODE_DIRECTORY); 
	}
 
	/**
	 * Must run before initViews and any show method, since those use fileSearcher, currentFiles
	 * and rootFiles; the roots are read once here and reused by showStorageRoots.
	 */
	private void initComponents(){
		
		app = (ContextApp) getApplication();
        remoteController=new RemoteController(app);
		shareHelper = new ShareHelper(this);
		connectionManager = new ConnectionManager(this);
		fileSearcher=FileSearcher.getInstance();
		rootFiles=fileSearcher.getRoots();
		currentFiles=new ArrayList();
	}
	 
	private void showFolderFiles(File file){
		currentMode=MODE_FOLDER;
		currentFiles.clear();
		currentFiles.addAll(fileSearcher.getImagesIn(file));
		handler.sendEmptyMessage(MODE_FOLDER);
		 
	}
	
 
    private void initViews(){
    	emyliveLayout = (LinearLayout) findViewById(R.id.layout_emylive);
    	emyliveLayout.setOnClickListener(this);
    	escreenLayout = (LinearLayout) findViewById(R.id.layout_escreen);
    	escreenLayout.setOnClickListener(this);
    	// Screen capture needs API 21, the same bound startMirror checks, so the tile is hidden on
    	// older systems.
    	if(Build.VERSION.SDK_INT<21){
    		escreenLayout.setVisibility(View.GONE);
    	}
    	yuleLayout = (LinearLayout) findViewById(R.id.layout_wuxianyule);
    	yuleLayout.setOnClickListener(this);
    	yuleLayout.setVisibility(View.GONE);
    	keyMouseLayout = (LinearLayout) findViewById(R.id.layout_key_mouse);
    	keyMouseLayout.setOnClickListener(this);
    	mirrorTvLayout = (LinearLayout) findViewById(R.id.layout_mirror_tv);
    	mirrorTvLayout.setOnClickListener(this);
    	mirrorTvLayout.setVisibility(View.VISIBLE);
    	deviceListLayout = (RelativeLayout) findViewById(R.id.ll_devicelist);
		deviceListLayout.setOnClickListener(this);
		settingLayout = (LinearLayout) findViewById(R.id.ll_setting);
		settingLayout.setOnClickListener(this); 
	 	arrowImage = (ImageView) findViewById(R.id.arrow);
	 	arrowImage.setVisibility(View.GONE);
	 	directoryLayout=(RelativeLayout) findViewById(R.id.layout_directory);

	 	// The directory tab starts selected because onCreate opens the storage roots first.
	 	directoryLayout.setSelected(true);
	    
		fileListView = (ListView) findViewById(R.id.file_list);
		gridView = (GridView) findViewById(R.id.gridview);
		fileListAdapter=new FileListAdapter(this);
		fileListView.setAdapter(fileListAdapter);
		fileListView.setOnItemClickListener(this);
		fileListView.setOnItemLongClickListener(this);
		gridAdapter=new ImageSortAdapter(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setAdapter(gridAdapter);
		
		fileShareLayout = (LinearLayout) findViewById(R.id.ll_file_share);
		fileShareLayout.setOnClickListener(this);
	
		directoryLayout=(RelativeLayout) findViewById(R.id.layout_directory);
		directoryLayout.setOnClickListener(this);
		
		imageLayout=(RelativeLayout) findViewById(R.id.layout_image);
		imageLayout.setOnClickListener(this);
		
		audioLayout=(RelativeLayout) findViewById(R.id.layout_audio);
		audioLayout.setOnClickListener(this);
		
		videoLayout=(RelativeLayout) findViewById(R.id.layout_video);
		videoLayout.setOnClickListener(this);
 
		documentLayout=(RelativeLayout) findViewById(R.id.layout_document);
		documentLayout.setOnClickListener(this);
		
		apkLayout=(RelativeLayout) findViewById(R.id.layout_apk);
		apkLayout.setOnClickListener(this);
		apkLayout.setVisibility(View.GONE);
		
		currentDeviceText = (TextView) findViewById(R.id.tv_curdevice);
	}
	 
	/**
	 * The dialog cannot be dismissed by back or outside taps; only "yes", which copies the file
	 * through CopyFileClickListener, or "cancel" closes it.
	 */
	private void confirmSave(File file){
		 
			AlertDialog.Builder builder =new AlertDialog.Builder(this);
			builder.setTitle(R.string.tips)
			.setMessage(getString(R.string.save_file)+" "+file.getName()+"?")
			.setCancelable(false)
			.setPositiveButton(R.string.yes, new CopyFileClickListener(this,file))
			.setNegativeButton(R.string.cancel, new MainCancelListener(this));
			
			AlertDialog dialog=builder.create();
			dialog.show();
		}

 
	/**
	 * Clears every tab, then selects the one for currentMode; both folder modes light the image
	 * tab, so stepping from a folder back to the folder list keeps the same tab lit.
	 */
	private void updateTabSelection(){
		audioLayout.setSelected(false);
		videoLayout.setSelected(false);
		documentLayout.setSelected(false);
		imageLayout.setSelected(false);
		directoryLayout.setSelected(false);
		apkLayout.setSelected(false);
		if(currentMode==MODE_AUDIO)
			audioLayout.setSelected(true);
		if(currentMode==MODE_VIDEO)
			videoLayout.setSelected(true);
		if(currentMode==MODE_DOCUMENT)
			documentLayout.setSelected(true);
		if(currentMode==MODE_FOLDER||currentMode==MODE_IMAGE)
			imageLayout.setSelected(true);
		if(currentMode==MODE_DIRECTORY)
			directoryLayout.setSelected(true);  
		if(currentMode==MODE_APK)
			apkLayout.setSelected(true);  
	}

	/** True while the phone's own Wi-Fi hotspot is on, so the device joined the phone. */
	final boolean isHotspot() {
		try {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// isWifiApEnabled is a hidden WifiManager method, so it is called by reflection; any
			// lookup, access or invocation failure is read as "hotspot off".
			return (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Clears the connecting flag on both outcomes, so a finished attempt never leaves it set; the
	 * instance and static connected flags are always set together.
	 */
	final void onConnectFailed() {
		connecting = false;
		isConnected = deviceConnected = false;
	}

	final void onConnectSucceeded() {
		connecting = false;
		isConnected = deviceConnected = true;
		showDeviceName();
	}

	/** The running main screen, as the other version's screens reach it; null before and after. */
	private static MainActivity instance;
	/** Connected to a box: this screen's connection, and the app's. */
	public boolean isConnected;
	public static boolean deviceConnected;
	/** Set when a notes screen stopped the mirroring this screen started. */
	public boolean mirrorStopped;
	/** Non-zero: opening a file on the box also opens the remote control. */
	public int remoteControlMode;

	public static MainActivity getInstance() {
		return instance;
	}

	public static MainActivity getContext() {
		return instance;
	}

	/** Starts or stops mirroring the phone to the box, as the mirror tile and onResume do. */
	public void requestCast(boolean start, Context context, boolean fromModerator) {
		// Only start decides the action; starting goes through the capture-consent flow, stopping
		// through the stop broadcast.
		if (start) {
			startMirror();
		} else {
			sendStopMirrorBroadcast();
		}
	}

	final void showDeviceName() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		String name = prefs.getString("device_name", "");
		currentDeviceText.setText(name);

	}

	private long keyDownTime; 
 	
	/**
	 * Exit needs two back presses within 2000 ms: a press at 10000 ms shows the toast and stores
	 * 10000; one at 11500 (gap 1500) finishes, but one at 12500 (gap 2500) shows the toast again
	 * and restarts the window. keyDownTime starts at 0, so the first press always toasts.
	 */
	private void handleBackPress(){

		Logger.error("OnKeyBackAction "); 

		if ((System.currentTimeMillis() - keyDownTime) > 2000) { 
			ToastUtil.show(this, getString(R.string.outapp)); 
			keyDownTime = System.currentTimeMillis();
		} else { 

			Logger.error("keyDownTime " + keyDownTime);
			finish();
		}
	
	}
	
	private void openSettings(){
		Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
		startActivityForResult(intent, 11);
	}
	
	private void openFileShare(){

		Intent intent = new Intent(MainActivity.this, UploadActivity.class);
		// The port is sent as a String extra, not an int.
		intent.putExtra("port", String.valueOf(app.getServerPort()));
		startActivity(intent);
	
	}
	
	private void openMirrorRemote(){
 
		Intent intent = new Intent(MainActivity.this,RemoteMainActivity.class);
		intent.putExtra("startMirror", true);
		startActivity(intent);      
		overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
	
	}

	private void openKeyMouse(){
		 
		Intent intent = new Intent(MainActivity.this,NewRemoteMainActivity.class);
		startActivity(intent);      
		overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
	
	}
	
	private void openEMyLive(){
		 
		// API levels above 8 get the EMyLiveActivity9 screen; only older systems use
		// EMyLiveActivity.
		if(android.os.Build.VERSION.SDK_INT>8){
		Intent intent = new Intent(MainActivity.this,EMyLiveActivity9.class);
		startActivity(intent);
		}else{
			Intent intent = new Intent(MainActivity.this,EMyLiveActivity.class);
			startActivity(intent);	
		}
		overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);

	}
	
	private  void startDiscovery() {
	    
		// The search runs with this screen as listener; onSearchComplete reloads the current
		// category once results are ready.
		fileSearcher.startSearch(this); 
	}

	private void stopDiscovery(){
		fileSearcher.stopSearch(); 
	}
	 
	/**
	 * Picks the first camera folder that exists, is a directory and reports a non-zero length: the
	 * secondary card path, then external_sd under primary storage, and otherwise the primary
	 * DCIM/Camera path without checking it.
	 */
	private void startCacheService(){
		
		String dir;
		 
		String ionDir="/storage/sdcard1/DCIM/Camera";
		File cacheDir=new File(ionDir);
		
			if(cacheDir.exists()&&cacheDir.isDirectory()&&cacheDir.length()>0){
				dir=ionDir;
				
			}else{
				cacheDir=new File(Environment.getExternalStorageDirectory().toString()+"/external_sd/DCIM/Camera");
				if(cacheDir.exists()&&cacheDir.isDirectory()&&cacheDir.length()>0){
					dir =Environment.getExternalStorageDirectory().toString()+"/external_sd/DCIM/Camera";  
				}else{
					dir =Environment.getExternalStorageDirectory().toString()+"/DCIM/Camera";
				}
			}
		
		
		Intent intent = new Intent("com.zalletia.belnenex.intent.CACHE_480X320");
		intent.setPackage(getPackageName());
		// The path is lowercased before being sent, so the service gets it in lower case even if
		// the real folder name differs in case.
		intent.putExtra("dir", dir.toLowerCase());
		startService(intent);
	}

    private final ServiceConnection webServerConnection=new SpeakerServiceConnection(this);
	 
	private void bindWebServer(){
		Intent intent = new Intent(this, WebServer.class);

		bindService(intent, webServerConnection, Context.BIND_AUTO_CREATE);	 
	
	}
	
	private void unbindWebServer(){
		Intent webIntent = new Intent(this, WebServer.class);
		try {
			 // unbindService throws if the service was never bound; that is swallowed so
			 // stopService below still runs.
			 unbindService(webServerConnection);
		} catch (Exception e) { }
		stopService(webIntent);
	}
	
	private void startMirror(){
		 
		if(Build.VERSION.SDK_INT>=21){
			projectionManager = (MediaProjectionManager)getSystemService(MEDIA_PROJECTION_SERVICE);
			mirrorController = MediaProjectionHolder.getInstance();
			// When a projection is already live, a start broadcast resumes mirroring instead of
			// asking the user for consent again.
			if (mirrorController.isActive()) {
				Logger.error("service already start");
				sendBroadcast(new Intent("com.belnenex.mirror.startmirror"));
			} else {
				
				// The system consent screen returns to onActivityResult with code 100, where the
				// capture service is started.
				startActivityForResult(projectionManager.createScreenCaptureIntent(), mirrorRequestCode);
			}
			
		}
	}
	
	/**
	 * onResume sends this on every return, so coming back to this screen stops mirroring on API 21
	 * and above.
	 */
	private void sendStopMirrorBroadcast(){
		if(Build.VERSION.SDK_INT>=21){
 
			sendBroadcast(new Intent("com.belnenex.mirror.stopmirror"));
		}
	}
	
	private void stopMirrorService(){
		if(Build.VERSION.SDK_INT>=21){
			stopService(new Intent(this,AndroidMirrorScreenCaptureService.class));
		}
	}

	private void releaseWakeLock(){
		if(wakeLock!=null){
			try {
				wakeLock.release();
			} catch (Exception e) { }
		}
	}

	private void closeConnection(){
	 
			Socket socket=app.getSocket();
			// Input and output streams are closed before the socket; any IOException is ignored so
			// the app's connection state below is always reset.
			if(socket!=null){
				try {
					socket.getInputStream().close();
					socket.getOutputStream().close();
					socket.close();
				} catch (IOException e) { 
					
				}
			}
			app.setConnection(null, null, 0);
			app.setCurrentFile((File) null);
			isConnected = deviceConnected = false;
	}
	
	private void goHome(){
		Intent i= new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i); 
	}
	
	private void showStorageRoots(){
		// A single root is opened straight away, e.g. one internal card lists its contents; with
		// zero or several roots the roots themselves are listed.
		if(rootFiles.size()==1){
			showDirectory((File)rootFiles.get(0));
		}else{
			currentMode=MODE_DIRECTORY;
			currentFiles.clear();
			currentFiles.addAll(rootFiles);
			handler.sendEmptyMessage(MODE_DIRECTORY);
		}
	}
	
	private void showImages(){
		currentMode=MODE_IMAGE;
		currentFiles.clear();
		currentFiles.addAll(fileSearcher.getFolders());
		handler.sendEmptyMessage(MODE_IMAGE);
	}
	
	/**
	 * Only the category modes are reloaded; directory and folder views keep what they show, since
	 * they do not come from search results.
	 */
	@Override
	public void onSearchComplete() { 
		Logger.error("onRefresh.....");
		switch (currentMode) {
		case MODE_IMAGE:
			showImages();
			break;

		case MODE_AUDIO:
			showAudios();
			break;
		case MODE_VIDEO:
			showVideos();
			break;
		case MODE_DOCUMENT:
			showDocuments();
			break;
		case MODE_APK:
			showApks();
			break;
		}
		
	}
	
	/**
	 * Expects pos to index currentFiles as shown in the list; the marker goes up, a directory
	 * opens in place, and any other file is routed by MIME substring.
	 */
	public void openItem(int pos){
		
		String mimeType="";
		Intent intent;
		File file=(File)currentFiles.get(pos);
		
		Logger.error("onclick "+file.getAbsolutePath()+" "+pos);
		if(isBackMarker(file)){
		    openParentDir(file);
		     
			  
		}else if(file.isDirectory()){
			showDirectory(file);
			
		}else{
			
			mimeType=MimeTypes.getMimeType(file.getAbsolutePath());

			app.setCurrentFile(file);  
			// Image files are left off the remote controller; all other files are handed to it
			// before the screen opens.
			if(!mimeType.contains("image"))
				remoteController.setFile(file);
			 
			sharedMediaList.clear();
			 
			if(mimeType.contains("audio")){ 
				intent=new Intent(this,RemotePlayer.class); 
				// The whole list and position go to the player only from the audio tab; opening an
				// audio file while browsing a directory sends just the current file.
				if(currentMode==MODE_AUDIO){
					sharedMediaList.addAll(fileListAdapter.getFiles());
					intent.putExtra("hasmedia", true);
					intent.putExtra("musicPosition", pos);
				 }
				 
			}else if(mimeType.contains("video")){ 
				intent=new Intent(this,VideoPlayerActivity.class);
				if(currentMode==MODE_VIDEO){
					sharedMediaList.addAll(fileListAdapter.getFiles());
					intent.putExtra("hasmedia", true);
				 }
				
				 
			}else if(mimeType.contains("image")){ 
				 
				intent=new Intent(this,ImageControl.class);
				 
			}else{ 
				
				// Anything not audio, video or image, e.g. "application/pdf", falls through to the
				// remote control screen.
				intent=new Intent(this,NewRemoteMainActivity.class); 
				  
			} 
			
			 startActivity(intent);
			overridePendingTransition(R.anim.left_to_rigth,R.anim.rigth_to_left);
		 
		}
	}
	
	public void openDeviceFinder(){
		Intent intent = new Intent(MainActivity.this,FindDeviceActivity.class);
		intent.putExtra("isResancontrol", true);
		intent.setAction("com.zalletia.IP_VIEW");
		startActivityForResult(intent, 10);
		overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
	}
	 
	@Override
	public void finish() { 
		// Teardown runs after super.finish: stop search, release the wake lock when set, stop
		// capture, unbind the server, then close the socket; instance is cleared only if no newer
		// screen replaced it.
		super.finish();  
		stopDiscovery();
		releaseWakeLock();
		stopMirrorService();
		unbindWebServer();
		closeConnection();
		if (instance == this) {
			instance = null;
		}
	}
	 
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Checked first, because settings with resultCode 1 means rescan; RESULT_OK from settings
		// or the finder carries connection extras for ConnectTask.
		if (resultCode == 1 && requestCode == 11) {
			openDeviceFinder(); 
		} else if (resultCode == Activity.RESULT_OK
				&& (requestCode == 10 || requestCode == 11)) {


			new ConnectTask(MainActivity.this).execute(intent);
			
		} else if (resultCode == Activity.RESULT_CANCELED && requestCode == 10) {
			// Cancelling the finder ends this screen, which tears down the server and connection
			// in finish.
			finish();  
		}
		else if(requestCode==mirrorRequestCode&&resultCode == Activity.RESULT_OK){ 

			// The service takes the projection once it runs in the foreground, as API 29+ needs.
			startService(new Intent(getApplicationContext(), AndroidMirrorScreenCaptureService.class)
					.putExtra("resultCode", resultCode).putExtra("data", intent));
		
			// Sends the user to the home screen once capture starts, so the phone's own screen
			// shows what is mirrored.
			goHome();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_setting:
			openSettings();
			break;
		case R.id.ll_devicelist:
			openDeviceFinder();
			break;
		case R.id.ll_file_share:
			openFileShare();
			break;
		case R.id.layout_directory:
			showStorageRoots();
			break;
		case R.id.layout_image:
		 
			showImages(); 
			break;
		case R.id.layout_audio:
			 
			showAudios(); 
			break;
		case R.id.layout_video: 
			showVideos();
			break;
		case R.id.layout_document: 
			showDocuments();
			break;
		case R.id.layout_apk:
			showApks();
			break;
		case R.id.layout_key_mouse:
			openKeyMouse();
			break;
		case R.id.layout_mirror_tv:
			openMirrorRemote();
			break;
		case R.id.layout_escreen: 
			startMirror();
			break;
		case R.id.layout_emylive: 
			openEMyLive();
			break;
		}
		// Runs after every click, tab or not; a tile click leaves currentMode unchanged, so the
		// same tab stays lit.
		updateTabSelection();
	}

	/**
	 * requestWindowFeature must come before setContentView, or Android throws. initComponents must
	 * run before initViews and before the onClick call, which needs currentFiles, fileSearcher and
	 * the tab views. autoConnectDevice runs last and may launch the finder over this screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		initComponents();
		
		initViews();
		startDiscovery();

		checkUpdate();
		bindWebServer();
		startCacheService();
		// Reuses the click path to show the storage roots and highlight the directory tab.
		onClick(directoryLayout);
		autoConnectDevice();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = this.getMenuInflater();
		mi.inflate(R.menu.edit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	
		 
		
		switch (parent.getId()) {
	
		case R.id.file_list:
		    openItem(pos); 
			 
			break;
		case R.id.gridview:
			 
			// The grid reads files from its own adapter; a folder is listed and its path is sent
			// to the cache service, while an image opens ImageControl with the grid's file list.
			File file=(File)gridAdapter.getItem(pos);
			if(file.isDirectory()){
				showFolderFiles(file);
				Intent intent = new Intent("com.zalletia.belnenex.intent.CACHE_480X320");
				intent.setPackage(getPackageName());
				intent.putExtra("dir", file.getAbsolutePath());
				startService(intent);
			}else{ 
				 
				app.setCurrentFile(file); 
				sharedMediaList.clear();
				sharedMediaList.addAll(gridAdapter.getFiles());

				Intent intent = new Intent(this, ImageControl.class); 
				intent.putExtra("hasmedia", true);
				startActivity(intent);
				
				Logger.error("open it "+file.getAbsolutePath());
			}
			
			break;
		} 
	}
	 
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
		
		// Both list and grid long clicks index into currentFiles.
		confirmSave((File)currentFiles.get(pos));
		return true;
	}
	 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Back from one folder's images returns to the folder list instead of counting toward
			// the exit presses.
			if(currentMode==MODE_FOLDER){
				currentMode=MODE_IMAGE;
				currentFiles.clear();
				currentFiles.addAll(fileSearcher.getFolders()); 
				handler.sendEmptyMessage(MODE_IMAGE);
			}else if(currentMode==MODE_DIRECTORY){
				// In a directory view only an up-marker at index 0 counts; otherwise back falls to
				// the two-press exit.
				File file=currentFiles.isEmpty()?null:(File)currentFiles.get(0);
                if(file!=null&&isBackMarker(file)){
                	openParentDir(file);
                }else{
                	handleBackPress();
                }
			}else{
				handleBackPress();
			}

			handled = true;
		} else {
			// Every non-back key goes to the default handling; back is always reported as handled.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		 
		case R.id.rescancontrol:
			openDeviceFinder();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
  
	/**
	 * Built as a field initializer, so it exists before onCreate and before any show method posts
	 * to it.
	 */
	private Handler handler = new LayoutModeHandler(this); 
    
	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	    
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to this screen sends the stop-mirror broadcast before the tracker is
		// resumed.
		sendStopMirrorBroadcast();
		ActivityTracker.onResume(this);
	 
	}
	
	   
 
}
