/*
 * Feeds the sites grid from the fragment's allItems list, with one more cell at the end that adds
 * a site. Views are recycled through a holder, and each bind resets the icon, the title, the
 * delete button's visibility and the cell's listeners. The delete button gets its item through its
 * tag.
 */
package com.zalletia.ecloudbrowser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.belnenex.R;
import com.zalletia.common.WebVideoItem;

/**
 * The sites grid's adapter: the fragment's sites, then a cell that adds a site. A long press
 * turns on the edit mode, in which the sites the user added show a delete button.
 */
class SitesGridAdapter extends BaseAdapter {
	final SitesFragment fragment;

	SitesGridAdapter(SitesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// The extra cell is the "add site" cell.
		return fragment.allItems.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Past the list this returns null, which getView takes as the add cell.
		return position < fragment.allItems.size() ? fragment.allItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.site_item, parent, false);
			holder = new GridViewHolder(this);
			holder.imageView = (ImageView) convertView.findViewById(R.id.site_icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.site_title);
			holder.imageButton = (ImageButton) convertView.findViewById(R.id.site_delete);
			// Set once per inflated view; the item to delete comes from the button's tag, which
			// each bind resets.
			holder.imageButton.setOnClickListener(new DeleteBookmarkClickListener(this));
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}
		WebVideoItem item = (WebVideoItem) getItem(position);
		if (item == null) {
			holder.imageView.setImageResource(R.drawable.site_add);
			holder.titleView.setText(R.string.add_web_url);
			holder.imageButton.setVisibility(View.GONE);
			// Recycled views may have shown a site before, so the click listener and the button's
			// visibility are reset on each bind.
			convertView.setOnClickListener(new AddBookmarkClickListener(this));
		} else {
			holder.imageView.setImageResource(item.getImageResId());
			holder.titleView.setText(item.getName());
			holder.imageButton.setTag(item);
			// Positions from defaultItems.size() on are deletable. With 5 defaults and 7 items,
			// positions 5 and 6 show the button in edit mode, and position 7 is the add cell.
			holder.imageButton.setVisibility(fragment.editMode && position >= fragment.defaultItems.size() ? View.VISIBLE : View.GONE);
			convertView.setOnClickListener(new GridItemClickListener(this, position));
		}
		// Every cell, the add cell included, can turn on the edit mode.
		convertView.setOnLongClickListener(new GridLongClickListener(this));
		return convertView;
	}
}
