package com.zalletia.ecloudbrowser;

import android.view.ContextMenu;
import android.view.View;

import com.zalletia.belnenex.R;

class BookmarkContextMenuListener implements View.OnCreateContextMenuListener {
    final BookmarkFragment fragment;

    BookmarkContextMenuListener(BookmarkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View source, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(this.fragment.getString(R.string.tips));
        // Adds one item with id 0. BookmarkFragment.onContextItemSelected deletes for any item it
        // receives and does not check the id.
        menu.add(0, 0, 0, this.fragment.getString(R.string.delete));
    }
}
