/*
 * Acts as a remote control for media playing on another device, writing text commands to the
 * socket the application object holds. Each command is a header line (MediaControl, KEYEVENT or
 * Openfile), a command line, and a blank line, all CRLF-terminated. When the opened file's MIME
 * type is audio, a PlayListAdapter lists tracks; playIndex opens one and restarts the
 * PlayerStatusThread. PlayerUpdateHandler, PlayerStatusThread and the two seek listeners are all
 * built with this activity, and its package-private fields such as currentPosition, durationMs and
 * handler are open to them. A Wi-Fi lock is taken in onCreate and released in finish or onDestroy.
 */
package com.zalletia.belnenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalletia.escreen.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Formatter;
import java.util.Locale;
import java.util.Random;

@SuppressLint("HandlerLeak")
public class RemotePlayer extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * 0 repeats the current track, 1 plays in order, 2 picks at random; switchRepeatMode cycles
	 * 1→2→0→1.
	 */
	int repeatMode = 1; // sequence by default

	@Override
	public void finish() {
		try {
			wifiLock.release();
		} catch (Exception e) {
			;
		}
		sendMediaCommand("finish");
		finishing = true;
		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		sendMediaCommand("finish");
		finishing = true;
		super.finish();
		if (closeSocketOnFinish && app.getSocket() != null) {
			try {
				app.getSocket().getInputStream().close();
				app.getSocket().getOutputStream().close();
				app.getSocket().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	final String formatTime(int timeMs) {
		// Example: 3,725,000 ms is 3725 s, so 1 h 2 min 5 s, giving "01:02:05"; 65,000 ms gives
		// "01:05". The Formatter appends to mFormatBuilder, so clearing it first keeps only this
		// time; initViews must have created both.
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString() : mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}

	ContextApp app;
	private Formatter mFormatter;
	private ImageButton loopButton;
	private ImageButton loopOneButton;
	private ImageButton randomButton;
	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		mCurrentTime = (TextView) findViewById(R.id.time_current);
		mEndTime = (TextView) findViewById(R.id.time);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		pauseButton.setOnClickListener(this);
		playButton = (ImageButton) findViewById(R.id.play);
		playButton.setOnClickListener(this);
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		rewButton = (ImageButton) findViewById(R.id.rew);
		rewButton.setOnClickListener(this);
		ffwdButton = (ImageButton) findViewById(R.id.ffwd);
		ffwdButton.setOnClickListener(this);
		prevButton = (ImageButton) findViewById(R.id.prev);
		prevButton.setOnClickListener(this);
		nextButton = (ImageButton) findViewById(R.id.next);
		nextButton.setOnClickListener(this);

		musicList = (ListView) findViewById(R.id.listmusic);
		loopOneButton = (ImageButton) findViewById(R.id.music_loop_one);
		loopOneButton.setOnClickListener(this);
		loopButton = (ImageButton) findViewById(R.id.music_loop);
		loopButton.setOnClickListener(this);
		randomButton = (ImageButton) findViewById(R.id.music_random);
		randomButton.setOnClickListener(this);
		musicList.setOnItemClickListener(this);
		volumLevel = (SeekBar) findViewById(R.id.volumn_progress);
		volumLevel.setProgress(0);
		timeLevel = (SeekBar) findViewById(R.id.mediacontroller_progress);
		timeLevel.setProgress(0);
		// Messages 1 and 2 are queued to the handler one second after the views are set up.
		handler.sendEmptyMessageDelayed(1, 1000);
		volumLevel.setOnSeekBarChangeListener(new SeekStopListener(this));
		timeLevel.setOnSeekBarChangeListener(new PlayerSeekListener(this));
		handler.sendEmptyMessageDelayed(2, 1000);
	}

	/**
	 * All three mode buttons call this, so any of them just advances the cycle. Case 1 changes
	 * only loopButton, leaving randomButton as case 0 set it (off).
	 */
	private void switchRepeatMode() {
		repeatMode++;
		if (repeatMode > 2) {
			repeatMode = 0;
		}
		switch (repeatMode) {
			case 0:
				randomButton.setImageResource(R.drawable.button_random_off);
				loopButton.setImageResource(R.drawable.button_single_on);
				ToastUtil.show(getApplicationContext(), getString(R.string.keep));
				break;
			case 1:
				loopButton.setImageResource(R.drawable.button_order_on);
				ToastUtil.show(getApplicationContext(), getString(R.string.goon));
				break;
			case 2:
				ToastUtil.show(getApplicationContext(), getString(R.string.random));
				loopButton.setImageResource(R.drawable.button_order_off);
				randomButton.setImageResource(R.drawable.button_random_on);
				break;
			default:
				break;
		}
	}

	final void seekTo(int seek) {
		// Negative targets clamp to 0 (rewinding 5000 ms from 3000 asks for 0); there is no upper
		// clamp. Sent as "MediaControl\r\nseekTo 12000\r\n\r\n".
		if (seek < 0)
			seek = 0;
		if (app.getSocket() != null) {
			try {
				String cmd = "MediaControl\r\n";
				cmd += "seekTo " + seek;
				cmd += "\r\n\r\n";
				app.getSocket().getOutputStream().write(cmd.getBytes());
				app.getSocket().getOutputStream().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Random mode picks uniformly from 0 to size-1 and can repeat the same track; nextInt throws
	 * when the list is empty. In order mode the last track wraps to 0.
	 */
	final void playNext() {
		if (repeatMode == 0) { // play single
			currentIndex = currentIndex;
		} else if (repeatMode == 2) { //random
			int index = new Random().nextInt(musicAdapter.items.size());
			currentIndex = index;
		} else {
			if (currentIndex == musicAdapter.items.size() - 1) {
				currentIndex = 0;
			} else if (currentIndex < musicAdapter.items.size() - 1 && currentIndex >= 0) {
				currentIndex += 1;
			}
		}
		playIndex(currentIndex);
	}

	final void setVolume(int value) {
		if (app.getSocket() != null) {
			try {
				String cmd = "MediaControl\r\n";
				cmd += "setVolume " + value;
				cmd += "\r\n\r\n";
				app.getSocket().getOutputStream().write(cmd.getBytes());
				app.getSocket().getOutputStream().flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * In order mode, going back from track 0 wraps to the last track.
	 */
	final void playPrevious() {
		if (repeatMode == 0) { // play single
			currentIndex = currentIndex;
		} else if (repeatMode == 2) {
			int index = new Random().nextInt(musicAdapter.items.size());
			currentIndex = index;
		} else {
			currentIndex -= 1;
			if (currentIndex < 0) {
				currentIndex = musicAdapter.items.size() - 1;
			}
		}
		playIndex(currentIndex);
	}

	SeekBar volumLevel;
	int currentIndex;
	TextView title;
	SeekBar timeLevel;
	private PlayerStatusThread statusThread;
	/**
	 * Set from the "needCloseSocket" intent extra; finish() closes the shared socket only when
	 * this is true.
	 */
	boolean closeSocketOnFinish;
	int arraySize;
	/**
	 * Volatile, so the value set in finish() is visible to threads other than the UI thread.
	 */
	private volatile boolean finishing;

	private void startProgressUpdates() {
		// Stopping first keeps at most one status thread per activity; onResume and playIndex
		// start it, onPause stops it.
		stopProgressUpdates();
		statusThread = new PlayerStatusThread(this);
		statusThread.startUpdates();
	}

	final void stopProgressUpdates() {
		if (statusThread == null)
			return;
		statusThread.stopUpdates();
		statusThread = null;
	}

	// Reads and discards pending input until the socket times out or the stream ends
	void drainInput() {
		if (app.getSocket() != null) {
			byte[] data = new byte[1024];
			try {
				// Loops until read throws, normally when the 500 ms timeout expires with no data,
				// or until the end of the stream.
				while (true) {
					// The 500 ms timeout stays set on the shared socket after this returns, so
					// later blocking reads on it, such as in queryPlayingInfo, give up after 500
					// ms too.
					app.getSocket().setSoTimeout(500);
					if (app.getSocket().getInputStream().read(data) < 0) {
						break;
					}
				}
			} catch (IOException e) {
			}
		}

	}

	public void sendKeyEvent(int keyCode) {
		try {
			Socket socket = app.getSocket();
			if (socket != null) {
				// For example, volume up is sent as "KEYEVENT\r\n24\r\n\r\n".
				String keyevent = "KEYEVENT\r\n" + keyCode + "\r\n\r\n";
				socket.getOutputStream().write(keyevent.getBytes());
				socket.getOutputStream().flush();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	public String queryPlayingInfo() {
		if (app.getSocket() != null) {
			String cmd = "MediaControl\r\ngetPlayingInfo \r\n\r\n";
			try {
				app.getSocket().getOutputStream().write(cmd.getBytes());
				app.getSocket().getOutputStream().flush();
				byte[] data = new byte[256];
				// A single read of at most 256 bytes, so a longer or split reply returns only its
				// first chunk. At end of stream cnt is -1, the String constructor throws, and the
				// catch turns that into null.
				int cnt = app.getSocket().getInputStream().read(data);
				String result = null;
				result = new String(data, 0, cnt);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	boolean hasMedia = false;
	private int musicPosition = 0;

	private void openFile(File f) {
		// Resets the track position for the new file. The path is URL-encoded and followed by its
		// MIME type on the Open line.
		trackPosition = 0;
		if (app.getSocket() != null) {
			try {
				String path = f.getAbsolutePath();
				Logger.debug("audio open file++++++++");
				String body = "Openfile\r\n";
				body += "Open " + UrlCodec.encodePath(path) + " " + MimeTypes.getMimeType(path) + "\r\n\r\n";
				app.getSocket().getOutputStream().write(body.getBytes());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void playIndex(int position) {
		// currentIndex is set before the bounds check, and only the upper bound is checked;
		// progress updates restart in both branches.
		currentIndex = position;
		if (position < musicAdapter.getCount()) {
			File f = (File) musicAdapter.getItem(position);
			openFile(f);
			musicAdapter.notifyDataSetChanged();
			playButton.setVisibility(View.GONE);
			pauseButton.setVisibility(View.VISIBLE);
			Logger.debug("play file " + f.getName());
		} else {
			Log.e("belnenex", "the song index is not right");
		}
		startProgressUpdates();
	}

	PlayListAdapter musicAdapter;
	private ListView musicList;
	int currentPosition;
	int trackPosition;
	int lastState;
	int currentVolume;
	int maxVolume;
	Handler handler = new PlayerUpdateHandler(this);
	private ImageButton backButton;
	private ImageButton rewButton;
	private ImageButton ffwdButton;
	private ImageButton prevButton;
	private ImageButton nextButton;

	@Override
	protected void onPause() {
		super.onPause();
		stopProgressUpdates();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startProgressUpdates();
	}

	private WifiManager.WifiLock wifiLock;
	private StringBuilder mFormatBuilder;
	long durationMs = -1;
	TextView mCurrentTime;
	TextView mEndTime;

	ImageButton pauseButton;
	ImageButton playButton;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.play:
				sendMediaCommand("play");
				playButton.setVisibility(View.GONE);
				pauseButton.setVisibility(View.VISIBLE);
				break;
			case R.id.music_random:
				switchRepeatMode();
				break;
			case R.id.music_loop_one:
				switchRepeatMode();
				break;
			case R.id.prev:
				playPrevious();
				break;
			case R.id.rew:
				// Rewind and fast-forward move 5000 ms from the last known currentPosition.
				seekTo(currentPosition - 5000);
				break;
			case R.id.pause:
				sendMediaCommand("pause");
				playButton.setVisibility(View.VISIBLE);
				pauseButton.setVisibility(View.GONE);
				break;
			case R.id.ffwd:
				seekTo(currentPosition + 5000);
				break;
			case R.id.next:
				playNext();
				break;
			case R.id.music_loop:
				switchRepeatMode();
				break;
			default:
				break;
		}
	}

	private void sendMediaCommand(String action) {
		if (app.getSocket() != null) {
			try {
				String body = "MediaControl\r\n";
				// Note the space before the CRLF, for example "MediaControl\r\npause \r\n\r\n".
				body += action + " \r\n\r\n";
				app.getSocket().getOutputStream().write(body.getBytes());
				app.getSocket().getOutputStream().flush();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The isHeld check avoids a second release when finish() has already released the lock.
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		// Keeps Wi-Fi up while the remote is open. It is released in finish(), or in onDestroy
		// when the screen goes without finishing.
		wifiLock = wifiManager.createWifiLock("remote player");
		wifiLock.acquire();
		setContentView(R.layout.remoteplayer);
		app = (ContextApp) getApplication();
		File media = app.getMediaFile();
		// Both flags default to false and the position to 0 when the extras are absent.
		closeSocketOnFinish = getIntent().getBooleanExtra("needCloseSocket", false);
		hasMedia = getIntent().getBooleanExtra("hasmedia", false);
		musicPosition = getIntent().getIntExtra("musicPosition", 0);
		Logger.error("music position is " + musicPosition);
		title = (TextView) findViewById(R.id.musictitle);
		if (media != null)
			title.setText(media.getName());
		// initViews must run before the adapter block, since it looks up musicList and the mode
		// buttons used there and below.
		initViews();
		if (media != null && MimeTypes.getMimeType(media.getName()).contains("audio")) {
			musicAdapter = new PlayListAdapter(this, this);
			musicList.setAdapter(musicAdapter);
			if (hasMedia) {
				musicList.setSelection(musicPosition);
			}
			// Starts the playlist at the opened file's index in the adapter.
			currentIndex = musicAdapter.indexOf(media);
		}

		// Without a playlist (video, or the radio that the online media screen plays) the track
		// controls are hidden too.
		if (musicAdapter == null) {
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			loopButton.setVisibility(View.GONE);
			loopOneButton.setVisibility(View.GONE);
			randomButton.setVisibility(View.GONE);
			musicList.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		playIndex(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are forwarded to the remote device and consumed (true), so the phone's own
		// volume is left unchanged.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
