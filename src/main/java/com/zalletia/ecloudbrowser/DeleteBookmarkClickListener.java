/*
 * Removes the clicked bookmark from the URL-add table, then asks the sites fragment to reload its
 * items so the grid no longer shows it.
 */
package com.zalletia.ecloudbrowser;

import android.view.View;

import com.zalletia.bookmark.BookmarkConfig;
import com.zalletia.bookmark.BookmarkManager;
import com.zalletia.common.WebVideoItem;

class DeleteBookmarkClickListener implements View.OnClickListener {

	final SitesGridAdapter owner;

	DeleteBookmarkClickListener(SitesGridAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// The clicked view must carry its WebVideoItem as its tag; the item's link is the key used
		// for deletion.
		WebVideoItem listItem = (WebVideoItem) v.getTag();
		BookmarkManager.getInstance(this.owner.fragment.getActivity())
				.deleteBookmark(listItem.getLink(),
						BookmarkConfig.urlAddTable);
		this.owner.fragment.refreshItems();
	}
}
