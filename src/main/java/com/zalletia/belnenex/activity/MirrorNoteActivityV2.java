/*
 * Shows a remote screen mirror on a SurfaceView, with a NoteView drawing layer of the same size on
 * top, a sliding toolbar, a draggable minimize handle and a draggable close button. The surface
 * lifecycle drives mirroring: surfaceCreated gives AppManager the surface and sends a start
 * command through MsgPassService, while surfaceDestroyed, onStopMirror and startCameraCapture
 * release it and send a stop command. Orientation sensor callbacks pick an angle of 0, 90, 180 or
 * 270, change the requested orientation and resize both views through setMirrorSize. Toolbar
 * clicks send keys, switch MouseService between pen and touch mode, or start screen captures on
 * worker threads that report back through the main-thread handler. initData relies on the buttons
 * that initView creates, and onDestroy relies on the listeners that initData and initListener
 * create.
 */
package com.zalletia.belnenex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.AppUtils;
import app.common.OrientationListener;
import app.common.PermissionUtils;
import app.common.PrefsUtils;
import common.ScreenUtils;
import common.ScreenshotUtils;
import app.common.StatusBarUtils;

import manager.AppSettings;
import manager.ImageProcessor;
import manager.MouseService;
import manager.ServiceLocator;

import com.zalletia.belnenex.CustomApplication;
import com.zalletia.belnenex.MainActivity;
import com.zalletia.belnenex.ProFileActivity;
import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.EventCollections;
import com.belnenex.util.MsgPassService;
import com.zalletia.belnenex.view.DragImageView;
import com.zalletia.belnenex.view.NoteView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import mirror.AppManager;
import mirror.TvMirrorClient;

import tasks.TaskRegistry;
import com.zalletia.escreen.util.Logger;
import device.DeviceFeatures;
import callback.FileActionCallback;
import volume.VolumeController;

public class MirrorNoteActivityV2 extends BaseActivity implements SurfaceHolder.Callback, TvMirrorClient.Callback, DragImageView.OnClickImageListener, VolumeController.VolumeListener {
    private final TaskRegistry taskRegistry = new TaskRegistry();
    /**
     * Registered with LocalBroadcastManager in initData and unregistered in onDestroy. On the
     * shut-mirror action it sends the user to the home screen and then finishes this activity.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.belnenex.action.shut_tv_mirror")) {
                Log.d("HBY", "enter ACTION_SHUT_TV_MIRROR");
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                // startActivity is called from a receiver callback here, so the home intent
                // carries NEW_TASK to start in its own task.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                finish();
            }
        }
    };
    /**
     * Message codes for handler. The two capture codes come from the worker thread in captureNow,
     * MSG_SHOW_MIN_BTN comes from heartbeat events, and 1010 comes from finishSelf.
     * MSG_FINISH_SELF is used only as a result code.
     */
    private static final int MSG_CAPTURE_SUCCESS = 257;
    private static final int MSG_CAPTURE_FAIL = 258;
    private static final int MSG_SHOW_MIN_BTN = 259;
    private static final int MSG_FINISH_SELF_START_FILEBROWSER = 1010;
    private static final int MSG_FINISH_SELF = 1011;

