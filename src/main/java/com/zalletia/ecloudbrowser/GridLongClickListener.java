/*
 * A long press puts the sites fragment into edit mode and redraws the grid; returning true
 * consumes the press so no click follows it.
 */
package com.zalletia.ecloudbrowser;

import android.view.View;

import com.zalletia.escreen.util.Logger;

 class GridLongClickListener implements View.OnLongClickListener
{

	final SitesGridAdapter owner;

	GridLongClickListener(SitesGridAdapter owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View v) {
		Logger.error("the grid view is long click");
		if (!this.owner.fragment.editMode)
		{
			this.owner.fragment.editMode = true;
			this.owner.fragment.gridAdapter.notifyDataSetChanged();
		}
		return true;
	}
	
}
