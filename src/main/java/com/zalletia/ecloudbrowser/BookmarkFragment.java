/*
 * Lists the bookmarks in the bookmark table and lets the user open or delete them. The bookmarks
 * field is shared with the adapter and the item click listener, which read it by list position.
 * After a delete, and on every resume, the table is queried again and the adapter is notified.
 * onCreateView must run first, because it sets the database, the adapter and the list that the
 * other methods use.
 */
package com.zalletia.ecloudbrowser;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalletia.bookmark.BookmarkConfig;
import com.zalletia.bookmark.BookmarkItem;
import com.zalletia.bookmark.BookmarkManager;
import com.zalletia.belnenex.R;

import java.util.ArrayList;

public class BookmarkFragment extends Fragment {
    private ListView listView;
    private BookmarkManager database;
    /**
     * This list is replaced rather than changed in place. The adapter reads it through the
     * fragment, so reassigning it works only when notifyDataSetChanged follows.
     */
    ArrayList bookmarks;
    private BookmarkAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_online, container, false);
        this.listView = (ListView) v.findViewById(R.id.list);
        this.database = BookmarkManager.getInstance(getActivity());
        this.bookmarks = this.database.queryBookmarks(BookmarkConfig.bookmarkTable);
        this.adapter = new BookmarkAdapter(this, getActivity());
        this.listView.setAdapter(adapter);
        this.listView.setOnCreateContextMenuListener(new BookmarkContextMenuListener(this));
        this.listView.setOnItemClickListener(new BookmarkItemClickListener(this));
        return v;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row to delete is found by position in the cached list, and the delete is keyed on
        // that bookmark's URL. The cached list must therefore still match the rows on screen.
        this.database.deleteBookmark(((BookmarkItem) this.bookmarks.get(menuInfo.position)).getUrl(), BookmarkConfig.bookmarkTable);
        this.bookmarks = this.database.queryBookmarks(BookmarkConfig.bookmarkTable);
        this.adapter.notifyDataSetChanged();
        return super.onContextItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queries the table again so that bookmarks added while the fragment was in the background
        // appear.
        this.bookmarks = this.database.queryBookmarks(BookmarkConfig.bookmarkTable);
        this.adapter.notifyDataSetChanged();
    }
}
