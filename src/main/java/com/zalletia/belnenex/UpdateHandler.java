package com.zalletia.belnenex;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

/**
 * Shows ProFileActivity's tabs: the modes 1 and 4 to 6 list the files, 2 and 3 show the photo
 * folders and photos in a grid, 10 the device's apps; 8 the apps arrived, 9 asks for them again
 * (five times at most), 11 redraws them.
 */
class UpdateHandler extends Handler {
	final ProFileActivity activity;
	private int retries;

	UpdateHandler(ProFileActivity activity) {
		this.activity = activity;
	}

	private void show(View visible) {
		activity.fileList.setVisibility(visible == activity.fileList ? View.VISIBLE : View.GONE);
		activity.fileGrid.setVisibility(visible == activity.fileGrid ? View.VISIBLE : View.GONE);
		activity.toolsGrid.setVisibility(visible == activity.toolsGrid ? View.VISIBLE : View.GONE);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
		case 4:
		case 5:
		case 6:
			show(activity.fileList);
			activity.fileListAdapter.setFiles(activity.listItems);
			break;
		case 2:
		case 3:
			activity.fileGrid.setNumColumns(msg.what);
			show(activity.fileGrid);
			activity.fileGridAdapter.setFiles(activity.listItems);
			break;
		case 8:
			activity.toolsAdapter.notifyDataSetChanged();
			activity.loadingBar.setVisibility(View.GONE);
			activity.progressShown = true;
			break;
		case 9:
			if (++retries <= 5) {
				activity.connectSocket();
			} else {
				activity.loadingBar.setVisibility(View.GONE);
				Toast.makeText(activity, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			}
			break;
		case 10:
			show(activity.toolsGrid);
			break;
		case 11:
			activity.toolsAdapter.notifyDataSetChanged();
			break;
		}
	}
}
