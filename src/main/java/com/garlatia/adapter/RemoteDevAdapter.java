/*
 * Keeps its own copy of the nodes and one selected node. Each row's click sets the selection and
 * redraws. getSelectedID and getTvName return the chosen device's id and name, or null when
 * nothing is chosen.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garlatia.entity.PlayNode;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Device rows with one choice: tapping a row selects its device. The selection is kept while the
 * list is cleared or refilled.
 */
public class RemoteDevAdapter extends BaseAdapter {
	private final Context context;
	public List<PlayNode> nodeList = new ArrayList<PlayNode>();
	private PlayNode selected;

	public RemoteDevAdapter(Context context) {
		this.context = context;
	}

	/** Copies the nodes, so clearing nodeList leaves the caller's list alone. */
	public void setNodeList(List<PlayNode> list) {
		nodeList.clear();
		if (list != null)
			nodeList.addAll(list);
		notifyDataSetChanged();
	}

	public String getSelectedID() {
		return selected == null ? null : selected.getDeviceId();
	}

	public String getTvName() {
		return selected == null ? null : selected.getName();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChoiceListItemView row = convertView instanceof ChoiceListItemView ? (ChoiceListItemView) convertView
				: new ChoiceListItemView(context, null);
		final PlayNode node = nodeList.get(position);
		row.setName(node.getName());
		// Selection is by identity, so after a refill only the same object is checked, never an
		// equal copy.
		row.setChecked(node == selected);
		// The radio ignores clicks, so a tap anywhere on the row reaches the row's listener.
		row.findViewById(R.id.radio).setClickable(false);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selected = node;
				notifyDataSetChanged();
			}
		});
		return row;
	}
}
