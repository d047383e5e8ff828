/*
 * Lets the user pick weekdays for an alarm schedule next to a list of two preset time entries
 * built by AlarmTimeInfo. Save reads the seven weekday checkboxes into a 0/1 array, stores it with
 * the time list in the static info field, returns RESULT_OK and closes. The caller reads the
 * result from that field, since no data is put in the result. Back closes without touching info.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.garlatia.adapter.AlarmTimeAdapter;
import com.garlatia.entity.AlarmTimeInfo;
import com.garlatia.entity.AlarmTimeListInfo;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

public class AcAlertAddTime extends Activity implements
		CompoundButton.OnCheckedChangeListener {
	public List<AlarmTimeInfo> nodeList;
	AlarmTimeAdapter adapter;
	ListView listView;
	/**
	 * ck[i] is bound to the view id at id[i] in onCreate, so the two arrays must keep the same
	 * length and order.
	 */
	CheckBox ck[] = new CheckBox[7];

	int[] id = new int[] { R.id.rb_1, R.id.rb_2, R.id.rb_3, R.id.rb_4,
			R.id.rb_5, R.id.rb_6, R.id.rb_7 };
	int checkedDays[] = new int[7];
	/**
	 * Static, so it outlives this activity. It is replaced only on save, so after back it still
	 * holds whatever an earlier save left, or null.
	 */
	public static AlarmTimeListInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_alert_add_time);

		// 获取lv
		listView = (ListView) findViewById(R.id.lvLive);
		for (int i = 0; i < 7; i++) {
			ck[i] = (CheckBox) findViewById(id[i]);
			ck[i].setOnCheckedChangeListener(this);
		}
		// 初始化数据
		nodeList = new ArrayList<AlarmTimeInfo>();
		AlarmTimeInfo info1 = AlarmTimeInfo.createAlarmTimeInfo1();
		nodeList.add(info1);
		AlarmTimeInfo info2 = AlarmTimeInfo.createAlarmTimeInfo2();
		nodeList.add(info2);
		adapter = new AlarmTimeAdapter(AcAlertAddTime.this, nodeList);

		listView.setAdapter(adapter);

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.save_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						info = new AlarmTimeListInfo();
						// Index i refers to the same weekday slot in ck, id and checkedDays. All
						// three hold 7 entries, and each day is stored as 1 (checked) or 0.
						for (int i = 0; i < id.length; i++) {
							if (ck[i].isChecked())
								checkedDays[i] = 1;
							else
								checkedDays[i] = 0;
						}
						info.setWeeks(checkedDays);
						info.setTimeList(nodeList);
						setResult(RESULT_OK);
						finish();

					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

}
