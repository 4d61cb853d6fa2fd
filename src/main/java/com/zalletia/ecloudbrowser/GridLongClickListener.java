package com.zalletia.ecloudbrowser;

import android.view.View;

import com.zalletia.escreen.util.Logger;

 class GridLongClickListener implements View.OnLongClickListener
{

	final BookmarkListFragment owner;

	GridLongClickListener(BookmarkListFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onLongClick(View v) {
		Logger.error("the grid view is long click");
		if (!this.owner.fragment.initialized)
		{
			this.owner.fragment.initialized = true;
			this.owner.fragment.gridAdapter.notifyDataSetChanged();
		}
		return true;
	}
	
}
