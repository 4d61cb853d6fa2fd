package com.zalletia.escreen.util;

import android.os.Handler;

import com.zalletia.belnenex.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 查找手机中的文件
 */
public class FileSearcher {

	// 单例对象
	private static volatile FileSearcher instance = null;

	// 要查找文件的根目录
	ArrayList roots;

	// 保存不同路径下的图片
	ArrayList folders;		// 路径
	// 保存不同路径的图片，键为目录路径，值是该目录下的图片列表
	private HashMap imagesByDir;

	// 文件分类处理
	List audioFiles;
	List videoFiles;
	List documentFiles;
	List apkFiles;

	/**
	 * Checked for every directory entry during a scan. Clearing it makes every recursion level
	 * return early.
	 */
	private volatile boolean searching;
	/**
	 * Time in ms of the last progress message, used to throttle to one per second.
	 */
	private long lastNotify;

	private SearchThread thread;

	private final int limit = 1;
	/**
	 * These sort types match the FileComparator switch: 1 by name, 2 newest first, 3 by
	 * getTotalSpace.
	 */
	private final int sortByName = 1;
	private final int sortByTime = 2;
	private final int sortBySize = 3;

	SearchListener listener;
	private Handler handler;

	public FileSearcher() {
		thread = null;
		folders = new ArrayList();
		imagesByDir = new HashMap();

		audioFiles = new ArrayList();
		videoFiles = new ArrayList();
		documentFiles = new ArrayList();
		apkFiles = new ArrayList();
		searching = false;		// 用来标记是否正在查找
		lastNotify = 0L;
		// SearchHandler is bound to the looper of the thread that first calls getInstance, and
		// listener callbacks run there.
		handler = new SearchHandler(this);

		// 获取查找路径
		roots = StorageUtils.getStorageVolumes();
	}

	/**
	 * 发送更新消息，最多每秒一次
	 * @param forceNotify 为true时立即发送
	 */
	void notifyProgress(boolean forceNotify) {
		// For example, after a notify at 10,000 ms, a call at 10,800 is dropped and one at 11,001
		// sends. forceNotify always sends.
		if (System.currentTimeMillis() - lastNotify > 1000L || forceNotify) {
			handler.sendEmptyMessage(1);
			lastNotify = System.currentTimeMillis();
		}
	}

	// 目录过滤条件
	private boolean isExcludedDir(String s) {
		// Only applied to directories. Any name starting with '.' is skipped, and the listed names
		// are skipped ignoring case. Files starting with '.' are still classified.
		return s.equals(".")
				|| s.equals("..")
				|| s.equalsIgnoreCase("Android")
				|| s.equalsIgnoreCase("LOST.DIR")

				|| s.equalsIgnoreCase("tencentmapsdk")
				|| s.equalsIgnoreCase("taobao")
				|| s.equalsIgnoreCase("alipay")
				|| s.equalsIgnoreCase("navione")
				|| s.equalsIgnoreCase("picstore")
				|| s.equalsIgnoreCase("qzone")
				|| s.equalsIgnoreCase("tencent")
				|| s.equalsIgnoreCase("brut.googlemaps")
				|| s.startsWith(".");
	}

	private boolean isAudio(File file) {
		return MimeTypes.getMimeType(file.getAbsolutePath()).startsWith("audio/");
	}

	//获取单例
	public static FileSearcher getInstance() {
		// Double-checked locking on the volatile field, so only one instance is ever created.
		if (instance == null) {
			synchronized (FileSearcher.class) {
				if (instance == null) {
					instance = new FileSearcher();
				}
			}
		}
		return instance;
	}

	private boolean isVideo(File file) {
		return MimeTypes.getMimeType(file.getAbsolutePath()).startsWith("video/");
	}

	/**
	 * The extension is matched ignoring case.
	 */
	private boolean isDocument(File file) {
		String name = file.getName().toLowerCase();
		return name.endsWith(".txt")
				|| name.endsWith(".pdf")
				|| name.endsWith(".doc")
				|| name.endsWith(".docx")
				|| name.endsWith(".xls")
				|| name.endsWith(".xlsx")
				|| name.endsWith(".ppt")
				|| name.endsWith(".pptx");
	}

	// 根据后缀判断是否为APK
	private boolean isApk(File file) {
		return file.getName().toLowerCase().endsWith(".apk");
	}

