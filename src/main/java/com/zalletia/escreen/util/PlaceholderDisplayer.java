package com.zalletia.escreen.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.zalletia.belnenex.R;

// 占位显示器

class PlaceholderDisplayer implements ImageDisplayer {

    public void display(ImageView imageview, Bitmap bitmap, boolean fromCache) {
        // Null is what display() passes while loading, so the image_thumb drawable stands in.
        // fromCache is ignored.
        if (bitmap != null) {
            imageview.setImageBitmap(bitmap);
            return;
        } else {
            imageview.setImageResource(R.drawable.image_thumb);
            return;
        }
    }
}
