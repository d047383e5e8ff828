/*
 * Hosts two tabs, alarm events and system events, driven by a pair of check boxes that swap
 * FgAlarmEvent or FgSystemEvent into the fragment_content container. The view is inflated once and
 * cached. On that first inflation a SearchMsgThread runs, and its count callback fills the unread
 * badges on both tabs and only then attaches the check listeners. A side menu is optional: setSm
 * must be called before the view is first created for its button to appear.
 */
package com.garlatia;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garlatia.entity.PlayNode;
import com.garlatia.fragment.FgAlarmEvent;
import com.garlatia.fragment.FgSystemEvent;
import com.garlatia.utils.SearchMsgThread;
import com.rview.R;
import com.slidingmenu.lib.SlidingMenu;

public class FgAlertEvent extends Fragment implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private View view;
	FgAlarmEvent alarmEvent;
	FgSystemEvent systemEvent;
	private Fragment currentFragment;
	private FragmentActivity con;
	AppMain appMain;

	private SlidingMenu sm;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	TextView tvMsg;
	TextView tvAlarm;
	CheckBox ckMsg;
	CheckBox ckAlarm;
	private ProgressDialog progressDialog;


	public interface ShowMsgNumberListener {
		void showNumber(int msgNumber, int alarmNumber);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		con = this.getActivity();
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The cached view means inflation and the message search happen once per fragment
		// instance, even when onCreateView is called again.
		if (view == null) {
			initeView(inflater, container);
			 new SearchMsgThread(con, new ShowMsgNumberListener() {
			
			 @Override
			 public void showNumber(int msgNumber, int alarmNumber) {
			 Log.i("showNumber", "msg:" + msgNumber + ",   alarm="
			 + alarmNumber);
			
			 // Listeners are attached here rather than in initeView, so tapping a tab before the
			 // search reports does not switch content.
			 ckAlarm.setOnCheckedChangeListener(FgAlertEvent.this);
			 ckMsg.setOnCheckedChangeListener(FgAlertEvent.this);
			 // A zero count hides the badge; for example, msgNumber 3 shows "3" on the system tab.
			 if (msgNumber == 0) {
			 tvMsg.setVisibility(View.GONE);
			 } else {
			 tvMsg.setVisibility(View.VISIBLE);
			 tvMsg.setText(String.valueOf(msgNumber));
			 }
			
			 if (alarmNumber == 0) {
			 tvAlarm.setVisibility(View.GONE);
			 } else {
			 tvAlarm.setVisibility(View.VISIBLE);
			 tvAlarm.setText(String.valueOf(alarmNumber));
			 }
			 alarmEvent.setListData();
			 }
			 },new SearchMsgThread.OnQryImgListener() {
				@Override
				public void onImgSuccess() {
					 alarmEvent.setListData();
				}
			}).execute();

			
		}
		alarmEvent.setListData();
		
		
		// A cached view may still belong to the previous container. Detaching it lets the
		// framework add it again, since a view with a parent cannot be added to another.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.ac_alert_event, container, false);
		view.findViewById(R.id.menu_btn1).setOnClickListener(this);
		if(sm!=null)
		{
			view.findViewById(R.id.menu_btn).setOnClickListener(this);
		}else{
			view.findViewById(R.id.menu_btn).setVisibility(View.GONE);
		}
		titleName = ((TextView) view.findViewById(R.id.title_name));
		tvAlarm = (TextView) view.findViewById(R.id.tv_alarm);
		tvMsg = (TextView) view.findViewById(R.id.tv_system);
		ckAlarm = (CheckBox) view.findViewById(R.id.rb_alarm);
		ckMsg = (CheckBox) view.findViewById(R.id.rb_system);
		alarmEvent = new FgAlarmEvent();
		systemEvent = new FgSystemEvent();
		fragmentTransaction(alarmEvent);

	}

	public void fragmentTransaction(Fragment fg) {
		// currentFragment is updated at once, while commit only schedules the replacement to run
		// later on the main thread.
		currentFragment = fg;
		FragmentTransaction ft = con.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.fragment_content, fg);
		ft.commit();
	}

	TextView titleName;

	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROR = 3;
	/**
	 * Any message, whatever its what value, dismisses the dialog; SAVE_OK and SAVE_ERROR are not
	 * told apart here.
	 */
	public Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
		};
	};
	PlayNode modifyNode;
	boolean isModify;

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a box becoming checked does anything. Checking the tab already shown re-asserts its
		// checked state and returns. Otherwise the badge is cleared, the content is swapped and
		// the other box is unchecked, which calls back here with isChecked false and so has no
		// effect.
		if (buttonView.getId() == R.id.rb_alarm) {
			if (isChecked) {
				titleName.setText(getString(R.string.event_alarm));
				if (currentFragment.equals(alarmEvent)) {
					ckAlarm.setChecked(true);
					return;
				}
				tvAlarm.setVisibility(View.GONE);
				view.findViewById(R.id.menu_btn1).setVisibility(View.VISIBLE);
				tvAlarm.setText(String.valueOf(0));
				fragmentTransaction(alarmEvent);
				ckMsg.setChecked(false);
			}

		} else {
			if (isChecked) {
				titleName.setText(getString(R.string.event_system));
				if (currentFragment.equals(systemEvent)) {
					ckMsg.setChecked(true);
					return;
				}
				// menu_btn1 is hidden on the system tab because onClick acts on it only while the
				// alarm tab is current.
				view.findViewById(R.id.menu_btn1).setVisibility(View.GONE);
				tvMsg.setVisibility(View.GONE);
				tvMsg.setText(String.valueOf(0));
				fragmentTransaction(systemEvent);
				ckAlarm.setChecked(false);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn1:
			if (currentFragment.equals(alarmEvent)) {
				alarmEvent.showDeleteDialog("");
			}
			break;
		case R.id.menu_btn:
			if (sm != null) {
				sm.showMenu();
			}
			break;
		default:
			break;
		}
	}
}
