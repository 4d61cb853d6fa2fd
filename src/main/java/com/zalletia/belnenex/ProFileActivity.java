/*
 * Lets the user pick a file on the phone and hand it to a connected TV. Tabs switch between a
 * directory browser, photo folders, music, video, documents and a tools grid; each tab fills
 * listItems from the FileSearcher and posts its mode number to uiHandler. Picking an image sends
 * the image names over the shared socket in OpenImages chunks, while other files go to
 * RemoteController, and both paths then finish the screen. On create the screen checks whether a
 * cached app packet matches the current host, else starts a ConnectionThread whose reply
 * receiveData validates and caches. initState must run before checkConnection and the closing
 * onClick, which read app, browser and rootFiles.
 */
package com.zalletia.belnenex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalletia.escreen.util.FileSearcher;
import com.zalletia.escreen.util.SearchListener;
import com.zalletia.belnenex.tvremote.AppsInfoCache;
import com.zalletia.belnenex.tvremote.RemoteController;
import com.belnenex.util.MsgPassService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class ProFileActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SearchListener {

    /**
     * The application object, which holds the shared host socket and the current file choice.
     */
    private ContextApp app;

    private TextView directoryView;
    private TextView photoView;
    private TextView musicView;
    private TextView videoView;
    private TextView documentView;

    ListView fileList;
    GridView fileGrid;

    FileListAdapter fileListAdapter;
    ImageSortAdapter fileGridAdapter;

    private FileSearcher browser;
    /**
     * Storage roots from the searcher, captured once in initState; more than one root makes the
     * directory tab list them instead of a folder.
     */
    private ArrayList<File> rootFiles;
    /**
     * Backing list for the current tab, refilled by each show method; long-click and back-key
     * handling index into it.
     */
    ArrayList<File> listItems;

    RemoteController remoteController;

    private final ServiceConnection serviceConnection = new BoundServiceConnection(this);

    /**
     * Reused across calls to receiveData, which resets it before each read so one packet never
     * mixes with an earlier one.
     */
    private ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
    /**
     * Parsed app list shared with ToolsAdapter; receiveData and isHostAuthorized both fill it from
     * a packet.
     */
    AppsInfoCache appsCache = new AppsInfoCache();

    /**
     * Returns null for an empty array rather than asking BitmapFactory to decode zero bytes.
     */
    Bitmap decodeBitmap(byte[] imageData) {
        if (imageData.length != 0) {
            return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        } else {
            return null;
        }
    }

    /**
     * Initialize the application state.
     */
    private void initState() {
        // The cast means the manifest must name ContextApp as the application class, or this
        // throws ClassCastException.
        app = (ContextApp) getApplication();
        remoteController = new RemoteController(app);
        browser = FileSearcher.getInstance();
        rootFiles = browser.getRoots();
        listItems = new ArrayList<>();
    }

    /**
     * Checks whether the cached validation data belongs to the current host and is still valid.
     */
    boolean isHostAuthorized() {
        boolean authorized = false;
        byte[] cachedIp = appsCache.readIpFile();
        if (cachedIp != null) {
            String cachedHost = new String(cachedIp);

            // The cache counts only for the same host: the saved address bytes are compared
            // case-insensitively with the socket's current host address, so a cache from another
            // TV forces a fresh connection.
            if (app.getSocket().getInetAddress().getHostAddress().equalsIgnoreCase(cachedHost)) {
                byte[] cachedData = appsCache.readDataFile();
                // Parsing the cached packet here fills appsCache.apps as a side effect, so a true
                // result also means the tools list is ready.
                if (cachedData != null && appsCache.isComplete(cachedData)) {
                    appsCache.parseApps(cachedData);
                    authorized = true;
                }
            }
        }
        return authorized;
    }

    /**
     * Drains the host socket with a short read timeout until a read fails or the stream ends.
     */
    void readLoop() {
        if (app.getSocket() != null) {
            byte[] inBuffer = new byte[1024];
            try {
                do {
                    // Each read waits at most 500 ms; on silence the SocketTimeoutException is an
                    // IOException and ends the loop in the empty catch, so the loop stops on
                    // silence or end of stream and every byte read is discarded.
                    app.getSocket().setSoTimeout(500);
                    if (app.getSocket().getInputStream().read(inBuffer) == -1) {
                        break;
                    }
                } while (true);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Hands the text to MsgPassService as the command extra instead of writing the socket here.
     */
    void sendCommand(String data) {
        Intent intent = new Intent(this, MsgPassService.class);
        intent.putExtra("command", data);
        startService(intent);
    }

    void sendStartApp(String packageName) {
        // The frame is the command word and the package name, each ended by CRLF, then a blank
        // line.
        sendCommand("STARTAPPEVNET\r\n" + packageName + "\r\n\r\n");
    }

    /**
     * Sends the image list to the TV for viewing, split into chunks of 1024 characters.
     */
    private void sendOpenImages(String baseDirectory, List filenames, int selectIndex) {
        Socket hostSocket = app.getSocket();
        if (hostSocket != null) {
            try {
                // The payload holds the encoded base directory, the encoded AppInfo.name, the
                // selected index and the encoded List.toString form of the names, such as [a.jpg,
                // c.png], one per CRLF line and ended by a blank line.
                String data = UrlCodec.encodePath(baseDirectory) + "\r\n"
                        + UrlCodec.encodePath(AppInfo.name) + "\r\n" + selectIndex + "\r\n"
                        + UrlCodec.encodePath(filenames.toString()) + "\r\n\r\n";
                int length = data.length();
                // The chunk count rounds up by adding one: a 2500-character payload gives 2500 /
                // 1024 + 1 = 3 chunks covering 0-1023, 1024-2047 and 2048-2499.
                int counter = length / 1024 + 1;
                for (int i = 0; i < counter; i++) {
                    // Every chunk is prefixed with OpenImages, its index and the chunk count; the
                    // tail chunk gets no extra CRLF pair because the payload already ends with
                    // one, while earlier chunks get one after their 1024 characters.
                    if (i == counter - 1) {
                        data = "OpenImages\r\n" + i + "\r\n" + counter + "\r\n"
                                + data.substring(i * 1024, length);
                        byte[] buffer = data.getBytes();
                        hostSocket.getOutputStream().write(buffer);
                        hostSocket.getOutputStream().flush();
                    } else {
                        String out = "OpenImages\r\n" + i + "\r\n" + counter + "\r\n"
                                + data.substring(i * 1024, i * 1024 + 1024) + "\r\n\r\n";
                        byte[] buffer = out.getBytes();
                        hostSocket.getOutputStream().write(buffer);
                        hostSocket.getOutputStream().flush();
                    }
                }
            } catch (IOException e) {
                // A write failure stops the remaining chunks, and the callers still finish the
                // screen afterwards.
                e.printStackTrace();
            }
        }
    }

    /**
     * An entry named .# is treated as the way up: openItem and the back key send it to navigateUp
     * rather than opening it.
     */
    private boolean isSpecialFile(File file) {
        return file.getName().equalsIgnoreCase(".#");
    }

    /**
     * Goes by the parent of the given entry: if the searcher reports that parent as a root, the
     * root view is shown (which itself opens the only root when there is just one), otherwise the
     * parent is listed.
     */
    private void navigateUp(File currFile) {
        File parentFile = currFile.getParentFile();
        if (browser.isRootDir(parentFile)) {
            showCurrentDirectory();
        } else {
            showDirectory(parentFile);
        }
    }

    /**
     * Starts a ConnectionThread on the current shared socket; a failure to create or start it only
     * shows a network-unavailable toast.
     */
    final void connectSocket() {
        Socket socket = app.getSocket();
        try {
            new ConnectionThread(this, socket).start();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(
                    this,
                    getText(R.string.network_unavailable), Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * This method is to detect whether the TV is available.
     */
    private void checkConnection() {
        if (isHostAuthorized()) {
            // A valid cached packet skips opening a new connection.
            uiHandler.sendEmptyMessage(MSG_CONNECTED);
        } else {
            connectSocket();
        }
    }

    /**
     * Reads one packet from the given socket and caches it together with the host address
     * when it validates.
     */
    boolean receiveData(Socket socket) {
        // isReceiving stays true for the whole read and is cleared before each return, on failure
        // as well as success.
        RemoteController.isReceiving = true;
        byte[] inBuffer = new byte[4096];
        int length = 0;
        int totalLen = 0;
        Socket hostSocket = app.getSocket();
        receiveBuffer.reset();
        // Clearing the app list first means a failed or incomplete read leaves it empty rather
        // than holding the previous host's apps.
        appsCache.apps.clear();
        try {
            while ((length = socket.getInputStream().read(inBuffer)) != -1) {
                int bodyLen = 0;
                receiveBuffer.write(inBuffer, 0, length);
                totalLen += length;
                // The int that AppsInfoCache.readInt reads at offset 0 is taken as the expected
                // total length, and reading stops once that many bytes have arrived or at end of
                // stream; with a header value of 5000 and 4096-byte reads, the loop ends when a
                // second read lifts totalLen to 5000 or more.
                bodyLen = AppsInfoCache.readInt(receiveBuffer.toByteArray(), 0);
                if (totalLen >= bodyLen) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            RemoteController.isReceiving = false;
            return false;
        }
        // Only a packet that isComplete accepts is parsed and cached; the host address is saved
        // beside it so isHostAuthorized can later match the cache to this host.
        boolean complete = appsCache.isComplete(receiveBuffer.toByteArray());
        if (complete) {
            appsCache.parseApps(receiveBuffer.toByteArray());
            appsCache.writeDataFile(receiveBuffer.toByteArray());
            appsCache.writeIpFile(hostSocket.getInetAddress().getHostAddress().getBytes());
        }
        RemoteController.isReceiving = false;
        return complete;
    }

    private void confirmSave(final File file) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can't be dismissed by back or an outside touch; only Yes, which gives
        // SaveConfirmListener the file, or Cancel closes it.
        builder.setTitle(R.string.tips)
                .setMessage(getString(R.string.save_file) + " " + file.getName() + "?")
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new SaveConfirmListener(this, file))
                .setNegativeButton(R.string.cancel, new SaveCancelListener(this));
        builder.create().show();
    }

    /**
     * Initialize all the views.
     */
    private void initViews() {
        directoryView = (TextView) findViewById(R.id.tv_file_directory);
        directoryView.setSelected(true);
        fileList = (ListView) findViewById(R.id.lv_file_list);
        fileGrid = (GridView) findViewById(R.id.gv_file_grid);
        // The list and the grid both route clicks and long-clicks back to this activity, which
        // tells them apart by view id in onItemClick.
        fileListAdapter = new FileListAdapter(this);
        fileList.setAdapter(fileListAdapter);
        fileList.setOnItemClickListener(this);
        fileList.setOnItemLongClickListener(this);
        fileGridAdapter = new ImageSortAdapter(this);
        fileGrid.setOnItemClickListener(this);
        fileGrid.setOnItemLongClickListener(this);
        fileGrid.setAdapter(fileGridAdapter);
        toolsGrid = (GridView) findViewById(R.id.gv_tools_grid);
        loadingBar = (ProgressBar) findViewById(R.id.pb_tools_loading);
        // ToolsAdapter shares appsCache, so apps parsed by receiveData or isHostAuthorized appear
        // in the tools grid.
        toolsAdapter = new ToolsAdapter(this, appsCache, this);
        toolsGrid.setAdapter(toolsAdapter);
        toolsGrid.setOnItemClickListener(new ToolClickListener(this));
        directoryView.setOnClickListener(this);
        photoView = (TextView) findViewById(R.id.tv_file_photo);
        photoView.setOnClickListener(this);
        musicView = (TextView) findViewById(R.id.tv_file_music);
        musicView.setOnClickListener(this);
        videoView = (TextView) findViewById(R.id.tv_file_video);
        videoView.setOnClickListener(this);
        documentView = (TextView) findViewById(R.id.tv_file_document);
        documentView.setOnClickListener(this);
        toolsView = (TextView) findViewById(R.id.tv_file_tools);
        toolsView.setOnClickListener(this);
    }

    private void updateTabStyles() {
        // Every tab is first dimmed to 0.6 alpha at normal size, then the tab for the current mode
        // is raised to full alpha and the selected size; the photo tab covers both the folder list
        // and a single folder's photos.
        musicView.setTextSize(getResources().getDimension(
                R.dimen.file_text_size));
        videoView.setTextSize(getResources().getDimension(
                R.dimen.file_text_size));
        documentView.setTextSize(getResources().getDimension(
                R.dimen.file_text_size));
        photoView.setTextSize(getResources().getDimension(
                R.dimen.file_text_size));
        directoryView.setTextSize(getResources().getDimension(
                R.dimen.file_text_size));
        toolsView.setTextSize(getResources().getDimension(R.dimen.file_text_size));

        musicView.setAlpha(0.6f);
        videoView.setAlpha(0.6f);
        documentView.setAlpha(0.6f);
        photoView.setAlpha(0.6f);
        directoryView.setAlpha(0.6f);
        toolsView.setAlpha(0.6f);

        if (mode == MODE_MUSIC) {
            musicView.setAlpha(1f);
            musicView.setTextSize(getResources().getDimension(R.dimen.file_text_size_selected));
        }
        if (mode == MODE_VIDEO) {
            videoView.setAlpha(1f);
            videoView.setTextSize(getResources().getDimension(R.dimen.file_text_size_selected));
        }
        if (mode == MODE_DOCUMENT) {
            documentView.setAlpha(1f);
            documentView.setTextSize(getResources().getDimension(R.dimen.file_text_size_selected));
        }
        if (mode == MODE_PHOTO_FOLDER || mode == MODE_PHOTO) {
            photoView.setAlpha(1f);
            photoView.setTextSize(getResources().getDimension(R.dimen.file_text_size_selected));
        }
        if (mode == MODE_DIRECTORY) {
            directoryView.setAlpha(1f);
            directoryView.setTextSize(getResources().getDimension(R.dimen.file_text_size_selected));
        }
        if (mode == MODE_TOOLS) {
            toolsView.setAlpha(1f);
            toolsView.setTextSize(getResources().getDimension(R.dimen.file_text_size_selected));
        }
        // The loading bar is hidden unless showTools has just set toolsLoading, since onClick
        // clears the flag before dispatching.
        if (!toolsLoading) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    private void exitActivity() {
        finish();
    }

    private void registerBrowser() {
        // Registers this activity as the SearchListener, so onSearchComplete refreshes the open
        // tab when a search ends; finish stops the search again.
        browser.startSearch(this);
    }

    private void releaseBrowser() {
        browser.stopSearch();
    }

    /**
     * Asks the cache service to prepare the camera folder, preferring the external card.
     */
    private void startCacheService() {
        // Picks the camera folder in order: /storage/sdcard1/DCIM/Camera, then
        // external_sd/DCIM/Camera under primary external storage, else DCIM/Camera there; a
        // candidate must exist, be a directory and report a length above zero.
        String cameraDir = Environment.getExternalStorageDirectory().toString() + ("/DCIM/Camera");
        File file = new File("/storage/sdcard1/DCIM/Camera");
        if (!file.exists() || !file.isDirectory() || file.length() <= 0) {
            file = new File(Environment.getExternalStorageDirectory().toString() + ("/external_sd/DCIM/Camera"));
            if (file.exists() && file.isDirectory() && file.length() > 0) {
                cameraDir = Environment.getExternalStorageDirectory().toString() + ("/external_sd/DCIM/Camera");
            }
        } else {
            cameraDir = "/storage/sdcard1/DCIM/Camera";
        }
        Intent intent = new Intent("com.zalletia.belnenex.intent.CACHE_1920X1080");
        // setPackage limits the action to this app's own package.
        intent.setPackage(getPackageName());
        // The directory is sent lowercased, while the grid click in onItemClick sends a folder
        // path unchanged.
        intent.putExtra("dir", cameraDir.toLowerCase());
        startService(intent);
        Log.e("Morgan", "startService: ProFileActivity2 = " + cameraDir);
    }

    /**
     * Bind the web server service.
     */
    private void bindWebServer() {
        // BIND_AUTO_CREATE creates WebServer if it isn't running; onDestroy unbinds the same
        // connection.
        bindService(new Intent(this, WebServer.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void releaseWakeLock() {
        // Any exception from release, such as releasing a lock not held, is ignored so finish can
        // complete.
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void finish() {
        // Closing also stops the file search and the wake lock; the open paths, the back key and
        // exitActivity all go through finish.
        super.finish();
        releaseBrowser();
        releaseWakeLock();
    }


    /**
     * Show the root contents.
     */
    private void showCurrentDirectory() {
        // With a single root its contents are shown directly; otherwise the roots themselves are
        // listed and message 1, which equals MODE_DIRECTORY, is posted.
        if (rootFiles.size() == 1) {
            showDirectory(rootFiles.get(0));
        } else {
            mode = MODE_DIRECTORY;
            listItems.clear();
            listItems.addAll(rootFiles);
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Show the directory contents.
     */
    private void showDirectory(File file) {
        // Each show method follows one pattern: set mode, refill listItems from the searcher and
        // post the mode value as the uiHandler message.
        mode = MODE_DIRECTORY;
        listItems.clear();
        listItems.addAll(browser.listDirectory(file));
        uiHandler.sendEmptyMessage(MODE_DIRECTORY);
    }

    /**
     * Show the photo lists.
     */
    private void showPhotos() {
        mode = MODE_PHOTO;
        listItems.clear();
        listItems.addAll(browser.getFolders());
        uiHandler.sendEmptyMessage(MODE_PHOTO);
    }

    /**
     * Show the photos of one folder.
     */
    private void showFolder(File file) {
        mode = MODE_PHOTO_FOLDER;
        listItems.clear();
        listItems.addAll(browser.getImagesIn(file));
        uiHandler.sendEmptyMessage(MODE_PHOTO_FOLDER);
    }

    /**
     * Show the music lists.
     */
    private void showMusic() {
        mode = MODE_MUSIC;
        listItems.clear();
        listItems.addAll(browser.getAudioFiles());
        uiHandler.sendEmptyMessage(MODE_MUSIC);
    }

    /**
     * Show the video lists.
     */
    private void showVideos() {
        mode = MODE_VIDEO;
        listItems.clear();
        listItems.addAll(browser.getVideoFiles());
        uiHandler.sendEmptyMessage(MODE_VIDEO);
    }

    /**
     * Show the documents lists.
     */
    private void showDocuments() {
        mode = MODE_DOCUMENT;
        listItems.clear();
        listItems.addAll(browser.getDocumentFiles());
        uiHandler.sendEmptyMessage(MODE_DOCUMENT);
    }

    /**
     * Dispatches a list tap: the .# entry goes up, a directory is listed, and any other file
     * becomes the app's current file and is sent to the TV before the screen closes.
     */
    public void openItem(int position) {
        File file = listItems.get(position);
        if (isSpecialFile(file)) {
            navigateUp(file);
        } else if (file.isDirectory()) {
            showDirectory(file);
        } else {
            app.setCurrentFile(file);
            // For an image, every image in the adapter's list is gathered and selectIndex becomes
            // the position among images only; with [dir, a.jpg, b.txt, c.png] and position 3, one
            // image precedes it, so selectIndex is 1 and the names are [a.jpg, c.png].
            if (MimeTypes.getMimeType(file.getAbsolutePath()).contains("image")) {
                imageFiles.clear();
                // This local list shadows the field and reads the adapter's files instead.
                List listItems = fileListAdapter.getFiles();
                List filenames = new ArrayList();
                int selectIndex = 0;
                for (int i = 0; i < listItems.size(); i++) {
                    if (position == i) {
                        selectIndex = imageFiles.size();
                    }
                    File f = (File) listItems.get(i);
                    if (MimeTypes.getMimeType(f.getAbsolutePath()).contains("image")) {
                        imageFiles.add(f);
                        filenames.add(f.getName());
                    }
                }
                sendOpenImages(file.getParent(), filenames, selectIndex);
            } else {
                // Non-image files are handed to RemoteController rather than sent as an OpenImages
                // packet.
                remoteController.setFile(file);
            }
            finish();
        }
    }

    int pendingIndex = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (parent.getId()) {
            case R.id.lv_file_list:
                openItem(position);
                break;
            case R.id.gv_file_grid:
                File file = (File) fileGridAdapter.getItem(position);
                // A folder tap opens its images and asks the cache service to prepare that same
                // folder.
                if (file.isDirectory()) {
                    showFolder(file);
                    Intent intent = new Intent("com.zalletia.belnenex.intent.CACHE_1920X1080");
                    intent.setPackage(getPackageName());
                    intent.putExtra("dir", file.getAbsolutePath());
                    startService(intent);
                    Log.e("Morgan", "startService: ProFileActivity1 = " + file.getAbsolutePath());
                } else {
                    app.setCurrentFile(file);
                    imageFiles.clear();
                    // The whole grid is taken as the image set, so the tapped position is passed
                    // unchanged as the selected index and the first file's parent as the base
                    // directory.
                    imageFiles.addAll(fileGridAdapter.getFiles());
                    List filenames = new ArrayList();
                    String baseDirectory = ((File) imageFiles.get(0)).getParent();

                    for (File f : (List<File>) imageFiles) {
                        filenames.add(f.getName());
                    }
                    sendOpenImages(baseDirectory, filenames, position);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press offers to save the entry at that position of listItems, for the list and
        // the grid alike, and consumes the event.
        File file = listItems.get(position);
        confirmSave(file);
        return true;
    }

    /**
     * Mode values double as uiHandler message codes, since each show method posts its mode; the
     * MSG_ codes start at 8 so they don't collide with them.
     */
    private final int MODE_DIRECTORY = 1;
    private final int MODE_PHOTO = 2;
    private final int MODE_PHOTO_FOLDER = 3;
    private final int MODE_MUSIC = 4;
    private final int MODE_VIDEO = 5;
    private final int MODE_DOCUMENT = 6;
    private final int MODE_TOOLS = 7;
    GridView toolsGrid;
    ToolsAdapter toolsAdapter;
    ProgressBar loadingBar;
    /**
     * Within this class, progressShown and delayedRefresh are only read, by showTools.
     */
    boolean progressShown = false;
    boolean delayedRefresh = false;
    private TextView toolsView;
    private int mode;
    boolean toolsLoading = false;

    @Override
    public void onClick(View v) {
        // Clearing toolsLoading before the switch lets updateTabStyles hide the loading bar for
        // every tab except tools, whose showTools sets the flag again.
        toolsLoading = false;
        switch (v.getId()) {
            case R.id.tv_file_directory:
                showCurrentDirectory();
                break;
            case R.id.tv_file_photo:
                showPhotos();
                break;
            case R.id.tv_file_music:
                showMusic();
                break;
            case R.id.tv_file_video:
                showVideos();
                break;
            case R.id.tv_file_document:
                showDocuments();
                break;
            case R.id.tv_file_tools:
                showTools();
                break;
            default:
                break;
        }
        updateTabStyles();
    }

    private final int MSG_CONNECTED = 8;
    private final int MSG_RETRY = 9;
    private final int MSG_TOOLS_LOADING = 10;

    @Override
    public void onSearchComplete() {
        // Re-runs the show method of the open tab so its list picks up the finished search; the
        // directory and single-folder views are left as they are.
        switch (mode) {
            case MODE_MUSIC:
                showMusic();
                break;
            case MODE_VIDEO:
                showVideos();
                break;
            case MODE_DOCUMENT:
                showDocuments();
                break;
            case MODE_PHOTO:
                showPhotos();
                break;
            case MODE_TOOLS:
                showTools();
            default:
                break;

        }
    }

    private void showTools() {
        // The tools tab leaves listItems alone: it shows the loading bar unless progressShown,
        // posts message 11 one second later when delayedRefresh is set, and posts
        // MSG_TOOLS_LOADING at once.
        mode = MODE_TOOLS;
        if (!progressShown) {
            loadingBar.setVisibility(View.VISIBLE);
        }
        if (delayedRefresh) {
            uiHandler.sendEmptyMessageDelayed(11, 1000);
        }
        uiHandler.sendEmptyMessage(MSG_TOOLS_LOADING);
        toolsLoading = true;
    }


    /**
     * Static, so the image set sent to the TV stays reachable after this screen finishes; openItem
     * and the grid click both refill it.
     */
    public static List imageFiles = new ArrayList();
    Handler uiHandler = new UpdateHandler(this);
    private PowerManager.WakeLock wakeLock;

    /** The open picker, which the notes screen closes with itself; null when none is open. */
    private static ProFileActivity currentInstance;

    public static ProFileActivity getCurrentInstance() {
        return currentInstance;
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points here, so a newer picker created before this one is
        // destroyed stays registered.
        if (currentInstance == this) {
            currentInstance = null;
        }
        // Unbinding pairs with bindWebServer in onCreate.
        unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // permitAll comes first so the main thread can write the socket in sendOpenImages and read
        // the cache files in isHostAuthorized without StrictMode penalties.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .permitAll().build());
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pro_file);
        // Touching outside the window closes the picker through finish, which also releases the
        // search and the wake lock.
        setFinishOnTouchOutside(true);
        currentInstance = this;
        initState();
        initViews();
        checkConnection();
        registerBrowser();
        bindWebServer();
        startCacheService();
        // Simulates a tap on the directory tab so the first view shows the roots and the tab
        // styles are set; it needs initState and initViews done first.
        this.onClick(directoryView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled result (code 0) for request 10 closes this screen as well.
        if (resultCode == 0 && requestCode == 10) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps out of a single photo folder to the folder list, goes up from a directory
        // whose first entry is the .# entry, and otherwise closes; the key is consumed in each
        // case.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mode == MODE_PHOTO_FOLDER) {
                showPhotos();
            } else if (mode == MODE_DIRECTORY) {
                File file = listItems.get(0);
                if (isSpecialFile(file)) {
                    navigateUp(file);
                } else {
                    exitActivity();
                }
            } else {
                exitActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.a.a.d.a(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.a.a.d.b(this);
    }

}
