/*
 * Lists MessageInfo entries with a title, an HTML message body, a time and an image that marks
 * unread items, and clears the unread flag when tapped. Both tap handlers change the message at
 * the same index in appMain.getMsgList(). The adapter's list must therefore match that app list
 * index for index.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlatia.AppMain;
import com.garlatia.entity.MessageInfo;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

public class SystemEventAdapter extends BaseAdapter {
	private ArrayList<MessageInfo> nodeList = new ArrayList<MessageInfo>();
	Context context;
	private LayoutInflater inflater;
	private AppMain appMain;

	public SystemEventAdapter(Context con) {
		this.context = con;
		appMain = (AppMain) context.getApplicationContext();
		inflater = LayoutInflater.from(con);
	}

	public List<MessageInfo> getNodeList() {
		return nodeList;
	}

	public void setNodeList(ArrayList<MessageInfo> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_system_event_item,
					null);
			vh.tv = (TextView) convertView.findViewById(R.id.show_title);
			vh.tvContent = (TextView) convertView.findViewById(R.id.show_txt);
			vh.img = (ImageView) convertView.findViewById(R.id.item_new);
			vh.tvTime = (TextView) convertView.findViewById(R.id.show_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MessageInfo info = nodeList.get(position);
		// Only unread rows show the marker and get a handler. Read rows hide the marker, so a
		// recycled row doesn't show a stale one.
		if (info.isNew()) {
			vh.img.setVisibility(View.VISIBLE);
			vh.img.setOnClickListener(new ClearItem(position, info
					.getAlarmId()));
		}else {
			vh.img.setVisibility(View.GONE);
		}
		vh.tv.setText(info.getTitle());
		// The message is parsed as HTML, and the LinkMovementMethod set below makes any links in
		// it tappable.
		vh.tvContent.setText(Html.fromHtml(info.getMessage()));
		// Tapping the body clears the flag but does not redraw, so the marker stays until the list
		// is next rebound.
		vh.tvContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 appMain.getMsgList().get(position).setNew(false);
			}
		});
		vh.tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		vh.tvTime.setText(info.getTime());
		return convertView;
	}

	class ViewHolder {
		TextView tv;
		TextView tvContent;
		ImageView img;
		TextView tvTime;
	}
	/**
	 * alarmId is stored here but never read.
	 */
	class ClearItem implements View.OnClickListener{
		String alarmId;
		int position;
		public ClearItem(int position,String alarmId) {
			this.position =position;
			this.alarmId = alarmId;
		}
		@Override
		public void onClick(View v) {
			appMain.getMsgList().get(position).setNew(false);
			// Rebinding to the app's list redraws the rows, so the cleared marker disappears.
			setNodeList(appMain.getMsgList());
		}
		
	}

}
