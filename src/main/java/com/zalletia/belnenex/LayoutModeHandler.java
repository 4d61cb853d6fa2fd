package com.zalletia.belnenex;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class LayoutModeHandler extends Handler {
	
	/** The main activity. */
	final MainActivity mainActivity;
	
	/**
	 * Instantiates a new layout mode handler.
	 */
	LayoutModeHandler(MainActivity mainActivity) {

		this.mainActivity = mainActivity;

	}

	/**
	 * Codes 1 and 4 to 7 show the list. Codes 2 and 3 show the grid with that many columns. Other
	 * codes are ignored.
	 */
	public void handleMessage(Message message) {

		switch (message.what) {
			case 1:
			case 4:
			case 5:
			case 6:
			case 7:
				this.mainActivity.gridView.setVisibility(View.GONE);
				this.mainActivity.fileListView.setVisibility(View.VISIBLE);
				this.mainActivity.fileListAdapter.setFiles(this.mainActivity.currentFiles);
				break;
			case 2:
				this.mainActivity.gridView.setNumColumns(2);
				this.mainActivity.gridView.setVisibility(View.VISIBLE);
				this.mainActivity.fileListView.setVisibility(View.GONE);
				this.mainActivity.gridAdapter.setFiles(this.mainActivity.currentFiles);
				break;
			case 3:
				this.mainActivity.gridView.setNumColumns(3);
				this.mainActivity.gridView.setVisibility(View.VISIBLE);
				this.mainActivity.fileListView.setVisibility(View.GONE);
				this.mainActivity.gridAdapter.setFiles(this.mainActivity.currentFiles);
				break;
				
		}
	}

}
