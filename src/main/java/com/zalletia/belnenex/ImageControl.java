/*
 * Activity that mirrors an image gallery to the box: the local MyGallery shows ImageAdapter's
 * files, and user actions are sent as text commands over the socket held by the application. A
 * selection records the neighbouring paths and, after a 550 ms debounce, posts message 3 to
 * uiHandler. Zoom gestures send scale or translate commands with the gesture's ratios. Rotate
 * buttons turn the local view and send the angle, and play starts a status-poll thread and a
 * slideshow timer thread. Every command shares one frame: a type line (ImageControl or Openfile),
 * one argument line, then a blank line.
 */
package com.zalletia.belnenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.analytics.tracking.ActivityTracker;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;

/**
 * 畫廊控制類
 *
 */
@SuppressLint("HandlerLeak")
public class ImageControl extends Activity implements
		AdapterView.OnItemSelectedListener,
		View.OnClickListener,
		ZoomListener {
	ContextApp app;
	AlwaysMarqueeTextView titleView;
	MyGallery gallery;
	ImageAdapter adapter;
	private LinearLayout leftButton;
	private LinearLayout upturnButton;
	private LinearLayout rightButton;
	LinearLayout playButton;
	LinearLayout stopButton;
	private LinearLayout closeButton;
	String nextPath = "";
	String prevPath = "";
	private boolean firstSelection = true;
	int position;
	private Thread playThread;
	boolean playing;
	boolean finishing;
	boolean selectionChanged;
	String lastPath;
	boolean needCloseSocket;
	WeakReference weakBitmap;
	ThumbnailCache imageCache;
	boolean autoRefresh;
	boolean idle = true;
	boolean hasMedia = false;
	/**
	 * Captured when the activity object is built; openFile strips it from file paths to name cache
	 * entries.
	 */
	private String sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * 畫廊View控制類型
	 */
	Handler uiHandler = new SlideshowHandler(this);

	/**
	 * 向服务器发送旋转命令
	 */
	private void rotateImage(int rotate){
		Socket socket = app.getSocket();
		if(socket!=null){
			try {
				String o = "ImageControl\r\n" +
						"rotate " + rotate + "\r\n\r\n";
				socket.getOutputStream().write(o.getBytes());
				socket.getOutputStream().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * 向服务器发送打开文件的命令
	 */
	void openFile(File file){
		// Looks for a pre-scaled copy named by the path below the storage root, with each slash
		// turned into $. Root /mnt/sd and file /mnt/sd/DCIM/a.jpg give
		// /mnt/sd/.esharecache/720p/$DCIM$a.jpg. If that copy exists it is opened; otherwise the
		// cache is asked to build it, and the full-size file is sent this time.
		File f = new File(sdcardRoot + "/.esharecache/720p/"
				+ file.getAbsolutePath().replace(sdcardRoot, "").replace("/", "$"));
		if(f.exists())
			file = f;
		else
			imageCache.cache720p(file);

		Socket socket = app.getSocket();
		if(socket!=null){
			try {
				String path = file.getAbsolutePath();
				String mimetype = MimeTypes.getMimeType(path);
				// Paths go through UrlCodec before being joined with spaces. prevPath and nextPath
				// are empty at either end of the list, as onItemSelected sets them.
				path = UrlCodec.encodePath(path);
				String prev = UrlCodec.encodePath(this.prevPath);
				String next = UrlCodec.encodePath(this.nextPath);

				String o = "Openfile\r\n" +
						"Open " + path + " " + mimetype + " " + prev + " " + next + "\r\n\r\n";

				socket.getOutputStream().write(o.getBytes());
				socket.getOutputStream().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 通过Socket方式向服务器发送字符串
	 * @param cmd 字符串命令
	 */
	void sendStatus(String cmd){
		Socket socket = app.getSocket();
		if(socket!=null){
			try {
				// The space after cmd is part of the frame: sendStatus("finish") writes
				// ImageControl, then "finish ", then a blank line.
				String o = "ImageControl\r\n" + cmd +  " \r\n\r\n";
				socket.getOutputStream().write(o.getBytes());
				socket.getOutputStream().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		titleView = (AlwaysMarqueeTextView) findViewById(R.id.tv_image_title);
		File file = app.getCurrentFile();
		if (file != null)
			titleView.setText(file.getName());

		gallery = (MyGallery) findViewById(R.id.gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		leftButton = (LinearLayout) findViewById(R.id.l_left);
		leftButton.setOnClickListener(this);
		upturnButton = (LinearLayout) findViewById(R.id.l_upturn);
		upturnButton.setOnClickListener(this);
		rightButton = (LinearLayout) findViewById(R.id.l_right);
		rightButton.setOnClickListener(this);
		playButton = (LinearLayout) findViewById(R.id.l_play);
		playButton.setOnClickListener(this);
		stopButton = (LinearLayout) findViewById(R.id.l_stop);
		stopButton.setOnClickListener(this);
		closeButton = (LinearLayout) findViewById(R.id.ll_close);
		closeButton.setOnClickListener(this);

		// Only the play button shows at first; onClick swaps the two when playback starts.
		stopButton.setVisibility(View.GONE);

		adapter = new ImageAdapter(this, this);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(this);
		gallery.setScaleOrTranslateListener(this);
		gallery.setSelection(adapter.indexOf(file));

		// A status-poll thread starts as soon as the views exist, and onClick starts another one
		// each time play is pressed.
		new Thread(new StatusPollRunnable(this)).start();
	}

	/**
	 * 查询服务器当前显示的图片位置
	 */
    final String getCurrentPos() throws IOException{
    	// Blocks on the shared socket until the box replies, under whatever read timeout is set on
    	// it. It returns up to 2048 bytes as a raw string, or null when there is no socket, and
    	// passes I/O errors to the caller.
    	String ret = null;
		if(app.getSocket()!=null){
			app.getSocket().getOutputStream().write("ImageControl\r\nimagecurrentpos \r\n\r\n".getBytes());
			app.getSocket().getOutputStream().flush();
			byte[] reply = new byte[2048];
			int len = app.getSocket().getInputStream().read(reply);
			ret = new String(reply,0,len);
		}
    	return ret;
    }

	/**
	 * 向服务器发送缩放命令
	 */
	private void sendScale(float scale, float xRatio, float yRatio){
		Socket socket = app.getSocket();
		if(socket!=null){
			try {
				String o = "ImageControl\r\n" +
						"scale " + scale + " " + xRatio + " " + yRatio  + "\r\n\r\n";
				
				socket.getOutputStream().write(o.getBytes());
				socket.getOutputStream().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * 显示提示框
	 */
	private void showPhotoDialog() {
        // The dialog can only be closed through its buttons: yes goes to ThemeClickListener,
        // cancel to CancelDialogListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.dialog_warning).setTitle(R.string.tips)
                .setMessage(String.format(getString(R.string.photo_desktop)))
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new ThemeClickListener(this))
                .setNegativeButton(R.string.cancel, new CancelDialogListener(this));
        builder.create().show();
    }
    
	/**
	 * 向服务器发送平移命令
	 */
	private void sendTranslate(float scale, float xRatio, float yRatio){
		Socket socket = app.getSocket();
		if(socket!=null){
			try {
				String o = "ImageControl\r\n" +
						"translate " + scale + " " + xRatio + " " + yRatio  + "\r\n\r\n";

				socket.getOutputStream().write(o.getBytes());
				socket.getOutputStream().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onGestureEnd(){
		showPhotoDialog();
	}

	@Override
	public void onZoomIn(float scale, float xRatio, float yRatio) {
		// Zoom-in gestures send scale, while zoom-out gestures send translate, each with the same
		// three values from the gallery.
		sendScale(scale,xRatio,yRatio);
	}

	@Override
	public void onScrollLockChanged(Boolean scrollLocked) {
		// Message 1 is also what the stop button, rotate buttons and selection changes post to
		// uiHandler.
		uiHandler.sendEmptyMessage(1);
	}

	@Override
	public void onZoomOut(float scale, float xRatio, float yRatio) {
		sendTranslate(scale,xRatio,yRatio);
	}

	@Override
	public void finish() {
		// Sets finishing, then sends finish twice 100 ms apart on the calling thread; playing is
		// cleared only after both.
		finishing = true;
		sendStatus("finish");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		sendStatus("finish");
		playing = false;
		super.finish();
		// The socket is closed only when the launching intent set needCloseSocket, and only after
		// the finish commands were written; close errors are ignored.
		if(needCloseSocket){
			Socket socket = app.getSocket();
			if(socket!=null){
				try {
					socket.getInputStream().close();
					socket.getOutputStream().close();
					socket.close();
				} catch (Exception e) {
				}
			}
		}		
	}

	@Override
	public void onClick(View v) {
		// Left, upturn and right map to 270, 180 and 90 degrees. Any other button leaves rotate at
		// 0, so no rotation is sent.
		int rotate = 0;
		switch (v.getId()) {
		case R.id.ll_close:
			finish();
			break;
		case R.id.l_left:
			rotate = 270;
			playing = false;
			if(autoRefresh)
				uiHandler.sendEmptyMessage(1);
			break;
		case R.id.l_upturn:
			rotate = 180;
			playing = false;
			if(autoRefresh)
				uiHandler.sendEmptyMessage(1);
			break;
		case R.id.l_right:
			rotate = 90;
			playing = false;
			if(autoRefresh)
				uiHandler.sendEmptyMessage(1);
			break;
		case R.id.l_play:
			// Play hides itself and shows stop, then clears the gallery's scaling and scrolling
			// flags and selectionChanged. It then starts a fresh poll thread and a SlideshowTimer
			// thread.
			idle = false;
			stopButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
			playing = true;

			new Thread (new StatusPollRunnable(this)).start();
			gallery.scaling = false;
			gallery.scrolling = false;
			selectionChanged = false;
			playThread = new Thread(new SlideshowTimer(this));
			playThread.start();
			break;
		case R.id.l_stop:
			// Stop clears playing and posts message 1 even when autoRefresh is off, unlike the
			// rotate buttons.
			playing = false;
			uiHandler.sendEmptyMessage(1);
			break;
		default:
			break;
		}

		// The local view turns only when it is a ZoomImageView, but the rotate command is sent
		// either way.
		if(rotate>0){
			View view = gallery.getSelectedView();
			if(view instanceof ZoomImageView)
				((ZoomImageView)view).rotateImage(rotate);
			this.rotateImage(rotate);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview);
		
		app = (ContextApp)this.getApplication();
		// Both flags default to false when the launching intent lacks them.
		needCloseSocket = this.getIntent().getBooleanExtra("needCloseSocket", false);
		hasMedia = this.getIntent().getBooleanExtra("hasmedia", false);
		if (app.getCurrentFile() == null)
			this.finish();

		initViews();

		imageCache = ThumbnailCache.getInstance();
	}

	@Override
	public void onItemSelected(AdapterView parent, View v, int position, long id) {
		// Any selection change stops a running slideshow.
		selectionChanged = true;
		playing = false;
		if(autoRefresh)
			uiHandler.sendEmptyMessage(1);

		// The neighbour paths go into the next Open command. With five files, position 0 gives
		// prev "" and next item 1, and position 4 gives prev item 3 and next "".
		if (position > 0)
			prevPath = ((File) adapter.getItem(position - 1)).getAbsolutePath();
		else
			prevPath = "";

		if (position < adapter.files.size() - 1)
			nextPath = ((File) adapter.getItem(position + 1)).getAbsolutePath();
		else
			nextPath = "";

		this.position = position;
		
		// The first selection posts message 3 at once. Later ones cancel any pending message 3 and
		// post a new one after 550 ms, so moving through positions 4, 5 and 6 within that time
		// yields one message, for position 6.
		if(firstSelection){
			firstSelection = false;
			uiHandler.sendEmptyMessage(3);
		}else{
			uiHandler.removeMessages(3);
			uiHandler.sendEmptyMessageDelayed(3,550);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}
}
