/*
 * Gives one row per entry in chooseList, each inflated from the general-config layout, and wires
 * only the date-format spinner. A touch listener sets isTouch; the selection listener reads the
 * flag and then resets it, which separates selections the user made by touch from ones set in
 * code.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.DigitalClock;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.garlatia.ui.component.ShowProgress;
import com.rview.R;

import java.util.List;

public class GeneralConfigAdapter extends BaseAdapter {

	private Context con;
	private List<String> chooseList;
	/**
	 * Static, so the flag is shared by every row and every instance of this adapter.
	 */
	private static boolean isTouch;
	

	public GeneralConfigAdapter(Context con, List<String> chooseList) {
		this.con = con;
		this.chooseList = chooseList;
	}

	@Override
	public int getCount() {
		return chooseList.size();
	}

	@Override
	public Object getItem(int position) {
		return chooseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LayoutInflater inflater = LayoutInflater.from(con);
		View itemView = convertView;
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.ac_dev_general_config, null);
		}
		// A new holder is built on every bind and is never stored as a tag; only its date-format
		// spinner field is filled.
		holder = new ViewHolder();
		holder.sp_date_format = (Spinner) itemView.findViewById(R.id.sp_date_format);
		// 记录选择是否由用户触摸引起
		holder.sp_date_format.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				isTouch = true;
				// Returning false leaves the touch unconsumed, so the spinner still opens its
				// dropdown.
				return false;
			}
		});
		holder.sp_date_format.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (isTouch) {
					
				} else {
					
				}
				// Reset after each selection so that a later selection set in code reads false.
				isTouch = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		return itemView;
	}
	
	/**
	 * Fields for the device's general settings widgets, named after what each one edits.
	 */
	static class ViewHolder {
		private Spinner sp_date_format;//日期格式
		private Spinner sp_date_separator;//日期分隔符号
		private Spinner sp_time_format;//时间格式
		private Spinner sp_language_choose;//语言选择
		private Spinner sp_video_type;//制式
		private Spinner sp_while_full;//硬盘已满
		private EditText ed_date;//时间设置
		private DatePicker dp_date;//日期 
		private TimePicker tp_time;//时间
		private DigitalClock dc_time;//时钟
		private CheckBox ck_isDst;//是否使用夏令时
		private Button btn_dstSet;//夏令时设置
		public ShowProgress pd;
	}
}
