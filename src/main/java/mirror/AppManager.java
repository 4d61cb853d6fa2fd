package mirror;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.CustomApplication;

/**
 * The TV mirror of the app: the connected box whose screen the phone shows, and the surface that
 * shows it while the mirror is prepared.
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private Surface surface;
    private boolean prepared;

    public static AppManager getInstance() {
        return instance;
    }

    public synchronized void prepareMirror() {
        prepared = true;
    }

    public synchronized void releaseMirror() {
        prepared = false;
    }

    public synchronized boolean isPrepared() {
        return prepared;
    }

    public synchronized void setSurface(Surface surface) {
        this.surface = surface;
    }

    /** Draws a picture of the box's screen over the whole surface; false while there is none to draw on. */
    public synchronized boolean showFrame(Bitmap frame) {
        if (!prepared || surface == null || !surface.isValid()) {
            return false;
        }
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        surface.unlockCanvasAndPost(canvas);
        return true;
    }

    /** The box's address. */
    public String getHost() {
        return ((ContextApp) CustomApplication.getContext()).getHost();
    }

    public String getDeviceName() {
        return ((ContextApp) CustomApplication.getContext()).getDeviceName();
    }
}
