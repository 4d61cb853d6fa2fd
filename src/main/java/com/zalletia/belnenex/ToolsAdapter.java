/*
 * Fills the tools grid with the device's apps. Each row shows an icon decoded from the app's
 * bytes, and its label.
 */
package com.zalletia.belnenex;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.belnenex.tvremote.AppInfo;
import com.zalletia.belnenex.tvremote.AppsInfoCache;

/**
 * The device's apps on ProFileActivity's tools tab, from the live list of its app cache.
 */
class ToolsAdapter extends BaseAdapter {
	final ProFileActivity activity;
	private final AppsInfoCache apps;
	private final LayoutInflater inflater;

	ToolsAdapter(ProFileActivity activity, AppsInfoCache apps, Context context) {
		this.activity = activity;
		this.apps = apps;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count is read live from the cache's list, so notifyDataSetChanged (UpdateHandler's
		// messages 8 and 11) shows apps that arrived later.
		return apps.apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row's position serves as its id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused. Only the icon and label are reset.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.appitem, parent, false);
		// The icon bitmap is decoded again from iconBytes each time a row is bound.
		AppInfo app = (AppInfo) apps.apps.get(position);
		((ImageView) view.findViewById(R.id.ItemImage)).setBackgroundDrawable(
				new BitmapDrawable(activity.getResources(), activity.decodeBitmap(app.iconBytes)));
		((TextView) view.findViewById(R.id.ItemText)).setText(app.label);
		return view;
	}
}
