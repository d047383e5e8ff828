/*
 * Shows saved alarm schedules, one row per AlarmTimeListInfo, with every time range as
 * "HH:MM~HH:MM" and the selected weekdays or an every-day label. The clear button on a row removes
 * that entry from the list object the caller passed in, so the caller's list changes too.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garlatia.entity.AlarmTimeListInfo;
import com.garlatia.entity.Time;
import com.rview.R;

import java.util.List;

public class AlarmShowTimeAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	private List<AlarmTimeListInfo> nodeList;
	private String SEPARATOR = ":";

	public AlarmShowTimeAdapter(Context context,List<AlarmTimeListInfo> list){
		this.context = context;
		nodeList = list;
		inflater = LayoutInflater.from(context);
	}
	public List<AlarmTimeListInfo> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<AlarmTimeListInfo> nodeList) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.layout_alarm_show_time_item, null);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			vh.img = (ImageButton) convertView.findViewById(R.id.item_clear);
			vh.tvWeeks = (TextView) convertView.findViewById(R.id.tv_weeks);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The listener is bound again on every bind because a recycled row can show a different
		// position.
		vh.img.setOnClickListener(new ClearItem(position));
		AlarmTimeListInfo node = nodeList.get(position);
		vh.tvTime.setText(timesToString(node));
		vh.tvWeeks.setText(weeksToString(node));
		return convertView;
	}
	class ClearItem implements View.OnClickListener{
		int position;
		public ClearItem(int p){
			position = p;
		}
		@Override
		public void onClick(View v) {
			// Later entries shift down one index; notifyDataSetChanged rebinds the rows so their
			// ClearItem positions match again.
			nodeList.remove(position);
			notifyDataSetChanged();
		}
	}
	/**
	 * Example: one range 8:05 to 17:30 gives "08:05~17:30  "; each range ends with two spaces,
	 * including the last.
	 */
	public String timesToString(AlarmTimeListInfo info){
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<info.timeList.size();i++){
			Time startTime = info.timeList.get(i).startTime;
			Time endTime = info.timeList.get(i).endTime;
			sb.append(checkNumber(startTime.hour)+SEPARATOR+checkNumber(startTime.minute)+"~"+checkNumber(endTime.hour)+SEPARATOR+checkNumber(endTime.minute)+"  ");
		}
		return sb.toString();
	}
	/**
	 * Pads single digits with a zero: 7 gives "07", 0 gives "00", 10 gives "10".
	 */
	public String checkNumber(int i){
		if(i>9){
			return String.valueOf(i);
		}else{
			String str = "0"+i;
			return str;
		}

	}

	/**
	 * Indexes 0 to 6 of the weeks array map to week_1 to week_7, and a non-zero entry means the
	 * day is selected; for example {1,0,1,0,0,0,0} gives the week_1 and week_3 labels, each
	 * followed by two spaces.
	 */
	public String weeksToString(AlarmTimeListInfo weeks){
		StringBuilder sb = new StringBuilder();
		boolean everyDay = true;
		for(int i=0;i<weeks.weeks.length;i++){
			if(weeks.weeks[i]==0){
				everyDay = false;
				continue;
			}
			switch (i) {
				case 0:
					sb.append(context.getString(R.string.week_1)+"  ");
					break;
				case 1:
					sb.append(context.getString(R.string.week_2)+"  ");
					break;
				case 2:
					sb.append(context.getString(R.string.week_3)+"  ");
					break;
				case 3:
					sb.append(context.getString(R.string.week_4)+"  ");
					break;
				case 4:
					sb.append(context.getString(R.string.week_5)+"  ");
					break;
				case 5:
					sb.append(context.getString(R.string.week_6)+"  ");
					break;
				case 6:
					sb.append(context.getString(R.string.week_7)+"  ");
					break;
			}

		}
		// everyDay stays true only when no entry is zero, and then the day names are replaced by
		// the every-day label; an empty weeks array also gives that label.
		if(everyDay){
			sb.delete(0, sb.length());
			sb.append(context.getString(R.string.week_everyday));
		}
		return sb.toString();
	}
	
	

	class ViewHolder {
		TextView tvTime;
		ImageButton img;
		TextView tvWeeks;
	}

}
