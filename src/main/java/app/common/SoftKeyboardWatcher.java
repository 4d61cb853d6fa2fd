/*
 * Detects the soft keyboard opening and closing by watching how the height of the window's visible
 * frame changes on each global layout pass. A drop of more than 200 px counts as shown and a rise
 * of more than 200 px as hidden, each reported with the size of the change. register creates a
 * watcher and sets its listener in one step.
 */
package app.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardWatcher {
    private KeyboardListener listener;
    private View decorView;
    /**
     * Visible height at the last reported change; 0 until the first layout pass sets it.
     */
    int lastHeight;
    public interface KeyboardListener {
        void onKeyboardShown(int keyboardSize);

        void onKeyboardHidden(int keyboardSize);
    }
    public static void register(Activity activity, KeyboardListener listener) {
        new SoftKeyboardWatcher(activity).setListener(listener);
    }
    public SoftKeyboardWatcher(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int currentHeight = rect.height();
                System.out.println("" + currentHeight);
                // The first pass only records the starting height.
                if (lastHeight == 0) {
                    lastHeight = currentHeight;
                    return;
                }
                if (lastHeight == currentHeight) {
                    return;
                } else if (lastHeight - currentHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardShown(lastHeight - currentHeight);
                    }
                } else if (currentHeight - lastHeight > 200) {
                    if (listener != null) {
                        listener.onKeyboardHidden(currentHeight - lastHeight);
                    }
                } else {
                    // Changes of 200 px or less, such as a 60 px bar, are ignored and leave
                    // lastHeight as it was.
                    return;
                }
                lastHeight = currentHeight;
            }
        };
        // No matching removal exists, so the listener stays registered for the life of the view
        // tree.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void setListener(KeyboardListener listener) {
          this.listener = listener;
    }
}
