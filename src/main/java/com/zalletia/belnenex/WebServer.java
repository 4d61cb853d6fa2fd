/*
 * Bound service that runs an HttpServer over the device's storage volumes for as long as the
 * service lives, and returns a WebServerBinder from onBind.
 */
package com.zalletia.belnenex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalletia.belnenex.server.HttpServer;

import com.zalletia.escreen.util.StorageUtils;

public class WebServer extends Service {


    final HttpServer server = new HttpServer(this);

    private HttpServerStub binder = new WebServerBinder(this);

    private ContextApp app;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = (ContextApp) getApplication();
        // Starts the server only if it is not already running, then publishes its URL through
        // ContextApp.
        if (!server.isRunning()) {
            server.start(StorageUtils.getStorageVolumes());
        }
        app.setServerUrl(server.getUrl());
    }

    @Override
    public void onDestroy() {
        if (server.isRunning()){
            server.stop();
        }
        super.onDestroy();
    }

}
