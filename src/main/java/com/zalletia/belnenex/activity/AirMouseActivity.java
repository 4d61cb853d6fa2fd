/*
 * Runs an air-mouse screen. Touches on the pad image go straight to the AirMouseController
 * obtained from ServiceLocator, which is started 500 ms after each resume and stopped on each
 * pause. A sensitivity bar maps its progress to a 0.00 to 1.00 factor, shows it in the tip text
 * and pushes it to the controller. A volume bar writes to ImageProcessor and to the static
 * RemoteControlActivity.volumeProgress, which both screens share. Back, home and keyboard act
 * through RemoteControlActivity's live instance and do nothing while none exists. initListener
 * reads the controller, so initData must have run before it.
 */
package com.zalletia.belnenex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import manager.AirMouseController;
import manager.AppSettings;
import manager.ImageProcessor;
import manager.ServiceLocator;

import com.zalletia.belnenex.R;

import device.DeviceFeatures;

/**
 * @Description: 空鼠控制界面
 */

public class AirMouseActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {



    private SeekBar sensitivitySeekBar;
    private TextView tipText;
    private ImageView touchPadImage;



    /**
     * Default factor, replaced in initListener by the controller's stored value; the sensitivity
     * bar keeps it at progress/100, so progress 85 gives 0.85.
     */
    private float sensitivity = 0.85f;
    private  ImageProcessor volumeController;
    private AirMouseController airMouseController;

    /**
     * Read in initData only, for keyboard support and the back-key switch.
     */
    private AppSettings deviceConnection;



    private ImageButton calibrateButton,homeButton,backButton,keyboardButton;
    private RelativeLayout backLayout,keyboardLayout;

    /**
     * Bound to the main looper, so the delayed start sent as message 1 runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                setAirMouseActive(true);
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Set in onCreate and cleared in onDestroy, so callers get null whenever no air-mouse screen
     * is alive.
     */
    public static AirMouseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;

    }

    public static AirMouseActivity getInstance() {
        return instance;
    }
    @Override
    protected void onDestroy() {
        instance=null;
        super.onDestroy();
    }

    @Override
    protected void initView() {
        tipText=findViewById(R.id.tiptext);


        calibrateButton=findViewById(R.id.calibrate);
        calibrateButton.setOnClickListener(this);

        homeButton=findViewById(R.id.airmouse_home);
        homeButton.setOnClickListener(this);
        backButton=findViewById(R.id.airmouse_back);
        backButton.setOnClickListener(this);
        backLayout=findViewById(R.id.rl_airmouse_back);

        keyboardButton=findViewById(R.id.airmouse_keyboard);
        keyboardButton.setOnClickListener(this);
        keyboardLayout=findViewById(R.id.rl_airmouse_keyboard);

        touchPadImage = findViewById(R.id.full_touchPad_mouse);
        backImage=findViewById(R.id.iv_air_back);
        backImage.setOnClickListener(this);
        volumeSeekBar=findViewById(R.id.vol_progresss);

        // Without adjustable volume only the thumb is removed; the bar and its listener stay in
        // place.
        if (!DeviceFeatures.isVolumeAdjustable()){
            volumeSeekBar.setThumb(null);
        }
        volumeSeekBar.setProgress(RemoteControlActivity.volumeProgress);
        volumeSeekBar.setOnSeekBarChangeListener(this);

        sensitivitySeekBar=findViewById(R.id.seekfactor);
        sensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic setProgress calls also reach the
                // controller; for example, progress 42 gives 0.42, and the tip shows the
                // sensitivity label followed by 0.42.
                sensitivity = progress*1.0f/100;

                tipText.setText(String.format("%s%.2f",getString(R.string.remote_airmouse_sensitivity), sensitivity));
                airMouseController.setSensitivity(sensitivity);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }


        });


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_air_mouse;
    }

    @Override
    protected void initData() {
        airMouseController = ServiceLocator.getComponent(this).getAirMouseController();
        deviceConnection = ServiceLocator.getComponent(this).getAppSettings();
        volumeController = ServiceLocator.getComponent(this).getImageProcessor();

        // The keyboard row is shown only when AppSettings reports keyboard support; the back row
        // is hidden when the back key is disabled and is otherwise left as the layout defines it.
        keyboardLayout.setVisibility(deviceConnection.isKeyboardSupported()?View.VISIBLE:View.GONE);

        if (deviceConnection.isBackKeyDisabled()){
            backLayout.setVisibility(View.GONE);
        }

    }

    @Override
    @SuppressLint("DefaultLocale")
    protected void initListener() {


        touchPadImage.setOnTouchListener(airMouseController);
        touchPadImage.setOnClickListener(this);

        // Setting the bar from the stored factor fires the listener above; for example, 0.857
        // becomes progress 85 through the int cast and is written back to the controller as 0.85.
        sensitivity = airMouseController.getSensitivity();
        tipText.setText(String.format("%s%.2f", getString(R.string.remote_airmouse_sensitivity), sensitivity));
        sensitivitySeekBar.setProgress((int)(sensitivity * 100));
        sensitivitySeekBar.setThumb(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back, home and keyboard only act when RemoteControlActivity has a live instance;
        // otherwise the click is dropped silently.
        if (id == R.id.calibrate) {
            resetCalibration();
        }
        else if (id==R.id.airmouse_back){
            if (RemoteControlActivity.getInstance() != null){
                RemoteControlActivity.getInstance().sendKeyEvent(KeyEvent.KEYCODE_BACK);
            }
        }
        else if (id==R.id.airmouse_home){
            if (RemoteControlActivity.getInstance() != null){
                RemoteControlActivity.getInstance().sendKeyEvent(KeyEvent.KEYCODE_HOME);
            }
        }
        else if (id==R.id.airmouse_keyboard){
            if (RemoteControlActivity.getInstance() != null){
                RemoteControlActivity.getInstance().openActivity(KeyboardActivity.class);
            }
        }
        else if (id==R.id.iv_air_back){
            setResult(10,new Intent());
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        volumeSeekBar.setProgress(RemoteControlActivity.volumeProgress);
        // The air mouse starts 500 ms after resume through message 1, while onPause stops it right
        // away, with a start still pending.
        handler.sendEmptyMessageDelayed(1,500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The queued start must be cancelled first: after a resume followed by a pause within 500
        // ms, the controller would otherwise be stopped and then started again while the screen is
        // hidden.
        handler.removeMessages(1);
        setAirMouseActive(false);
    }

    private void resetCalibration() {
        airMouseController.calibrate();
    }

    private void setAirMouseActive(boolean active) {

        if (active) {
            airMouseController.start();
        }else {
            airMouseController.stop();
        }
    }

    /**
     * Assigned in initView and used by both the volume listener methods below and onResume.
     */
    private SeekBar volumeSeekBar;
    private ImageView backImage;
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads the bar rather than the progress argument; this also runs when setProgress changes
        // the value in initView or onResume, so the shared volume is sent to the ImageProcessor
        // again at those points.
        RemoteControlActivity.volumeProgress = volumeSeekBar.getProgress();
        volumeController.setVolume(volumeSeekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The shared volume is synced once, when the user releases the thumb, to the remote
        // control screen while it is open.
        if (RemoteControlActivity.getInstance() != null) {
            RemoteControlActivity.getInstance().syncVolume(volumeSeekBar.getProgress());
        }
    }


}
