/*
 * Supplies list rows from an ordered list of info items, one row per item in insertion order. Each
 * row is the item's own cached view, so rows are never recycled between positions.
 */
package com.ik.flightherolib.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseInfoItemAdapter extends BaseAdapter {

	/**
	 * Exposed directly, including through getItems; after changing it, notifyDataSetChanged must
	 * be called for the list to refresh.
	 */
	public final List<BaseInfoItem> items = new ArrayList<BaseInfoItem>();
	public final LayoutInflater inflater;
	

	public BaseInfoItemAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so it changes when items move.
		return i;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int i, View view, ViewGroup group) {
		// The recycled view argument is ignored; each item always returns its own view.
		return items.get(i).createView(inflater);
	}

	public void addItem(BaseInfoItem item) {
		items.add(item);
	}
	
	public void removeItem(BaseInfoItem item) {
		// Removes the first item equal by BaseInfoItem.equals, not necessarily the same instance.
		items.remove(item);
	}

	public List<BaseInfoItem> getItems() {
		return items;
	}

}
