/*
 * Shows a list of motion-detection alarm time entries, seeded with three entries from
 * createAlarmTimeListInfo, plus a footer button that opens AcAlertAddTime for a result. When that
 * activity returns RESULT_OK, the entry it left in the static AcAlertAddTime.info is appended
 * through addData and the adapter is told to redraw. The view is inflated once and reused on later
 * onCreateView calls. A Handler reacts to load and submit messages by dismissing the progress
 * dialog, showing a toast or setting the arming toggle from alarmInfo.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.Player.Source.TAlarmSetInfor;
import com.garlatia.AcAlertAddTime;
import com.garlatia.AppMain;
import com.garlatia.adapter.AlarmShowTimeAdapter;
import com.garlatia.entity.AlarmTimeListInfo;
import com.garlatia.ui.component.ShowProgress;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动侦测时间设置
 */
public class FgActionCheck extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View view;
	ListView listView;
	Button btnAddTime;
	AlarmShowTimeAdapter adapter;
	private List<AlarmTimeListInfo> nodeList;
	String deviceId;
	ShowProgress sp;
	ToggleButton toggleSwitch;
	private Activity con;
	private ShowProgress pd;
	/**
	 * Submit codes 3 and 4 stay clear of the 0 and 1 codes the handler uses for loading results.
	 */
	private final int SUBMIT_OK = 3;
	private final int SUBMIT_FAIL = 4;
	/**
	 * Passed to startActivityForResult and matched again in onActivityResult.
	 */
	final int requestCode = 5;
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/** 全局数据供给 */
	public AppMain appMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity and application are taken before super.onCreate, which is possible because
		// the fragment is already attached by onCreate.
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field, so the list, adapter and added entries survive
		// when the fragment's view is recreated.
		if (view == null) {
			initeView(inflater, container);
		}
		// A View can have only one parent, so a cached view still attached to an old container
		// must be detached before the framework adds it again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fg_action_check, container, false);
		listView = (ListView) view.findViewById(R.id.lvLive);

		nodeList = new ArrayList<AlarmTimeListInfo>();
		nodeList.add(AlarmTimeListInfo.createAlarmTimeListInfo());
		nodeList.add(AlarmTimeListInfo.createAlarmTimeListInfo());
		nodeList.add(AlarmTimeListInfo.createAlarmTimeListInfo());
		adapter = new AlarmShowTimeAdapter(con, nodeList);
		// A null root is used because addFooterView attaches the footer itself.
		View footView = inflater.inflate(R.layout.layout_alarm_show_to_add_item, null);
		btnAddTime = (Button) footView.findViewById(R.id.add_time);
		btnAddTime.setOnClickListener(this);

		// The footer is added before setAdapter; on platforms before API 19, adding a footer after
		// the adapter is set throws.
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_time:
				Intent intent = new Intent(con, AcAlertAddTime.class);
				startActivityForResult(intent, requestCode);// 跳转到添加动侦测时间界面
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
	}

	private TAlarmSetInfor alarmInfo;
	/**
	 * Message codes: 0 means alarmInfo was loaded, 1 means loading failed, SUBMIT_OK and
	 * SUBMIT_FAIL report a submit. Each handled code dismisses pd, so pd must be shown before
	 * these are sent.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_OK:
				pd.dismiss();
				Toast.makeText(con, R.string.set_ok, Toast.LENGTH_SHORT).show();
				break;
			case SUBMIT_FAIL:
				pd.dismiss();
				Toast.makeText(con, R.string.set_fail, Toast.LENGTH_SHORT).show();
				break;

			case 0:
				pd.dismiss();
				// The toggle is looked up each time message 0 arrives, not in initeView.
				toggleSwitch = (ToggleButton) view.findViewById(R.id.toggle_action_switch);
				// Only a value of exactly 1 checks the toggle; any other value unchecks it.
				if (alarmInfo.bIfSetAlarm == 1) {
					toggleSwitch.setChecked(true);
					// The comma-separated table is split and each piece is logged; for example
					// "1,3" yields the pieces "1" and "3".
					String[] alarmTypes = alarmInfo.sAlarmTypeTable.split(",");
					for (int i = 0; i < alarmTypes.length; i++) {
						Log.e("AlarmInfo", "sAlarmTypeTable:" + alarmTypes[i]);
						if (alarmTypes[i].equals("1")) {
						} else if (alarmTypes[i].equals("2")) {
						} else if (alarmTypes[i].equals("3")) {
						} else if (alarmTypes[i].equals("4")) {
						} else if (alarmTypes[i].equals("5")) {
						}
					}
				} else {
					Log.e("AlarmInfo", "没有设置布防");
					toggleSwitch.setChecked(false);
				}
				break;
			case 1:
				pd.dismiss();
				Toast.makeText(con, R.string.alarm_get_failed, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Does nothing while nodeList is null, that is before initeView has run.
	 */
	public void addData(AlarmTimeListInfo temp) {
		if (nodeList != null) {
			nodeList.add(temp);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parameter shadows the field of the same name, so this.requestCode is needed to
		// compare against the value sent in onClick.
		if (requestCode == this.requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// The new entry is read from the static field on AcAlertAddTime; the returned
				// Intent is not used.
				AlarmTimeListInfo info = AcAlertAddTime.info;
				addData(info);
			}
		}

	}

}
