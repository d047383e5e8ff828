/*
 * Lists strings as ChoiceListItemView rows, one per array element, with the position as the id.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * One checkable row per string; the ListView's item listener handles the pick.
 */
public class RadioAdapter extends BaseAdapter {
	private final Context context;
	private final String[] items;

	public RadioAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only if it is a ChoiceListItemView. Only its name is set here,
		// so its checked state is left to the list.
		ChoiceListItemView row = convertView instanceof ChoiceListItemView ? (ChoiceListItemView) convertView
				: new ChoiceListItemView(context, null);
		row.setName(items[position]);
		return row;
	}
}
