/*
 * Shows a device's clock beside the phone's and sets the device to the phone's current time.
 * onCreate shows a progress dialog and starts a worker that reads the device time into tDateTime.
 * The handler dismisses the dialog, then fills the display on GET_SUCCESS or closes the screen on
 * GET_FAILED. The save button starts a second worker that sends a fresh reading of the phone
 * clock, not tDateTime, and closes the screen on success. DateListener and TimeListener edit
 * tDateTime in place and redraw it.
 */
package com.garlatia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.Player.Source.TDateTime;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.Utility;
import com.rview.R;

public class AcDevTime extends Activity implements View.OnClickListener {

	/**
	 * Handler codes; each message dismisses pd before the switch, so pd must already exist when a
	 * worker posts, which showProgressDialog ensures by running first.
	 */
	private static final int SET_OK = 0;
	private static final int SET_FAIL = 1;
	private static final int GET_FAILED = 2;
	private static final int GET_SUCCESS = 3;

	private Button saveButton;
	private Button timeButton;
	private Button dateButton;
	private TimePickerDialog timePickerDialog;
	private DatePickerDialog datePickerDialog;
	private TextView hourEditText;
	private TextView minuteEditText;
	private TextView secondEditText;
	private TextView yearEditText;
	private TextView monthEditText;
	private TextView dayEditText;
	private TextView hour_mobile;
	private TextView minute_mobile;
	private TextView second_mobile;
	private TextView year_mobile;
	private TextView month_mobile;
	private TextView day_mobile;
	private TextView devText;
	private TextView phoneText;
	private String deviceId;
	private TDateTime tDateTime;
	private TDateTime tPhoneTime;
	private AppMain appMain;
	public ShowProgress pd;
	private String time;
	private static final int GET_OK = 4;

	/**
	 * Runs on the main thread, so setText and finish are called there even though the values come
	 * from worker threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			super.handleMessage(msg);
			switch (msg.what) {

			case GET_OK:
				break;
			case GET_SUCCESS:
				setText();
				break;
			case SET_FAIL:
				Show.toast(AcDevTime.this, R.string.set_fail);
				break;
			case SET_OK:
				Show.toast(AcDevTime.this, R.string.set_ok);
				finish();
				break;
			case GET_FAILED:
				Show.toast(AcDevTime.this, R.string.get_failed);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_time);
		appMain = (AppMain) getApplicationContext();
		deviceId = getIntent().getStringExtra("currentId");
		findViewById(R.id.back_btn).setOnClickListener(this);
		yearEditText = (TextView) findViewById(R.id.etYear);
		devText = (TextView) findViewById(R.id.devText);
		phoneText = (TextView) findViewById(R.id.phoneText);
		year_mobile = (TextView) findViewById(R.id.mobile_Year);
		saveButton = (Button) findViewById(R.id.menu_btn1);
		saveButton.setOnClickListener(this);
		showProgressDialog(getString(R.string.get_dev_time));
		getTimeThread();
	}

	/**
	 * Creates the ShowProgress once and reuses it, so the get and set phases share one dialog
	 * whose message is replaced each time.
	 */
	public void showProgressDialog(String message) {

		if (pd == null) {
			pd = new ShowProgress(this);
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setMessage(message);
		pd.show();
	}

	void setText() {
		// Writes day.month.year hour:minute:second without zero padding, so day 5, month 3 at
		// 9:07:02 shows as 5.3.<year> 9:7:2.
		yearEditText.setText(tDateTime.iDay + "." + tDateTime.iMonth + "."
				+ String.valueOf(tDateTime.iYear) + " " + tDateTime.iHour
				+ ":" + tDateTime.iMinute + ":" + tDateTime.iSecond);
		// The phone time is re-read every time the device time is redrawn, so both readings are
		// taken at about the same moment.
		showPhoneTime();
	}

	class DateListener implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker arg0, int year, int month, int day) {
			tDateTime.iYear = year;
			// DatePicker months start at zero; adding one stores 1 to 12, so picker month 0
			// becomes 1.
			tDateTime.iMonth = month + 1;
			tDateTime.iDay = day;
			setText();
		}
	}

	class TimeListener implements TimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(TimePicker arg0, int hourOfDay, int minute) {

			tDateTime.iHour = hourOfDay;
			tDateTime.iMinute = minute;
			setText();

		}
	}

	void getTimeThread() {
		new Thread() {
			@Override
			public void run() {
				PlayerClient playerclient = appMain.getPlayerclient();
				// Assigned on the worker thread and read on the main thread only after GET_SUCCESS
				// arrives.
				tDateTime = playerclient.CameraGetDevTime(deviceId);
				// A null result is the only failure signal; GET_FAILED makes the handler show a
				// toast and close the screen.
				if (tDateTime != null) {
					LogOut.d("CameraGetDevTime", "CameraGetDevTime:"
							+ tDateTime.toString());
					handler.sendEmptyMessage(GET_SUCCESS);
				} else
					handler.sendEmptyMessage(GET_FAILED);
			}
		}.start();
	}

	// 获取本机时间
	void showPhoneTime() {
		time = Utility.GetCurrentTime();
		year_mobile.setText(time);
	}

	void setTimeThread() {
		new Thread() {
			@Override
			public void run() {
				PlayerClient playerclient = appMain.getPlayerclient();
				// Takes the phone clock at the moment of saving, so edits made through
				// DateListener and TimeListener do not reach the device.
				tPhoneTime = Utility.GetCurrentTime1();
				int ret = playerclient
						.CameraSetDevTime(deviceId, tPhoneTime);
				// Any positive return counts as success; zero or negative posts SET_FAIL and the
				// screen stays open.
				if (ret > 0) {
					LogOut.d("CameraGetDevTime", "CameraGetDevTime:"
							+ tDateTime.toString());
					handler.sendEmptyMessage(SET_OK);
				} else
					handler.sendEmptyMessage(SET_FAIL);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		case R.id.menu_btn1:
			// The dialog shows without text while the set call runs.
			showProgressDialog("");
			setTimeThread();
			break;
		}
	}
}
