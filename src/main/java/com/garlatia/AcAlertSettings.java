/*
 * Edits two alarm settings of one device: whether its alarms are pushed to this phone, kept on the
 * server, and whether motion detection is on and at what sensitivity, kept on the device through
 * PlayerCore. onCreate queries the server settings via ClientCore, and only when they arrive is
 * the motion state read on a background thread. Every query and write reports back by posting a
 * message code to hander, which updates the toggles, dismisses the progress view and undoes local
 * changes on failure. Save compares the controls with the loaded state and starts only the writes
 * that differ. The sensitivity picker feeds a new level back through onActivityResult.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.igexin.sdk.PushManager;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.PtzPickerDialog;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CancelAlarmPushThread;
import com.garlatia.utils.CommonData;
import com.garlatia.utils.SetAlarmPushThread;
import com.garlatia.utils.Utils;
import com.rview.R;

public class AcAlertSettings extends Activity {
	/**
	 * Codes 6 and 7 report the device motion read. Together with codes 0 to 5 below, they are
	 * distinct values for msg.what in hander.
	 */
	protected static final int GET_DEV_AlARM_OK = 6;
	protected static final int GET_DEV_AlARM_FAILED = 7;
	public static final int SENSOR_OK = 8;
	private TAlarmSetInfor alarmInfo;
	TAlarmMotionDetect alarmMotion;
	ToggleButton toggleSwitch, toggleNotify;
	TextView titleName, tv_sensor;
	AppMain appMain;
	PlayerCore pc;
	private ProgressDialog progressDialog;
	String deviceId, sDevId, deviceName;
	public static final int NOTIFY_SAVE_OK = 0;
	public static final int NOTIFY_SAVE_ERROE = 1;
	public static final int ALARM_SAVE_OK = 2;
	public static final int ALARM_SAVE_ERROE = 3;
	protected static final int GET_OK = 4;
	protected static final int GET_FAILED = 5;
	private PlayNode node;
	boolean isNotifyToPhone = false, isGetAlarmMotion = false;
	PtzPickerDialog ppd;
	private TextView tvName;
	String sensor[] = null;
	/**
	 * Level picked by the user, 1-based like iLevel. Save writes it to the device only when it
	 * differs from alarmMotion.iLevel.
	 */
	int sensorLevel;
	/** The device's motion values before the last save click, restored when that write fails. */
	int oldLevel, oldEnable;
	/**
	 * Created in a field initializer on the main thread, so messages posted from the worker
	 * threads are handled there and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	public Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// If a push write and a motion write both started, the first success to arrive closes
			// the screen.
			case NOTIFY_SAVE_OK:
				pd.dismiss();
				Show.toast(AcAlertSettings.this, R.string.modify_success);
				finish();
				break;
			// Save set bIfSetAlarm to match the toggle before starting the push thread, so
			// flipping both back restores the state from before the click.
			case NOTIFY_SAVE_ERROE:

				pd.dismiss();
				toggleNotify.setChecked(!toggleNotify.isChecked());
				if (alarmInfo.bIfSetAlarm == 1)
					alarmInfo.bIfSetAlarm = 0;
				else
					alarmInfo.bIfSetAlarm = 1;
				Show.toast(AcAlertSettings.this, R.string.modify_failed);
				break;
			case GET_OK:
				pd.dismiss();
				// The toggle shows on only when the server has alarms set and Utils.showIfNotify
				// also returns true for alarmInfo.
				if (alarmInfo.bIfSetAlarm == 1) {
					isNotifyToPhone = Utils.showIfNotify(
							AcAlertSettings.this, alarmInfo);
				} else {
					isNotifyToPhone = false;
					Log.e("AlarmInfo", "没有设置推送");
				}
				toggleNotify.setChecked(isNotifyToPhone);
				break;
			// Without server settings alarmInfo stays null, so the screen is closed rather than
			// left with a save button that does nothing.
			case GET_FAILED:
				pd.dismiss();
				finish();
				break;
			case ALARM_SAVE_OK:
				pd.dismiss();
				Show.toast(AcAlertSettings.this, R.string.modify_success);
				alarmMotion.bIfEnable = toggleSwitch.isChecked() ? 1 : 0;
				finish();
				break;
			case ALARM_SAVE_ERROE:
				pd.dismiss();
				// The motion toggle, bIfEnable and iLevel go back to the values the device still
				// has; sensorLevel keeps the chosen level, so the next save writes it again.
				toggleSwitch.setChecked(oldEnable == 1);
				if (alarmMotion != null) {
					alarmMotion.bIfEnable = oldEnable;
					alarmMotion.iLevel = oldLevel;
				}
				Show.toast(AcAlertSettings.this, R.string.modify_failed);
				break;
			case GET_DEV_AlARM_OK:
				pd.dismiss();
				// sensorLevel starts at the device level so that save can detect a change. Level 0
				// hides the sensitivity row. Other levels are 1-based, so level 1 shows sensor[0].
				sensorLevel = alarmMotion.iLevel;
				if (alarmMotion.iLevel == 0)
					findViewById(R.id.rl_sensor_level)
							.setVisibility(View.GONE);
				else
					tv_sensor
							.setText(sensor[alarmMotion.iLevel - 1]);
				if (alarmMotion.bIfEnable == 1)
					toggleSwitch.setChecked(true);
				else
					toggleSwitch.setChecked(false);
				break;
			// alarmMotion was reset to null, so save skips the motion write and only the push
			// setting stays editable.
			case GET_DEV_AlARM_FAILED:
				pd.dismiss();
				findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
				findViewById(R.id.rl_action_toggle).setVisibility(View.GONE);
				break;

			}
			progressDialog.dismiss();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_alert_settings);
		appMain = (AppMain) getApplicationContext();
		titleName = (TextView) findViewById(R.id.title_name);
		tv_sensor = (TextView) findViewById(R.id.tv_sensor);
		deviceName = getIntent().getStringExtra("deviceName");

		tvName = (TextView) findViewById(R.id.tv_name);
		tvName.setText(deviceName);
		deviceId = getIntent().getStringExtra("currentId");
		sDevId = getIntent().getStringExtra("sDevId");
		sensor = getResources().getStringArray(R.array.sensor_type);
		progressDialog = new ProgressDialog(this);
		String dwNodeId = getIntent().getStringExtra("dwNodeId");
		node = CommonData.getNode(appMain.getNodeList(), dwNodeId);
		toggleSwitch = (ToggleButton) findViewById(R.id.toggle_action_switch);
		toggleNotify = (ToggleButton) findViewById(R.id.toggle_notify);

		findViewById(R.id.rl_sensor_level).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(AcAlertSettings.this,
								AcAlarmMotionDetect.class).putExtra(
								"currentId", deviceId), 110);
					}
				});
		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.save_btn).setOnClickListener(
				new View.OnClickListener() {
					// Reset on each click. It becomes true once any write is started, and in that
					// case the progress view is shown.
					private boolean changed;

					@Override
					public void onClick(View v) {
						if (alarmInfo == null) {
							return;
						}
						changed = false;
						// Example: with the toggle on while showIfNotify returns false,
						// bIfSetAlarm is set to 1 and SetAlarmPushThread starts. With no push
						// client id, the change is dropped without a message.
						if (toggleNotify.isChecked() != Utils.showIfNotify(
								AcAlertSettings.this, alarmInfo)) {
							String token = PushManager.getInstance()
									.getClientid(AcAlertSettings.this);
							Log.d("TEST", "current token is " + token);
							if (!TextUtils.isEmpty(token)) {
								changed = true;
								if (toggleNotify.isChecked()) {
									alarmInfo.bIfSetAlarm = 1;
									new SetAlarmPushThread(AcAlertSettings.this,
											sDevId, token, node, hander)
											.start();
								} else {
									alarmInfo.bIfSetAlarm = 0;
									new CancelAlarmPushThread(
											AcAlertSettings.this, sDevId, token,
											node, hander).start();
								}
							}
						}
						if (alarmMotion != null) {
							boolean motionChanged = false;
							// Taken before any field changes, so ALARM_SAVE_ERROE can put the
							// device's values back.
							oldLevel = alarmMotion.iLevel;
							oldEnable = alarmMotion.bIfEnable;
							// Example: the device level is 2 and the picker returned 3, so iLevel
							// becomes 3 and the whole alarmMotion is written once, together with
							// any enable change.
							if (sensorLevel != alarmMotion.iLevel) {
								alarmMotion.iLevel = sensorLevel;
								motionChanged = true;
								changed = true;
							}
							if (toggleSwitch.isChecked() != (alarmMotion.bIfEnable == 1)) {
								if (toggleSwitch.isChecked()) {
									alarmMotion.bIfEnable = 1;
								} else {
									alarmMotion.bIfEnable = 0;
								}
								motionChanged = true;
								changed = true;
							}

							if (motionChanged) {
								new CameraSetAlarmMotionThread().start();
							}

						}
						if (changed) {
							pd.show();
						}
					}
				});
		GetAlarmData();
	}

	private ShowProgress pd;

	@SuppressLint("HandlerLeak")
	void GetAlarmData() {
		// pc is created here, before either motion thread uses it, so GetAlarmData must run before
		// any save.
		pd = new ShowProgress(this);
		pd.show();
		pc = new PlayerCore(this);
		ClientCore.getInstance().queryAlarmSettings(sDevId, new Handler() {
			public void handleMessage(android.os.Message msg) {
				ResponseQueryAlarmSettings response = (ResponseQueryAlarmSettings) msg.obj;
				// A missing response or header counts as failure, and GET_FAILED closes the
				// screen.
				if (response == null || response.h == null) {
					hander.sendEmptyMessage(GET_FAILED);
					Log.e("queryAlarmSettings",
							"查询报警布防失败! error=" + msg.what);
					super.handleMessage(msg);
					return;
				}

				if (response.h.e == 200) {
					// Only a 200 code with at least one device entry counts, and only the first
					// entry is used.
					if (response.b != null && response.b.devs != null
							&& response.b.devs.length > 0) {
						alarmInfo = TAlarmSetInfor
								.toTAlarmSetInfor(response.b.devs[0]);
						hander.sendEmptyMessage(GET_OK);
						// Motion detection settings are read only once the alarm settings arrived
						new Thread() {
							public void run() {
								// alarmMotion is set before the read so the call can fill it. On
								// failure it is set back to null, which the save and restore code
								// test for.
								alarmMotion = new TAlarmMotionDetect();
								if (pc.CameraGetAlarmMotionEx(0, deviceId, alarmMotion) == 0) {
									Log.i("TAlarmMotionDetect", "TAlarmMotionDetect:灵敏度"
											+ alarmMotion.iLevel + "开关 ："
											+ alarmMotion.bIfEnable);
									hander.sendEmptyMessage(GET_DEV_AlARM_OK);
								} else {
									alarmMotion = null;
									hander.sendEmptyMessage(GET_DEV_AlARM_FAILED);
								}
								super.run();
							};
						}.start();
					} else {
						Log.e("queryAlarmSettings", "查询报警布防失败!code="
								+ response.h.e);

						hander.sendEmptyMessage(GET_FAILED);
					}
				} else {
					Log.e("queryAlarmSettings", "查询报警布防失败!code=" + response.h.e);

					hander.sendEmptyMessage(GET_FAILED);
				}
				super.handleMessage(msg);
			};
		});

	}

	/**
	 * Writes alarmMotion as save left it, enable flag and level together, and reports the outcome
	 * through hander, where a failure restores the old values.
	 */
	class CameraSetAlarmMotionThread extends Thread {
		@Override
		public void run() {
			long result = pc.CameraSetAlarmMotion(deviceId, alarmMotion);
			if (result == 0) {
				Log.i("TAlarmMotionDetect", "TAlarmMotionDetect:灵敏度"
						+ alarmMotion.iLevel + "开关 ：" + alarmMotion.bIfEnable);
				hander.sendEmptyMessage(ALARM_SAVE_OK);
			} else {
				hander.sendEmptyMessage(ALARM_SAVE_ERROE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 110 && resultCode == RESULT_OK) {
			// The level falls back to the device's current one. Levels are 1-based, so Sensor 3
			// shows sensor[2].
			sensorLevel = data.getIntExtra("Sensor", alarmMotion.iLevel);
			tv_sensor.setText(sensor[sensorLevel - 1]);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
