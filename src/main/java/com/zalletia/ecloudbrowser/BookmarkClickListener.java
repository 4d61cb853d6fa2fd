/*
 * Opens the add-bookmark dialog for the page the browser activity is showing. It passes the
 * activity's current URL and page title along with the bookmark table name.
 */
package com.zalletia.ecloudbrowser;

import android.content.Intent;
import android.view.View;

import com.zalletia.bookmark.BookmarkConfig;

class BookmarkClickListener implements View.OnClickListener {
    final EcloudBrowserActivity activity;

    BookmarkClickListener(EcloudBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, addBookMarkDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Extras are added only when their value is set, so a null URL or title leaves that key
        // out of the intent rather than storing it with a null value.
        if (this.activity.currentUrl != null) {
            intent.putExtra("weburl", this.activity.currentUrl);
        }
        if (this.activity.pageTitle != null) {
            intent.putExtra("title", this.activity.pageTitle);
        }
        intent.putExtra("table_name", BookmarkConfig.bookmarkTable);
        this.activity.startActivity(intent);
    }
}
