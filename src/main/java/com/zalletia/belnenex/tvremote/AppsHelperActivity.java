/*
 * Builds the grid from an AppsInfoCache, shows a wait dialog and starts a request thread on the
 * application's socket; that thread, LoadStatusHandler and the item listeners call back into the
 * package-private members. Launch and uninstall are sent through a RemoteController as named
 * events carrying the package name.
 */
package com.zalletia.belnenex.tvremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;

import com.zalletia.belnenex.ContextApp;
import com.zalletia.belnenex.R;

import java.net.Socket;

/**
 * The device's apps in a grid: a tap starts one on the device, a long press on a user app offers
 * to uninstall it.
 */
public class AppsHelperActivity extends Activity {
	AppsInfoCache appsCache;
	final Handler handler = new LoadStatusHandler(this);
	int retryCount;
	ProgressDialog progressDialog;
	AppsAdapter adapter;
	private ContextApp app;
	private RemoteController remote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_helper);
		app = (ContextApp) getApplication();
		remote = new RemoteController(app);
		appsCache = new AppsInfoCache();
		adapter = new AppsAdapter(this, appsCache, this);
		GridView grid = (GridView) findViewById(R.id.apps_grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AppItemClickListener(this));
		grid.setOnItemLongClickListener(new AppItemLongClickListener(this));
		// Indeterminate and cancelable, so the user can dismiss it before the list arrives.
		progressDialog = ProgressDialog.show(this, null, getText(R.string.pleasewait), true, true);
		requestApps();
	}

	void requestApps() {
		new AppsInfoRequestThread(this, app.getSocket()).start();
	}

	void drainSocket() {
		appsCache.drainSocket(app.getSocket());
	}

	/**
	 * Unlike drainSocket, reads from whatever socket the caller passes.
	 */
	boolean fetchApps(Socket socket) {
		return appsCache.fetchApps(socket);
	}

	Bitmap decodeIcon(byte[] icon) {
		// A null icon gives a null bitmap without decoding; BitmapFactory also returns null for
		// bytes it cannot decode.
		return icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length);
	}

	void launchApp(String packageName) {
		remote.send("STARTAPPEVNET", packageName);
	}

	void uninstallApp(String packageName) {
		remote.send("UNINSTALLAPPEVNET", packageName);
	}

	void showUninstallDialog(byte[] icon, String label, String packageName) {
		// The package name goes to PackageConfirmListener for the Yes button.
		new AlertDialog.Builder(this)
				.setIcon(new BitmapDrawable(getResources(), decodeIcon(icon)))
				.setTitle(label)
				.setMessage(R.string.uninstall_app)
				.setPositiveButton(R.string.yes, new PackageConfirmListener(this, packageName))
				.setNegativeButton(R.string.cancel, new DialogCancelListener(this))
				.show();
	}
}
