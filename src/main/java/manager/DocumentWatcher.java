/*
 * A lazily created singleton that starts FileSearcher with itself as the listener. On each
 * completed search it wraps the searcher's document files as DocumentItems and hands the same list
 * to each registered listener.
 */
package manager;

import android.content.Context;

import com.zalletia.belnenex.bean.DocumentItem;
import com.zalletia.escreen.util.FileSearcher;
import com.zalletia.escreen.util.SearchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's documents, found by the app's storage search: each listener hears the list whenever
 * a search completes.
 */
public class DocumentWatcher implements SearchListener {
	private static DocumentWatcher instance;
	private final List<DocumentEventListener> listeners = new ArrayList<>();

	public interface DocumentEventListener {
		void onDocumentsLoaded(List<DocumentItem> items);
	}

	public static synchronized DocumentWatcher getInstance() {
		if (instance == null) {
			instance = new DocumentWatcher();
		}
		return instance;
	}

	public void addEventListener(DocumentEventListener listener) {
		// A listener already registered is not added twice, so it hears each search once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void queryDocuments(Context context) {
		FileSearcher.getInstance().startSearch(this);
	}

	@Override
	public void onSearchComplete() {
		List<DocumentItem> items = new ArrayList<>();
		// The loop runs over a copy of the searcher's list, and each element is cast to File.
		for (Object file : new ArrayList<Object>(FileSearcher.getInstance().getDocumentFiles())) {
			items.add(new DocumentItem((File) file));
		}
		// Iterating a copy lets a listener register others during its callback without a
		// ConcurrentModificationException.
		for (DocumentEventListener listener : new ArrayList<>(listeners)) {
			listener.onDocumentsLoaded(items);
		}
	}
}
