/*
 * Shows images grouped by folder as imagesort_item rows. A directory row displays its first image
 * as a thumbnail, with a label of its name and image count. A plain file row hides the label and
 * shows the file itself through ImageLoader.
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

public class ImageSortAdapter extends BaseAdapter {

	private Context context;
	private ArrayList files = new ArrayList();
	private LayoutInflater inflater;
	private FileSearcher fileHelper;

	private ImageLoader imageLoader;

	public ImageSortAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.fileHelper = FileSearcher.getInstance();
		this.imageLoader = ImageLoader.getInstance();
	}

	public ArrayList getFiles() {
		return files;
	}

	public void setFiles(List f) {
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
		ListItemHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.imagesort_item, null);
			holder = new ListItemHolder(this);
			holder.name = (TextView) convertView.findViewById(R.id.image_name1);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_one);

			convertView.setTag(holder);
		} else
			holder = (ListItemHolder) convertView.getTag();

		File dir = (File) files.get(position);

		if (dir.isDirectory()) {
			// This local list shadows the field, and getImagesIn runs again on every bind of the
			// row.
			ArrayList files = fileHelper.getImagesIn(dir);
			imageLoader.display(holder.icon, Uri.parse(((File) files.get(0)).getAbsolutePath()));// 更新图片
			// Visibility is restored each time because a recycled row may have had its label
			// hidden for a file.
			holder.name.setVisibility(View.VISIBLE);
			holder.name.setTextColor(Color.WHITE);
			// The label is the name, two tabs, then the count; for example, a folder "Trips"
			// holding 12 images reads "Trips", two tabs, "12".
			holder.name.setText(dir.getName() + "\t\t" + Integer.toString(files.size()));
		} else {
			holder.name.setVisibility(View.GONE);
			imageLoader.display(holder.icon, Uri.parse(dir.getAbsolutePath()));// 更新图片
		}
		return convertView;
	}
}
