/*
 * Remote-control screen for media played on another device over a socket held by the application
 * object. Commands that need no answer are handed to MsgPassService as the "command" extra of an
 * Intent, while the query methods write directly to the shared socket and parse the reply with
 * regular expressions. Query replies update the shared fields currentPosition, volume, maxVolume
 * and duration, and post what-codes 0, 1 or 2 to handler. Playlist navigation follows loopMode,
 * which the three mode buttons cycle. finish releases the Wi-Fi lock, sends "finish" twice and
 * closes the socket only when the starting Intent asked for it.
 */
package com.zalletia.belnenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.escreen.util.Logger;
import com.belnenex.util.MsgPassService;

import java.io.File;
import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemotePlayerBackward extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageButton backButton;
    private ImageButton pauseButton;
    private ImageButton playButton;
    private ImageButton rewindButton;
    private ImageButton forwardButton;
    private ImageButton prevButton;
    private ImageButton nextButton;
    /**
     * Shared by every formatTime call: timeFormatter appends into this builder, so formatTime
     * empties it before each use.
     */
    private StringBuilder timeBuilder;
    private Formatter timeFormatter;
    private ListView musicList;
    private TextView titleView;
    private ImageButton loopOneButton;
    private ImageButton loopButton;
    private ImageButton randomButton;
    SeekBar volumeSeekBar;
    SeekBar progressSeekBar;
    /**
     * Play mode, 0 is loop one, 1 is loop, 2 random
     */
     int loopMode = 1;
    /**
     * Created in onCreate only when the current file's MIME type contains "audio"; otherwise it
     * stays null, and playNext, playPrevious and onItemClick dereference it.
     */
    PlaylistAdapter playlistAdapter;
    boolean autoPlay = true;
     long lastSeekTime = -1;
    /**
     * Last known playback position in ms, set by seekTo and by the CurrentPosition field parsed in
     * getMediaDuration and getCurrentVolume; rewind and fast-forward offset from it.
     */
    int currentPosition;
     volatile boolean running = true;
    private WifiManager.WifiLock wifiLock;
     /**
      * Receives what-code 0 after currentPosition changes, 1 after volume or maxVolume change (and
      * from openFile and initViews), and 2 after duration changes (and from initViews).
      */
     Handler handler = new PlaybackMessageHandler(this);
    /**
     * Reset to 0 by openFile and filled from the MediaDuration field of a reply.
     */
    int duration;
    TextView timeView;
    /**
     * Read from the "needCloseSocket" Intent extra, default false; checked only in finish.
     */
    boolean closeSocketOnFinish;

    /**
     * Index into playlistAdapter.files of the item being played; set from indexOf in onCreate,
     * from list taps and by playNext/playPrevious.
     */
    int currentIndex;
    /**
     * maxVolume and volume come from a "CurrentVolume:v/max" reply; the volume keys keep volume
     * between 0 and maxVolume, so with maxVolume still 0 the up key can only send 0.
     */
    int maxVolume;
    int volume;
    /**
     * Used to trigger whether music is playing
     */
     volatile boolean playing;
    int pendingCount;
    /**
     * Written as true in finish; volatile so other threads such as the worker see the write.
     */
    volatile boolean stopped;
    private Thread worker;

    /**
     * Its socket is shared by every query method and by clearInputStream, so each request expects
     * the next bytes read to be its own reply.
     */
    ContextApp app;

     boolean hasMedia = false;
    private int musicPosition=0 ;

    /**
     * Splits ms into h/m/s and prints hours only when nonzero, e.g. 3725000 ms gives 3725 s, so
     * "01:02:05", and 65000 ms gives "01:05".
     */
    private String formatTime(int ms) {
        int seconds = ms / 1000;
        int sec = seconds % 60;
        int min = (seconds / 60) % 60;
        int hour = seconds / 3600;
        timeBuilder.setLength(0);
        return hour > 0 ? timeFormatter.format("%02d:%02d:%02d", hour, min, sec).toString() :
                timeFormatter.format("%02d:%02d", min, sec).toString();
    }

    /**
     * Clears duration and posts message 1 before the command goes out; the command line carries
     * the path encoded by UrlCodec.encodePath, a space, then its MIME type.
     */
    private void openFile(File item) {
        duration = 0;
        handler.sendEmptyMessage(1);
        String path = item.getAbsolutePath();
        sendCommand("Openfile\r\nOpen " + UrlCodec.encodePath(path) + " " + MimeTypes.getMimeType(path) +
                "\r\n\r\n");
    }

    /**
     * Fire-and-forget: the text goes to MsgPassService through startService and no reply is read
     * here, unlike the query methods below.
     */
    private void sendCommand(String command) {
        Intent intent = new Intent(this, MsgPassService.class);
        intent.putExtra("command", command);
        startService(intent);
    }

    /**
     * Stores the target locally before sending, so a second rewind or fast-forward builds on it
     * without waiting for a reply.
     */
    final void seekTo(int position) {
        currentPosition = position;
        sendCommand("MediaControl\r\nseekTo " + position + "\r\n\r\n");
    }

    /**
     * Adds a space after the command word before CRLF, as the query commands do, e.g.
     * "MediaControl\r\npause \r\n\r\n".
     */
    private void sendMediaControl(String command) {
        sendCommand("MediaControl\r\n" + command + " \r\n\r\n");
    }

    final void setVolume(int volume) {
        this.volume = volume;
        sendCommand("MediaControl\r\nsetVolume " + volume + "\r\n\r\n");
    }

    /**
     * Must run after setContentView because it looks up the layout's views; each call also starts
     * a new worker thread.
     */
    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        pauseButton = (ImageButton) findViewById(R.id.pause);
        pauseButton.setOnClickListener(this);
        playButton = (ImageButton) findViewById(R.id.play);
        playButton.setOnClickListener(this);

        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        rewindButton = (ImageButton) findViewById(R.id.rew);
        rewindButton.setOnClickListener(this);
        forwardButton = (ImageButton) findViewById(R.id.ffwd);
        forwardButton.setOnClickListener(this);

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
        volumeSeekBar = (SeekBar) findViewById(R.id.volumn_progress);
        volumeSeekBar.setProgress(0);
        progressSeekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
        progressSeekBar.setProgress(0);

        // First refresh message, what-code 1, one second after setup; what-code 2 follows the same
        // way once the worker has started.
        handler.sendEmptyMessageDelayed(1, 1000);
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

        progressSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

        // The poll task receives this activity and runs off the UI thread until the activity's
        // flags change.
        worker = new Thread(new PlaybackPollTask(this));
        worker.start();

        handler.sendEmptyMessageDelayed(2, 1000);
    }

    /**
     * Sends "serverinfo" and takes the first "version:<digits>" in the reply, e.g. "name:x
     * version:31" gives 31.
     */
    final int getServerVersion() {
        int version = 23;
        if (app.getSocket() != null)
            try {
                app.getSocket().getOutputStream()
                        .write("serverinfo\r\nserverinfo \r\n\r\n".getBytes());
                app.getSocket().getOutputStream().flush();
                byte[] reply = new byte[1024];
                // The whole reply must arrive in one read of up to 1024 bytes. Version 23 is
                // returned when there is no socket, on an IOException, or when the reply (empty at
                // the end of the stream) has no "version:" field.
                int length = app.getSocket().getInputStream().read(reply);
                String text = new String(reply, 0, Math.max(length, 0));
                Matcher matcher = Pattern.compile("version:(\\d+)")
                        .matcher(text);
                if (matcher.find())
                    version = Integer.valueOf(matcher.group(1));
            } catch (IOException e) {
            }
        return version;

    }

    /**
     * The reply, at most 10 bytes, must be a bare integer such as "45000"; any other text, no
     * data, or an I/O error is printed and 0 returned. The result is not stored in
     * currentPosition.
     */
    final int getCurrentPos() {
        int position = 0;
        if (app.getSocket() != null)
            try {
                app.getSocket().getOutputStream()
                        .write("MediaControl\r\ngetCurrentPos \r\n\r\n".getBytes());
                app.getSocket().getOutputStream().flush();
                byte[] reply = new byte[10];
                int length = app.getSocket().getInputStream().read(reply);
                String text = new String(reply, 0, length);
                position = Integer.valueOf(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return position;
    }

    /**
     * For a reply such as "CurrentPosition:12000 CurrentVolume:7/15 MediaDuration:180000" it
     * returns 12000, sets volume 7 and maxVolume 15 and posts 1, then sets duration 180000 and
     * posts 2. Missing fields are simply skipped, and the returned position is not stored.
     */
    final int getCurrentPosition() {
        int position = 0;
        if (app.getSocket() != null)
            try {

                app.getSocket().getOutputStream()
                        .write("MediaControl\r\ngetCurrentPosition \r\n\r\n".getBytes());
                app.getSocket().getOutputStream().flush();
                byte[] reply = new byte[512];
                int length = app.getSocket().getInputStream().read(reply);
                String text = new String(reply, 0, length);
                Matcher matcher = Pattern.compile("CurrentPosition:(-?\\d+)")
                        .matcher(text);
                if (matcher.find())
                    position = Integer.valueOf(matcher.group(1));
                matcher = Pattern.compile("CurrentVolume:(\\d+)/(\\d+)")
                        .matcher(text);
                if (matcher.find()) {
                    volume = Integer.valueOf(matcher.group(1));
                    maxVolume = Integer.valueOf(matcher.group(2));
                    handler.sendEmptyMessage(1);
                }
                matcher = Pattern.compile("MediaDuration:(\\d+)").matcher(text);
                if (matcher.find()) {
                    duration = Integer.valueOf(matcher.group(1));
                    handler.sendEmptyMessage(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        return position;
    }

    /**
     * Same reply rules as getCurrentPos: a bare integer up to 10 bytes, otherwise 0 after printing
     * the exception.
     */
    final int getDuration() {
        int result = 0;
        if (app.getSocket() != null)
            try {
                app.getSocket().getOutputStream()
                        .write("MediaControl\r\ngetDuration \r\n\r\n".getBytes());
                app.getSocket().getOutputStream().flush();
                byte[] reply = new byte[10];
                int length = app.getSocket().getInputStream().read(reply);
                String text = new String(reply, 0, length);
                result = Integer.valueOf(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return result;
    }

    /**
     * The opposite of getCurrentPosition: the position is stored in currentPosition (posting 0)
     * and volume fields are stored (posting 1), while the duration is only returned, 0 when the
     * field is absent.
     */
    final int getMediaDuration() {
        int result = 0;
        if (app.getSocket() != null)
            try {
                app.getSocket().getOutputStream()
                        .write("MediaControl\r\ngetMediaDuration \r\n\r\n".getBytes());
                app.getSocket().getOutputStream().flush();
                byte[] reply = new byte[1024];
                int length = app.getSocket().getInputStream().read(reply);
                String text = new String(reply, 0, length);
                Matcher matcher = Pattern.compile("CurrentPosition:(-?\\d+)")
                        .matcher(text);
                if (matcher.find()) {
                    currentPosition = Integer.valueOf(matcher.group(1));
                    handler.sendEmptyMessage(0);
                }
                matcher = Pattern.compile("CurrentVolume:(\\d+)/(\\d+)")
                        .matcher(text);
                if (matcher.find()) {
                    volume = Integer.valueOf(matcher.group(1));
                    maxVolume = Integer.valueOf(matcher.group(2));
                    handler.sendEmptyMessage(1);
                }
                matcher = Pattern.compile("MediaDuration:(\\d+)").matcher(text);
                if (matcher.find())
                    result = Integer.valueOf(matcher.group(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        return result;
    }

    /**
     * Each of the three mode buttons advances the same cycle 0, 1, 2, 0, so pressing any of them
     * from loop (1) selects random (2).
     */
    private void switchPlayMode() {
        loopMode = loopMode + 1;
        if (loopMode > 2) {
            loopMode = 0;
        }
        switch (loopMode) {
            case 0:
                randomButton.setImageResource(R.drawable.button_random_off);
                loopButton.setImageResource(R.drawable.button_single_on);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.keep), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                loopButton.setImageResource(R.drawable.button_order_on);
                Toast.makeText(getApplicationContext(), getString(R.string.goon), Toast.LENGTH_SHORT)
                        .show();
                break;
            case 2:
                Toast.makeText(getApplicationContext(), getString(R.string.random), Toast.LENGTH_SHORT).show();
                loopButton.setImageResource(R.drawable.button_order_off);
                randomButton.setImageResource(R.drawable.button_random_on);
                break;
        }
    }

    /**
     * Loop-one keeps the index; random picks 0..size-1, possibly the same index, and needs a
     * non-empty list because Random.nextInt(0) throws; loop mode steps forward and wraps, e.g.
     * with 5 files index 4 becomes 0 and index 2 becomes 3.
     */
    final void playNext() {
        if (loopMode == 0) {
            currentIndex = currentIndex;
        } else if (loopMode == 2) {
            currentIndex = new Random().nextInt(playlistAdapter.files.size());
        } else if (currentIndex == playlistAdapter.files.size() - 1) {
            currentIndex = 0;
        } else if (currentIndex < playlistAdapter.files.size() - 1 && currentIndex >= 0) {
            currentIndex = currentIndex + 1;
        }
        File file = (File) playlistAdapter.getItem(currentIndex);
        openFile(file);

        titleView.setText(file.getName());
        playlistAdapter.notifyDataSetChanged();
        playing = true;
    }

    /**
     * No wrap in loop mode: at index 0 (or outside the list) a toast is shown and nothing is
     * opened, e.g. index 3 becomes 2 and index 0 stops.
     */
    final void playPrevious() {
        if (loopMode == 0) {
            currentIndex = currentIndex;
        } else if (loopMode == 2) {
            currentIndex = new Random().nextInt(playlistAdapter.files.size());
        } else if (currentIndex <= playlistAdapter.files.size() - 1
                && currentIndex >= 1) {
            currentIndex = currentIndex - 1;
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.firstplay), Toast.LENGTH_SHORT).show();
            return;
        }
        File file = (File) playlistAdapter.getItem(currentIndex);
        openFile(file);
        titleView.setText(file.getName());
        playlistAdapter.notifyDataSetChanged();
        playing = true;
    }

    /**
     * Clear the contents of the socket inputstream
     */
    void clearInputStream() {
        // Reading until a timeout throws discards bytes already waiting, so a later query's read
        // starts with the reply to its own request.
        if (app.getSocket() != null) {
            byte[] b = new byte[1024];
            try {
                while (true) {
                    // Each read blocks at most 500 ms, and draining ends when a read throws,
                    // normally the timeout, or at the end of the stream. The timeout stays set on
                    // the shared socket, so later reads by other methods also give up after 500 ms.
                    app.getSocket().setSoTimeout(500);
                    if (app.getSocket().getInputStream().read(b) < 0) {
                        break;
                    }
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 获取音量
     */
    public String getVolume() {

        // Returns the raw reply of up to 10 bytes unparsed, or "0/0" with no socket or on any
        // exception.
        if (app.getSocket() != null) {
            try {
                app.getSocket().getOutputStream()
                        .write("MediaControl\r\ngetVolume \r\n\r\n".getBytes());
                app.getSocket().getOutputStream().flush();
                byte[] reply = new byte[10];
                int length = app.getSocket().getInputStream().read(reply);
                String text = new String(reply, 0, length);
                return text;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "0/0";
    }

    /**
     * 获取当前音量
     */
    public String getCurrentVolume() {
        // Stays "0/0" when there is no socket; on an exception after the read it keeps whatever
        // was already assigned.
        String result = "0/0";
        if (app.getSocket() != null)
            try {
                app.getSocket().getOutputStream()
                        .write("MediaControl\r\ngetCurrentVolume \r\n\r\n".getBytes());
                app.getSocket().getOutputStream().flush();
                byte[] reply = new byte[1024];
                int length = app.getSocket().getInputStream().read(reply);
                String text = new String(reply, 0, length);
                // If the reply has no volume field, the whole reply text is what gets returned.
                result = text;
                Matcher matcher = Pattern.compile("CurrentPosition:(-?\\d+)")
                        .matcher(text);
                if (matcher.find()) {
                    currentPosition = Integer.valueOf(matcher.group(1));
                    handler.sendEmptyMessage(0);
                }
                matcher = Pattern.compile("MediaDuration:(\\d+)").matcher(text);
                if (matcher.find()) {
                    duration = Integer.valueOf(matcher.group(1));
                    handler.sendEmptyMessage(2);
                }
                matcher = Pattern.compile("CurrentVolume:(\\d+)/(\\d+)")
                        .matcher(text);
                if (matcher.find())
                    result = (matcher.group(0)).replace("CurrentVolume:", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

        return result;
    }

    /***
     * Exit, release the Wi-Fi lock, tell the receiver to finish the current
     * playing media and close the socket if requested
     */
    @Override
    public void finish() {
        // Any exception from releasing is swallowed so the finish commands and socket close still
        // run.
        try {
            wifiLock.release();
        } catch (Exception e) {

        }

        // "finish" is sent, then again after a 200 ms pause, with stopped set both times.
        sendMediaControl("finish");

        stopped = true;
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendMediaControl("finish");
        stopped = true;

        super.finish();
        // Only closes when the Intent requested it; streams are closed before the socket and
        // errors are only printed.
        if (closeSocketOnFinish && app.getSocket() != null) {
            try {
                app.getSocket().getInputStream().close();
                app.getSocket().getOutputStream().close();
                app.getSocket().close();
            } catch (IOException ioexception) {
                ioexception.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Java matches cases by value, so the leading default only catches ids not listed below.
        switch (view.getId()) {
            default:
                return;
            // Play and pause swap visibility so only the button for the opposite action is shown.
            case R.id.play:
                sendMediaControl("play");
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                return;
            case R.id.pause:
                sendMediaControl("pause");
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                return;
            case R.id.rew:
                // Jumps 5000 ms from the position last sought or reported to the poll, e.g.
                // 12000 becomes 7000 or 17000. The result is passed on unclamped.
                seekTo(currentPosition - 5000);
                return;
            case R.id.ffwd:
                seekTo(currentPosition + 5000);
                return;
            case R.id.next:
                playNext();
                return;
            case R.id.prev:
                playPrevious();
                return;
            case R.id.back:
                finish();
                return;
            // All three mode buttons share the same cycle; which one was tapped does not matter.
            case R.id.music_loop_one:
                switchPlayMode();
                return;
            case R.id.music_loop:
                switchPlayMode();
                return;
            case R.id.music_random:
                switchPlayMode();
                return;

        }
    }

    /***
     * A Wi-Fi lock is obtained, the window title is hidden and the player
     * views are set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock("remote player");
        // Held while this screen is open and released in finish.
        wifiLock.acquire();
        setContentView(R.layout.remoteplayer);
        app = (ContextApp) getApplication();

        File source = app.getCurrentFile();
        // Intent extras: needCloseSocket and hasmedia default to false, musicPosition to 0.
        closeSocketOnFinish = getIntent().getBooleanExtra("needCloseSocket", false);

        hasMedia = getIntent().getBooleanExtra("hasmedia",false);

        musicPosition = getIntent().getIntExtra("musicPosition",0);
        Logger.debug("music position is "+ musicPosition);

        titleView = (TextView) findViewById(R.id.musictitle);
        if (source != null) {
            titleView.setText(source.getName());
        }
        // Runs after titleView is set and before the adapter exists, so the worker thread may
        // start while playlistAdapter is still null.
        initViews();

        // Audio files get a playlist; for video files the playlist and its
        // buttons are hidden
        if (source != null
                && MimeTypes.getMimeType(source.getName()).contains("audio")) {
            playlistAdapter = new PlaylistAdapter(this, this);
            musicList.setAdapter(playlistAdapter);

            if(hasMedia){
                musicList.setSelection(musicPosition);
            }
            // currentIndex is the source's position in the adapter, the start point for next and
            // previous.
            currentIndex = playlistAdapter.indexOf(source);

        }
        // A file that is neither audio nor video leaves the list and its buttons visible with no
        // adapter set.
        if (source != null
                && MimeTypes.getMimeType(source.getName()).contains("video")) {
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            loopButton.setVisibility(View.GONE);
            loopOneButton.setVisibility(View.GONE);
            randomButton.setVisibility(View.GONE);
            musicList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int index, long l) {
        // The index is taken before notifyDataSetChanged, so the redrawn list already reflects the
        // tapped item.
        currentIndex = index;
        File source = (File) playlistAdapter.getItem(index);
        playlistAdapter.notifyDataSetChanged();
        openFile(source);
        titleView.setText(source.getName());
        playing = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 25 and 24 are KeyEvent.KEYCODE_VOLUME_DOWN and KEYCODE_VOLUME_UP; returning true
        // consumes the key, so only the remote volume changes. Down from 0 stays 0; the seek bar
        // and the remote are both updated.
        if (keyCode == 25) { // Decrease the volume and send it to the receiver

            volume = volume - 1;
            if (volume <= 0)
                volume = 0;
            volumeSeekBar.setProgress(volume);
            setVolume(volume);
            return true;
        }
        if (keyCode == 24) { // Raise the volume and send it to the receiver

            volume = volume + 1;

            // Clamps to the last reported maximum, e.g. 15 plus one stays 15.
            if (volume > maxVolume)
                volume = maxVolume;

            volumeSeekBar.setProgress(volume);
            setVolume(volume);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
