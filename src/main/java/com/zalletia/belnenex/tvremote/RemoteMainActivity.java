/*
 * Runs the remote control screen for a TV. Keys, touch pads and panel buttons are forwarded
 * through RemoteController, accelerometer readings are queued for a SensorEventSender thread, and
 * a UDP responder on port 12305 takes keyboard control. In mirror mode it asks the device for
 * screen captures over UDP on PORT, with ReceiveRunnable receiving and dispatching frames on its
 * own thread and MainHandler pacing later requests until the volatile stopRequested flag is set.
 * onCreate builds views and listeners, onResume restarts mirroring, the input thread and the
 * floating panel, onPause stops them, and finish tears the connection down.
 */
package com.zalletia.belnenex.tvremote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalletia.escreen.util.Logger;
import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.FindDeviceActivity;
import com.zalletia.belnenex.R;
import com.zalletia.belnenex.tvremote.widget.FadingTextView;
import com.zalletia.belnenex.tvremote.widget.FloatingPanel;
import com.zalletia.belnenex.tvremote.widget.PanelActionListener;
import com.zalletia.belnenex.tvremote.widget.PanelEvent;
import com.belnenex.sensormonitor.SensorReading;
import com.belnenex.sensormonitor.UdpResponder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

@SuppressLint("NewApi")
public class RemoteMainActivity extends Activity implements SensorEventListener, View.OnClickListener, PanelActionListener {
    private ContextApp app;
    RemoteController remoteController;
    private SensorManager sensorManager;
    private Sensor gyroscopeSensor;
    private Sensor accelerometerSensor;
    String deviceIp = "";
    private static View rightPanelView;
    LinearLayout rightPanel;
    private AnimationSet hideAnimation;
    private AnimationSet showAnimation;
    private ImageButton exitTvButton;
    private ImageButton homeButton;
    private ImageButton backButton;
    private ImageButton getOutButton;

    /**
     * Shared with ReceiveRunnable and MainHandler; it is created once by startReceiving and closed
     * in finish.
     */
    DatagramSocket udpSocket;
    private Thread receiveThread = null;
    private Thread heartbeatThread = null;
    private PanelClickListener panelListener;
    private volatile boolean finishing;
    private Vibrator vibrator;
    /**
     * resumeMirroring does nothing while this is false.
     */
    private boolean active = true;

    /**
     * MainHandler message 0 shows this bitmap on touchpadMouseView.
     */
    Bitmap screenBitmap;
    private boolean isMirror;
    ImageView touchpadMouseView;
    private ImageView touchpadArrowView;
    private boolean startMirror;
    private final Object lock = new Object();
    /**
     * Statistics shared across instances: calculateRate divides the counts by currentTime minus
     * lastTime and then resets them, and requestCount grows by one per capture request.
     */
    static long receivedCount = 0;
    static long lastTime = 0;
    static long currentTime = 0;
    static long frameRate = 0;
    static long frameSize = 0;
    private static long requestCount = 0;

    // The socket port
    private static final int PORT = 48689;

    /**
     * Volatile because the receive thread reads it in its loop while the UI thread sets it;
     * resumeMirroring clears it, and stopMirroring and the stop methods set it.
     */
    volatile boolean stopRequested;
    /**
     * Written as the first int of every capture request.
     */
    private static final int getScreenCapPacketType = 26;
    PacketDispatcher packetDispatcher = new PacketDispatcher();

    /**
     * Created during field initialization, so it binds to the Looper of the thread that constructs
     * the activity, the main thread, and its messages run there.
     */
    Handler handler = new MainHandler(this);

