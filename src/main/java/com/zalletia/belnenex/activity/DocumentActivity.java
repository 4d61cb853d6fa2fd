/*
 * Shows a document list and lets the user browse into folders and open or save files while a
 * device is connected. DocumentWatcher's shared instance is queried in initData and returns the
 * first list through onDocumentsLoaded, which builds a fresh DocumentAdapter. Entering a readable
 * folder pushes its path onto pathStack and reloads the rows through DocumentLoadTask on the
 * AsyncTask pool. Tapping a file runs checkAndRun and then opens the file through ImageProcessor,
 * possibly followed by the remote control screen, while a long press offers the save dialog
 * instead. Every item action first requires AppSettings to report a connection.
 */
package com.zalletia.belnenex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.DialogUtils;

import manager.AppSettings;
import manager.ImageProcessor;
import manager.ServiceLocator;

import com.zalletia.belnenex.CustomApplication;
import com.zalletia.belnenex.MainActivity;
import com.zalletia.belnenex.R;
import com.zalletia.belnenex.bean.DocumentItem;
import com.zalletia.belnenex.bean.EventCollections;
import com.zalletia.belnenex.view.SpacingItemDecoration;

import device.DeviceFeatures;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ui.adapter.DocumentAdapter;

import listener.ItemClickListener;
import listener.ItemLongClickListener;
import callback.ResultCallback;

import manager.FileBrowser;

import es.dmoral.toasty.Toasty;

import manager.DocumentLoadTask;
import callback.FileActionCallback;

import manager.DocumentWatcher;

import org.greenrobot.eventbus.Subscribe;

public class DocumentActivity extends BaseActivity implements ItemClickListener, DocumentWatcher.DocumentEventListener, ItemLongClickListener {

    public static DocumentActivity instance;
    /**
     * Collects every list delivered by loadDirectory; it is cleared before each folder load, and
     * updateEmptyState decides visibility from it rather than from the adapter.
     */
    private final ArrayList<DocumentItem> documentItems = new ArrayList<>();
    private RecyclerView mDocumentListView;
    private TextView emptyView;
    private TextView titleView;
    private ImageView backImage;
    private ImageProcessor fileManager;
    private AppSettings deviceConnection;
    private DocumentAdapter documentAdapter;
    /**
     * Row of the folder last entered; after the next load, the list scrolls to this index.
     */
    private int selectedPosition;
    /**
     * One path is appended for each folder entered; its size picks the title in updateTitle, so
     * with fewer than two entries the default document title shows.
     */
    private final ArrayList<String> pathStack = new ArrayList<>();

    private String currentPath;
    private FileBrowser fileBrowser;

    private ProgressDialog loadingDialog;

    private DocumentWatcher documentWatcher;
    private SwipeRefreshLayout refreshLayout;

    private DocumentLoadTask loadTask;

    /**
     * Single-thread executor created in initData and handed to FileBrowser.
     */
    private ExecutorService executor;

