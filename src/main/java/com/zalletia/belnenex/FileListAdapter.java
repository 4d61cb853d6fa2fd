/*
 * Shows a list of files as file_item rows, each with a name and an icon. setFiles copies the given
 * list into the adapter's own list and refreshes the view. For each row, getView then picks a back
 * entry, an ImageLoader thumbnail for images, or an icon that getFileIcon chooses by MIME type and
 * extension.
 */
package com.zalletia.belnenex;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.escreen.util.FileSearcher;
import com.zalletia.escreen.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList files = new ArrayList();
	private LayoutInflater inflater;
	private FileSearcher fileHelper;

	private ImageLoader imageLoader;

	public FileListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.fileHelper = FileSearcher.getInstance();
		this.imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Returns the adapter's own list, not a copy, so callers see, and can change, the rows being
	 * shown.
	 */
	public ArrayList getFiles() {
		return files;
	}

	public void setFiles(List f) {
		// Because of the copy, later changes to f do not reach the adapter until setFiles is
		// called again.
		files.clear();
		files.addAll(f);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file_item, null);
			holder = new FileViewHolder(this);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.name.setTextColor(Color.BLACK);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(holder);
		} else
			holder = (FileViewHolder) convertView.getTag();

		// Visibility and color are set on every bind because rows are recycled.
		holder.name.setVisibility(View.VISIBLE);
		holder.name.setTextColor(Color.BLACK);
		File file = (File) files.get(position);
		// Only the first row can be the back entry, and only when its name ends with ".#".
		if (position == 0 && file.getName().endsWith(".#")) {
			holder.name.setText(context.getResources().getString(R.string.back));
			holder.icon.setImageResource(R.drawable.icon_button_back_normal);
		} else {
			String name = file.getName();
			// A directory gets the directory icon unless the image check below hands it to the
			// image loader.
			int iconId = file.isDirectory() ? R.drawable.inode_directory : getFileIcon(name);
			holder.name.setText(name);
			if (fileHelper.isImage(file)) {
				imageLoader.display(holder.icon,
						Uri.parse(file.getAbsolutePath()));// 更新图片
			} else
				holder.icon.setImageResource(iconId);
		}
		return convertView;
	}

	private int getFileIcon(String name) {
		int iconId = R.drawable.unknownfile;
		// The MIME type is checked first, so audio and video win over the extension tests. Those
		// tests are case-sensitive, so "A.PDF" misses the ".pdf" test.
		if (MimeTypes.getMimeType(name).contains("audio"))
			iconId = R.drawable.audio_x_generic;
		else if (MimeTypes.getMimeType(name).contains("video"))
			iconId = R.drawable.video_x_generic;
		else if (name.endsWith(".apk"))
			iconId = R.drawable.apk;
		else if (name.endsWith(".c"))
			iconId = R.drawable.c;
		else if (name.endsWith(".cpp"))
			iconId = R.drawable.cpp;
		else if (name.endsWith(".cs"))
			iconId = R.drawable.cs;
		else if (name.endsWith(".htm") || name.endsWith(".html"))
			iconId = R.drawable.html;
		else if (name.endsWith(".txt"))
			iconId = R.drawable.txt;
		else if (name.endsWith(".pdf"))
			iconId = R.drawable.pdf;
		else if (name.endsWith(".zip") || name.endsWith(".rar"))
			iconId = R.drawable.zip;
		else if (name.endsWith(".doc") || name.endsWith(".docx"))
			iconId = R.drawable.doc;
		else if (name.endsWith(".ppt") || name.endsWith(".pptx"))
			iconId = R.drawable.ppt;
		else if (name.endsWith(".xls") || name.endsWith(".xlsx"))
			iconId = R.drawable.xls;

		return iconId;
	}
}
