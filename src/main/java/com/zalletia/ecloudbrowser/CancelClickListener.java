/*
 * Closes the add-bookmark activity on click, dropping the typed title and address without saving
 * them.
 */
package com.zalletia.ecloudbrowser;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{

	final addBookMarkDialog dialog;

	CancelClickListener(addBookMarkDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.finish();
	}
}
