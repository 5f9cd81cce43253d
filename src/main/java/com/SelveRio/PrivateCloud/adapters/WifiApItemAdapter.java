/*
 * Lists WifiApItem rows. Each item is itself a View, so getView hands back the item.
 */
package com.SelveRio.PrivateCloud.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.SelveRio.PrivateCloud.items.WifiApItem;

import java.util.ArrayList;

/**
 * Each WifiApItem is its own row view, as in NodeAdapter.
 */
public class WifiApItemAdapter extends BaseAdapter {
	private ArrayList<WifiApItem> items;

	public WifiApItemAdapter(ArrayList<WifiApItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public WifiApItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored because each item already is its row. An item is therefore
		// attached as only one row at a time.
		return items.get(position);
	}
}
