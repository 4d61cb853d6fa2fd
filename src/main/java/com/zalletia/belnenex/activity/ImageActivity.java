/*
 * Shows a date-sorted list of photos in a ViewPager, with a slideshow, rotation and pinch
 * gestures. ImagePagerAdapter builds each page on demand: GIFs load through Glide into a
 * GifImageView, and other files load through Picasso into a PinchImageView tagged with its
 * position. Selecting a page calls openImage, which passes the file and its neighbours to
 * ImageProcessor on a single background thread. Rotation and pinch gestures are also sent to
 * ImageProcessor. slideHandler drives the slideshow by re-posting itself every five seconds;
 * rotating, pinching, the play button and any MessageEvent stop it and restore the play icon.
 */
package com.zalletia.belnenex.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import manager.AppSettings;
import manager.ImageProcessor;
import manager.ServiceLocator;

import comparator.PhotoDateComparator;

import com.zalletia.belnenex.CustomApplication;
import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.EventCollections;
import com.zalletia.belnenex.bean.MessageEvent;
import com.zalletia.belnenex.bean.PhotoItem;
import com.zalletia.belnenex.view.PinchImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

import com.bumptech.glide.Glide;

import es.dmoral.toasty.Toasty;

public class ImageActivity extends BaseActivity {
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private ViewGroup toolbarContainer;
    private RelativeLayout bottomBar;
    private TextView titleView;
    private ImageButton playPauseButton, rotateLeftButton, rotateRightButton;
    private List<PhotoItem> photoItems;
    /**
     * Degrees used by rotateBitmap. openImage sets it to 0 and each rotate button sets -90 or 90,
     * so each press turns the shown bitmap a further quarter turn rather than to a fixed angle.
     */
    private int rotationDegrees;
    /**
     * The Matrix and RectF on these two lines are shared and passed to the PinchImageView getters
     * on every pinch click.
     */
    private Matrix imageMatrix;
    private RectF imageBounds;
    /**
     * Position of the page on screen, kept in step by onPageSelected and the slideshow.
     * onPageSelected reads it before overwriting it, to find the page being left.
     */
    private int currentIndex;
    /**
     * Set in onCreate and returned by getInstance.
     */
    public static ImageActivity currentInstance;
    private ImageView leftImageView;
    private ImageProcessor imageProcessor;
    private ExecutorService executor;
    private AppSettings settings;
    private int touchSlop;
    private int pageState;
    /**
     * The what codes handled by slideHandler; the handler also handles code 10.
     */
    private final int MSG_SLIDE_NEXT = 0;
    private final int MSG_TOGGLE_CONTROLS = 1;
    private final long SLIDE_INTERVAL_MS = 5000L;
    private long lastTouchTime = 0;
    private long lastClickTime = 0;
    private long lastSlideTime = 0;
    private boolean firstLoad = true;

    @SuppressLint("HandlerLeak")
    private Handler slideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int whatType = msg.what;
            switch (whatType) {
                case MSG_SLIDE_NEXT:
                    // Advances with wrap-around: with 3 photos, index 2 becomes 3 and is reset to
                    // 0. With no photos the index goes back to 0 and any exception from
                    // setCurrentItem is logged.
                    currentIndex++;
                    if (currentIndex >= photoItems.size()) {
                        currentIndex = 0;
                    }
                    try {
                        viewPager.setCurrentItem(currentIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Re-posts itself, so the slideshow runs until something removes
                    // MSG_SLIDE_NEXT. Across the class, hasMessages on this code is the only test
                    // for whether the slideshow is playing.
                    slideHandler.sendEmptyMessageDelayed(MSG_SLIDE_NEXT, SLIDE_INTERVAL_MS);
                    break;
                case MSG_TOGGLE_CONTROLS:
                    toggleControls();
                    break;
                case 10:// 发现设备不支持主机模式，提示用户
                    Toasty.custom(getApplicationContext(), getString(R.string.host_function_disabled), null, getResources().getColor(R.color.c_666666), getResources().getColor(R.color.white), 0, false, true).show();
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Ignores positions outside the list. The previous and next files are null at the ends: with 5
     * photos, position 0 passes no previous file and position 4 passes no next file.
     */
    private void openImage(final int position) {
        if (position >= 0 && position < photoItems.size()) {
            final File file = photoItems.get(position).getFile();
            Log.d("ImgLog", "openImages: file" + file.getAbsolutePath() + file.getPath());
            File previousFile = position > 0 ? photoItems.get(position - 1).getFile() : null;
            File nextFile = position < photoItems.size() - 1 ? photoItems.get(position + 1).getFile() : null;
            // Each newly opened image starts unrotated.
            rotationDegrees = 0;
            loadImageAsync(file, previousFile, nextFile);

            // Posted to the title view so the text is set on the UI thread.
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(file.getName());
                }
            });
        }
    }

