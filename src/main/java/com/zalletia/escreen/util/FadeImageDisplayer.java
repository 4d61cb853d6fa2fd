package com.zalletia.escreen.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

// 淡入显示图像

public class FadeImageDisplayer implements ImageDisplayer {


    // 显示并将图像逐渐变明

    public void fadeIn(View view) {

        startFade(view, View.VISIBLE, 0F, 1F);
    }

    public void startFade(View view, int visibility, float fromAlpha, float toAlpha) {

        AlphaAnimation alphaAnim = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnim.setDuration(600L);
        view.startAnimation(alphaAnim);
        view.setVisibility(visibility);
    }

    public void display(ImageView imageview, Bitmap bitmap, boolean fromCache) {

        imageview.setImageBitmap(bitmap);

        // A bitmap from the memory cache is shown without a fade.
        if (!fromCache) {
            fadeIn(imageview);
        }
    }


}
