/*
 * Lets the user choose a device and a time range, then opens the playback screen for them.
 * Defaults cover the last 24 hours up to now. Two lazily built picker dialogs overwrite the static
 * startTime and endTime. A list header toggles the device list, and a spinner maps its position to
 * a record-type code. The search button checks that start precedes end and that a device is
 * selected, then passes the id and both times as extras.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.garlatia.adapter.RemoteDevAdapter;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.MyTimePickerDialog;
import com.rview.R;

import java.util.Calendar;
import java.util.List;

public class AcRemoteSearch extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	EditText etStart, etEnd;
	public ImageView imgExpand;
	public View header, headRoot;
	public ListView listView;
	public AppMain appMain;
	RemoteDevAdapter remoteAdapter;
	private Spinner spType;
	private ArrayAdapter<String> adapter;
	public static List<TVideoFile> data;
	final String KEY_NAME = "NAME";
	final String KEY_ID = "ID";
	private String deviceId;
	/**
	 * Set by the spinner; 0xFF matches the default position 0.
	 */
	private int recordType = 0xFF;
	private boolean isStop = false;
	/**
	 * Static range that the picker callbacks edit in place and the search button sends as extras.
	 */
	public static TDateTime startTime;
	public static TDateTime endTime;
	MyTimePickerDialog endMtd;
	MyTimePickerDialog startMtd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_search);
		etStart = (EditText) findViewById(R.id.et_start);
		etEnd = (EditText) findViewById(R.id.et_end);
		listView = (ListView) findViewById(R.id.lv_device);
		deviceId = getIntent().getStringExtra("currentId");
		findViewById(R.id.back_btn).setOnClickListener(this);
		etEnd.setOnClickListener(this);
		etStart.setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		initeDate();
		header = LayoutInflater.from(this).inflate(
				R.layout.layout_device_list_header, null);
		headRoot = header.findViewById(R.id.list_header);
		imgExpand = (ImageView) header.findViewById(R.id.img_expand);
		headRoot.setOnClickListener(this);
		listView.addHeaderView(header);
		remoteAdapter = new RemoteDevAdapter(AcRemoteSearch.this);
		listView.setAdapter(remoteAdapter);
		// isShow starts true, so this first call takes the collapse branch. The device list stays
		// empty until the header is tapped.
		showData();
		spType = (Spinner) findViewById(R.id.sp_event);
		// 建立数据源
		String[] mItems = getResources().getStringArray(R.array.record_event_type);
		// 建立Adapter并且绑定数据源
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spType.setAdapter(adapter);
		spType.setOnItemSelectedListener(this);
		spType.setSelection(0);
	}

	/**
	 * End is now. Start is the same clock time one day earlier via Calendar.add, so month and year
	 * rollover are handled. Calendar.MONTH is zero-based, hence the +1.
	 */
	void initeDate() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		startTime = new TDateTime();
		endTime = new TDateTime();
		endTime.iYear = year;
		endTime.iMonth = month + 1;
		endTime.iDay = date;
		endTime.iHour = hour;
		endTime.iMinute = minute;
		endTime.iSecond = c.get(Calendar.SECOND);
		c.add(Calendar.DAY_OF_MONTH, -1);
		startTime.iYear = c.get(Calendar.YEAR);
		startTime.iMonth = c.get(Calendar.MONTH) + 1;
		startTime.iDay = c.get(Calendar.DAY_OF_MONTH);
		startTime.iHour = hour;
		startTime.iMinute = minute;
		startTime.iSecond = c.get(Calendar.SECOND);
		etStart.setText(startTime.iYear + "-" + startTime.iMonth + "-"
				+ startTime.iDay + " " + hour + ":"
				+ String.format("%02d", minute));
		etEnd.setText(year + "-" + (month + 1) + "-" + date + " " + hour + ":"
				+ String.format("%02d", minute));
		appMain = (AppMain) getApplicationContext();
	}

	/**
	 * Toggled by showData: true while the device list is expanded.
	 */
	boolean isShow = true;

	public void showData() {
		if (isShow == false) {
			isShow = true;
			List<PlayNode> lst = appMain.getAllChildNodeList();
			remoteAdapter.setNodeList(lst);
			imgExpand.setImageResource(R.drawable.expand);
		} else {
			isShow = false;
			remoteAdapter.nodeList.clear();
			remoteAdapter.notifyDataSetChanged();
			imgExpand.setImageResource(R.drawable.unexpand);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.et_end:
			// Built once with year bounds 2000 to 2025 and reused. Picked times get seconds set to
			// 0.
			if (endMtd == null) {
				endMtd = new MyTimePickerDialog(AcRemoteSearch.this,
						R.style.MMTheme_DataSheet, 2000, 2025,
						getString(R.string.end_time),
						new MyTimePickerDialog.OnDateTimeSetListener() {
							public void onDateTimeSet(int year, int month,
									int dayOfMonth, int hour, int minute) {
								etEnd.setText(year + "-" + month + "-"
										+ dayOfMonth + " " + hour + ":"
										+ String.format("%02d", minute));
								endTime.iYear = year;
								endTime.iMonth = month;
								endTime.iDay = dayOfMonth;
								endTime.iHour = hour;
								endTime.iMinute = minute;
								endTime.iSecond = 0;
							}
						});
			}
			endMtd.show();
			break;
		case R.id.et_start:
			if (startMtd == null) {
				startMtd = new MyTimePickerDialog(AcRemoteSearch.this,
						R.style.MMTheme_DataSheet, 2000, 2025,
						getString(R.string.start_time),
						new MyTimePickerDialog.OnDateTimeSetListener() {
							public void onDateTimeSet(int year, int month,
									int dayOfMonth, int hour, int minute) {
								startTime.iYear = year;
								startTime.iMonth = month;
								startTime.iDay = dayOfMonth;
								startTime.iHour = hour;
								startTime.iMinute = minute;
								startTime.iSecond = 0;
								etStart.setText(year + "-" + month + "-"
										+ dayOfMonth + " " + hour + ":"
										+ String.format("%02d", minute));
							}
						});
			}
			startMtd.show();
			break;
		case R.id.list_header:
			showData();
			break;
		case R.id.search_btn:

			// The range order is checked before the device selection, so a bad range is reported
			// even when no device is chosen.
			if (!CheckTime()) {
				Show.toast(AcRemoteSearch.this, R.string.start_big_end);
				return;
			}
			deviceId = remoteAdapter.getSelectedID();
			if (TextUtils.isEmpty(deviceId)) {
				Show.toast(AcRemoteSearch.this, R.string.no_device_selected);
				return;
			}
			Intent intentPlay = new Intent(AcRemoteSearch.this,
					AcRemotePlay.class);
			intentPlay.putExtra("title", getIntent().getStringExtra("title"));
			intentPlay.putExtra("currentId", deviceId);
			// AcRemotePlay reads these keys, "currentId", "startTime" and "endTime", in onCreate
			// and initeDate.
			intentPlay.putExtra("startTime", startTime).putExtra("endTime", endTime);
			startActivity(intentPlay);
			break;
		}
	}

	/**
	 * Compares year, month, day, then minutes of the day; seconds are ignored. Equal minutes fail,
	 * so 10:05 to 10:05 on the same day gives 605 >= 605 and returns false. An earlier year or
	 * month returns true at once.
	 */
	private boolean CheckTime() {
		if (startTime.iYear > endTime.iYear)
			return false;
		else if (startTime.iYear == endTime.iYear && startTime.iMonth > endTime.iMonth)
			return false;
		else if (startTime.iYear == endTime.iYear && startTime.iMonth ==  endTime.iMonth)
			if (startTime.iDay > endTime.iDay)
				return false;
			else if (startTime.iDay == endTime.iDay && startTime.iHour*60 + startTime.iMinute >= endTime.iHour*60 + endTime.iMinute)
				return false;
		return true;

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions 0 to 4 map to fixed codes. Any other position keeps the previous code.
		switch(position)
		{
		case 0:
			recordType = 0xFF;
			break;
		case 1:
			recordType = 0x01;
			break;
		case 2:
			recordType = 0x04;
			break;
		case 3:
			recordType = 0x02;
			break;
		case 4:
			recordType = 0x08;
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	@Override
	protected void onDestroy() {
		isStop = true;
		super.onDestroy();
	}
}
