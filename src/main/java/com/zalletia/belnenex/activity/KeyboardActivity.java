/*
 * Sends text typed on the soft keyboard, and touches on a touchpad image, to the remote side. Text
 * changes go to MouseService on a single background thread, so they arrive in the order they were
 * typed. Touches go to RemoteControlActivity when it is running, and each leaves a fading ball
 * where the finger was. The screen closes on back, when the soft keyboard hides, on GO with an
 * empty field, and on some bus events.
 */
package com.zalletia.belnenex.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.SoftKeyboardWatcher;

import manager.MouseService;
import manager.ServiceLocator;

import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.EventCollections;
import com.zalletia.belnenex.tvremote.widget.FadingTextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;

public final class KeyboardActivity extends BaseActivity {
    public static KeyboardActivity currentInstance;

    private FadingTextView feedbackText;
    private ImageView touchPad;
    private ViewGroup mouseLayout;

    private ExecutorService executor;
    private MouseService mouseService;
    /**
     * Set to false after GO sends Enter and back to true by the next afterTextChanged. While it is
     * false, onTextInput sends nothing.
     */
    private Boolean sendEnabled = Boolean.TRUE;

    public static KeyboardActivity getInstance() {
        return currentInstance;
    }

    /**
     * Queues sendText on the single-thread executor so calls keep their order. Type 1 comes from
     * intercepted input, with 0 as the previous length; type 0 comes from text changes and carries
     * the length before the change.
     */
    private void sendKeyEvent(final int type, final int previousLength, final String text) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                mouseService.sendText(type, previousLength, text);
            }
        });

    }

    @Override
    protected void initView() {
        feedbackText = findViewById(R.id.text_feedback_chars);
        feedbackText.requestFocus();
        touchPad = findViewById(R.id.touchPad);
        mouseLayout = findViewById(R.id.rl_kb_mouse);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_keyboard;
    }

    @Override
    protected void initData() {
        mouseService = ServiceLocator.getComponent(this).getMouseService();
        executor = Executors.newSingleThreadExecutor();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListener() {
        // Passes each event with the pad's measured width and height, and returns false so the
        // event is not consumed.
        touchPad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (RemoteControlActivity.getInstance() != null) {
                    RemoteControlActivity.getInstance().handleTouchEvent(event, touchPad.getMeasuredWidth(), touchPad.getMeasuredHeight());
                }
                showTouchBall(event, mouseLayout);
                return false;
            }
        });

        feedbackText.setInterceptor(new FadingTextView.TextInterceptor() {
            @Override
            public boolean onKeyEvent(final int keyCode, final KeyEvent event) {
                // Releasing the back key in the field closes the screen, but the event is still
                // reported as not consumed.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return false;
            }

            @Override
            public boolean onTextInput(CharSequence text) {
                if (sendEnabled) {
                    sendKeyEvent(1, 0, text.toString());
                }

                return false;
            }
        });

        feedbackText.addTextChangedListener(new TextWatcher() {
            // Length of the text just before each change. Example: with "ab" shown, typing c
            // records 2 here, then afterTextChanged sends (0, 2, "abc").
            int last = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                last = s.length();
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!sendEnabled) {
                    sendEnabled = Boolean.TRUE;
                }
                // Always sends the whole current text, including after a GO.
                sendKeyEvent(0, last, s.toString());
            }
        });

        // Hiding the soft keyboard, for any reason, finishes the activity.
        SoftKeyboardWatcher.register(this, new SoftKeyboardWatcher.KeyboardListener() {

            @Override
            public void onKeyboardShown(final int visibleHeight) {}

            @Override
            public void onKeyboardHidden(int visibleHeight) {
                finish();
            }
        });

        feedbackText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // GO with text sends Enter, after the text still queued, and suppresses the next
                // onTextInput. GO on an empty field hides the keyboard and finishes. Every editor
                // action is consumed.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (!v.getText().toString().isEmpty()) {
                        executor.execute(() -> mouseService.sendKey(KeyEvent.KEYCODE_ENTER));
                        sendEnabled = Boolean.FALSE;
                    } else {
                        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                                .getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        finish();
                    }
                }
                return true;
            }
        });
    }

    /**
     * For every finish event except FINISH_CAST and FINISH_WAIT, hides the keyboard and then
     * finishes.
     */
    @Subscribe
    public void finishSelf(EventCollections.FinishActivityEvent event) {
        if(event.getType() != EventCollections.FinishActivityEvent.FINISH_CAST && event.getType() != EventCollections.FinishActivityEvent.FINISH_WAIT){
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                    .getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            finish();
        }
    }

    /**
     * Adds a touch_ball image at the touch point, runs the alpha animation on it, and hides it
     * when the animation ends. The margins place it 15 pixels left of and above the touch: a touch
     * at (100, 40) gives margins (85, 25).
     */
    void showTouchBall(MotionEvent event, ViewGroup mouseLayout) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = (int) event.getX() - 15;
        layoutParams.topMargin = (int) event.getY() - 15;
        final ImageView img = new ImageView(this);
        img.setImageResource(com.zalletia.belnenex.R.drawable.touch_ball);
        img.setLayoutParams(layoutParams);
        mouseLayout.addView(img);
        Animation alapha = AnimationUtils.loadAnimation(this, com.zalletia.belnenex.R.anim.alpha);
        alapha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                img.setVisibility(View.GONE);
                img.clearAnimation();
            }
        });
        img.startAnimation(alapha);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
    }

    @Override
    protected void onDestroy() {
        // Cleared before teardown, so getInstance returns null once this screen is gone. shutdown
        // still runs sends already queued.
        currentInstance = null;
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Every key release is consumed. Back finishes; Delete on an empty field is passed to
     * RemoteControlActivity when it is running.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            if (feedbackText.getText().length() <= 0) {
                if (RemoteControlActivity.getInstance() != null) {
                    RemoteControlActivity.getInstance().handleKeyCode(keyCode);
                }
            }
        }
        return true;
    }

    /**
     * A heartbeat reporting mirror mode 2 hides the keyboard and closes this screen.
     */
    @Subscribe
    public void updateMirorrAbility(EventCollections.HeartbeatInfo info) {
        if (info.getMirrorMode() == 2) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                    .getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            finish();
        }
    }
}
