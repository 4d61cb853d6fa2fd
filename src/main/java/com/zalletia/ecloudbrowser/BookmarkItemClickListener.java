/*
 * Opens the tapped bookmark in the browser activity. It takes the bookmark from the fragment's
 * list at the clicked position and passes its URL as the "URL" extra, with a "DEVID" extra of 0.
 */
package com.zalletia.ecloudbrowser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalletia.bookmark.BookmarkItem;

class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
    final BookmarkFragment fragment;

    BookmarkItemClickListener(BookmarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(this.fragment.getActivity(), EcloudBrowserActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("DEVID", 0);
        intent.putExtra("URL", ((BookmarkItem) this.fragment.bookmarks.get(position)).getUrl());
        this.fragment.startActivity(intent);
    }
}
