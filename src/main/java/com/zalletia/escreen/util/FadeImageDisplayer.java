package com.zalletia.escreen.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

// 淡入显示图像

public class FadeImageDisplayer implements ImageDisplayer {


    // 显示并将图像逐渐变明

    public void fadeIn(View view) {

        // Visibility 0 (View.VISIBLE), alpha from 0 to 1.
        startFade(view, 0, 000F, 1.000F);
    }

    public void startFade(View view, int i, float f, float f1) {

        AlphaAnimation alphaAnim = new AlphaAnimation(f, f1);
        alphaAnim.setDuration(600L);
        view.startAnimation(alphaAnim);
        view.setVisibility(i);
    }

    public void display(ImageView imageview, Bitmap bitmap, boolean flag) {

        imageview.setImageBitmap(bitmap);

        // A true flag means the bitmap came from the memory cache, so it is shown without a fade.
        if (!flag) {
            fadeIn(imageview);
        }
    }


}
