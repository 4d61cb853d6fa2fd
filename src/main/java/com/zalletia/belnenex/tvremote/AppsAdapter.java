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
  
  AppsAdapter(AppsHelperActivity paramAppsHelperActivity, AppsInfoCache paramAppsInfoCache, Context paramContext)
  {
    super();
    activity = paramAppsHelperActivity;
    context = paramContext;
    items = paramAppsInfoCache.apps;
    inflater = LayoutInflater.from(paramAppsHelperActivity);
  }
  
  public int getCount()
  {
    return items.size();
  }
  
  public Object getItem(int paramInt)
  {
    return items.get(paramInt);
  }
  
  public long getItemId(int paramInt)
  {
    return paramInt;
  }
  
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    AppItemHolder localViewHolder;
    if (paramView == null)
    {
      paramView = inflater.inflate(R.layout.appitem, null);
      localViewHolder = new AppItemHolder(this);
      localViewHolder.icon = ((ImageView)paramView.findViewById(R.id.ItemImage));
      localViewHolder.label = ((TextView)paramView.findViewById(R.id.ItemText));
      paramView.setTag(localViewHolder);
    }
    else
    {
      localViewHolder = (AppItemHolder)paramView.getTag();
    }
    BitmapDrawable localBitmapDrawable = new BitmapDrawable(context.getResources(), activity.decodeIcon(((AppInfo)items.get(paramInt)).iconBytes));
    localViewHolder.icon.setBackgroundDrawable(localBitmapDrawable);
    localViewHolder.label.setText(((AppInfo)items.get(paramInt)).label);
    return paramView;
  }
}
