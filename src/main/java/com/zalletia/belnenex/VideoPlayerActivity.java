/*
 * Remote-control screen for a video playing on another device, reached through the socket held by
 * ContextApp. Button clicks and volume keys become text commands written to that socket:
 * MediaControl lines, KEYEVENT lines carrying Android key codes, or an Openfile request naming a
 * local path and MIME type. The query methods write a request, then parse a single read of the
 * reply with regular expressions. They store position, duration and volume in fields and post
 * numbered messages to VideoPlayerHandler. initViews starts a StatusPollTask thread, and finish
 * tells the remote side to stop unless play-in-background was chosen.
 */
package com.zalletia.belnenex;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoPlayerActivity extends Activity implements View.OnClickListener {

    /**
     * Set by finish(); volatile so that threads other than the UI thread see the change.
     */
    volatile boolean finishing;

    private WifiManager.WifiLock wifiLock;

    // current play status
    boolean playing = true;

    ImageButton playButton;
    ImageButton pauseButton;
    private ImageButton volUpButton, volDownButton;
    private ImageButton lastItemButton, nextItemButton;
    private ImageButton backButton;
    
    private Vibrator vibrator;

    private LinearLayout backLayout;

    // video position and file length
    int currentPosition;
    int mediaDuration;
    int placeholder;

    volatile boolean running = true;
    SeekBar seekBar;
    TextView currentTimeText, maxTimeText;
    private TextView playInBackgroundText;
    private Thread pollThread;

    private boolean closeSocketOnExit;

    // 当前音量
    int maxVolume;
    int currentVolume;
    private TextView titleText;

    // use StringBuilder and Formatter to format time strings.
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;

    // set to true when the file is changed.
    protected volatile boolean fileChanged;

    // index of the video file in the list, used for next and previous item.
    private int playlistIndex;

    /**
     * Target of the numbered messages posted here: 0 after currentPosition changes, 1 after volume
     * values change or a file is opened, and 2 after mediaDuration changes and once from initViews
     * one second after start.
     */
    Handler handler = new VideoPlayerHandler(this);
    private boolean inBackground = false;


    // used for next and previous item.
    private List playlist = null;


    private boolean onlineVideo = false;
    /**
     * Zeroes mediaDuration and posts message 1 before asking the remote side to open the file, so
     * no stale length is kept. The request is Openfile followed by Open, the URL-encoded absolute
     * path and its MIME type. With no socket nothing is sent, and write errors are only printed.
     */
    private void playFile(File file) {
        // update the status.
        mediaDuration = 0;
        handler.sendEmptyMessage(1);

        if (app.getSocket() != null) {
            try {
                String path = file.getAbsolutePath();
                String command = "Openfile\r\nOpen " + UrlCodec.encodePath(path) + " "
                        + MimeTypes.getMimeType(path) + "\r\n\r\n";

                app.getSocket().getOutputStream().write(command.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the command as MediaControl, a line break, the command, a space and a blank line;
     * play, pause and finish go through here, and the flush sends them at once.
     */
    private void sendCommand(String command) {
        if (app.getSocket() != null) {
            try {
                String commandString =  "MediaControl\r\n" + command + " " + "\r\n\r\n";
                app.getSocket().getOutputStream().write(commandString.getBytes());
                app.getSocket().getOutputStream().flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    


    
    /**
     * Volume is changed by sending KEYEVENT volume codes rather than a MediaControl command, the
     * same way onKeyDown forwards the hardware keys.
     */
    private void adjustVolume(boolean up) {
        if (up) {
            sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP);
        } else {
            sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN);
        }
    }

    /**
     * Converts milliseconds to mm:ss, or to hh:mm:ss from one hour up. For example, 3725000 gives
     * 3725 s, hour 1, min 62 % 60 = 2, sec 5, so 01:02:05. initViews must already have created
     * timeBuilder and timeFormatter.
     */
    final String formatTime(int time) {
        int totalSeconds = time / 1000;
        int sec = totalSeconds % 60;
        int min = totalSeconds / 60 % 60;
        int hour = totalSeconds / 3600;

        // The Formatter appends into timeBuilder, so the builder is cleared first; otherwise each
        // result would include all earlier ones.
        timeBuilder.setLength(0);
        if (hour > 0) {
            return timeFormatter.format("%02d:%02d:%02d", hour, min, sec).toString();
        } else {
            return timeFormatter.format("%02d:%02d", min, sec).toString();
        }
    }

    /**
     * The position is sent right after seekTo with no trailing space, unlike the commands built by
     * sendCommand.
     */
    final void seekTo(int pos) {
        if (app.getSocket() != null) {
            try {
            	 String commandString = "MediaControl\r\n" + "seekTo " + pos + "\r\n\r\n";
                 app.getSocket().getOutputStream().write(commandString.getBytes());
                 app.getSocket().getOutputStream().flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every control to this activity's onClick and builds the time formatter. It then starts
     * the status poll thread and schedules message 2 one second later.
     */
    private void initViews() {
    	
        pauseButton = (ImageButton) findViewById(R.id.ibutn_pause);
        pauseButton.setOnClickListener(this);

        playButton = (ImageButton) findViewById(R.id.ibutn_play);
        playButton.setOnClickListener(this);

        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

        lastItemButton = (ImageButton) findViewById(R.id.ibutn_lastitem);
        lastItemButton.setOnClickListener(this);

        nextItemButton = (ImageButton) findViewById(R.id.ibutn_nextitem);
        nextItemButton.setOnClickListener(this);

        volUpButton = (ImageButton) findViewById(R.id.ibutn_volup);
        volUpButton.setOnClickListener(this);

        volDownButton = (ImageButton) findViewById(R.id.ibutn_voldown);
        volDownButton.setOnClickListener(this);

        backButton = (ImageButton) findViewById(R.id.video_back);
        backButton.setOnClickListener(this);
        
        backLayout = (LinearLayout) findViewById(R.id.ll_videoback);
        backLayout.setOnClickListener(this);

        playInBackgroundText = (TextView) findViewById(R.id.playinbackground);
        playInBackgroundText.setOnClickListener(this);

        currentTimeText = (TextView) findViewById(R.id.tv_current);
        maxTimeText = (TextView) findViewById(R.id.tv_max);
        
        seekBar = (SeekBar) findViewById(R.id.sb_duration);
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        pollThread = new Thread(new StatusPollTask(this));
        pollThread.start();

        handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Defaults to 23 when there is no socket, when the read fails, or when the reply has no
     * version:N. Math.max turns a -1 end-of-stream read into an empty string instead of an
     * exception from the String constructor.
     */
    final int getServerVersion() {
        int serverVersion = 23;
        if (app.getSocket() != null) {
            try {
           	 	app.getSocket().getOutputStream().write("serverinfo\r\nserverinfo \r\n\r\n".getBytes());
           	 	app.getSocket().getOutputStream().flush();

                byte[] reply = new byte[1024];
                int length = app.getSocket().getInputStream().read(reply);
                String text = new String(reply, 0, Math.max(length, 0));

                Pattern p = Pattern.compile("version:(\\d+)");
                Matcher m = p.matcher(text);

                if (m.find()) {
                   serverVersion = Integer.valueOf(m.group(1));
                }
            } catch (IOException e) {
            }
        }

        return serverVersion;
    }

    /**
     * Expects the whole reply, at most 10 bytes from one read, to be a bare integer; any failure,
     * including end of stream or non-numeric text, is caught and gives 0.
     */
    final int getCurrentPos() {

        int pos = 0;
        if (app.getSocket() != null) {
            try {
            	 app.getSocket().getOutputStream().write("MediaControl\r\ngetCurrentPos \r\n\r\n".getBytes());
            	 app.getSocket().getOutputStream().flush();

                 byte[] reply = new byte[10];
                int length = app.getSocket().getInputStream().read(reply);
                String text = new String(reply, 0, length);
                pos = Integer.valueOf(text);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return pos;

    }

    
    /**
     * Returns the CurrentPosition value, which may be negative, or 0 if it is absent. As side
     * effects it stores CurrentVolume a/b into currentVolume and maxVolume and MediaDuration into
     * mediaDuration, posting messages 1 and 2. Each key is searched independently, so a reply of
     * CurrentPosition:5000 CurrentVolume:7/15 returns 5000 and sets volume 7 of 15.
     */
    final int queryPositionAndVolume() {
        int pos = 0;
        if (app.getSocket() != null) {
            try {
            	 app.getSocket().getOutputStream().write("MediaControl\r\ngetCurrentPosition \r\n\r\n".getBytes());
            	 app.getSocket().getOutputStream().flush();

                 byte[] reply = new byte[512];
                int length = app.getSocket().getInputStream().read(reply);
                String text = new String(reply, 0, length);

                Pattern p = Pattern.compile("CurrentPosition:(-?\\d+)");
                Matcher m = p.matcher(text);

                if (m.find()) {
                    pos = Integer.valueOf(m.group(1));
                }

                p = Pattern.compile("CurrentVolume:(\\d+)/(\\d+)");
                m = p.matcher(text);
                if (m.find()) {
                	currentVolume = Integer.valueOf(m.group(1));
                    maxVolume = Integer.valueOf(m.group(2));
                    handler.sendEmptyMessage(1);
                }

                p = Pattern.compile("MediaDuration:(\\d+)");
                m = p.matcher(text);
                if (m.find()) {
                    mediaDuration = Integer.valueOf(m.group(1));
                    handler.sendEmptyMessage(2);
                }
                

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return pos;

    }

    /**
     * Uses the same single-read, bare-integer reply as getCurrentPos and returns 0 on any failure.
     */
    final int getDuration() {

        int duration = 0;
        if (app.getSocket() != null) {
            try {
            	 app.getSocket().getOutputStream().write("MediaControl\r\ngetDuration \r\n\r\n".getBytes());
            	 app.getSocket().getOutputStream().flush();

               byte[] reply = new byte[10];
                int length = app.getSocket().getInputStream().read(reply);
                String text = new String(reply, 0, length);
                duration = Integer.valueOf(text);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return duration;

    }

    /**
     * Returns MediaDuration from the reply, or 0 if it is absent. It also updates currentPosition
     * with message 0 and the volume pair with message 1 when they are present. Unlike
     * queryPositionAndVolume, it does not store the duration in mediaDuration.
     */
    final int queryMediaDuration() {

        int duration = 0;
        if (app.getSocket() != null) {
            try {
            	 app.getSocket().getOutputStream().write("MediaControl\r\ngetMediaDuration \r\n\r\n".getBytes());
            	 app.getSocket().getOutputStream().flush();

                 byte[] reply = new byte[1024];
                int length = app.getSocket().getInputStream().read(reply);
                String text = new String(reply, 0, length);

                Pattern p = Pattern.compile("CurrentPosition:(-?\\d+)");
                Matcher m = p.matcher(text);

                if (m.find()) {
                	currentPosition = Integer.valueOf(m.group(1));
                    handler.sendEmptyMessage(0);
                }

                p = Pattern.compile("CurrentVolume:(\\d+)/(\\d+)");
                m = p.matcher(text);
                if (m.find()) {
                	currentVolume = Integer.valueOf(m.group(1));
                    maxVolume = Integer.valueOf(m.group(2));
                    handler.sendEmptyMessage(1);
                }

                p = Pattern.compile("MediaDuration:(\\d+)");
                m = p.matcher(text);
                if (m.find()) {
                    duration = Integer.valueOf(m.group(1));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return duration;

    }
    
    /**
     * Advances with wrap-around: with three items, index 2 goes to 0, and an index of -1 (current
     * file not in the list) lands on 0. Resets the time labels and seek bar and sets fileChanged
     * before the new status arrives.
     */
    private boolean playNext() {
        if (playlist != null && playlist.size() > 0) {
            playlistIndex++;
            if (playlistIndex >= playlist.size()) {
                playlistIndex = 0;
            }

            File file = (File) playlist.get(playlistIndex);
            playFile(file);
            titleText.setText(file.getName());

            currentTimeText.setText("00:00");
            maxTimeText.setText("00:00");
            seekBar.setProgress(0);
            fileChanged = true;

            return true;
        }

        return false;
    }

    /**
     * Steps back with wrap-around: index 0 goes to size-1, and -1 from a file not in the list
     * becomes -2, then size-1.
     */
    private boolean playPrevious() {
        if (playlist != null && playlist.size() > 0) {
            playlistIndex--;
            if (playlistIndex < 0) {
                playlistIndex = playlist.size() - 1;
            }

            File file = (File) playlist.get(playlistIndex);
            playFile(file);
            titleText.setText(file.getName());

            currentTimeText.setText("00:00");
            maxTimeText.setText("00:00");
            seekBar.setProgress(0);
            fileChanged = true;

            return true;
        }

        return false;
    }

    // reads and discards pending input until the read times out or the stream ends.
    void drainInput() {
        if (app.getSocket() != null) {
            byte[] data = new byte[1024];
            try {
                while (true) {
                    // Each read waits at most 500 ms; a timeout raises SocketTimeoutException, an
                    // IOException, which ends the loop. The timeout stays set on the shared socket
                    // afterwards, so later reads on it also give up after 500 ms.
                    app.getSocket().setSoTimeout(500);
                    if (app.getSocket().getInputStream().read(data) < 0) {
                        break;
                    }
                }
            } catch (IOException e) {
            }
        }
    }
    
    /**
     * Sends an Android key code on the KEYEVENT channel; the socket is fetched once into a local
     * variable, so the write and the flush use the same one.
     */
    public void sendKeyEvent(int keyEvent){
    	try {
            Socket currentSocket = app.getSocket();
            if (currentSocket != null) {
                String keyCommand = "KEYEVENT\r\n" + keyEvent + "\r\n" + "\r\n";
                currentSocket.getOutputStream().write(keyCommand.getBytes());
                currentSocket.getOutputStream().flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the raw text of one read of up to 10 bytes, or 0/0 with no socket or on error.
     */
    public String getVolume(){
    	if (app.getSocket() != null) {
            try {
           	 	app.getSocket().getOutputStream().write("MediaControl\r\ngetVolume \r\n\r\n".getBytes());
           	 	app.getSocket().getOutputStream().flush();

                byte[] reply = new byte[10];
                int length = app.getSocket().getInputStream().read(reply);
                String text = new String(reply, 0, length);
                return  text;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }    	
    	return "0/0";
    }
    
     /**
      * Returns the pair from CurrentVolume:a/b, so CurrentVolume:7/15 gives 7/15. If the key is
      * missing, the whole reply text is returned; 0/0 comes back only when there is no socket or
      * the read fails before text is set. Also updates currentPosition and mediaDuration, posting
      * messages 0 and 2.
      */
     public String getCurrentVolume(){
        String text = "0/0";
    	 if (app.getSocket() != null) {
             try {
            	 app.getSocket().getOutputStream().write("MediaControl\r\ngetCurrentVolume \r\n\r\n".getBytes());
            	 app.getSocket().getOutputStream().flush();

                  byte[] reply = new byte[1024];
                 int length = app.getSocket().getInputStream().read(reply);
                 text = new String(reply, 0, length);


                  Pattern p = Pattern.compile("CurrentPosition:(-?\\d+)");
                 Matcher m = p.matcher(text);
                 if (m.find()) {
                 	currentPosition = Integer.valueOf(m.group(1));
                     handler.sendEmptyMessage(0);
                 }

                 p = Pattern.compile("MediaDuration:(\\d+)");
                 m = p.matcher(text);
                 if (m.find()) {
                     mediaDuration = Integer.valueOf(m.group(1));
                     handler.sendEmptyMessage(2);
                 }
                 

                 p = Pattern.compile("CurrentVolume:(\\d+)/(\\d+)");
                 m = p.matcher(text);
                 if (m.find()) {
                 	// group(0) is the whole match, so removing the prefix leaves just the a/b
                 	// digits.
                 	text = m.group(0).replace("CurrentVolume:","");
                 }

             } catch (Exception e) {
                 e.printStackTrace();
             }
         }	
    	 
    	return text;
    }

    @Override
    public void finish() {
        // 释放wifi的锁定，恢复wifi睡眠策略。
        try {
            // Any exception from releasing the lock is ignored, so the rest of finish still runs.
            wifiLock.release();
        } catch (Exception e) {
        }

        // Unless play-in-background was chosen, finish is sent twice, 200 ms apart, with the sleep
        // running on the calling thread; finishing is set between the two sends.
        if (!inBackground) {
            sendCommand("finish");
        }
        finishing = true;
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!inBackground) {
            sendCommand("finish");
        }
        finishing = true;
        super.finish();
        // Closes the shared socket only when the starting intent passed needCloseSocket as true;
        // otherwise it stays open for the rest of the app.
        if (closeSocketOnExit) {
            if (app.getSocket() != null) {
                try {
                    app.getSocket().getInputStream().close();
                    app.getSocket().getOutputStream().close();
                    app.getSocket().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_videoback:
            finish();
            break;
        case R.id.video_back:
            finish();
            break;
            case R.id.playinbackground:
                // Marks background playback so that finish() skips the finish commands and the
                // remote video keeps playing.
                inBackground =true;
                Log.e("devlog", "click playi background.........");
                finish();
                break;
        case R.id.ibutn_lastitem:
            playPrevious();
            vibrator.vibrate(100L);
            break;
        case R.id.ibutn_nextitem:
            playNext();
            vibrator.vibrate(100L);
            break;
        case R.id.ibutn_volup:
            adjustVolume(true);
            vibrator.vibrate(100L);
            break;
        case R.id.ibutn_voldown:
            adjustVolume(false);
            vibrator.vibrate(100L);
            break;
        // Play and pause swap which button is visible, so only the action that applies is offered;
        // each control click also vibrates for 100 ms.
        case R.id.ibutn_pause:
            sendCommand("pause");
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            vibrator.vibrate(100L);
            break;
        case R.id.ibutn_play:
            sendCommand("play");
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
            vibrator.vibrate(100L);
            break;

        default:
            break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
       wifiLock =  wm.createWifiLock("remote player video");
       vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Held while this screen is open and released at the start of finish().
        wifiLock.acquire();
        setContentView(R.layout.remoteplayer_video);

        app = (ContextApp) getApplication();

        File file = app.getCurrentFile();

        // Read once here; finish() uses it to decide whether the socket is closed.
        closeSocketOnExit = getIntent().getBooleanExtra("needCloseSocket", false);

        titleText = (TextView) findViewById(R.id.videotitle);

                if (file != null) {
            titleText.setText(file.getName());
        }

        initViews();

        playlist = MainActivity.sharedMediaList;
        if (playlist != null) {
            // indexOf gives -1 when the file is not in the list, and playNext and playPrevious
            // handle that value.
            playlistIndex = playlist.indexOf(file);
        }

        onlineVideo = getIntent().getBooleanExtra("online_video", false);
        // Online videos show the Title extra instead of a file name and drop the playlist, so next
        // and previous do nothing.
        if (onlineVideo) {
             String title = getIntent().getStringExtra("Title");
             titleText.setText(title);
            playlist = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware volume keys are forwarded to the remote device and consumed, so the phone's own
        // volume does not change; all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            sendKeyEvent(KeyEvent.KEYCODE_VOLUME_DOWN);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            sendKeyEvent(KeyEvent.KEYCODE_VOLUME_UP);
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    /**
     * Application object that holds the shared socket and the current file; assigned in onCreate
     * before initViews starts the poll thread.
     */
    ContextApp app;
}