    /**
     * Uses the single-thread executor, so showImage calls run off the UI thread, one at a time, in
     * the order pages are opened.
     */
    private void loadImageAsync(final File currentFile, final File previousFile, final File nextFile) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d("ImgLog", "currentFile " + currentFile.getAbsolutePath());
                imageProcessor.showImage(currentFile, previousFile, nextFile);
            }
        });
    }

    /**
     * Rotates the bitmap now shown in the view by rotationDegrees and replaces it, so repeated
     * calls add up. If the drawable is null or not a BitmapDrawable, the exception is caught and
     * the view is left as it was.
     */
    private void rotateBitmap(PinchImageView imageView) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        try {
            Drawable drawable = imageView.getDrawable();
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imageView.setImageBitmap(rotatedBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a running slideshow, passes 0 to ImageProcessor, then turns the shown copy of the
     * current page by -90 degrees. Only PinchImageView pages carry a plain position tag, so on a
     * GIF page findViewWithTag returns null and nothing turns.
     */
    private void rotateLeft() {
        if (slideHandler.hasMessages(MSG_SLIDE_NEXT)) {
            slideHandler.removeCallbacksAndMessages(null);
            playPauseButton.setBackgroundResource(R.drawable.image_play);
        }
        imageProcessor.rotate(0);
        rotationDegrees = -90;
        PinchImageView imageView = (PinchImageView) viewPager.findViewWithTag(viewPager.getCurrentItem());
        if (imageView != null) {
            rotateBitmap(imageView);
        }
    }

    /**
     * Works like rotateLeft, but passes 1 to ImageProcessor and turns the shown image by 90
     * degrees.
     */
    private void rotateRight() {
        if (slideHandler.hasMessages(MSG_SLIDE_NEXT)) {
            slideHandler.removeCallbacksAndMessages(null);
            playPauseButton.setBackgroundResource(R.drawable.image_play);
        }
        imageProcessor.rotate(1);
        rotationDegrees = 90;
        PinchImageView imageView = (PinchImageView) viewPager.findViewWithTag(viewPager.getCurrentItem());
        if (imageView != null) {
            rotateBitmap(imageView);
        }
    }

    /**
     * Sends the matrix's X scale and the shift of the image centre, measured as a fraction of the
     * previous bounds' size. Example: previous bounds centred at x 100 with width 200, and current
     * bounds centred at x 150, give translateX = (150 - 100) / 200 = 0.25. The inverted setting
     * flips the sign of both shifts but not the scale.
     */
    private void applyPinchTransform(Matrix matrix, RectF currentRect, RectF previousRect) {
        float[] values = new float[9];
        matrix.getValues(values);
        float scaleFactor = values[Matrix.MSCALE_X];
        float translateX = (currentRect.centerX() - previousRect.centerX()) / previousRect.width();
        float translateY = (currentRect.centerY() - previousRect.centerY()) / previousRect.height();
        if (settings.isInverted()) {
            imageProcessor.transform(scaleFactor, -translateX, -translateY);
        } else {
            imageProcessor.transform(scaleFactor, translateX, translateY);
        }
    }

    /**
     * Hiding fades both bars to transparent over 800 ms and marks each INVISIBLE only when its
     * animation ends. Showing makes both visible at full opacity at once, with no animation.
     */
    private void toggleControls() {
        if (bottomBar.getVisibility() == View.VISIBLE) {

            bottomBar.setAlpha(1);
            bottomBar.animate().alpha(0).setDuration(800)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            /**
                             * 动画结束将View设置为不可见
                             */
                            bottomBar.setVisibility(View.INVISIBLE);
                        }
                    });

            toolbarContainer.setAlpha(1);
            toolbarContainer.animate().alpha(0).setDuration(800)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            /**
                             * 动画结束将View设置为不可见
                             */
                            toolbarContainer.setVisibility(View.INVISIBLE);

                        }
                    });
        } else {
            bottomBar.setAlpha(1);
            bottomBar.setVisibility(View.VISIBLE);

            toolbarContainer.setAlpha(1);
            toolbarContainer.setVisibility(View.VISIBLE);
        }
    }

    public static ImageActivity getInstance() {
        return currentInstance;
    }


    /**
     * Creates one view per photo when the pager asks and removes it when the pager discards it.
     * The view itself is the page key, as isViewFromObject checks.
     */
    class ImagePagerAdapter extends PagerAdapter {
        private PinchImageView currentPinchView;  // 最近创建的 PinchImageView
        private GifImageView currentGifView;  // 最近创建的 GifImageView

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return photoItems.size();
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public Object instantiateItem(ViewGroup container, final int position) {
            // The branch is chosen by the path suffix, matched case-sensitively, so a name ending
            // in .GIF goes to the PinchImageView branch.
            String filename = String.valueOf(photoItems.get(position).getFile());
            Log.d("ImgLog", "instantiateItem: " + filename);


            View imageView;
            if (filename.endsWith(".gif")) {
                Log.d("ImgLog", "instantiateItem: gif");
                currentGifView = (GifImageView) View.inflate(ImageActivity.this, R.layout.item_gif, null);
                // Tagged under a key instead of with the plain tag, so findViewWithTag(position)
                // elsewhere never returns a GIF page.
                currentGifView.setTag(R.id.iv_item_image, position);
                Glide.with(ImageActivity.this).asGif().load(photoItems.get(position).getFile()).into(currentGifView);

                imageView = currentGifView;
            } else {
                Log.d("ImgLog", "instantiateItem: not gif");
                currentPinchView = (PinchImageView) View.inflate(ImageActivity.this, R.layout.item_image, null);
                currentPinchView.setTag(position);

                // On success, the loaded bitmap is set again on whichever pinch view the
                // currentPinchView field holds when the callback runs. Load errors are ignored.
                Picasso.with(ImageActivity.this).load(photoItems.get(position).getFile()).into(currentPinchView, new com.squareup.picasso.Callback() {
                    @Override
                    @SuppressLint("ResourceType")
                    public void onSuccess() {
                        try {
                            Drawable drawable = currentPinchView.getDrawable();
                            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                            Bitmap bitmap = bitmapDrawable.getBitmap();
                            currentPinchView.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });

                // A pinch click stops the slideshow. Unless the view reports pinch mode 1, it then
                // passes the view's matrix and bounds to applyPinchTransform.
                currentPinchView.addOnPinchClickListener(new PinchImageView.OnPinchClickListener() {
                    @Override
                    public void onPinchClick(PinchImageView view) {
                        if (slideHandler.hasMessages(MSG_SLIDE_NEXT)) {
                            slideHandler.removeCallbacksAndMessages(null);
                            playPauseButton.setBackgroundResource(R.drawable.image_play);
                        }

                        if (view.getPinchMode() == 1) {
                            return;
                        }
                        applyPinchTransform(view.getCurrentMatrix(imageMatrix), view.getImageBound(imageBounds), view.getInnerImageBound());

                    }
                });

                imageView = currentPinchView;
            }

            // The pager holds the returned view until destroyItem removes it.
            container.addView(imageView);
            return imageView;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Sorts the given list in place with PhotoDateComparator, so the caller's list is reordered
     * too, then replaces the contents of photoItems with it.
     */
    private void sortAndSetItems(List<PhotoItem> list) {

        Collections.sort(list, new PhotoDateComparator());
        photoItems.clear();
        photoItems.addAll(list);
    }

    /**
     * Finds the views and sends the back arrow, play/pause and both rotate buttons to onClick.
     * initData reads leftImageView, so this must run before initData.
     */
    @Override
    protected void initView() {
        leftImageView = (ImageView) findViewById(R.id.ivLeft);
        leftImageView.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.vp_image);
        toolbarContainer = (ViewGroup) findViewById(R.id.vg_image_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_image_bottom);
        titleView = (TextView) findViewById(R.id.tvTitle);
        playPauseButton = (ImageButton) findViewById(R.id.ibtn_photo_play_pause);
        playPauseButton.setOnClickListener(this);
        rotateLeftButton = (ImageButton) findViewById(R.id.ibtn_photo_rotate_left);
        rotateRightButton = (ImageButton) findViewById(R.id.ibtn_photo_rotate_right);
        findViewById(R.id.ibtn_photo_rotate_left).setOnClickListener(this);
        findViewById(R.id.ibtn_photo_rotate_right).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image;
    }

    /**
     * Creates the shared state, then fills photoItems from one of two sources. A shared photo is a
     * single file taken from the path extra. Otherwise photoItems comes from PhotoActivity's
     * photoList sorted by date, with the start index taken from the intent. If reading photoList
     * throws, the exception is logged and the list stays empty.
     */
    @Override
    protected void initData() {
        activeMode = 0;
        imageMatrix = new Matrix();
        imageBounds = new RectF();
        photoItems = new ArrayList<>();
        pagerAdapter = new ImagePagerAdapter();
        executor = Executors.newSingleThreadExecutor();
        imageProcessor = ServiceLocator.getComponent(this).getImageProcessor();
        settings = ServiceLocator.getComponent(this).getSettings();
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        Boolean sharedPhoto = getIntent().getBooleanExtra("share", false);

        if (sharedPhoto) {
            File file = new File(getIntent().getStringExtra("path"));
            PhotoItem item = new PhotoItem(file);
            item.parseDate(this);
            photoItems.add(item);
            if (currentIndex >= photoItems.size()) {
                currentIndex = 0;
            }
        } else {
            try {
                List<PhotoItem> copyList = PhotoActivity.getInstance().photoList;
                sortAndSetItems(copyList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Starts at the first photo when the extra is absent.
            currentIndex = getIntent().getIntExtra("com.belnenex.optoma.extra.PHOTO_INDEX", 0);
        }
        if (CustomApplication.isInkDevice()) {
            leftImageView.setImageResource(R.drawable.ic_back_normal_ink);
        }
    }

    @Override
    protected void initListener() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                viewPager.findViewWithTag(currentIndex);
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                pageState = state;
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                // currentIndex still holds the page being left, so that page's zoom and view
                // rotation are reset before the index moves to the new position.
                View imageView = viewPager.findViewWithTag(currentIndex);
                if (imageView instanceof PinchImageView) {
                    ((PinchImageView) imageView).reset();
                    if (imageView.getRotation() != 0) {
                        imageView.setRotation(0);
                    }
                }
                currentIndex = position;
                openImage(position);
                // Records that a selection has happened, so initListener does not open the first
                // image a second time.
                firstLoad = false;

                String s = String.valueOf(photoItems.get(position).getFile());
                Log.d("ImgLog", "onPageSelected: " + s);

                // Rotate buttons are hidden on GIF pages, which the rotate methods cannot find by
                // tag.
                if(s.endsWith(".gif")) {
                    rotateLeftButton.setVisibility(View.GONE);
                    rotateRightButton.setVisibility(View.GONE);

                }else {
                    rotateLeftButton.setVisibility(View.VISIBLE);
                    rotateRightButton.setVisibility(View.VISIBLE);
                }

            }
        });

        try {
            viewPager.setCurrentItem(currentIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If onPageSelected has not run by this point, for example because the new pager was
        // already on index 0, firstLoad is still true and the first image is opened here.
        if (firstLoad) {
            openImage(currentIndex);
        }
    }

    /**
     * Clears all pending handler messages first, so the slideshow cannot change pages after
     * finishing. close is queued on the same executor, so it runs after any image loads still
     * waiting.
     */
    @Override
    public void finish() {
        slideHandler.removeCallbacksAndMessages(null);
        super.finish();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                imageProcessor.close();
            }
        });
    }

    @Subscribe
    public void finishSelf(EventCollections.FinishActivityEvent event) {

    }

    /**
     * Play/pause treats a queued MSG_SLIDE_NEXT as its state. Starting sends one with no delay, so
     * the slideshow moves one photo at once and then every five seconds.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.ibtn_photo_play_pause:
                if (slideHandler.hasMessages(MSG_SLIDE_NEXT)) {
                    slideHandler.removeCallbacksAndMessages(null);
                    playPauseButton.setBackgroundResource(R.drawable.image_play);
                } else {
                    slideHandler.sendEmptyMessage(MSG_SLIDE_NEXT);
                    playPauseButton.setBackgroundResource(R.drawable.image_stop);
                }
                break;
            case R.id.ibtn_photo_rotate_left:
                rotateLeft();
                break;
            case R.id.ibtn_photo_rotate_right:
                rotateRight();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentInstance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown still runs tasks already queued, such as the close queued by finish.
        executor.shutdown();
    }

    /**
     * Delivered on the main thread. Any MessageEvent pauses a running slideshow and restores the
     * play icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (slideHandler.hasMessages(MSG_SLIDE_NEXT)) {
            slideHandler.removeCallbacksAndMessages(null);
            playPauseButton.setBackgroundResource(R.drawable.image_play);
        }
    }
}