    /**
     * Creates the UDP socket only when none exists, so later calls reuse it, but each call still
     * starts a new receive thread.
     */
    private void startReceiving() {

        if (udpSocket == null) {
            try {
                udpSocket = new DatagramSocket();
                // The 100 ms timeout makes receive return regularly, which lets ReceiveRunnable
                // recheck stopRequested and send paced requests.
                udpSocket.setSoTimeout(100);
                udpSocket.setReceiveBufferSize(udpSocket.getReceiveBufferSize() * 2);
                // The first request goes out right away, before the receive thread starts.
                sendScreenCapRequest(udpSocket);
            } catch (SocketException e) {
                // On failure udpSocket stays null and the new ReceiveRunnable returns at once.
                e.printStackTrace();
            }

        }
        receiveThread = new Thread(new ReceiveRunnable(this));
        receiveThread.start();
    }

    private void startHeartbeat() {
        heartbeatThread = new Thread(new FrameDisplayTask(this));
        heartbeatThread.start();
    }

    /**
     * Interrupting does not unblock a DatagramSocket receive; the loop sees the flag after its
     * current receive returns, within the 100 ms timeout.
     */
    private void stopReceiving() {
        if (null != receiveThread) {
            stopRequested = true;
            receiveThread.interrupt();
        }
    }

    private void stopHeartbeat() {
        if (null != heartbeatThread) {
            stopRequested = true;
            heartbeatThread.interrupt();
        }
    }

    /**
     * Both animations fill after, so the panel stays at its faded, slid-out end state; the buttons
     * are also set GONE so they stop taking clicks.
     */
    private void hidePanel(View panel) {
        panel.startAnimation(hideAnimation);
        exitTvButton.setVisibility(View.GONE);
        homeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        getOutButton.setVisibility(View.GONE);
    }

    private void showPanel(View panel) {
        panel.startAnimation(showAnimation);
        exitTvButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        getOutButton.setVisibility(View.VISIBLE);
    }

    // Lets helper classes show the right panel.
    static void showPanelFor(RemoteMainActivity activity, View panel) {
        activity.showPanel(panel);
    }

    // Lets helper classes request a screen capture.
    static void sendScreenCapRequestFor(RemoteMainActivity activity, DatagramSocket socket) {
        activity.sendScreenCapRequest(socket);
    }

    /**
     * Builds a 50-byte request: five big-endian ints (type 26, 0, 0, the length of the command
     * string, 0) at offsets 0 to 16, then the 12 bytes of getScreenCap at offset 20, with bytes 32
     * to 49 left zero. The device address is resolved on every call from the app's current IP.
     */
    private void sendScreenCapRequest(DatagramSocket socket) {
        String getScreenString = "getScreenCap";
        byte[] getCapBytes = getScreenString.getBytes();
        byte[] request = new byte[50];

        // Counted before sending, so failed sends still count toward calculateRate.
        requestCount++;

        int offset = 0;
        writeIntBigEndian(request, offset, getScreenCapPacketType);
        offset += 4;

        writeIntBigEndian(request, offset, 0);
        offset += 4;

        writeIntBigEndian(request, offset, 0);
        offset += 4;

        writeIntBigEndian(request, offset, getCapBytes.length);
        offset += 4;

        writeIntBigEndian(request, offset, 0);
        offset += 4;

        System.arraycopy(getCapBytes, 0, request, offset, getCapBytes.length);

        try {
            InetAddress address = InetAddress.getByName(this.app.getDeviceIp());
            DatagramPacket packet = new DatagramPacket(request, request.length, address, PORT);
            socket.send(packet);
        } catch (IOException e1) {
            // A lookup or send failure is only printed, so callers carry on as if the request went
            // out.
            e1.printStackTrace();
        }

    }

    /**
     * Writes value into bytes at offset in big-endian order.
     */
    private static void writeIntBigEndian(byte[] bytes, int offset, int value) {
        int _offset = offset;
        // Example: value 26 gives the bytes 0x00 0x00 0x00 0x1A; offset plus 4 must not exceed the
        // array length.
        bytes[_offset++] = (byte) ((value >> 24) & 0xFF);
        bytes[_offset++] = (byte) ((value >> 16) & 0xFF);
        bytes[_offset++] = (byte) ((value >> 8) & 0xFF);
        bytes[_offset++] = (byte) (value & 0xFF);
    }

