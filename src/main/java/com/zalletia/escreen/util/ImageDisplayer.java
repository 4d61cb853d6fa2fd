package com.zalletia.escreen.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

// 图像显示器

public interface ImageDisplayer {

    void display(ImageView imageview, Bitmap bitmap, boolean fromCache);
}
