/*
 * Backs a list of apps with row views that show each app's icon and label. The adapter keeps its
 * own copy of the AppsInfoCache app list, taken at construction and replaced by setItems, which
 * also tells the attached view to redraw. getView reuses recycled rows through a CardHolder stored
 * as the row's tag, and it decodes the icon bytes again on every bind.
 */
package com.zalletia.belnenex.tvremote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.belnenex.R;

import java.util.ArrayList;

class AppListAdapter extends BaseAdapter {
    /**
     * Holds a copy, so later changes to the cache's list show only after setItems.
     */
    private ArrayList items = new ArrayList();
    private Context context;
    private LayoutInflater inflater;

    AppListAdapter(AppsInfoCache appsInfoCache, Context context) {
        this.context = context;
        this.items.addAll(appsInfoCache.apps);
        this.inflater = LayoutInflater.from(this.context);
    }

    private Bitmap decodeImage(byte[] bytes) {
        Bitmap bitmap;
        // Precondition: bytes is not null. An empty array skips decoding and returns null, as does
        // decodeByteArray for bytes it cannot decode, and either way the row's drawable has
        // nothing to draw.
        if (bytes.length != 0)
            bitmap = BitmapFactory.decodeByteArray(bytes, 0,
                    bytes.length);
        else
            bitmap = null;
        return bitmap;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.appitem, null);
            holder = new CardHolder(this);
            holder.icon = ((ImageView) convertView
                    .findViewById(R.id.ItemImage));
            holder.label = ((TextView) convertView
                    .findViewById(R.id.ItemText));
            convertView.setTag(holder);
        } else {
            holder = (CardHolder) convertView.getTag();
        }
        BitmapDrawable drawable = new BitmapDrawable(
                this.context.getResources(),
                decodeImage(((AppInfo) this.items.get(position)).iconBytes));
        holder.icon.setBackgroundDrawable(drawable);
        holder.label
                .setText(((AppInfo) this.items.get(position)).label);
        return convertView;
    }

    void setItems(AppsInfoCache appsInfoCache) {
        this.items.clear();
        this.items.addAll(appsInfoCache.apps);
        notifyDataSetChanged();
    }
}