    /**
     * Returns 0 and keeps the counters when there were no frames, no requests or no elapsed time,
     * which also avoids dividing by zero. Otherwise it scales frames by 100000 over the elapsed
     * time, so 30 frames over 1000 gives 3000, and it starts a new window by resetting both counts
     * and moving lastTime to currentTime.
     */
    static int calculateRate() {
        int rate = 0;
        int reqRate = 0;
        if (receivedCount != 0 && requestCount != 0 && currentTime - lastTime != 0) {
            rate = (int) ((100000 * receivedCount) / (currentTime - lastTime));
            reqRate = (int) ((100000 * requestCount) / (currentTime - lastTime));
            receivedCount = 0;
            requestCount = 0;
            lastTime = currentTime;
        }
        return rate;
    }

    /**
     * Must run before showPanel, hidePanel or onClick use the button fields; all four buttons send
     * their clicks to this activity's onClick.
     */
    private void initRightPanel() {
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        rightPanel = (LinearLayout) this.findViewById(R.id.ll_right_panel);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        rightPanelView = layoutInflater.inflate(R.layout.tv_mirror_right_panel, null);
        rightPanel.addView(rightPanelView);

        exitTvButton = (ImageButton) rightPanelView.findViewById(R.id.btn_exit_tv);
        homeButton = (ImageButton) rightPanelView.findViewById(R.id.btn_home);
        backButton = (ImageButton) rightPanelView.findViewById(R.id.btn_back);
        getOutButton = (ImageButton) rightPanelView.findViewById(R.id.btn_get_out);

        exitTvButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        getOutButton.setOnClickListener(this);
    }

    /**
     * Hide fades from opaque to clear while sliding right by the panel's own width, and show does
     * the reverse from that offset. Both last 50 ms and keep their first and last frames applied
     * before and after running.
     */
    private void initAnimations() {

        hideAnimation = new AnimationSet(false);
        showAnimation = new AnimationSet(false);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0f);
        TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                                                                       Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                                                                       0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1.0f);
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                                                                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                                                                        0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        hideAnimation.addAnimation(fadeOut);
        hideAnimation.addAnimation(slideOut);
        showAnimation.addAnimation(fadeIn);
        showAnimation.addAnimation(slideIn);

        hideAnimation.setDuration(50);
        showAnimation.setDuration(50);
        hideAnimation.setFillBefore(true);
        showAnimation.setFillBefore(true);
        hideAnimation.setFillAfter(true);
        showAnimation.setFillAfter(true);
    }

    /**
     * pseudoEditText must already be looked up; typed text goes to TextChangeWatcher and
     * intercepted keys to KeyInputListener.
     */
    private void initTextInput() {
        pseudoEditText.addTextChangedListener(new TextChangeWatcher(this));
        pseudoEditText.setInterceptor(new KeyInputListener(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remotemain);
        // A permit-all thread policy lifts strict mode checks on the main thread, such as network
        // access. The socket connect in onActivityResult and the capture requests sent from
        // MainHandler rely on this.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);
        }

        app = (ContextApp) this.getApplication();
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        active = true;

        frameQueue = new ArrayBlockingQueue(2);

        packetDispatcher.setListener(new FrameReceiver(this));

        // When started from the launcher, the user first picks a device in FindDeviceActivity, and
        // its result arrives in onActivityResult under request code 20.
        if (null != getIntent().getAction() && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            Intent intent = new Intent("com.zalletia.esharetvx.CONTROLPANE");
            intent.setClass(RemoteMainActivity.this, FindDeviceActivity.class);
            startActivityForResult(intent, 20);
        }

        remoteController = new RemoteController(app);

        touchpadMouseView = (ImageView) findViewById(R.id.full_touchPad_mouse);
        isMirror = false;
        touchpadArrowView = (ImageView) findViewById(R.id.touch_pad_arrow);

        startMirror = getIntent().getBooleanExtra("startMirror", false);
        // Mirror mode means landscape, 1:1 scale, layout 1 and no slide-pad arrow; setupTouchPads
        // below reads startMirror, so this must come first.
        if (startMirror) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.remoteController.setScale(1, 1);
            this.remoteController.setLayout(1);
            isMirror = true;
            if(active){
               findViewById(R.id.slide_pad_arrow).setVisibility(View.GONE);
            }
        }

        initRightPanel();

        initAnimations();

        setupTouchPads();
        // Read once here and used as the target of sensor control packets; the deviceIp in
        // onActivityResult is a local and leaves this field unchanged.
        deviceIp = app.getDeviceIp();
        // The queue must exist before the accelerometer listener is registered in onResume,
        // since onSensorChanged offers into it.
        sensorEvents = new ArrayBlockingQueue<SensorReading>(SENSOR_MAX_QUEUE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Either may be null on devices without that sensor, and setSensorListening then does
        // nothing for it.
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

        inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        pseudoEditText = (FadingTextView) findViewById(R.id.pesudo_edittest);
        initTextInput();

        // Listens on UDP port 12305 for keyboard control until onDestroy stops it.
        keyboardMonitor = new UdpResponder(12305, "keyBoardListenerSocket");
        keyboardMonitor.setListener(new KeyboardControlListener(this));
        keyboardMonitor.startResponder();

        rootMirrorView = findViewById(R.id.root_mirror_tv);
        rootMirrorView.getViewTreeObserver().addOnGlobalLayoutListener(new SoftKeyboardLayoutListener(this));

    }

    /**
     * Stops the capture loop, the sensor thread and both sensors, and hides the floating panel;
     * onResume restarts them.
     */
    @Override
    protected void onPause() {
        if (isMirror) {
            stopMirroring();
        }
        stopAllInput();
        if (floatingPanel != null) {
            floatingPanel.hide();
        }
        super.onPause();
    }

