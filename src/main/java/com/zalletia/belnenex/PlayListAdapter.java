/*
 * Lists the tracks of the music player. The main screen's sharedMediaList is used when the player
 * has media. Otherwise the list is the audio files next to the playing file, found by extension.
 * getView reads the player's current index on each bind, so redrawing the list moves the
 * highlight, and PlaylistAdapter overrides currentIndex for the older remote.
 */
package com.zalletia.belnenex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The music player's playlist: the list handed over by the main screen, or else the audio files
 * in the folder of the file that plays. The track that plays is highlighted.
 */
class PlayListAdapter extends BaseAdapter {
	final RemotePlayer player;
	List items = new ArrayList();
	private final LayoutInflater inflater;

	PlayListAdapter(RemotePlayer player, Context context) {
		// Takes the playing file from the application and the shared-list choice from the player.
		this(player, player.app.getMediaFile(), player.hasMedia, context);
	}

	PlayListAdapter(RemotePlayer player, File media, boolean hasMedia, Context context) {
		this.player = player;
		this.inflater = LayoutInflater.from(context);
		// The shared list takes precedence, even when a playing file is known.
		if (hasMedia) {
			items.addAll(MainActivity.sharedMediaList);
		} else if (media != null && media.getParentFile() != null) {
			File[] files = media.getParentFile().listFiles();
			// listFiles returns null for an unreadable folder, which leaves the list empty.
			for (int i = 0; files != null && i < files.length; i++) {
				// Matching is by extension, lowercased: "song.MP3" becomes mp3, and only audio/
				// types are added.
				if (files[i].isFile() && MimeTypes.getMimeType(files[i].getName()).startsWith("audio/")) {
					items.add(files[i]);
				}
			}
		}
	}

	int currentIndex() {
		return player.currentIndex;
	}

	int indexOf(File file) {
		return items.indexOf(file);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused. The row layout's root must be a TextView.
		TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.playlist_item, parent, false));
		view.setText(((File) items.get(position)).getName());
		// The current track shows in blue (0x2196F3) and the rest in black.
		view.setTextColor(position == currentIndex() ? Color.rgb(0x21, 0x96, 0xF3) : Color.BLACK);
		return view;
	}
}