    private TextView enableServerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // executor is created in initData and shared with fileBrowser.
        executor.shutdown();
    }




    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Message 10 shows the host-function-disabled toast and then closes this screen.
            if (msg.what == 10){
                Toasty.custom(getApplicationContext(),getString(R.string.host_function_disabled),null,getResources().getColor(R.color.c_666666),
                        getResources().getColor(R.color.white),0,false,true).show();
                finish();
            }

            super.handleMessage(msg);
        }
    };



    @Override
    protected void initView() {
        mDocumentListView = findViewById(R.id.rv_document);
        refreshLayout = findViewById(R.id.srl_document);
        // 15dp of spacing between rows, converted to whole pixels.
        int space = getResources().getDimensionPixelOffset(R.dimen.size_15dp);

        SpacingItemDecoration decoration = new SpacingItemDecoration(space);
        mDocumentListView.addItemDecoration(decoration);

        emptyView = findViewById(R.id.tv_doc_empty);
        titleView = findViewById(R.id.tv_doc_title);

        backImage = findViewById(R.id.iv_document_back);
        backImage.setOnClickListener(this);

        enableServerText=findViewById(R.id.tv_enable_http_server);
        enableServerText.setOnClickListener(this);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_document;
    }

    @Override
    protected void initData() {


        // The listener is registered before queryDocuments is called further down, so the first
        // result can reach onDocumentsLoaded.
        documentWatcher = DocumentWatcher.getInstance();
        documentWatcher.addEventListener(this);
        loadingDialog=DialogUtils.createLoadingDialog(this);

        // Must exist before FileBrowser is built and before onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor();


        deviceConnection = ServiceLocator.getComponent(this).getAppSettings();
        fileManager = ServiceLocator.getComponent(this).getImageProcessor();
        fileBrowser = new FileBrowser(this,executor);
        // In TV mode the link to the wireless storage settings is hidden.
        if (DeviceFeatures.isTvMode()){
            enableServerText.setVisibility(View.GONE);
        }
        fileBrowser.setBrowserEventListener(new FileBrowser.BrowserEventListener() {
            @Override
            public void onFileOpened() {
                // After FileBrowser opens a file, the remote control screen is started only when
                // MainActivity's remoteControlMode is non-zero, remote control is enabled and the
                // device is not an ink device.
                if (MainActivity.getContext().remoteControlMode!=0){
                    if (deviceConnection.isRemoteControlEnabled()) {
                        if (CustomApplication.isInkDevice()) return;
                        Intent intent= new Intent(DocumentActivity.this, RemoteControlActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        documentWatcher.queryDocuments(this);

        // Ink devices get a black back icon and black text.
        if (CustomApplication.isInkDevice()){
            backImage.setImageResource(R.drawable.ic_back_normal_ink);
            emptyView.setTextColor(getResources().getColor(R.color.black));
            titleView.setTextColor(getResources().getColor(R.color.black));
            enableServerText.setTextColor(getResources().getColor(R.color.black));
        }


    }

    @Override
    protected void initListener() {


    }


    @Subscribe
    public void finishSelf(EventCollections.FinishActivityEvent event) {
    }

    @Override
    public void onDocumentsLoaded(List<DocumentItem> itemList) {
        // An empty list shows the empty view; a non-empty one gets a new adapter and layout
        // manager each time, and the loading dialog is cancelled only in this branch.
        if (itemList.size()==0){
            emptyView.setVisibility(View.VISIBLE);
            mDocumentListView.setVisibility(View.GONE);
        }else{
            emptyView.setVisibility(View.GONE);
            mDocumentListView.setVisibility(View.VISIBLE);
            documentAdapter = new DocumentAdapter(this, itemList);
            documentAdapter.setOnItemClickListener(this);
            mDocumentListView.setLayoutManager(new LinearLayoutManager(this));
            mDocumentListView.setAdapter(documentAdapter);
            loadingDialog.cancel();
        }
    }

    @Override
    public void onItemClick(RecyclerView.Adapter parent, final int pos) {
        // No action of any kind happens while disconnected, including folder browsing.
        if (!deviceConnection.isConnected()) {
            CustomApplication.showToast(R.string.device_not_connected);
            return;
        }
        // Events from an adapter other than the current one are ignored.
        if (parent == documentAdapter) {
            final DocumentItem item = documentAdapter.getItem(pos);
            if (null == item)
                return;

            // Folders bypass checkAndRun: readable ones load in place, unreadable ones show a
            // toast, and in either case the method returns here.
            if (item.getFile().isDirectory()) {
                if (item.getFile().canRead()) {
                    // Get current position
                    selectedPosition = pos;
                    pathStack.add(item.getPathName());
                    documentItems.clear();
                    loadDirectory(item.getPathName());

                    // Notify adapter to refresh data
                    documentAdapter.notifyDataSetChanged();
                } else
                    CustomApplication.showToast(R.string.document_access_denied);
                return;
            }
            checkAndRun(0,new FileActionCallback() {
                @Override
                public void onFailed() {
                }

                @Override
                public void onSuccess() {
                    // Further steps run only if openFile reports success. While mirroring, the
                    // remote screen opens only for mirrorMode 1 or 3; in TV mode or on an ink
                    // device it is not opened.
                    if (fileManager.openFile(item.getFile())) {
                        if (deviceConnection.isMirroring()) {
                            if (deviceConnection.isMirroring() && !(mirrorMode == 1 || mirrorMode == 3)) {
                                return;
                            }
                        }
                        if (MainActivity.getContext().remoteControlMode!=0){
                            if (deviceConnection.isRemoteControlEnabled()) {
                                if (DeviceFeatures.isTvMode()){
                                    return;
                                }
                                if (CustomApplication.isInkDevice()) return;
                                Intent intent= new Intent(DocumentActivity.this, RemoteControlActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Same connection check and folder handling as a tap; only files differ, going to the save
     * dialog instead of being opened.
     */
    @Override
    public void onItemLongClick(RecyclerView.Adapter parent, final int pos) {
        if (!deviceConnection.isConnected()) {
            CustomApplication.showToast(R.string.device_not_connected);
            return;
        }
        if (parent == documentAdapter) {
            final DocumentItem item = documentAdapter.getItem(pos);
            if (null == item)
                return;

            if (item.getFile().isDirectory()) {

                if (item.getFile().canRead()) {
                    // Get current position
                    selectedPosition = pos;

                    pathStack.add(item.getPathName());
                    documentItems.clear();
                    loadDirectory(item.getPathName());

                    // Notify adapter to refresh data
                    documentAdapter.notifyDataSetChanged();
                } else
                    CustomApplication.showToast(R.string.document_access_denied);
                return;
            }
            checkAndRun(0, new FileActionCallback() {
                @Override
                public void onFailed() {

                }

                @Override
                public void onSuccess() {
                    File file = item.getFile();
                    showSaveFileDialog(file);
                }
            });

        }
    }

    /**
     * Closes the screen at once rather than stepping back through pathStack.
     */
    @Override
    public void onBackPressed() {
            finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_document_back) {
            onBackPressed();
        }
        else if (id == R.id.tv_enable_http_server){
            Intent intent= new Intent(DocumentActivity.this, WirelessStorageSettingActivity.class);
            startActivity(intent);
        }
    }

    private void loadDirectory(final String path) {
        // A load that is still running is cancelled, with interruption allowed, before the next
        // one starts.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }

        currentPath = path;
        // updateTitle reads pathStack, so callers push the path before calling this, as both click
        // handlers do.
        updateTitle(path);


        loadTask = new DocumentLoadTask(path, new ResultCallback<ArrayList<DocumentItem>>() {
            @Override
            public void onResult(ArrayList<DocumentItem> result) {
                // A null result leaves the list unchanged; otherwise the results are appended to
                // documentItems and replace the adapter's rows.
                if (result != null) {
                    // 更新数据
                    documentItems.addAll(result);
                    documentAdapter.clearItems();
                    documentAdapter.addItems(result);
                    mDocumentListView.scrollToPosition(selectedPosition);
                    updateEmptyState();
                }
            }
        });
        // Runs on the shared AsyncTask pool, not on executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    public static DocumentActivity getInstance() {
        return instance;
    }
    /**
     * When documentItems is empty, the refresh spinner is stopped and the refresh layout is made
     * invisible while still taking space; otherwise the list and the refresh layout are shown.
     */
    private void updateEmptyState() {
        if (documentItems.size() == 0) {
            refreshLayout.setRefreshing(false);
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.INVISIBLE);
            mDocumentListView.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            mDocumentListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

    }

    private void updateTitle(String path) {
        // With two or more stacked paths the title is the last path segment, so /data/docs/Reports
        // gives Reports; otherwise it is the default title string. Both branches go through post,
        // so the text is set on the UI thread.
        if (pathStack.size() >= 2) {
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(path.substring(path.lastIndexOf("/") + 1));
                }
            });
        } else {
            titleView.post(new Runnable() {
                @Override
                public void run() {
                    titleView.setText(com.zalletia.belnenex.R.string.document_title);
                }
            });
        }
    }


}