/**
 * MainHandler message 3 only calls showSoftInput while this is false.
 */
boolean softInputShown;

    FadingTextView pseudoEditText;
    InputMethodManager inputMethodManager;
    private UdpResponder keyboardMonitor;
    View rootMirrorView;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("onKeyDown keycode== "+keyCode);
        // Volume keys go to the TV and are consumed, so the phone's own volume does not change.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (remoteController != null) {
                remoteController.sendKey(keyCode);
            }
           return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true for every key, so no key-up reaches default handling. Delete is forwarded on
     * key-up, and back ends the activity here directly.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Logger.debug("KEYCODE== "+keyCode);
        // KEY_DEL
        if (keyCode == 67) {
            remoteController.sendKey(keyCode);
        }
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        	finish();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter is sent once, on its down event. Afterwards the field gives up focus and the soft
        // keyboard is hidden.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            remoteController.sendKey(KeyEvent.KEYCODE_ENTER);
            pseudoEditText.clearFocus();
            pseudoEditText.setFocusable(false);
            pseudoEditText.setFocusableInTouchMode(false);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    0);
            inputMethodManager.hideSoftInputFromWindow(
                    pseudoEditText.getWindowToken(), 0);
        }
        // The event still goes on to the views, Enter included.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        // Stopping first cancels any queued capture message and signals old threads before new
        // ones start.
        if (isMirror) {
            stopMirroring();
            resumeMirroring();
        }


        // The floating panel is a shared instance, re-initialised with this activity on each
        // resume. It is shown only while homeButton is visible, which hidePanel turns off.
        floatingPanel = FloatingPanel.getInstance();
        floatingPanel.init(this);
        layoutParams = floatingPanel.getLayoutParams();
        panelListener = new PanelClickListener(this);
        floatingPanel.setPanelListener(panelListener);
        if (homeButton != null && homeButton.getVisibility() == View.VISIBLE) {
            floatingPanel.show();
        }

        // The accelerometer that onPause turned off comes back with its sender.
        setSensorListening(Sensor.TYPE_ACCELEROMETER, true);
        startInputThread();
        super.onResume();
    }

    /**
     * Runs on the UI thread and blocks it for 100 ms between the steps below, plus 30 ms more when
     * launched from the launcher.
     */
    @Override
    public void finish() {
        finishing = true;
        this.remoteController.setMode(0);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        this.remoteController.setMode(0);
        stopMirroring();
        if (null != getIntent().getAction() && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Only a launcher start, which chose the device itself, clears the app's connection
            // and cache file.
            this.app.setConnection(null, null, 0);
            app.setCacheFile(null);
        }
        if (null != vibrator) {
            vibrator.cancel();
        }
        if (null != udpSocket) {
            // Closing makes a pending receive fail, so the receive thread wakes and sees
            // stopRequested, set by stopMirroring above.
            udpSocket.disconnect();
            udpSocket.close();
        }
        super.finish();
    }

    /**
     * At most one sender thread runs; stopAllInput interrupts and clears it so that the next
     * resume starts a fresh one.
     */
    void startInputThread() {
        if (inputThread == null) {
            inputThread = new Thread(new SensorEventSender(this));
            inputThread.start();
        }
    }

    Thread inputThread = null;

    BlockingQueue frameQueue;

    /**
     * When the queue is full, onSensorChanged drops the oldest reading: with 15 queued, poll
     * removes the head and offer adds the new one, so the newest 15 are kept.
     */
    private static final int SENSOR_MAX_QUEUE = 15;
    BlockingQueue sensorEvents;

    @Override
    public void onSensorChanged(final SensorEvent event) {
        // Only accelerometer events are queued; all other sensor types are dropped. Each is
        // queued as the sample read off it, since the framework reuses the event object.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (sensorEvents.size() >= SENSOR_MAX_QUEUE) {
                sensorEvents.poll();
            }
            SensorReading reading = new SensorReading(257);
            reading.setFromEvent(event);
            sensorEvents.offer(reading);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Time of the last capture request, written by ReceiveRunnable and MainHandler;
     * ReceiveRunnable sends again only after 100 ms.
     */
    long lastRequestTime = 0;
    long lastReceiveTime = 0;
    private final long sendIntervalMs = 100;
    

    /**
     * The flag must be cleared first, because a receive thread started while it is still true
     * would leave its loop at once.
     */
    void resumeMirroring() {
        if (!active) {
            return;
        }
        this.stopRequested = false;
        startReceiving();
        startHeartbeat();
    }

    void stopMirroring() {
        this.stopRequested = true;
        // Message 2 reposts itself, so removing the pending one ends the 100 ms request chain.
        handler.removeMessages(2);
        stopReceiving();
        stopHeartbeat();
    }

    /**
     * Called again from onActivityResult after remoteController is replaced, so each pad's
     * TouchHandler gets the current controller. Outside mirror mode it uses layout 0 at 1.5x
     * scale; mirror mode already set 1:1 in onCreate.
     */
    void setupTouchPads() {

        if(!startMirror){
            remoteController.setLayout(0);
            remoteController.setScale(1.5f, 1.5f);
        }

        new TouchHandler(findViewById(R.id.touch_pad), remoteController);

        new TouchHandler(findViewById(R.id.slide_pad), remoteController);

        new TouchHandler(findViewById(R.id.full_touchPad_mouse), remoteController).setMotionListener(new TouchScaleListener(this));

    }

    FloatingPanel	floatingPanel;
    WindowManager.LayoutParams layoutParams;

    /**
     * Registers or unregisters the sensor at game rate, then tells the device at deviceIp, port
     * 12305, with a SensorReading that carries the matching start or stop code. Nothing is sent
     * for a missing sensor or any other type.
     */
    void setSensorListening(int type, boolean on) {
        final int MSG_START_ACCELEROMETER = 0x102;
        final int MSG_STOP_ACCELEROMETER = 0x103;
        final int MSG_START_GYRO = 0x104;
        final int MSG_STOP_GYRO = 0x105;
        SensorReading packet = null;
        switch (type) {
        case Sensor.TYPE_ACCELEROMETER:
            if (accelerometerSensor != null) {
                if (on) {
                    packet = new SensorReading(MSG_START_ACCELEROMETER);
                    sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
                } else {
                    packet = new SensorReading(MSG_STOP_ACCELEROMETER);
                    sensorManager.unregisterListener(this, accelerometerSensor);
                }

            }
            break;
        case Sensor.TYPE_GYROSCOPE:
            if (gyroscopeSensor != null) {
                if (on) {
                    packet = new SensorReading(MSG_START_GYRO);
                    sensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
                } else {
                    packet = new SensorReading(MSG_STOP_GYRO);
                    sensorManager.unregisterListener(this, gyroscopeSensor);
                }
            }
            break;
        default:
            break;
        }

        if (null != packet) {
            packet.setAddress(deviceIp);
            packet.setPort(12305);
            packet.send();

        }
    }

    /**
     * A stop packet is sent for each sensor that exists, whether or not it was started.
     */
    void stopAllInput() {
        if (inputThread != null) {
            inputThread.interrupt();
            inputThread = null;
        }
        setSensorListening(Sensor.TYPE_ACCELEROMETER, false);
        setSensorListening(Sensor.TYPE_GYROSCOPE, false);
    }

    @Override
    public void onPanelEvent(PanelEvent event) {
    }

    /**
     * Get-out hides the right panel and dismisses the floating panel; onResume then keeps the
     * floating panel hidden, because homeButton is GONE until showPanel runs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_exit_tv:
            finish();
            break;
        case R.id.btn_home:
            remoteController.sendKey(KeyEvent.KEYCODE_HOME);
            break;
        case R.id.btn_back:
            remoteController.sendKey(KeyEvent.KEYCODE_BACK);
            break;
        case R.id.btn_get_out:
            hidePanel(rightPanel);
            floatingPanel.dismiss();
            break;
        default:
            break;
        }
    }

    static WindowManager windowManager;

    /**
     * Keys picked on the floating panel go straight to the TV.
     */
    @Override
    public void onPanelAction(PanelEvent event) {
        int keyCode = event.getKeyCode();
        if (remoteController != null) {
            remoteController.sendKey(keyCode);
        }
    }

    /**
     * Request 20 comes from the device picker. On OK, the app's old socket is closed with each
     * step in its own try, so one failure does not skip the rest. A new socket then connects with
     * a 3 s connect timeout and a 6.5 s read timeout, using port 2012 when none is given. Success
     * replaces the controller and rebinds the touch pads, a connect timeout is dropped without a
     * message, and cancelling the picker ends the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 20) && (resultCode == Activity.RESULT_OK)) {
            int devicePort = data.getIntExtra("devicePort", 2012);
            String deviceIp = data.getStringExtra("deviceIp");
            Socket socket = this.app.getSocket();
            if (socket != null) {
                try {
                    socket.getOutputStream().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    socket.getInputStream().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(deviceIp)) {
                try {
                    Socket connection = new Socket();
                    connection.connect(new InetSocketAddress(InetAddress.getByName(deviceIp), devicePort), 3000);
                    connection.setSoTimeout(6500);
                    this.app.setConnection(connection, deviceIp, devicePort);
                    this.remoteController = new RemoteController(this.app);

                    setupTouchPads();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } else if ((requestCode == 20) && (resultCode == Activity.RESULT_CANCELED)) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stops the keyboard responder and removes any pending capture message.
     */
    @Override
    public void onDestroy() {
        if (null != keyboardMonitor) {
            keyboardMonitor.stopResponder();
        }
        handler.removeMessages(2);
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

}
