package manager;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * A screen's link to the files the box opens: while the screen lives, its listener hears each time
 * the box reports that it opened a file (BoxStatusListener), on the main thread.
 */
public class FileBrowser {
	private static final List<WeakReference<FileBrowser>> open = new ArrayList<>();
	private BrowserEventListener listener;

	public interface BrowserEventListener {
		void onFileOpened();
	}

	/** The context and executor are the screen's; the notices come on the main thread. */
	public FileBrowser(Context context, ExecutorService executor) {
		synchronized (open) {
			open.add(new WeakReference<>(this));
		}
	}

	public void setBrowserEventListener(BrowserEventListener listener) {
		this.listener = listener;
	}

	static void fileOpened() {
		List<FileBrowser> browsers = new ArrayList<>();
		synchronized (open) {
			for (int i = open.size() - 1; i >= 0; i--) {
				FileBrowser browser = open.get(i).get();
				if (browser == null) {
					open.remove(i);
				} else {
					browsers.add(browser);
				}
			}
		}
		for (FileBrowser browser : browsers) {
			if (browser.listener != null) {
				browser.listener.onFileOpened();
			}
		}
	}
}
