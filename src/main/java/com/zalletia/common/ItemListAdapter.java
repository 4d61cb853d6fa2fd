/*
 * Base for list adapters backed by a raw ArrayList. Subclasses supply getView and can use the
 * inflater obtained from the Context, while this class answers count and item lookups from the
 * list.
 */
package com.zalletia.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 单项显示的Adapter
 */
public abstract class ItemListAdapter extends BaseAdapter{
	
	protected final Object lock = new Object();
	protected ArrayList items;
	protected LayoutInflater inflater;

	public ItemListAdapter(Context context, ArrayList items) {
		// A null list becomes an empty one so getCount never dereferences null; setItems applies
		// the same rule.
		this.items = items != null ? items : new ArrayList();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setItems(ArrayList items) {
		this.items = items != null ? items : new ArrayList();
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
		// Every position reports id 0.
		return 0;
	}

}
