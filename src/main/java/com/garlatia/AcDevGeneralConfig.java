/*
 * Reads a device's general settings (date and time display formats, date separator, language,
 * video format, disk-full behaviour, boot wizard flag and the device clock), shows them, and
 * writes edited values back, all through one custom command on the shared PlayerClient. onCreate
 * finds the node named by the "currentId" extra and takes either address-based parameters (vendor
 * id, address, port) or a cloud device id, then builds the views and starts the first read.
 * getData and sendData run the blocking call on a new thread and post a result code to the
 * handler, which runs on the main thread, hides the progress dialog, and either fills the views or
 * shows a toast and may close the screen. Saving copies spinner positions, the checkbox and a
 * phone or picked time into devGenInfo before sendData serializes it.
 */
package com.garlatia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextClock;
import android.widget.TimePicker;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevGeneralInfo;
import com.garlatia.entity.json.DevGeneralInfoRet;
import com.garlatia.entity.json.DevGeneralSysTimeInfo;
import com.garlatia.entity.json.DevNetInfoRet;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.rview.R;

import java.util.Calendar;

public class AcDevGeneralConfig extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, View.OnTouchListener {

	/**
	 * Label text of each spinner's current choice; initData sets each to the first entry of its
	 * string array and onItemSelected replaces it only after a touch. Being static, these are
	 * shared by every instance of the screen.
	 */
	private static String DateFormat;
	private static String DateSeparator;
	private static String TimeFormat;
	private static String LanguageChoose;
	private static String VideoType;
	private static String WhileFull;

	/**
	 * Set by onTouch on any spinner and cleared after each onItemSelected, so selections made by
	 * setSelection in setData, with no touch before them, leave the label strings alone.
	 */
	static boolean isTouched;

	private String curId;
	private AppMain appMain;
	PlayNode curNode;
	TDevNodeInfor curInfo;

	/**
	 * Connection parameters copied from curInfo in onCreate; only the group that matches the
	 * connection mode is filled, plus user and password for both.
	 */
	public String umid, dev_user, dev_pwd;
	public String devAddr;
	public int devPort, iVendorId;
	/**
	 * Settings last read from the device; the handler replaces it on GET_SUCCESS, the save click
	 * edits it in place, and sendData's thread serializes it.
	 */
	private DevGeneralInfo devGenInfo;
	public ShowProgress pd;

	/**
	 * After a read this is the same object as devGenInfo.SystemTime, so the save click writes the
	 * new clock straight into the settings that get sent.
	 */
	private DevGeneralSysTimeInfo sysTimeInfo;
	ViewHolder holder;
	/**
	 * Message codes posted by the background threads and handled by handler.
	 */
	public static final int GET_FAILED = 1;
	public static final int GET_SUCCESS = 2;
	public static final int SET_FAILED = 3;
	public static final int SET_SUCCESS = 4;

	/**
	 * Only ever assigned references to devGenInfo and its clock; they are aliases of those
	 * objects, not copies.
	 */
	private DevGeneralSysTimeInfo tempSysTimeInfo;
	private DevGeneralInfo tempdevGenInfo;

