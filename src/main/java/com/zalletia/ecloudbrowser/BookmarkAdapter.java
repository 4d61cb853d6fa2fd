/*
 * Backs the bookmark list. The row count and each row's text come straight from the fragment's
 * bookmarks list, so the rows change whenever the fragment replaces that list and calls
 * notifyDataSetChanged. Row views are reused through a ViewHolder stored as each view's tag.
 */
package com.zalletia.ecloudbrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalletia.bookmark.BookmarkItem;
import com.zalletia.belnenex.R;

public class BookmarkAdapter extends BaseAdapter {
    final BookmarkFragment fragment;
    private Context context;

    public BookmarkAdapter(BookmarkFragment bookmarkFragment, Context context) {
        this.fragment = bookmarkFragment;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.fragment.bookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position. Code that needs a bookmark, such as the fragment and
        // its click listener, reads it from the fragment's bookmarks list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder tag, so the two findViewById lookups run
        // only when a row is first inflated.
        if (view == null) {
            holder = new ViewHolder(this);
            view = LayoutInflater.from(this.context).inflate(R.layout.bookmark_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.webTitle);
            holder.urlView = (TextView) view.findViewById(R.id.weburl);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.titleView.setText(((BookmarkItem) this.fragment.bookmarks.get(position)).getTitle());
        holder.urlView.setText(((BookmarkItem) this.fragment.bookmarks.get(position)).getUrl());
        return view;
    }
}
