package com.zalletia.escreen.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

// 缩略图Hander接收线程发送过来消息更新UI

class ImageHandler extends Handler {

    final ImageLoader loader;

    ImageHandler(ImageLoader loader) {
        super();
        this.loader = loader;
    }

    public void handleMessage(Message message) {

        ThumbnailTask thumbnailtask = (ThumbnailTask) message.obj;

        Bitmap bitmap = thumbnailtask.bitmap;

        ImageView imageview = thumbnailtask.getImageView();

        // Draws only if the view still exists, still carries this uri as its tag, and the decode
        // succeeded.
        if (imageview != null && thumbnailtask.uri.equals(imageview.getTag()) && bitmap != null) {
            thumbnailtask.displayer.display(imageview, bitmap, false);
        }

        // Drops the reference to the task once it is handled.
        message.obj = null;

        // Called for every delivered task, whether or not anything was drawn.
        if (loader.listener != null) {
            loader.listener.onLoadEnd();
        }
    }
}
