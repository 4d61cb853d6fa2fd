package manager;

import android.os.AsyncTask;

import com.zalletia.belnenex.bean.DocumentItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import callback.ResultCallback;

/**
 * Lists a folder of the phone in the background: its folders first, then its files, each by name;
 * null when the folder cannot be read. The result reaches the callback on the main thread.
 */
public class DocumentLoadTask extends AsyncTask<Void, Void, ArrayList<DocumentItem>> {
	private final String path;
	private final ResultCallback<ArrayList<DocumentItem>> callback;

	public DocumentLoadTask(String path, ResultCallback<ArrayList<DocumentItem>> callback) {
		this.path = path;
		this.callback = callback;
	}

	@Override
	protected ArrayList<DocumentItem> doInBackground(Void... params) {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files, Comparator.comparing((File file) -> !file.isDirectory()).thenComparing(File::getName, String.CASE_INSENSITIVE_ORDER));
		ArrayList<DocumentItem> items = new ArrayList<>();
		for (File file : files) {
			items.add(new DocumentItem(file));
		}
		return items;
	}

	@Override
	protected void onPostExecute(ArrayList<DocumentItem> items) {
		callback.onResult(items);
	}
}