	/**
	 * Date and time the save sends; sMonth is zero-based as in Calendar and DatePicker, so picking
	 * March stores 2 here and the save sends 3.
	 */
	public int sYear, sMonth, sDay, sHour = 0, sMinute = 0, sSecond = 0;
	// Set once a date or time is picked in the dialogs, so the save keeps the picked values.
	boolean isPicked;
	/**
	 * Both dialogs are built once in initEvent, starting at the phone time read just before.
	 */
	DatePickerDialog dp;
	TimePickerDialog tp;
	/**
	 * Created while the activity is constructed on the main thread, so messages from the worker
	 * threads are handled there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Each background call ends with exactly one message, so the progress dialog is closed
			// here whatever the result.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			switch (msg.what) {
			case GET_SUCCESS:
				// msg.obj is the Value part of the reply parsed in getData.
				devGenInfo = (DevGeneralInfo) msg.obj;
				if (null != devGenInfo) {
					if (tempSysTimeInfo == null) {
						tempSysTimeInfo = new DevGeneralSysTimeInfo();
					}

					if (sysTimeInfo == null) {
						sysTimeInfo = new DevGeneralSysTimeInfo();
					}

					// From here sysTimeInfo and devGenInfo.SystemTime are the same object.
					sysTimeInfo = devGenInfo.SystemTime;

					Log.i("ConfigTest",
							"DevGeneralSysTimeInfo: " + sysTimeInfo.Year + "/"
									+ sysTimeInfo.Month + "/" + sysTimeInfo.Day
									+ " - " + sysTimeInfo.Hour + ":"
									+ sysTimeInfo.Minute + ":"
									+ sysTimeInfo.Second);

					tempdevGenInfo = devGenInfo;
					tempSysTimeInfo = tempdevGenInfo.SystemTime;

					Log.i("ConfigTest",
							"DevGenInfo: " + "devGenInfo.date_Format = "
									+ devGenInfo.DateFormat
									+ "devGenInfo.date_Separator = "
									+ devGenInfo.Separator
									+ "devGenInfo.time_Format = "
									+ devGenInfo.TimeFormat
									+ "devGenInfo.language_Choose = "
									+ devGenInfo.Language
									+ "devGenInfo.video_Type = "
									+ devGenInfo.VideoFormat
									+ "devGenInfo.while_Full = "
									+ devGenInfo.Harddisk);

					setData(devGenInfo);

				}
				break;
			case GET_FAILED:
				// A failed read closes the screen, while a failed save keeps it open so the user
				// can retry.
				Show.toast(AcDevGeneralConfig.this, R.string.get_failed);
				finish();
				break;
			case SET_SUCCESS:
				Show.toast(AcDevGeneralConfig.this, R.string.set_ok);
				finish();
				break;
			case SET_FAILED:
				Show.toast(AcDevGeneralConfig.this, R.string.set_fail);
				break;
			default:
				break;
			}
		};
	};

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_general_config);
		appMain = (AppMain) getApplicationContext();

		curId = getIntent().getStringExtra("currentId");
		// The node is looked up in the application's node list by the id passed in the intent.
		curNode = CommonData.getPlayNode(appMain.getNodeList(), curId);

		curInfo = TDevNodeInfor.changeToTDevNodeInfor(curNode.getDeviceId(),
				curNode.node.iConnMode);

		// Address mode calls the device by vendor id, address and port; cloud mode calls it by
		// device id; getData and sendData choose the same CallCustomFunc overload by this mode.
		if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
			iVendorId = curInfo.dwVendorId;
			devAddr = curInfo.pAddress;
			devPort = curInfo.devport;
			Log.d("ConfigTest", "AcDevNet --- "+"iVendorId = "+iVendorId+",devAddr = "+devAddr+",devPort = "+devPort);

		} else if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
			umid = curInfo.pDevId;
			Log.d("ConfigTest", "AcDevIp --- "+"umid = "+umid);
		}
		dev_user = curInfo.pDevUser;
		dev_pwd = curInfo.pDevPwd;

		// initView must come before initData, because initData starts the read whose result
		// setData writes into the holder's views.
		initView();
		initData();
	}

	void initView() {
		holder = new ViewHolder();
		holder.sp_date_format = (Spinner) findViewById(R.id.sp_date_format);
		holder.sp_date_separator = (Spinner) findViewById(R.id.sp_date_separator);
		holder.sp_time_format = (Spinner) findViewById(R.id.sp_time_format);
		holder.sp_language_choose = (Spinner) findViewById(R.id.sp_language_choose);
		holder.sp_while_full = (Spinner) findViewById(R.id.sp_while_full);
		holder.sp_video_type = (Spinner) findViewById(R.id.sp_video_type);

		holder.btn_dstSet = (Button) findViewById(R.id.iptext_left);
		holder.ed_dayOfDate = (EditText) findViewById(R.id.ed_day_config);
		holder.ed_timeOfDate = (EditText) findViewById(R.id.ed_time_show);
		holder.ck_isDst = (CheckBox) findViewById(R.id.ck_isDst);

		holder.dc_time = (TextClock) findViewById(R.id.dc_hour_config);
		holder.ck_guide = (CheckBox) findViewById(R.id.ck_general_guide);

		initEvent();
	}

	void initEvent() {

		// The DST button is enabled and styled as active only while the DST box is checked.
		holder.ck_isDst
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (holder.ck_isDst.isChecked()) {
							holder.btn_dstSet.setEnabled(true);
							holder.btn_dstSet
									.setBackgroundResource(R.drawable.more_logout_btn);
						} else {
							holder.btn_dstSet.setEnabled(false);
							holder.btn_dstSet
									.setBackgroundResource(R.color.gray);
						}

					}
				});

		// Must run before the dialogs are built, since they take sYear, sMonth, sDay, sHour and
		// sMinute as their starting values.
		getCurrentPhoneTime();
		// TYPE_NULL keeps the soft keyboard from opening; a click opens the date dialog instead of
		// editing text.
		holder.ed_dayOfDate.setInputType(InputType.TYPE_NULL);
		holder.ed_dayOfDate.setOnClickListener(this);

		dp = new DatePickerDialog(this, R.style.MyDatePickerDialogTheme,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						sYear = year;
						sMonth = monthOfYear;
						sDay = dayOfMonth;
						isPicked = true;
						// The field shows the month one-based; sMonth itself stays zero-based.
						holder.ed_dayOfDate.setText(sYear + "/" + (sMonth + 1)
								+ "/" + sDay);

					}
				}, sYear, sMonth, sDay);

		holder.ed_timeOfDate.setInputType(InputType.TYPE_NULL);
		holder.ed_timeOfDate.setOnClickListener(this);
		// The last argument selects the 24-hour layout.
		tp = new TimePickerDialog(this, R.style.MyDatePickerDialogTheme,
				new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						sHour = hourOfDay;
						sMinute = minute;
						isPicked = true;
						// Minutes are not zero-padded, so 9:05 is shown as "9:5".
						holder.ed_timeOfDate.setText(sHour + ":" + sMinute);
					}
				}, sHour, sMinute, true);

		// Shows the phone's live clock as date, 24-hour time and weekday name, beside the device
		// time in the edit fields.
		holder.dc_time.setFormat24Hour("yyyy-MM-dd HH:mm:ss, EEEE");
		holder.dc_time.setEnabled(true);

		findViewById(R.id.general_back_btn).setOnClickListener(this);
		// A tap on the background layout closes both picker dialogs.
		findViewById(R.id.rl_gen_all).setOnClickListener(this);
		findViewById(R.id.btn_general_save).setOnClickListener(this);
		findViewById(R.id.btn_general_refresh).setOnClickListener(this);

		// Each spinner gets both listeners: the touch marks a real user action, and the selection
		// callback records the label only when that mark is set.
		holder.sp_date_format.setOnTouchListener(this);
		holder.sp_date_format.setOnItemSelectedListener(this);
		holder.sp_date_separator.setOnItemSelectedListener(this);
		holder.sp_date_separator.setOnTouchListener(this);
		holder.sp_language_choose.setOnItemSelectedListener(this);
		holder.sp_language_choose.setOnTouchListener(this);
		holder.sp_time_format.setOnItemSelectedListener(this);
		holder.sp_time_format.setOnTouchListener(this);
		holder.sp_video_type.setOnItemSelectedListener(this);
		holder.sp_video_type.setOnTouchListener(this);
		holder.sp_while_full.setOnItemSelectedListener(this);
		holder.sp_while_full.setOnTouchListener(this);
	}

	void initData() {
		// The first entry of each array is the default label until the user picks another.
		DateFormat = getResources().getStringArray(R.array.date_format)[0]
				.toString();
		DateSeparator = getResources().getStringArray(R.array.date_separator)[0]
				.toString();
		TimeFormat = getResources().getStringArray(R.array.time_format)[0]
				.toString();
		LanguageChoose = getResources()
				.getStringArray(R.array.language_choose)[0].toString();
		VideoType = getResources().getStringArray(R.array.video_type)[0]
				.toString();
		WhileFull = getResources().getStringArray(R.array.while_full)[0]
				.toString();

		getData(0);

	}

	/**
	 * 获取系统设置信息
	 * 
	 * @param iChNo
	 */
	private void getData(final int iChNo) {
		// Shown before the thread starts and dismissed by the handler when the result message
		// arrives.
		showProgressDialog("");
		new Thread() {
			public void run() {
				PlayerClient playerclient = appMain.getPlayerclient();
				// Read and write use the same command code; the JSON body tells them apart, with
				// Operation 3 and Request_Type 0 here for a read and 1 in sendData for a write.
				int CLIENT_CALL_CUSTOM_CMDDEFINE = 2306867;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("Operation", 3);
				jsonObject.put("Request_Type", 0);
				String inputJson = jsonObject.toString();

				byte[]  ret = new byte[99];
				if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER){
					 ret = playerclient
					.CallCustomFunc(iVendorId, devAddr, devPort,
							dev_user, dev_pwd,
							CLIENT_CALL_CUSTOM_CMDDEFINE,
							inputJson.getBytes());

				}
				else if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD)
				{
					  ret = playerclient.CallCustomFunc(umid, dev_user, dev_pwd, CLIENT_CALL_CUSTOM_CMDDEFINE, inputJson.getBytes());
					
				}

				if (ret != null) {
					// The reply bytes are decoded with the platform default charset and trimmed
					// before fastjson parses them.
					String jsonString = new String(ret).trim();
					Log.d("ConfigTest", "CallCustomFunc:"+jsonString);
					DevGeneralInfoRet generalInfoRet = JSON.parseObject(
							jsonString, DevGeneralInfoRet.class);
					if (generalInfoRet != null && generalInfoRet.Result == 1)// 返回成功
					{
						// Only the Value part is handed to the handler; a null reply, a failed
						// parse or any Result other than 1 posts GET_FAILED, which closes the
						// screen.
						handler.sendMessage(handler.obtainMessage(
								GET_SUCCESS, generalInfoRet.Value));
					} else {
						handler.sendEmptyMessage(GET_FAILED);
					}
				} else {
					handler.sendEmptyMessage(GET_FAILED);
				}
				super.run();
			};
		}.start();
	}

	/**
	 * 保存系统设置信息
	 * 
	 * @param iChNo
	 */
	private void sendData(final int iChNo) {
		showProgressDialog("");
		new Thread() {
			public void run() {
				// Its only caller sets devGenInfo first; if it were null, no message would be
				// posted and the progress dialog would stay up until back is pressed.
				if (devGenInfo != null) {
					PlayerClient playerclient = appMain.getPlayerclient();
					int CLIENT_CALL_CUSTOM_CMDDEFINE = 2306867;
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("Operation", 3);
					jsonObject.put("Request_Type", 1);
					// The whole settings object, clock included, is embedded under Value and
					// serialized by fastjson with the request.
					jsonObject.put("Value", devGenInfo);

					String inputJson = jsonObject.toString();
					Log.d("ConfigTest", "inputJson: " + inputJson);

					byte[] ret = new byte[99];
					if (curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER){
						ret = playerclient
                            .CallCustomFunc(iVendorId, devAddr, devPort,
								dev_user, dev_pwd, CLIENT_CALL_CUSTOM_CMDDEFINE,
								inputJson.getBytes());

					}
					else if(curInfo.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD)
					{
						ret = playerclient.CallCustomFunc(umid, dev_user, dev_pwd, CLIENT_CALL_CUSTOM_CMDDEFINE,  inputJson.getBytes());
					}
					Log.d("ConfigTest", "ret: " + ret);
					if (ret != null) {
						String jsonString = new String(ret).trim();
						Log.d("ConfigTest", "CallCustomFunc jsonString:"
								+ jsonString);
						// The reply is parsed as DevNetInfoRet and only its Result field is
						// checked.
						DevNetInfoRet sysDevInfoRet = JSON.parseObject(
								jsonString, DevNetInfoRet.class);
						if (sysDevInfoRet != null && sysDevInfoRet.Result == 1)// 返回成功
						{
							handler.sendEmptyMessage(SET_SUCCESS);
						} else {
							handler.sendEmptyMessage(SET_FAILED);
						}
					} else {
						handler.sendEmptyMessage(SET_FAILED);
					}
				}
				super.run();
			};
		}.start();
	}

	/**
	 * 获取当前系统日期
	 */
	private void getCurrentPhoneTime() {
		// Uses the phone's default time zone; MONTH is zero-based.
		Calendar ca = Calendar.getInstance();
		sYear = ca.get(Calendar.YEAR);
		sMonth = ca.get(Calendar.MONTH);

		sDay = ca.get(Calendar.DAY_OF_MONTH);

		sHour = ca.get(Calendar.HOUR_OF_DAY);
		sMinute = ca.get(Calendar.MINUTE);
		sSecond = ca.get(Calendar.SECOND);

		Log.d("ConfigTest", "Y M D = " + sYear + ":" + sMonth + ":" + sDay);

	}

	/**
	 * Each spinner position equals the device's integer code, so the order of each string array
	 * must match the device's numbering.
	 */
	private void setData(DevGeneralInfo info) {
		holder.sp_date_format.setSelection(info.DateFormat);
		holder.sp_date_separator.setSelection(info.Separator);
		holder.sp_time_format.setSelection(info.TimeFormat);
		holder.sp_language_choose.setSelection(info.Language);
		holder.sp_video_type.setSelection(info.VideoFormat);
		holder.sp_while_full.setSelection(info.Harddisk);
		holder.ck_guide.setChecked(info.BootWizard == 1);
		// date_format
		String dateValue = "";
		String timeValue = "";
		// DateFormat 0 puts year first, 1 month first and 2 day first; Separator 0, 1 and 2 give
		// ".", "-" and "/"; parts are not zero-padded, so Day 7, Month 3 with DateFormat 2 and
		// Separator 1 starts "7-3-". Any other code leaves the date empty.
		switch (info.DateFormat) {
		case 0:
			if (info.Separator == 0) {
				dateValue = info.SystemTime.Year + "." + info.SystemTime.Month
						+ "." + info.SystemTime.Day;
			} else if (info.Separator == 1) {
				dateValue = info.SystemTime.Year + "-" + info.SystemTime.Month
						+ "-" + info.SystemTime.Day;
			} else if (info.Separator == 2) {
				dateValue = info.SystemTime.Year + "/" + info.SystemTime.Month
						+ "/" + info.SystemTime.Day;
			}
			break;
		case 1:
			if (info.Separator == 0) {
				dateValue = info.SystemTime.Month + "." + info.SystemTime.Day
						+ "." + info.SystemTime.Year;
			} else if (info.Separator == 1) {
				dateValue = info.SystemTime.Month + "-" + info.SystemTime.Day
						+ "-" + info.SystemTime.Year;
			} else if (info.Separator == 2) {
				dateValue = info.SystemTime.Month + "/" + info.SystemTime.Day
						+ "/" + info.SystemTime.Year;
			}
			break;
		case 2:
			if (info.Separator == 0) {
				dateValue = info.SystemTime.Day + "." + info.SystemTime.Month
						+ "." + info.SystemTime.Year;
			} else if (info.Separator == 1) {
				dateValue = info.SystemTime.Day + "-" + info.SystemTime.Month
						+ "-" + info.SystemTime.Year;
			} else if (info.Separator == 2) {
				dateValue = info.SystemTime.Day + "/" + info.SystemTime.Month
						+ "/" + info.SystemTime.Year;
			}
			break;
		default:
			break;
		}

		// In 12-hour mode the hour is shown as 1 to 12 with a suffix, so hour 15 becomes
		// "3:4:9PM" and hour 0 becomes "12:4:9AM".
		if (devGenInfo.TimeFormat == 0) {
			timeValue = info.SystemTime.Hour + ":" + info.SystemTime.Minute
					+ ":" + info.SystemTime.Second;
		} else if (devGenInfo.TimeFormat == 1) {
			if (info.SystemTime.Hour >= 12) {
				timeValue = (info.SystemTime.Hour == 12 ? 12 : info.SystemTime.Hour - 12) + ":" + info.SystemTime.Minute
						+ ":" + info.SystemTime.Second + "PM";
			} else if (info.SystemTime.Hour >= 0 && info.SystemTime.Hour < 12) {
				timeValue = (info.SystemTime.Hour == 0 ? 12 : info.SystemTime.Hour) + ":" + info.SystemTime.Minute
						+ ":" + info.SystemTime.Second + "AM";
			}
		}
		// The fields now show the device's clock, while sYear and the others still hold phone
		// time, so a save without a pick sends the phone time.
		holder.ed_dayOfDate.setText(dateValue);
		holder.ed_timeOfDate.setText(timeValue);
	}

	/**
	 * One dialog is created on first use and reused by every later call.
	 */
	public void showProgressDialog(String msg) {
		if (pd == null) {
			pd = new ShowProgress(this);
			pd.setCanceledOnTouchOutside(false);
		}
		pd.setMessage(msg);
		pd.show();
	}

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_general_refresh:
			getData(0);
			break;
		case R.id.btn_general_save:

		{
			// Saving without a successful read builds new objects, so every field not set below
			// keeps its default value.
			if (devGenInfo == null) {
				devGenInfo = new DevGeneralInfo();
			}

			if (sysTimeInfo == null) {
				sysTimeInfo = new DevGeneralSysTimeInfo();
			}

			tempdevGenInfo = devGenInfo;
			tempSysTimeInfo = sysTimeInfo;

			// The device clock is set from the phone's time at the moment of saving, unless a date
			// or time was picked in the dialogs.
			if (!isPicked) getCurrentPhoneTime();

			// sSecond comes only from the phone clock; the time dialog has no seconds, so after a
			// pick it keeps the last value read from the phone.
			sysTimeInfo.Hour = sHour;
			sysTimeInfo.Minute = sMinute;
			sysTimeInfo.Second = sSecond;

			sysTimeInfo.Year = sYear;
			// Converts the zero-based month to the form setData shows, for example 2 becomes 3.
			sysTimeInfo.Month = sMonth + 1;
			sysTimeInfo.Day = sDay;

			devGenInfo.SystemTime = sysTimeInfo;

			// Spinner positions are sent as the device's codes, the reverse of setData.
			devGenInfo.DateFormat = holder.sp_date_format
					.getSelectedItemPosition();
			devGenInfo.Separator = holder.sp_date_separator
					.getSelectedItemPosition();
			devGenInfo.TimeFormat = holder.sp_time_format
					.getSelectedItemPosition();
			devGenInfo.Language = holder.sp_language_choose
					.getSelectedItemPosition();
			devGenInfo.VideoFormat = holder.sp_video_type
					.getSelectedItemPosition();
			devGenInfo.Harddisk = holder.sp_while_full
					.getSelectedItemPosition();

			// The guide checkbox is sent as 1 when checked and 0 otherwise.
			devGenInfo.BootWizard = holder.ck_guide.isChecked() ? 1 : 0;

			sendData(0);
		}
			break;
		case R.id.general_back_btn:
			finish();
			break;
		case R.id.rl_gen_all:
			dp.dismiss();
			tp.dismiss();
			break;
		case R.id.ed_day_config:
			dp.show();
			break;
		case R.id.ed_time_show:
			tp.show();
			break;

		default:
			break;
		}
	}

    @Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the spinner still handle the touch and open its list.
		isTouched = true;
		return false;
	}

    @Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
		// sp_video_type has no case here, so VideoType keeps the value from initData.
		switch (parent.getId()) {
		case R.id.sp_date_format:
			if (isTouched) {
				DateFormat = parent.getItemAtPosition(position).toString();
			}
			break;
		case R.id.sp_date_separator:
			if (isTouched) {
				DateSeparator = parent.getItemAtPosition(position).toString();
			}
			break;
		case R.id.sp_language_choose:
			if (isTouched) {
				LanguageChoose = parent.getItemAtPosition(position).toString();
			}
			break;
		case R.id.sp_time_format:
			if (isTouched) {
				TimeFormat = parent.getItemAtPosition(position).toString();
			}
			break;
		case R.id.sp_while_full:
			if (isTouched) {
				WhileFull = parent.getItemAtPosition(position).toString();

			}
			break;

		default:
			break;
		}
		// Cleared after every selection callback, touched or not, so the next programmatic
		// selection is not taken as a user choice.
		isTouched = false;
	}

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Holds the views found in initView so the other methods can reach them without another
     * lookup.
     */
    static class ViewHolder {
		private Spinner sp_date_format, sp_date_separator, sp_time_format,
				sp_language_choose, sp_while_full, sp_video_type;

		private CheckBox ck_isDst, ck_guide;
		private Button btn_dstSet;
		private EditText ed_dayOfDate, ed_timeOfDate;
		private TextClock dc_time;
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the progress dialog shows only hides it and shows a toast; the background
        // call keeps running and its message still reaches the handler, and the key then goes to
        // the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && pd != null && pd.isShowing()) {
            pd.dismiss();
            Show.toast(this, "已取消远程数据获取");
        }
        return super.onKeyDown(keyCode, event);
    }

}
