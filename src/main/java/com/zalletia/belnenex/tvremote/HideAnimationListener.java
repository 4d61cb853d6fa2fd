/*
 * Finishes hiding a view once its animation ends. The view is set to GONE, and its animation is
 * cleared so any fill-after transform no longer applies to it. Start and repeat events are
 * ignored.
 */
package com.zalletia.belnenex.tvremote;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

class HideAnimationListener implements Animation.AnimationListener {
    private final ImageView imageView;
    final NewRemoteMainActivity activity;

    HideAnimationListener(NewRemoteMainActivity activity,
            ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.imageView.setVisibility(View.GONE);
        this.imageView.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
