package manager;

/**
 * Tells the open FileBrowsers that the box opened a file.
 */
class FileOpenedNotice implements Runnable {
	@Override
	public void run() {
		FileBrowser.fileOpened();
	}
}
