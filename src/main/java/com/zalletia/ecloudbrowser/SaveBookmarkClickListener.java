/*
 * Checks the dialog's title and address, then saves them as a bookmark in the dialog's table
 * unless that URL is already there. An empty field shows a toast and keeps the dialog open; a
 * duplicate or a save closes it.
 */
package com.zalletia.ecloudbrowser;

import android.view.View;

import com.zalletia.bookmark.BookmarkItem;
import com.zalletia.belnenex.R;
import com.zalletia.belnenex.ToastUtil;

class SaveBookmarkClickListener implements View.OnClickListener
{

	final addBookMarkDialog dialog;

	SaveBookmarkClickListener(addBookMarkDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		if (this.dialog.titleEdit.getText() == null
				|| this.dialog.titleEdit.getText().length() < 1)
		{
			ToastUtil
					.show(this.dialog.getApplicationContext(), this.dialog
							.getString(R.string.title_cannot_null));
			return;
		}

		String title = this.dialog.titleEdit.getText().toString();

		if (this.dialog.addressEdit.getText() == null
				|| this.dialog.addressEdit.getText().length() < 1)
		{
			ToastUtil.show(this.dialog.getApplicationContext(),
					this.dialog.getString(R.string.weburl_cannot_null));
			return;
		}
		String url = this.dialog.addressEdit.getText().toString();

		// Duplicates are matched on the URL alone, so a new title for an address already saved is
		// dropped with an already-saved toast.
		if (this.dialog.bookmarkStore.isBookmarked(url,
				this.dialog.tableName)) {
			ToastUtil.show(this.dialog.getApplicationContext(),
					this.dialog.getString(R.string.already_saved_bookmark));
			this.dialog.finish();
		} else {
			BookmarkItem item = new BookmarkItem(title, url);
			this.dialog.bookmarkStore.insertBookmark(item,
					this.dialog.tableName);
			this.dialog.finish();
		}
		 
	}
}
