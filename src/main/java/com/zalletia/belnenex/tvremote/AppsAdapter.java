/*
 * Feeds a list view with rows built from the AppsInfoCache app list. The adapter keeps a reference
 * to cache.apps rather than a copy, so changes to that list appear once notifyDataSetChanged is
 * called. Rows are inflated once and then recycled through an AppItemHolder stored as the view
 * tag.
 */
package com.zalletia.belnenex.tvremote;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.belnenex.R;

import java.util.ArrayList;

class AppsAdapter extends BaseAdapter
{
  final AppsHelperActivity activity;
  private Context context;
  private ArrayList items;
  private LayoutInflater inflater;
  
  AppsAdapter(AppsHelperActivity activity, AppsInfoCache cache, Context context)
  {
    super();
    this.activity = activity;
    this.context = context;
    items = cache.apps;
    inflater = LayoutInflater.from(activity);
  }
  
  public int getCount()
  {
    return items.size();
  }
  
  public Object getItem(int position)
  {
    return items.get(position);
  }
  
  public long getItemId(int position)
  {
    // The position doubles as the id, so an id matches the same app only while the list order is
    // unchanged.
    return position;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    AppItemHolder holder;
    // A null convertView means no recycled row is available, so one is inflated and its holder
    // stored as the tag; otherwise the holder set here earlier is read back.
    if (convertView == null)
    {
      convertView = inflater.inflate(R.layout.appitem, null);
      holder = new AppItemHolder(this);
      holder.icon = ((ImageView)convertView.findViewById(R.id.ItemImage));
      holder.label = ((TextView)convertView.findViewById(R.id.ItemText));
      convertView.setTag(holder);
    }
    else
    {
      holder = (AppItemHolder)convertView.getTag();
    }
    // The icon is decoded from the stored raw bytes by the activity on every bind, including when
    // a recycled row is reused.
    BitmapDrawable icon = new BitmapDrawable(context.getResources(), activity.decodeIcon(((AppInfo)items.get(position)).iconBytes));
    holder.icon.setBackgroundDrawable(icon);
    holder.label.setText(((AppInfo)items.get(position)).label);
    return convertView;
  }
}
