/*
 * Opens the add-bookmark dialog activity on click. It passes the URL-add table name so the dialog
 * saves into that table instead of its default one.
 */
package com.zalletia.ecloudbrowser;

import android.content.Intent;
import android.view.View;

import com.zalletia.bookmark.BookmarkConfig;

class AddBookmarkClickListener implements View.OnClickListener {
	final SitesGridAdapter owner;

	AddBookmarkClickListener(SitesGridAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(owner.fragment.getActivity(),
				addBookMarkDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// addBookMarkDialog reads "table_name" to choose both its heading text and the table it
		// writes to.
		intent.putExtra("table_name", BookmarkConfig.urlAddTable);
		owner.fragment.startActivity(intent);

	}

}
