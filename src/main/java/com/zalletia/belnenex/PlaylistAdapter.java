package com.zalletia.belnenex;

import android.content.Context;

import java.util.List;

/**
 * The older music remote's playlist: the same list as RemotePlayer's, highlighting the older
 * remote's current track.
 */
class PlaylistAdapter extends PlayListAdapter {
	final RemotePlayerBackward backward;
	final List files = items;

	PlaylistAdapter(RemotePlayerBackward backward, Context context) {
		super(null, backward.app.getCurrentFile(), backward.hasMedia, context);
		this.backward = backward;
	}

	@Override
	int currentIndex() {
		return backward.currentIndex;
	}
}
