/*
 * Holds one grid cell's image, title and image-button views, plus the adapter that owns the cell.
 */
package com.zalletia.ecloudbrowser;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class GridViewHolder {

	ImageView imageView;
	TextView titleView;
	ImageButton imageButton;
	final SitesGridAdapter owner;

	public GridViewHolder(SitesGridAdapter owner) {
		this.owner = owner;
	}
}