	/**
	 * Depth-first scan. Image is tested before audio, video, document and APK, so each file lands
	 * in at most one list. An unreadable directory (listFiles null) is skipped.
	 */
	final void scanDirectory(File dir) {
		File files[] = dir.listFiles();
		File image = null;
		ArrayList images = new ArrayList();
		if (files != null) {
			for (int i = 0; i < files.length && searching; i++) {
				File file = files[i];
				if (!file.isDirectory()) {
					if (isImage(file)) {
						images.add(file);		// 保存同一目录下的文件
						image = file;				// 记录图片，用来取得所在目录
					} else if (isAudio(file)) {
						audioFiles.add(file);
					} else if (isVideo(file)) {
						videoFiles.add(file);
					} else if (isDocument(file)) {
						documentFiles.add(file);
					} else if (isApk(file)){
						apkFiles.add(file);
					}
				} else if (isExcludedDir(file.getName())) {
					continue;
				} else {
					scanDirectory(file);
				}
				// Runs after each entry, including after returning from a subdirectory, so
				// progress messages continue through deep trees.
				notifyProgress(false);
			}
			// A directory is listed only when it directly holds at least one image. Its images are
			// sorted newest first.
			if (image != null) {
				sortFiles(images, sortByTime);
				// Keyed by getParent(); getImagesIn looks up dir.getPath(), so both must use the
				// same path form. The images are in place before the folder is listed, so a
				// progress call always finds them.
				imagesByDir.put(image.getParent(), images);
				folders.add(image.getParentFile());
			}
		}
	}

	// 获得图片集合
	public ArrayList getFolders() {
		return folders;
	}

	public ArrayList getImagesIn(File dir) {
		// Returns null for a directory without images or one that was not scanned.
		return (ArrayList)imagesByDir.get(dir.getPath());
	}

	// 开启文件查找操作
	public void startSearch(SearchListener listener) {
		// The new search starts, once the old one has ended, from empty result lists and the
		// image map.
		stopSearch();
		clearResults();

		searching = true;
		this.listener = listener;
		thread = new SearchThread(this);
		thread.start();
	}

	// 按指定方式排序，文件比较器在FileComparator里面
	public void sortFiles(List list, final int sortType) {
		try {
			// Any exception from sorting is printed and not rethrown.
			Collections.sort(list, new FileComparator(this, sortType));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List getAudioFiles() {
		return audioFiles;
	}

	public boolean isRootDir(File file) {
		boolean result;
		// With several volumes, the root directory is their parent: for volumes /a/x and /a/y, /a
		// is the root. With one volume, the volume itself is the root.
		if (roots.size() > 1) {
			// 有多个根目录时比较它们的上层目录
			for (Iterator iterator = roots.iterator(); iterator.hasNext();) {
				File root = (File) iterator.next();
				if (root.getParentFile().getAbsolutePath().equals(file.getAbsolutePath()))
					return true;
			}
			result = false;
		} else {
			for (Iterator iterator = roots.iterator(); iterator.hasNext();) {
				File root = (File) iterator.next();
				if (root.getAbsolutePath().equals(file.getAbsolutePath()))
					return true;
			}
			result = false;
		}
		return result;
	}

	public List getVideoFiles() {
		return videoFiles;
	}

	//就是主要判断图片类型的程序
	public boolean isImage(File file) {
		return MimeTypes.getMimeType(file.getAbsolutePath()).startsWith("image/");
	}

	public ArrayList listDirectory(File dir) {
		ArrayList files = new ArrayList();
		// Outside a root, a "<parent>/.#" entry comes first as the way up. It is added before the
		// hidden-name filter and is then sorted along with the rest.
		if (!isRootDir(dir))
			files.add(new File((new StringBuilder())
					.append(dir.getParent()).append("/.#").toString()));
		File dirs[] = dir.listFiles();
		if (dirs != null) {
			File fs[] = dirs;
			int length = fs.length;
			int index = 0;
			do {
				if (index >= length)
					break;
				File d = fs[index];
				// Hidden entries whose names start with '.' are left out.
				if (!d.getName().startsWith("."))
					files.add(d);
				index++;
			} while (true);
		}
		sortFiles(files, sortByName);
		return files;
	}

	public List getDocumentFiles() {
		return documentFiles;
	}

	public List getApkFiles() {
		return apkFiles;
	}

	// 获取查找的根目录
	public ArrayList getRoots() {
		return roots;
	}

	// 清空查找结果
	public void clearResults() {
		folders.clear();
		imagesByDir.clear();
		documentFiles.clear();
		videoFiles.clear();
		audioFiles.clear();
		apkFiles.clear();
	}

	// 用来停止文件查找
	public void stopSearch() {
		if (thread != null) {
			// Does nothing when no thread was started. It waits for the running thread, which
			// stops at its next check of searching.
			searching = false;
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread = null;
		}
	}


}
