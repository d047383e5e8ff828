/*
 * Shows each TVideoFile in the platform's two-line row and reuses recycled views.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Player.Source.TVideoFile;

import java.util.List;

/**
 * Record file rows: time span on the first line, file name and size on the second. A null list
 * shows no rows.
 */
public class SearchAdapter extends BaseAdapter {
	private final Context context;
	private final List<TVideoFile> data;

	public SearchAdapter(Context context, List<TVideoFile> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		// Line one shows the full start and only the end time: 9:05:00 to 9:10:30 ends with
		// "09:05:00 - 09:10:30". nFileSize is masked to 32 unsigned bits, so a stored -1 is
		// formatted as 4294967295 bytes rather than a negative size.
		TVideoFile f = data.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(String.format(
				"%04d-%02d-%02d %02d:%02d:%02d - %02d:%02d:%02d", f.syear, f.smonth, f.sday, f.shour, f.sminute,
				f.ssecond, f.ehour, f.eminute, f.esecond));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(f.FileName + "  "
				+ android.text.format.Formatter.formatFileSize(context, f.nFileSize & 0xffffffffL));
		return convertView;
	}
}
