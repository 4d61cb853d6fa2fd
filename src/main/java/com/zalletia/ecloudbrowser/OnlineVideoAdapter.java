/*
 * Draws each list row as a thumbnail and a title taken from a RadioItem. The base adapter starts
 * with the fragment's static onlineItems list, and the fragment later swaps in other lists through
 * setItems. Recycled rows are reused, but their child views are looked up again on every call.
 */
package com.zalletia.ecloudbrowser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalletia.belnenex.R;
import com.zalletia.common.ItemListAdapter;
import com.zalletia.common.RadioItem;

class OnlineVideoAdapter extends ItemListAdapter {

    final OnlineVideoFragment fragment;

    public OnlineVideoAdapter(OnlineVideoFragment onlineVideoFragment, Context context) {
        super(context, OnlineVideoFragment.onlineItems);
        this.fragment = onlineVideoFragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RadioItem radioItem = (RadioItem) getItem(position);
        View result = convertView;
        if (convertView == null) {
            result = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.fragment_online_item, null);
        }

        ImageView thumbnail = (ImageView) result.findViewById(R.id.thumbnail);
        // A positive index is used as a drawable resource id. Zero or less clears the image, so a
        // recycled row does not keep the previous item's thumbnail.
        if (radioItem.index > 0) {
            thumbnail.setImageResource(radioItem.index);
        } else {
            thumbnail.setImageDrawable(null);
        }
        TextView title = (TextView) result.findViewById(R.id.title);
        title.setText(radioItem.title);

        return result;
    }

}
