package mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zalletia.escreen.util.Logger;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.function.Consumer;

/**
 * Shows the connected box's screen on the phone. After TVMirrorStart the box streams its screen on
 * its mirror port, 51035, which NettyClient reads. The stream is framed like the phone's own mirror
 * video: a 128-byte little-endian header (the payload's length at 0, its type at 4) and the
 * payload; type 0x0101 is a JPEG picture of the box's screen. Each picture is drawn on AppManager's
 * surface; the first picture, and each change of size, set the screen's mirror size.
 */
public class TvMirrorClient implements MirrorStreamHandler {
    public static final int HEADER_LENGTH = 128;
    public static final int TYPE_PICTURE = 0x0101;

    /** The screen that shows the box. Each call but onDismissProgress comes on the main thread. */
    public interface Callback {
        void setMirrorSize(int width, int height, int orientation);

        void onDismissProgress();

        /** The box ended the stream while its screen was shown. */
        void onStopMirror();

        void onTvMirrorFailed();
    }

    private final String tag = "TvMirrorClient";
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private NettyClient client;
    private int width;
    private int height;
    private boolean shown;

    public TvMirrorClient(Context context, Callback callback) {
        this.callback = callback;
    }

    /** Connects to the box's stream unless connected already; a failed connection ends the mirror. */
    public synchronized void start() {
        if (client == null) {
            client = new NettyClient(AppManager.getInstance().getHost(), this);
        }
        final NettyClient connecting = client;
        connecting.connect().thenAccept(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean connected) {
                if (!connected && end(connecting)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onTvMirrorFailed();
                        }
                    });
                }
            }
        });
    }

    /** Lets the given client go, if it is still the current one, and stops its threads. */
    private boolean end(NettyClient ended) {
        synchronized (this) {
            if (client != ended) {
                return false;
            }
            client = null;
            pending.reset();
            width = 0;
            height = 0;
            shown = false;
        }
        // it reports the end once more, when no client is current
        ended.disconnect();
        return true;
    }

    @Override
    public void onConnectionStatusChanged(boolean connected) {
        NettyClient current;
        synchronized (this) {
            current = client;
        }
        if (!connected && current != null && end(current) && AppManager.getInstance().isPrepared()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStopMirror();
                }
            });
        }
    }

    @Override
    public void onExceptionCaught(Throwable cause) {
        Logger.d(tag, "stream: " + cause);
    }

    @Override
    public synchronized void feed(byte[] data) {
        pending.write(data, 0, data.length);
        byte[] stream = pending.toByteArray();
        ByteBuffer fields = ByteBuffer.wrap(stream).order(ByteOrder.LITTLE_ENDIAN);
        int offset = 0;
        while (stream.length - offset >= HEADER_LENGTH) {
            int length = fields.getInt(offset);
            if (stream.length - offset - HEADER_LENGTH < length) {
                break;
            }
            if (fields.getShort(offset + 4) == TYPE_PICTURE) {
                show(stream, offset + HEADER_LENGTH, length);
            }
            offset += HEADER_LENGTH + length;
        }
        pending.reset();
        pending.write(stream, offset, stream.length - offset);
    }

    private void show(byte[] stream, int offset, int length) {
        Bitmap picture = BitmapFactory.decodeByteArray(stream, offset, length);
        if (picture == null) {
            return;
        }
        if (picture.getWidth() != width || picture.getHeight() != height) {
            final int w = width = picture.getWidth();
            final int h = height = picture.getHeight();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.setMirrorSize(w, h, -1);
                }
            });
        }
        if (AppManager.getInstance().showFrame(picture) && !shown) {
            shown = true;
            callback.onDismissProgress();
        }
        picture.recycle();
    }
}
