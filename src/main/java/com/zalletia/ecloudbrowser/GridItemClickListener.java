/*
 * Handles a tap on a sites-grid cell. In edit mode the tap only leaves edit mode and redraws the
 * grid. Otherwise it opens EcloudBrowserActivity with the link of the item at this cell's
 * position, which the browser reads as its URL extra.
 */
package com.zalletia.ecloudbrowser;

import android.content.Intent;
import android.view.View;

import com.zalletia.common.WebVideoItem;

class GridItemClickListener implements View.OnClickListener {

	final SitesGridAdapter owner;
	private final int position;

	GridItemClickListener(SitesGridAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (this.owner.fragment.editMode) {
			this.owner.fragment.editMode = false;
			this.owner.fragment.gridAdapter.notifyDataSetChanged();
		} else {
			WebVideoItem item = (WebVideoItem) this.owner.fragment.sitesGridview
					.getAdapter().getItem(position);
			if (item != null) {
				Intent intent = new Intent(this.owner.fragment.getActivity(),
						EcloudBrowserActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("URL", item.getLink());
				this.owner.fragment.startActivity(intent);
			}
		}
	}

}