    /**
     * True while the drawing layer is shown. Only showPenView and hidePenView change it, and both
     * use it to skip work that is already done.
     */
    public boolean penMode = false;
    /**
     * Set in onCreate before super.onCreate and cleared in onDestroy, so getInstance returns null
     * once the activity is destroyed.
     */
    public static MirrorNoteActivityV2 instance;
    private ImageProcessor imageProcessor;
    private TvMirrorClient tvMirrorClient;
    private ServiceLocator mirrorComponent;
    private MouseService mirrorService;
    private RelativeLayout mirrorRoot;
    private OrientationListener orientationListener;
    private DisconnectReceiver disconnectReceiver;
    private VolumeController volumeController;
    private DragImageView dragImageView;
    /**
     * Locked rotation read from preferences in initData. It is 0 when settings are not locked, and
     * a stored 270 becomes 90. It is compared with server rotation events to decide whether to
     * recreate.
     */
    public int rotation = 0;
    /**
     * Static holder for the inflated toolbar layout. initPaintTools fills it and onResume reads it
     * to check which buttons are visible.
     */
    private static View paintToolsView;
    private LinearLayout rightPanel;
    private AnimationSet hideAnimation;
    private AnimationSet showAnimation;
    private Dialog penSettingDialog;
    private ImageButton eraserButton;
    /**
     * Resource ids of the selected colour and size swatches in the pen dialog.
     * showPenSettingDialog marks them again each time the dialog content is rebuilt, and
     * selectPenOption replaces them.
     */
    private int penColorId = R.id.bcb_back_color_11;
    private int penSizeId = R.id.bsb_back_size_02;
    private ImageButton touchButton;
    private ImageButton homeButton;
    private ImageButton backButton;
    private ImageButton finishButton;
    private ImageButton penButton;
    private ImageButton fileButton;
    private ImageButton screenButton;
    private ImageButton minButton;
    private ImageButton captureButton;
    private ImageButton volumeButton;
    /**
     * A single-thread executor, so key events leave the main thread and are sent one at a time in
     * click order.
     */
    private ExecutorService keyExecutor;
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CAPTURE_SUCCESS:
                    dismissProgress();
                    // msg.obj holds the non-empty file path from captureNow. The media scan lets
                    // gallery apps see the new image before the result dialog shows it.
                    String path = msg.obj.toString();
                    File captureFile = new File(path);
                    AppUtils.scanMediaFile(MirrorNoteActivityV2.this, captureFile);
                    showCaptureResult(path);
                    break;
                case MSG_CAPTURE_FAIL:
                    dismissProgress();
                    Toast.makeText(getApplicationContext(), R.string.capture_failed, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SHOW_MIN_BTN:
                    hideToolbar(rightPanel);
                    dragImageView.setVisibility(View.VISIBLE);
                    break;
                case MSG_FINISH_SELF_START_FILEBROWSER:
                    // Sets the result code before finishing, so a caller that started this
                    // activity for a result receives 1011.
                    setResult(MSG_FINISH_SELF);
                    Log.d("HBY", "en enter 1010");
                    finish();
                    finish();
                    break;
            }
        }
    };
    private ProgressDialog progressDialog;
    private SurfaceView previewSurface;
    private NoteView paintView;
    /**
     * Default port, replaced by the settings value in initData and passed to the local screenshot
     * capture.
     */
    private int mirrorPort = 8000;
    private AppSettings settings;
    private boolean volumeOn;
    private AudioManager audioManager;
    /**
     * Real display size filled by updateDisplaySize. setMirrorSize may swap the two values in
     * place so that width holds the shorter side in portrait.
     */
    private int screen_width;
    private int screen_heigth;
    /**
     * The last source size given to setMirrorSize, which defaults to 1920x1080.
     * changeScreenOrientation passes it back in so an orientation change keeps the same aspect
     * ratio.
     */
    private int mirrorWidth = 1920;
    private int mirrorHeight = 1080;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean granted = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                granted = false;
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    // Request codes without a case keep this empty string, so the formatted notice
                    // gets an empty insertion.
                    String perMessage = "";
                    switch (requestCode) {
                        case 1002:
                        case 1003:
                        case 1004:
                        case 1009:
                            perMessage = getString(R.string.permission_save);
                            break;
                        case 1010:
                            perMessage = getString(R.string.peimission_speaker);
                            break;
                        case 1001:
                            perMessage = getString(R.string.permission_camera);
                            break;
                        case 1011:
                        case 1014:
                            perMessage = getString(R.string.permission_localtion);
                            break;
                    }
                    String permissonNotice = String.format(getString(R.string.permission_title), perMessage);
                    new AlertDialog.Builder(this).setMessage(permissonNotice).setPositiveButton(R.string.go_permission, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (PermissionUtils.permissionDialog != null) {
                                PermissionUtils.permissionDialog.dismiss();
                                PermissionUtils.permissionDialog = null;
                            }
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }).setNegativeButton(getString(R.string.main_connect_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (PermissionUtils.permissionDialog != null) {
                                PermissionUtils.permissionDialog.dismiss();
                                PermissionUtils.permissionDialog = null;
                            }

                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (PermissionUtils.permissionDialog != null) {
                                PermissionUtils.permissionDialog.dismiss();
                                PermissionUtils.permissionDialog = null;
                            }
                        }
                    }).show();
                } else {
                    if (PermissionUtils.permissionDialog != null) {
                        PermissionUtils.permissionDialog.dismiss();
                        PermissionUtils.permissionDialog = null;
                    }
                }
                // Only one dialog is built per result, even when several permissions were denied.
                break;
            }
        }

        // With an empty grantResults array, granted stays true, so the matching follow-up action
        // still runs.
        switch (requestCode) {
            case 1003:
                if (!granted) return;
                captureNow();
                if (PermissionUtils.permissionDialog != null) {
                    PermissionUtils.permissionDialog.dismiss();
                    PermissionUtils.permissionDialog = null;
                }

                break;
            case 1001:
                if (!granted) return;
                startCameraCapture();
                if (PermissionUtils.permissionDialog != null) {
                    PermissionUtils.permissionDialog.dismiss();
                    PermissionUtils.permissionDialog = null;
                }

                break;
            case 1004:
                if (!granted) return;
                openProFile();
                if (PermissionUtils.permissionDialog != null) {
                    PermissionUtils.permissionDialog.dismiss();
                    PermissionUtils.permissionDialog = null;
                }

                break;

            default:
                break;
        }
    }
    /**
     * On Android 11 and later this asks for all-files access with code 5153, which is answered in
     * onActivityResult. Earlier versions ask for runtime storage permission with code 1004, which
     * is answered in onRequestPermissionsResult. When the helper reports access already granted,
     * the file screen opens at once.
     */
    private void requestFileAccess() {
        boolean granted = false;
        if (PermissionUtils.isAndroid11OrLater()) {
            granted = PermissionUtils.requestAllFilesAccess(this, 5153);
        } else {
            granted = PermissionUtils.requestStoragePermission(this, 1004);
        }
        if (granted) openProFile();
    }




    /**
     * Undoes the registrations made in onCreate, initData, initView and initListener. It assumes
     * volumeController and orientationListener were created. It also stores volume as off, so the
     * next mirror session starts muted.
     */
    @Override
    protected void onDestroy() {
        Log.d("HBY", "enter mirror destroy");
        instance = null;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
        if (disconnectReceiver != null) {
            unregisterReceiver(disconnectReceiver);
        }
        // Closes a file screen that was opened from here, so it does not stay open after the
        // mirror ends.
        if (ProFileActivity.getCurrentInstance() != null) {
            ProFileActivity.getCurrentInstance().finish();
        }
        volumeController.release();
        orientationListener.disable();
        settings.setVolumeOn(false);
        volumeOn = false;
        super.onDestroy();

    }

    /**
     * Builds the toolbar slide animations. Hide fades out while moving right by the panel's own
     * width, and show does the reverse. Both last 50 ms, and fillBefore and fillAfter keep the
     * start and end states applied around the run.
     */
    private void initAnimations() {
        hideAnimation = new AnimationSet(false);
        showAnimation = new AnimationSet(false);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1.0f);
        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);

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
     * Measures dragImageView with UNSPECIFIED specs to get its natural height before layout, then
     * centres it vertically. For example, a 1080 px tall screen and a 120 px handle give a top
     * margin of 540 - 60 = 480. It then inflates the toolbar, routes every button to onClick, and
     * registers the disconnect receiver. dragImageView must already be assigned.
     */
    private void initPaintTools() {
        rightPanel = (LinearLayout) findViewById(R.id.ll_right_panel);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragImageView.getLayoutParams();
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        dragImageView.measure(w, h);
        int tempTopMargin = dragImageView.getMeasuredHeight();
        layoutParams.topMargin = height / 2 - tempTopMargin / 2;
        dragImageView.setLayoutParams(layoutParams);

        paintToolsView = LayoutInflater.from(this).inflate(R.layout.paint_tools, null);
        rightPanel.addView(paintToolsView);
        homeButton = (ImageButton) paintToolsView.findViewById(R.id.btn_home_pro);
        homeButton.setOnClickListener(this);
        backButton = (ImageButton) paintToolsView.findViewById(R.id.btn_back_pro);
        backButton.setOnClickListener(this);
        fileButton = (ImageButton) paintToolsView.findViewById(R.id.btn_file);
        fileButton.setOnClickListener(this);
        touchButton = (ImageButton) paintToolsView.findViewById(R.id.btn_touch);
        touchButton.setOnClickListener(this);
        penButton = (ImageButton) paintToolsView.findViewById(R.id.btn_pen);
        penButton.setOnClickListener(this);
        eraserButton = (ImageButton) paintToolsView.findViewById(R.id.btn_eraser);
        eraserButton.setOnClickListener(this);
        screenButton = (ImageButton) paintToolsView.findViewById(R.id.btn_screen);
        screenButton.setOnClickListener(this);
        minButton = (ImageButton) paintToolsView.findViewById(R.id.btn_min);
        minButton.setOnClickListener(this);
        captureButton = (ImageButton) paintToolsView.findViewById(R.id.btn_screen_capture);
        captureButton.setOnClickListener(this);
        // When the board check is configured on and the stored board flag is false, the capture
        // button stays visible but is disabled and dimmed.
        if (getResources().getBoolean(R.bool.server_board_check)) {
            boolean boardExists = CustomApplication.getBoolean("key_board_exists", true);
            if (!boardExists) {
                captureButton.setEnabled(false);
                captureButton.setAlpha(0.4f);
            }
        }
        IntentFilter inFilter = new IntentFilter();
        inFilter.addAction("com.belnenex.remote.disconnect");
        disconnectReceiver = new DisconnectReceiver();

        // API 26 and above use the overload that takes an exported flag, and older versions use
        // the plain one. onDestroy unregisters the receiver in both cases.
        if (Build.VERSION.SDK_INT >= 26) {
            registerReceiver(disconnectReceiver, inFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(disconnectReceiver, inFilter);
        }
    }

    /**
     * Layout for host-only settings: only home, back and minimize remain visible. The capture
     * button's visibility is left as it was.
     */
    private void hidePaintTools() {
        fileButton.setVisibility(View.GONE);
        penButton.setVisibility(View.GONE);
        eraserButton.setVisibility(View.GONE);
        screenButton.setVisibility(View.GONE);
        touchButton.setVisibility(View.GONE);
        homeButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        minButton.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the mirror surface and sends the stop command before opening CameraActivity, so the
     * mirror no longer renders into this activity's surface.
     */
    private void startCameraCapture() {
        AppManager.getInstance().releaseMirror();
        AppManager.getInstance().setSurface(null);
        getInstance().stopTvMirror();
        Intent intent = new Intent(MirrorNoteActivityV2.this, CameraActivity.class);
        startActivity(intent);
    }

    private void openProFile() {
        Intent intent = new Intent(MirrorNoteActivityV2.this, ProFileActivity.class);
        startActivity(intent);
    }


    /**
     * Each command string goes to MsgPassService as the "command" extra through startService.
     */
    private void sendCommand(String command) {
        Intent intent = new Intent(this, MsgPassService.class);
        intent.putExtra("command", command);
        this.startService(intent);
    }


    /**
     * A view animation changes only how the panel is drawn, so every button is also set to GONE to
     * remove it from layout and touch handling. An open pen dialog is cancelled at the same time.
     */
    private void hideToolbar(View slideview) {
        slideview.startAnimation(hideAnimation);
        if (penSettingDialog != null && penSettingDialog.isShowing()) {
            penSettingDialog.cancel();
        }
        homeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        fileButton.setVisibility(View.GONE);
        touchButton.setVisibility(View.GONE);
        penButton.setVisibility(View.GONE);
        eraserButton.setVisibility(View.GONE);
        screenButton.setVisibility(View.GONE);
        minButton.setVisibility(View.GONE);
        captureButton.setVisibility(View.GONE);
    }

    /**
     * Unlike initData, this applies the folder visibility setting. A configured value of 2, or
     * lite mode, hides both the file and screen buttons. Host-only settings reduce the toolbar to
     * navigation and minimize, and simple mode always hides back.
     */
    private void showToolbar(View slideview) {
        slideview.startAnimation(showAnimation);
        // 根据配置文件，设置常用功能按钮显示状态
        // 文件浏览与截屏可以单独配置，其他功能按钮随模式变化
        int mirrorFolder = getResources().getInteger(R.integer.mirror_folder_visibility);
        int fileVisibility = (mirrorFolder == 2 || CustomApplication.isLiteMode())
                ? View.GONE : View.VISIBLE;
        if (settings.isHostOnly()) {
            hidePaintTools();
        } else {
            homeButton.setVisibility(settings.isNavVisible() ? View.VISIBLE : View.GONE);
            backButton.setVisibility(settings.isNavVisible() ? View.VISIBLE : View.GONE);
            fileButton.setVisibility(fileVisibility);
            touchButton.setVisibility(View.VISIBLE);
            penButton.setVisibility(View.VISIBLE);
            eraserButton.setVisibility(View.VISIBLE);
            screenButton.setVisibility(fileVisibility);
            minButton.setVisibility(View.VISIBLE);
            captureButton.setVisibility(settings.isCaptureAllowed() ? View.VISIBLE : View.GONE);
        }
        if (settings.isSimpleMode()) {
            backButton.setVisibility(View.GONE);
        }

    }

    /**
     * With the board check configured on, the user chooses a remote foreground or background
     * capture. Otherwise a local screenshot is taken after storage access is confirmed.
     */
    private void captureScreen() {
        if (getResources().getBoolean(R.bool.server_board_check)) {
            showCaptureChoiceDialog();
        } else {
            checkCapturePermission();
        }
    }

    /**
     * Runs the remote capture on a new thread and only logs the return value. No progress or
     * result dialog follows.
     */
    private void captureWithFlag(final boolean background) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("miao", "capRet=" + mirrorService.capture(background));
            }
        }).start();
    }

    /**
     * Shows the saved image scaled to fit. Share turns the path into a content URI through the
     * app's FileProvider authority and grants read access to the receiving app. If the chooser
     * fails to start, the exception is printed and the dialog simply closes.
     */
    private void showCaptureResult(final String path) {
        // 获取本地截屏文件
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.capture_success);
        View view = View.inflate(this, R.layout.dialog_capture, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_capture_image);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(ScreenshotUtils.loadBitmap(path, this));
        builder.setView(view);
        // 分享按钮
        builder.setNegativeButton(R.string.capture_share, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        MirrorNoteActivityV2.this,
                        "com.zalletia.belnenex.fileprovider", new File(path)));
                try {
                    startActivity(Intent.createChooser(intent,
                            getString(R.string.capture_share_title)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Sets the layout again on every call, so the stored colour and size selections are marked on
     * fresh views. The dialog sits right and vertically centred, with a horizontal offset taken
     * from a dimension resource, and closes on an outside touch.
     */
    private void showPenSettingDialog() {
        penSettingDialog.setContentView(R.layout.dialog_penset);
        penSettingDialog.findViewById(penColorId).setSelected(true);
        penSettingDialog.findViewById(penSizeId).setSelected(true);
        Window window = penSettingDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams.x = ScreenUtils.dimenToPx(this,
                getResources().getDimension(R.dimen.dialog_penset_x));

        // 811 设备不设置状态栏样式
        if (!Build.PRODUCT.contains("811")) {
            StatusBarUtils.applyTransparent(window);
            StatusBarUtils.applyLightStatus(window);
            StatusBarUtils.applyFullScreen(window);
        }

        window.setAttributes(layoutParams);

        penSettingDialog.setCanceledOnTouchOutside(true);
        penSettingDialog.show();
    }

    /**
     * If a progress dialog is already showing, only its message is replaced. Otherwise a new one
     * is built that outside touches cannot dismiss.
     */
    private void showProgress(int title, int msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(msg));
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(msg));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    private void dismissProgress() {
        // The field is cleared after cancelling, so the next showProgress builds a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }


    /**
     * Follows the same pattern as requestFileAccess, but uses codes 5157 and 1003 so the results
     * lead to captureNow instead of the file screen.
     */
    private void checkCapturePermission() {
        boolean granted;

        if (PermissionUtils.isAndroid11OrLater()) {
            granted = PermissionUtils.requestAllFilesAccess(this, 5157);
        } else {
            granted = PermissionUtils.requestStoragePermission(
                    this, 1003);
        }
        if (granted) captureNow();
    }


    private void showCaptureChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.LoadingDialog);
        builder.setTitle(R.string.capture_on_server_title);
        View view = View.inflate(this, R.layout.dialog_capture_on_server, null);
        builder.setView(view);
        // The dialog is created before the listener so the listener can cancel it after starting
        // the foreground or background capture.
        final AlertDialog dialog = builder.create();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ib_capture_foreground:
                        captureWithFlag(false);
                        dialog.cancel();
                        break;
                    case R.id.ib_capture_background:
                        captureWithFlag(true);
                        dialog.cancel();
                        break;
                }
            }
        };
        view.findViewById(R.id.ib_capture_foreground)
                .setOnClickListener(listener);
        view.findViewById(R.id.ib_capture_background)
                .setOnClickListener(listener);
        dialog.show();
    }

    /**
     * Maps sensor angles to screen orientations: 90 becomes reverse landscape, 180 becomes reverse
     * portrait, 270 becomes landscape, and 0 or any other value becomes portrait. It then resizes
     * the views with the stored mirror size.
     */
    private void changeScreenOrientation(int orientation) {
        int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        switch (orientation) {
            case 90:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case 180:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case 270:
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
        }
        setRequestedOrientation(requestedOrientation);
        setMirrorSize(mirrorWidth, mirrorHeight, orientation);
        Log.d("HBY", "changeScreen mirrorWidth: " + mirrorWidth + "  mirrorHeigth: " + mirrorHeight);
    }

    public static MirrorNoteActivityV2 getInstance() {
        return instance;
    }

    //支持横竖屏
    private int currentAngle = -1;

    /**
     * getRealSize includes the system bar areas, so the sizes cover the whole physical display.
     */
    public void updateDisplaySize(int mOrientation) {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getRealSize(p);
        screen_width = p.x;
        screen_heigth = p.y;
    }
    /**
     * The positive button continues only for request code 1004, by calling requestFileAccess.
     * Cancel just closes the dialog.
     */
    public void showStoragePermissionDialog(int req_code) {
        String permissonNotice;
            permissonNotice = getString(R.string.belnenex_quest_storage);
        new AlertDialog.Builder(this).setMessage(permissonNotice)
                .setPositiveButton(R.string.go_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (req_code == 1004) {
                            requestFileAccess();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.main_connect_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
    @Override
    public void setMirrorSize(int w, int h,int mOrientation) {
        Logger.debug("SHY","screen_width:" + w +"====screen_heigth:" + h+ "===mOrientation:" + mOrientation);
        if (mOrientation == -1){
            mOrientation = currentAngle;
        }
        Logger.debug("SHY","mOrientation:" + mOrientation);
        mirrorWidth = w;
        mirrorHeight = h;
        updateDisplaySize(mOrientation);
        int width = 0;
        int heigth = 0;
        if (mOrientation == 90 || mOrientation == 270) {
            heigth = screen_heigth;
            width = heigth * w / h;
        } else {
            if (screen_width > screen_heigth) {
                int i = screen_heigth;
                screen_heigth = screen_width;

                screen_width = i;
            }
            width = screen_width;
            heigth = width * h / w;
        }
        // Both views get the same centred size so pen strokes line up with the mirrored picture.
        RelativeLayout.LayoutParams previewParams = new RelativeLayout.LayoutParams(width, heigth);
        previewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewSurface.setLayoutParams(previewParams);
        RelativeLayout.LayoutParams paintViewParams = new RelativeLayout.LayoutParams(width, heigth);
        paintViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        paintView.setLayoutParams(paintViewParams);

    }

    /**
     * Works only in pen mode. When the pen button is still selected, the selection is kept, which
     * lets updateMirorrAbility restore the layer later. The touch handler deselects pen before
     * calling this, so there the selection moves to touch.
     */
    public void hidePenView() {
        if (penMode) {
            paintView.setVisibility(View.GONE);
            penMode = false;
            if (penButton.isSelected()) {
                return;
            }
            penButton.setSelected(false);
            touchButton.setSelected(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mirror_note2;
    }

    /**
     * Looks up the views, wires the close and volume buttons, and creates the pen dialog once for
     * reuse. initPaintTools needs dragImageView, which is assigned just above it.
     */
    @Override
    protected void initView() {
        mirrorRoot = (RelativeLayout) findViewById(R.id.belnenex_rl_tv_mirror);
        paintView = (NoteView) findViewById(R.id.paintView);
        finishButton = (ImageButton) findViewById(R.id.btn_remote_main_finish);

        finishButton.setOnClickListener(this);
        // Runs after layout, because the button width is 0 before that. For example, a 1080 px
        // wide screen and a 100 px button give a right margin of 1080 - 100 - 30 = 950 and a top
        // margin of 30.
        finishButton.post(new Runnable() {
            @Override
            public void run() {
                int marginleft = 30;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) finishButton.getLayoutParams();
                WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics outMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(outMetrics);

                int width = finishButton.getWidth();
                finishButton.getHeight();
                int space = 30;
                layoutParams.setMargins(0, space, outMetrics.widthPixels - width - marginleft, 0);
                finishButton.setLayoutParams(layoutParams);
            }
        });

        // Returning true consumes the touch stream, so the button's click listener never fires. A
        // release within 200 ms of the press finishes the activity instead, and moves drag the
        // button vertically.
        finishButton.setOnTouchListener(new View.OnTouchListener() {
            private float orginY;
            private int orginLeftMargin;
            private long touchEventTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RelativeLayout.LayoutParams vParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stores the offset between the view top and the finger. For example, view
                        // y 200 and raw y 250 give -50, so a move to raw y 400 puts the top at
                        // 350.
                        orginY = v.getY() - event.getRawY();
                        orginLeftMargin = vParams.leftMargin;
                        touchEventTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 短按视为点击
                        if (System.currentTimeMillis() - touchEventTime < 200) {
                            finish();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dragUp = event.getRawY() + orginY;
                        // Clamps the top between 0 and the screen height minus the button height,
                        // so the button cannot leave the screen.
                        dragUp = dragUp < 0.0f ? 0.0f : dragUp;
                        if ((dragUp + v.getHeight()) > displayMetrics.heightPixels) {
                            dragUp = displayMetrics.heightPixels - v.getHeight();
                        }
                        vParams.leftMargin = orginLeftMargin;
                        vParams.topMargin = (int) dragUp;
                        v.setLayoutParams(vParams);
                        break;
                    default:
                        return false;
                }
                return true;

            }
        });

        volumeButton = (ImageButton) findViewById(R.id.btn_remote_volume);
        volumeButton.setOnClickListener(this);

        // The button is made visible only on devices with hardware volume. Otherwise it keeps the
        // layout's visibility.
        if (DeviceFeatures.hasHardwareVolume()) {
            volumeButton.setVisibility(View.VISIBLE);
        }


        dragImageView = (DragImageView) findViewById(R.id.iv_min);
        dragImageView.setOnClickImage(this);
        penSettingDialog = new Dialog(this, R.style.Dialog);
        initPaintTools();
        initAnimations();

    }

    /**
     * Must not be called before initData creates keyExecutor. The key is sent on the executor
     * thread, not the caller's.
     */
    public void sendKeyCode(int keyCode) {
        keyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mirrorService.sendKey(keyCode);
            }
        });
    }

    /**
     * Reads settings and services, then normalises rotation. For example, a stored 270 with
     * settings locked becomes 90, and any stored value with settings unlocked becomes 0. It starts
     * the orientation listener and sets the initial toolbar visibility using the buttons that
     * initView created.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void initData() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                stopReceiver, new IntentFilter("com.belnenex.action.shut_tv_mirror"));
        activeMode = 2;
        if (!Build.PRODUCT.contains("811")) {
            StatusBarUtils.applyTransparent(getWindow());
        }
        // Created here before any click can reach sendKeyCode.
        keyExecutor = Executors.newSingleThreadExecutor();
        mirrorComponent = ServiceLocator.getComponent(this);
        mirrorService = mirrorComponent.getMouseService();
        settings = ServiceLocator.getComponent(this).getAppSettings();
        imageProcessor = ServiceLocator.getComponent(this).getImageProcessor();
        mirrorPort = settings.getMirrorPort();
        rotation = PrefsUtils.readInt(this, "key_rotation", 0);
        if (!settings.isLocked()) {
            rotation = 0;
        }
        if (rotation == 270) {
            rotation = 90;
        }
        previewSurface = (SurfaceView) findViewById(R.id.belnenex_sv_preview);
        previewSurface.getHolder().addCallback(this);
        tvMirrorClient = new TvMirrorClient(getApplicationContext(), this);

        orientationListener = new OrientationListener(this);
        orientationListener.enable();
        orientationListener.setCallback(new OrientationListener.OrientationCallback() {
            @Override
            public void onChanged(int angle) {
                int orientation;
                // 根据锁定的旋转角度与传感器角度计算投屏方向
                if (rotation != 0 && rotation != 180 && rotation % 180 != 0) {
                    if (angle != -1 && angle > 140 && angle <= 220) {
                        orientation = 180;
                    } else {
                        orientation = 0;
                    }
                } else {
                    if (angle != -1 && angle > 50 && angle <= 140) {
                        orientation = 90;
                    } else {
                        orientation = 270;
                    }
                }
                // The screen is only reoriented and resized when the computed angle changes, not
                // on every sensor reading.
                if (orientation != currentAngle) {
                    Log.d("HBY", " currentAngle: " + orientation);
                    currentAngle = orientation;
                    Log.d("SHY", "currentAngle: " + orientation);
                    changeScreenOrientation(orientation);
                }
            }
        });
        Log.d("belnenex", "MirrorNoteActivity Rotation: " + rotation);
        // Same choices as showToolbar, except that the file and screen buttons are shown here
        // without the folder setting. Lite mode then hides only the screen button.
        if (settings.isHostOnly()) {
            hidePaintTools();
        } else {
            homeButton.setVisibility(settings.isNavVisible() ? View.VISIBLE : View.GONE);
            backButton.setVisibility(settings.isNavVisible() ? View.VISIBLE : View.GONE);
            fileButton.setVisibility(View.VISIBLE);
            touchButton.setVisibility(View.VISIBLE);
            penButton.setVisibility(View.VISIBLE);
            eraserButton.setVisibility(View.VISIBLE);
            screenButton.setVisibility(View.VISIBLE);
            minButton.setVisibility(View.VISIBLE);
            captureButton.setVisibility(settings.isCaptureAllowed() ? View.VISIBLE : View.GONE);
        }
        if (settings.isSimpleMode()) {
            backButton.setVisibility(View.GONE);
        }

        if (CustomApplication.isLiteMode()) {
            screenButton.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a CRLF-separated command: the start name (the V2 variant when settings ask for it),
     * then host, then device name, then blank lines. It returns true whether or not the command is
     * delivered.
     */
    public boolean startTvMirror() {
        String strCMD;
        AppSettings appSettings = mirrorComponent.getAppSettings();
        strCMD = appSettings.isV2Protocol() ? "TVMirrorStartV2" : "TVMirrorStart";
        String data = strCMD + "\r\n" + AppManager.getInstance().getHost()
                + "\r\n" + AppManager.getInstance().getDeviceName()
                    + "\r\n\r\n\r\n";
        sendCommand(data);
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListener() {
        touchButton.setSelected(true);
        previewSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (settings.isLocked() && mirrorMode != 1 && mirrorMode != 3) {
                    return false;
                }
                mirrorComponent.getMouseService().handleTouch(event, v.getWidth(), v.getHeight());
                return true;
            }
        });
        // Created here and released in onDestroy, so initListener has to run before the activity
        // is destroyed.
        volumeController = new VolumeController(this);
        volumeController.setListener(this);
        volumeController.start();
    }


    /**
     * Marks the main activity's mirror as stopped before sending the stop command, and needs
     * MainActivity.getInstance to be non-null.
     */
    public boolean stopTvMirror() {
        Log.d("SHY", "sendTvMirrorStop....");
        MainActivity.getInstance().mirrorStopped = true;
        String data = "TVMirrorStop"
                + "\r\n" + "1" + "\r\n"
                + "\r\n";
        sendCommand(data);
        return true;
    }

    /**
     * Receives a level already scaled to 0 to 30 by onVolumeChanged.
     */
    public void setVolume(int i) {
        imageProcessor.setVolumeLevel(i);
    }

    /**
     * Closes the settings dialog first, so choosing a colour closes it at once.
     */
    public void setPenColor(int color) {
        Log.d("SHY", "color:" + color);
        if (penSettingDialog != null) {
            penSettingDialog.cancel();
        }
        paintView.setPenColor(color);
    }

    public void setPenSize(int width) {
        if (penSettingDialog != null) {
            penSettingDialog.cancel();
        }
        if (paintView != null) {
            paintView.setPenSize(width);
        }
    }

    /**
     * Deselects the previous swatch, remembers the new id and selects it. It does nothing while
     * the dialog is null. The dialog's current content must contain both ids, as set by
     * showPenSettingDialog.
     */
    public void selectPenOption(int resId, boolean isColor) {
        if (penSettingDialog != null && isColor) {
            penSettingDialog.findViewById(penColorId).setSelected(false);
            penColorId = resId;
        } else if (penSettingDialog != null && !isColor) {
            penSettingDialog.findViewById(penSizeId).setSelected(false);
            penSizeId = resId;
        } else {
            return;
        }
        penSettingDialog.findViewById(resId).setSelected(true);
    }

    /**
     * Runs on the main thread. A changed server rotation recreates the activity, and the new
     * instance reads rotation again in initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateScreenOrientation(EventCollections.ServerInfoChangedEvent serverInfoChangedEvent) {
        if(this.rotation == serverInfoChangedEvent.getRotation()){
            return;
        }
        recreate();
    }

    /**
     * 拖动按钮单击触发
     */
    @Override
    public void onShowToolbar() {
        if (settings.isLocked() && mirrorMode != 1 && mirrorMode != 3) {
            Toasty.custom(getApplicationContext(), getString(R.string.host_function_disabled), null, getResources().getColor(R.color.c_666666),
                    getResources().getColor(R.color.white), 0, false, true).show();

        } else {
            dragImageView.setVisibility(View.GONE);
            showToolbar(rightPanel);
        }
    }

    @Override
    public void onDismissProgress() {
        dismissProgress();
        if (volumeOn) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            settings.setVolumeOn(true);
        }
    }

    /**
     * Uses EventBus's default posting thread, so finishing is sent to the main-thread handler.
     * This happens only when the type is neither cast nor wait and mirrorMode is 0, and an open
     * CameraActivity is closed first.
     */
    @Subscribe
    public void finishSelf(EventCollections.FinishActivityEvent finishActivityEvent) {
        finishActivityEvent.getType();
        if ((finishActivityEvent.getType() != EventCollections.FinishActivityEvent.FINISH_CAST
                && finishActivityEvent.getType() != EventCollections.FinishActivityEvent.FINISH_WAIT)
                && mirrorMode == 0) {
            if (CameraActivity.getCurrentInstance() != null) {
                CameraActivity.getCurrentInstance().finish();
            }
            handler.sendEmptyMessage(MSG_FINISH_SELF_START_FILEBROWSER);
        }
    }

    /**
     * Same release, stop and dismiss sequence as surfaceDestroyed.
     */
    @Override
    public void onStopMirror() {
        AppManager.getInstance().releaseMirror();
        AppManager.getInstance().setSurface(null);
        stopTvMirror();
        dismissProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5153) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (!Environment.isExternalStorageManager()) {
                    return;
                }
            }
            openProFile();
        }
        if (requestCode == 5157) {
            if (Build.VERSION.SDK_INT >= 30) {
                if (!Environment.isExternalStorageManager()) {
                    return;
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    captureNow();
                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        Toast toast = null;
        switch (view.getId()) {
            case R.id.btn_back_pro:
                if (settings.isLocked() && mirrorMode != 1 && mirrorMode != 3) {
                    toast = Toasty.custom(getApplicationContext(), getString(R.string.host_function_disabled), null, getResources().getColor(R.color.c_666666),
                            getResources().getColor(R.color.white), 0, false, true);
                } else {
                    sendKeyCode(KeyEvent.KEYCODE_BACK);
                    return;
                }
                break;
            case R.id.btn_remote_volume:
                // Flips the stored volume flag and swaps the button icon to match.
                if (!volumeOn) {
                    settings.setVolumeOn(true);
                    volumeOn = true;
                    volumeButton.setBackgroundResource(R.drawable.icon_mirror_volume_up);
                } else {
                    settings.setVolumeOn(false);
                    volumeOn = false;
                    volumeButton.setBackgroundResource(R.drawable.icon_mirror_volume_down);
                }

                return;
            case R.id.btn_file:
                // On API 30 and above without all-files access, an explanation dialog comes first,
                // and its positive button calls requestFileAccess.
                if (Build.VERSION.SDK_INT >= 30) {
                    boolean ok = Environment.isExternalStorageManager();
                    if (!ok) {
                        showStoragePermissionDialog(1004);
                        return;
                    }
                }
                requestFileAccess();

                return;
            case R.id.btn_min:
                hideToolbar(rightPanel);
                dragImageView.setVisibility(View.VISIBLE);
                return;
            case R.id.btn_home_pro:
                if (settings.isLocked() && mirrorMode != 1 && mirrorMode != 3) {
                    toast = Toasty.custom(getApplicationContext(), getString(R.string.host_function_disabled), null, getResources().getColor(R.color.c_666666),
                            getResources().getColor(R.color.white), 0, false, true);
                } else {
                    sendKeyCode(KeyEvent.KEYCODE_HOME);
                    return;
                }
                break;
            case R.id.btn_screen_capture:
                captureScreen();
                return;
            case R.id.btn_eraser:

                if (settings.isLocked() && mirrorMode != 1 && mirrorMode != 3) {
                    toast = Toasty.custom(getApplicationContext(), getString(R.string.host_function_disabled), null, getResources().getColor(R.color.c_666666),
                            getResources().getColor(R.color.white), 0, false, true);
                } else {
                    paintView.clear();
                    mirrorService.resetCanvas();
                    return;
                }

                break;
            case R.id.btn_pen:
                if (settings.isLocked() && mirrorMode != 1 && mirrorMode != 3) {
                    toast = Toasty.custom(getApplicationContext(), getString(R.string.host_function_disabled), null, getResources().getColor(R.color.c_666666),
                            getResources().getColor(R.color.white), 0, false, true);
                } else {
                    // The first press shows the drawing layer. A press while it is visible opens
                    // the colour and size dialog, except in lite mode, which returns before pen
                    // mode is set on the service.
                    if (paintView == null || paintView.getVisibility() != View.VISIBLE) {
                        showPenView();
                    } else {
                        if (CustomApplication.isLiteMode()) return;
                        showPenSettingDialog();
                    }
                    mirrorService.setPenMode(true);
                    return;
                }

                break;
            case R.id.btn_touch:
                if (settings.isLocked() && mirrorMode != 1 && mirrorMode != 3) {
                    toast = Toasty.custom(getApplicationContext(), getString(R.string.host_function_disabled), null, getResources().getColor(R.color.c_666666),
                            getResources().getColor(R.color.white), 0, false, true);
                } else {
                    // Switches back to touch input and clears the strokes both locally and on the
                    // remote canvas.
                    penButton.setSelected(false);
                    touchButton.setSelected(true);
                    mirrorService.setPenMode(false);
                    hidePenView();
                    paintView.clear();
                    mirrorService.resetCanvas();
                    return;
                }
                break;
            case R.id.btn_screen:
                // After checkAndRun succeeds, capture starts only if camera permission is already
                // granted. Otherwise the result for code 1001 starts it later.
                checkAndRun(6, new FileActionCallback() {
                    @Override
                    public void onSuccess() {
                        if (!PermissionUtils.requestCameraPermission(MirrorNoteActivityV2.this))
                            return;
                        startCameraCapture();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                return;
            default:
                return;
        }
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate, so they are already in place for anything that
        // super.onCreate triggers.
        instance = this;
        Log.d("SHY", "MirrorNoteActivityV2 onCreate.");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Starts tvMirrorClient on every resume. The drag handle is hidden while the pen button is
        // visible, or while home is visible with host-only settings. When settings ask for a
        // hidden toolbar, both the toolbar and the handle are hidden.
        super.onResume();
        tvMirrorClient.start();
        View penToolsView = paintToolsView.findViewById(R.id.btn_pen);
        if (penToolsView.getVisibility() == View.VISIBLE) {
            dragImageView.setVisibility(View.GONE);
        }
        View homeToolsView = paintToolsView.findViewById(R.id.btn_home_pro);
        if (homeToolsView.getVisibility() == View.VISIBLE && settings.isHostOnly()) {
            dragImageView.setVisibility(View.GONE);
        }

        if (settings.isToolbarHidden()) {
            hideToolbar(rightPanel);
            dragImageView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onTvMirrorFailed() {
        Log.d("HBY", "enter onTVMirrorFailed");
        dismissProgress();
        finish();

    }

    @Override
    public void onVolumeChanged(int newVolume) {
        Log.d("SHY", "onVolumeChanged:" + newVolume);
        if (DeviceFeatures.hasHardwareVolume()) return;
        // 根据Board最大音量范围，转化为Mirror的0-30
        int volume = (int) Math.round(newVolume * (30.0 / volumeController.getMaxVolume()));
        setVolume(volume);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppManager.getInstance().prepareMirror();
        AppManager.getInstance().setSurface(holder.getSurface());
        startTvMirror();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppManager.getInstance().releaseMirror();
        AppManager.getInstance().setSurface(null);
        stopTvMirror();
        dismissProgress();
    }

    /**
     * Shows and activates the drawing layer and moves the selection to pen. It does nothing when
     * already in pen mode.
     */
    public void showPenView() {
        if (!penMode) {
            paintView.setVisibility(View.VISIBLE);
            paintView.show();
            penMode = true;
            penButton.setSelected(true);
            touchButton.setSelected(false);
        }
    }

    /**
     * Any broadcast that matches the disconnect filter shows a long toast and finishes the
     * activity.
     */
    private class DisconnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
            Toast.makeText(getApplicationContext(),
                    getString(R.string.tv_disconnect_mirror),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }


    /**
     * Shows progress on the main thread, writes the screenshot on a worker thread, and posts the
     * result back to handler. A null or empty path counts as a failure and a non-empty path as a
     * success.
     */
    public void captureNow() {
        showProgress(R.string.capture_title,
                R.string.capture_message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String picFile = ScreenshotUtils.captureToFile(
                        mirrorComponent.getCaptureSource(),
                        mirrorPort, settings);
                if (TextUtils.isEmpty(picFile)) {
                    handler.sendEmptyMessage(MSG_CAPTURE_FAIL);
                } else {
                    Message msg = new Message();
                    msg.what = MSG_CAPTURE_SUCCESS;
                    msg.obj = picFile;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }


    /**
     * Mode 2 forces the minimized handle through handler when it is hidden, hides the drawing
     * layer and closes the pen dialog. Mode 1 restores the drawing layer only when the pen button
     * stayed selected, which hidePenView allows.
     */
    @Subscribe
    public void updateMirorrAbility(EventCollections.HeartbeatInfo heartbeatInfo) {
        if (heartbeatInfo.getMirrorMode() == 2) {
            if (dragImageView.getVisibility() == View.GONE) {
                handler.sendEmptyMessage(MSG_SHOW_MIN_BTN);
            }
            hidePenView();
            if (penSettingDialog != null && penSettingDialog.isShowing()) {
                penSettingDialog.cancel();
            }

        } else if (heartbeatInfo.getMirrorMode() == 1 && penButton.isSelected()) {
            showPenView();
        }
    }
}
