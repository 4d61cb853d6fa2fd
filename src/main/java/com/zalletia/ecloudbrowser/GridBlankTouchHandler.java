package com.zalletia.ecloudbrowser;

/**
 * A tap on blank grid space leaves the edit mode of the sites grid.
 */
class GridBlankTouchHandler implements BackHandler {
	final SitesFragment fragment;

	GridBlankTouchHandler(SitesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean handleBack() {
		if (fragment.editMode) {
			fragment.editMode = false;
			fragment.gridAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}
}
