/*
 * Edits the list of alarm time ranges, one row per entry, with start and end EditTexts in HH:MM:SS
 * form, a clear button, and an add button shown only on the last row. A TextWatcher per field
 * parses the typed text back into the row's AlarmTimeInfo, changing the shared list in place.
 * Adding stops at 5 entries, and clearing stops at 1 entry.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.garlatia.entity.AlarmTimeInfo;
import com.garlatia.entity.Show;
import com.garlatia.entity.Time;
import com.rview.R;

import java.util.List;

public class AlarmTimeAdapter extends BaseAdapter {

	Context context;
	private LayoutInflater inflater;
	private List<AlarmTimeInfo> nodeList;
	private String SEPARATOR = ":";

	public AlarmTimeAdapter(Context context,List<AlarmTimeInfo> list){
		this.context = context;
		nodeList = list;
		inflater = LayoutInflater.from(context);
	}
	public List<AlarmTimeInfo> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<AlarmTimeInfo> nodeList) {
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
					R.layout.layout_alarm_add_time_item, null);
			vh.tvStart = (EditText) convertView.findViewById(R.id.tv_start);	
			vh.imgClear = (Button) convertView.findViewById(R.id.item_clear);
			vh.imgAdd = (Button) convertView.findViewById(R.id.item_add);
			vh.tvEnd = (EditText) convertView.findViewById(R.id.tv_end);
			// The watchers are created once per inflated row and kept on the holder, so a rebind
			// can point them at a new position instead of adding more listeners to the EditText.
			vh.tvStart.addTextChangedListener(vh.startAction = new EditorAction(position,true,vh.tvStart));
			vh.tvEnd.addTextChangedListener(vh.endAction = new EditorAction(position,false,vh.tvEnd));
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		AlarmTimeInfo node = nodeList.get(position);
		// Each EditText keeps one watcher, moved to this row before the text is set.
		vh.startAction.position = position;
		vh.endAction.position = position;
		// setText triggers afterTextChanged, which parses the formatted text and writes the same
		// values back to the node.
		setText(vh.tvStart, node.getStartTime());
		setText(vh.tvEnd, node.getEndTime());
		vh.imgAdd.setOnClickListener(new AddItem());
		vh.imgClear.setOnClickListener(new ClearItem(position));
		// The add button is visible only on the last row; with 3 rows, positions 0 and 1 hide it
		// and position 2 shows it.
		if(position==nodeList.size()-1){
			vh.imgAdd.setVisibility(View.VISIBLE);
			vh.imgAdd.setOnClickListener(new AddItem());
		}else{
			vh.imgAdd.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Example: hour 9, minute 5, second 0 gives "09:05:00".
	 */
	public void setText(EditText et,Time time){
		et.setText(intToString(time.hour)+":"+intToString(time.minute)+":"+intToString(time.second));
	}
	
	public String intToString(int i){
		if(i>9){
			return String.valueOf(i);
		}else{
			String str = "0"+i;
			return str;
		}	
	}
		
	class EditorAction implements TextWatcher{
		//现在是需要自己处理时分秒（以：相隔）
		int position;
		boolean isStart;
		String txt;
		EditText et;
		public EditorAction(int p,boolean bo,EditText editText){
			position = p;
			isStart = bo;
			et=editText;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			Log.i("onEditorAction","onEditorAction  start---->"+start+"before---->"+before+"count---->"+count);
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Empty text is ignored, so clearing a field leaves the stored time unchanged.
			if(TextUtils.isEmpty(s)){
				return;
			}
			String text = s.toString();
			String[] parts = text.split(SEPARATOR);
			if(parts==null){
				return;
			}
			// Only text with exactly three parts is applied; String.split drops trailing empty
			// parts, so "12:30:" gives two parts and changes nothing.
			if(parts.length==3){
				AlarmTimeInfo time = nodeList.get(position);
				time = toTime(parts,time,isStart);
				nodeList.set(position, time);
			}
			
			
		}
		/**
		 * Fields are written in order (hour, minute, second) and any failure returns at once, so
		 * earlier fields stay updated. For example, "10:75:00" sets the hour to 10, shows the
		 * error toast at the minute, and keeps the old minute and second. An empty part or a part
		 * longer than two characters stops parsing the same way.
		 */
		AlarmTimeInfo toTime(String[] text,AlarmTimeInfo time,boolean isStart){
			for(int i=0;i<text.length;i++){
				if(TextUtils.isEmpty(text[i])){
					return time;
				}
				if(text[i].length()>2){
					return time;
				}
				if(isStart){
					if(i==0){
						// Hours above 23 are rejected with the error toast; minutes and
						// seconds must be below 60.
						if(Byte.parseByte(text[0])>23){
							Show.toast(context, "\u65f6\u95f4\u683c\u5f0f\u6709\u8bef\uff01");
							return time;
						}
						time.startTime.hour = Byte.parseByte(text[0]);
					}else if(i==1){
						if(Byte.parseByte(text[1])>=60){
							Show.toast(context, "\u65f6\u95f4\u683c\u5f0f\u6709\u8bef");
							return time;
						}
						time.startTime.minute = Byte.parseByte(text[1]);
					}else{
						if(Byte.parseByte(text[2])>=60){
							Show.toast(context, "\u65f6\u95f4\u683c\u5f0f\u6709\u8bef");
							return time;
						}
						time.startTime.second = Byte.parseByte(text[2]);
					}
				}else{			
					if(i==0){
						if(Byte.parseByte(text[0])>23){
							Show.toast(context, "\u65f6\u95f4\u683c\u5f0f\u6709\u8bef\uff01");
							return time;
						}
						time.endTime.hour = Byte.parseByte(text[0]);
					}else if(i==1){
						if(Byte.parseByte(text[1])>=60){
							Show.toast(context, "\u65f6\u95f4\u683c\u5f0f\u6709\u8bef\uff01");
							return time;
						}
						time.endTime.minute = Byte.parseByte(text[1]);
					}else{
						if(Byte.parseByte(text[2])>=60){
							Show.toast(context, "\u65f6\u95f4\u683c\u5f0f\u6709\u8bef\uff01");
							return time;
						}
						time.endTime.second = Byte.parseByte(text[2]);
					}
				}
			}
			return time;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}
	}
	class ViewHolder {
		EditText tvStart;
		EditText tvEnd;
		Button imgClear;
		Button imgAdd;
		EditorAction startAction, endAction;
	}
	/**
	 * Appends a default entry from createAlarmTimeInfo1 unless the list already has 5 entries.
	 */
	class AddItem implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(nodeList.size()==5){
				return;
			}
			nodeList.add(AlarmTimeInfo.createAlarmTimeInfo1());
			notifyDataSetChanged();
		}
	}
	class ClearItem implements View.OnClickListener{
		int position;
		public ClearItem(int p){
			position = p;
		}
		@Override
		public void onClick(View v) {
			// Refuses to remove the only remaining entry, so at least one range is always left to
			// edit.
			if(nodeList.size()==1){
				return;
			}
			nodeList.remove(position);
			notifyDataSetChanged();
		}
	}
}
