/*
 * Dialog button listener for MainActivity whose only action is to cancel the clicked dialog, for
 * any button.
 */
package com.zalletia.belnenex;

import android.content.DialogInterface;

class MainCancelListener implements DialogInterface.OnClickListener {

	final MainActivity mainActivity;

	MainCancelListener(MainActivity mainActivity) {

		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {

		dialogInterface.cancel();

	}

}
