/*
 * Lets the user pick a device, a start and end time and an event type, then either opens remote
 * playback for that range or searches the device for recordings and opens a result screen. onClick
 * drives it all: the two pickers write into the static startTime and endTime, the time and file
 * buttons flip isPlayByTime, and the search button checks the range with CheckTime before
 * branching. A file search runs Search on a worker thread, fills the static data list and posts a
 * status code to handler, which closes the progress dialog and reacts on the thread that built the
 * fragment. initeDate must create startTime and endTime before any picker or search touches them.
 */
package com.garlatia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.Player.Core.PlayerQueryFile;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.garlatia.AcRemotePlay;
import com.garlatia.AcSearchRecordResult;
import com.garlatia.AppMain;
import com.garlatia.adapter.RemoteDevAdapter;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.MyTimePickerDialog;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.rview.R;
import com.slidingmenu.lib.SlidingMenu;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FgRemoteSearch extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	private FragmentActivity con;
	private View view;
	private Button btnSearch;
	public ListView listView;
	private static final int SEARCH_FINISH = 2;
	private static final int SEARCH_FAILED = 3;
	private static final int SEARCH_NODATA = 4;

	EditText etStart;
	EditText etEnd;
	MyTimePickerDialog startMtd;
	MyTimePickerDialog endMtd;
	private Button btnTime;
	private Button btnFile;
	private Spinner spType;
	RemoteDevAdapter remoteAdapter;

	final String KEY_NAME = "NAME";
	final String KEY_ID = "ID";
	/**
	 * Starts at 255, the same value the spinner's first position maps to, so a search before any
	 * spinner callback still asks for every type.
	 */
	private int recordType = 255;
	private boolean isStop = false;
	/**
	 * Public and static, so they outlive this fragment instance and can be read without one; this
	 * class both writes them and reads them back in CheckTime and Search.
	 */
	public static TDateTime startTime;
	public static TDateTime endTime;
	public static long timeMills;
	public static List<TVideoFile> data;
	private ShowProgress showProgress;

	/**
	 * ALL is 255 shifted left 8, which sets bits 8 through 15 (65280); the four single-bit values
	 * sit at bits 8 to 11 inside that mask.
	 */
	public static int NPC_D_MON_REC_FILE_TYPE_PIC_ALL = ((1 << 8) - 1) << 8;
	public static int NPC_D_MON_REC_FILE_TYPE_PIC_GENERAL = (1 << 8);
	public static int NPC_D_MON_REC_FILE_TYPE_PIC_MALUAL = (1 << 10);
	public static int NPC_D_MON_REC_FILE_TYPE_PIC_ALARM = (1 << 9);
	public static int NPC_D_MON_REC_FILE_TYPE_PIC_PROBE = (1 << 11);

	public AppMain appMain;

	private ArrayAdapter<String> adapter;
	private SlidingMenu sm;
	/**
	 * Starts true so that the showData call made while building the view flips it to false and
	 * shows the device list collapsed.
	 */
	boolean isShow = true;
	public View header;
	public View headRoot;
	public ImageView imgExpand;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con = getActivity();
		appMain = (AppMain) con.getApplication();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused when the fragment's view is rebuilt, so widgets and
		// listeners are set up only once.
		if (view == null) {
			initeView(inflater, container);
		}
		// A reused view may still be attached to its previous container, and Android throws if a
		// view with a parent is added again, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;

	}

	@Override
	public void onPause() {
		Log.w("onPause","onPause----->FgRemoteSearch");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.w("onResume","onResume--------->FgRemoteSearch");
		super.onResume();
	}

	private void initeView(LayoutInflater inflater, ViewGroup root) {
		view = inflater.inflate(R.layout.ac_remote_search, root, false);
		etStart = (EditText) view.findViewById(R.id.et_start);
		etEnd = (EditText) view.findViewById(R.id.et_end);
		btnTime = (Button) view.findViewById(R.id.btn_time);
		btnFile = (Button) view.findViewById(R.id.btn_file);
		listView = (ListView) view.findViewById(R.id.lv_device);
		view.findViewById(R.id.menu_btn).setOnClickListener(this);
		
		// sm must be supplied through setSm before the view is first built; otherwise the menu
		// button stays hidden for the life of the cached view.
		if(sm != null){
			view.findViewById(R.id.menu_btn).setOnClickListener(this);
		}else{
			view.findViewById(R.id.menu_btn).setVisibility(View.GONE);
		}
		
		
		etEnd.setOnClickListener(this);
		etStart.setOnClickListener(this);
		btnTime.setOnClickListener(this);
		btnFile.setOnClickListener(this);
		btnSearch = (Button) view.findViewById(R.id.search_btn);
		btnSearch.setOnClickListener(this);
		initeDate();	
		
		header =  LayoutInflater.from(con).inflate(R.layout.layout_device_list_header, null);
		headRoot = header.findViewById(R.id.list_header);
		imgExpand = (ImageView) header.findViewById(R.id.img_expand);
		headRoot.setOnClickListener(this);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set.
		listView.addHeaderView(header);

		remoteAdapter = new RemoteDevAdapter(con);
		listView.setAdapter(remoteAdapter);
		// With isShow still true this call clears the adapter's list and shows the collapsed icon.
		showData();
		
		spType = (Spinner) view.findViewById(R.id.sp_event);
		adapter = new ArrayAdapter<String>(con,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.record_event_type));
		// 4.设置下拉列表框的下拉选项样式
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 5.设置下拉列表框的适配器
		spType.setAdapter(adapter);
		spType.setOnItemSelectedListener(this);
		spType.setSelection(0);
		
		// File-search mode is the starting state: the event-type row is shown, btnFile is
		// highlighted and isPlayByTime stays false.
		view.findViewById(R.id.lay_event_type).setVisibility(View.VISIBLE);
		btnTime.setBackgroundResource(R.drawable.item3);
		btnFile.setBackgroundResource(R.drawable.item3_h);
		btnSearch.setText(getString(R.string.search_hint));

	}
	

	/**
	 * Sets endTime to the current moment and startTime to midnight of the day that was current one
	 * hour ago, then fills timeMills and both text fields. At 00:30 the hour step moves the
	 * calendar back to the previous day, so the range runs from that day's 00:00 to now and is
	 * never empty.
	 */
	void initeDate() {

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		startTime =new TDateTime();
		endTime =new TDateTime();
		endTime.iYear = year;
		endTime.iMonth = month;
		endTime.iDay = day;
		endTime.iHour = hour;
		endTime.iMinute = minute;
		endTime.iSecond = cal.get(Calendar.SECOND);
		cal.add(Calendar.HOUR_OF_DAY, -1);
		startTime.iYear = cal.get(Calendar.YEAR);
		startTime.iMonth = cal.get(Calendar.MONTH) + 1;
		startTime.iDay = cal.get(Calendar.DATE);
		startTime.iHour = 0;
		startTime.iMinute = 0;
		startTime.iSecond =0;
		// The start fields are rebuilt as a yyyyMMddHHmmss string and parsed in the default time
		// zone to get timeMills in milliseconds; on a parse failure timeMills keeps its old value.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		try {
			Calendar t = Calendar.getInstance();
			Date tempDate =  format.parse(
					startTime.iYear +
					String.format("%02d", startTime.iMonth) +
					String.format("%02d", startTime.iDay)+
					String.format("%02d", startTime.iHour)+
					String.format("%02d", startTime.iMinute)+
					"00"
					);
			t.setTime(tempDate);
			timeMills = t.getTimeInMillis();
			 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		etStart.setText(formatTime(startTime));
		etEnd.setText(formatTime(endTime));

		appMain = (AppMain) con.getApplicationContext();
	}
	/**
	 * Toggles the device list: when collapsed it loads every child node from AppMain into the
	 * adapter, otherwise it clears the adapter's list and refreshes it; the header click calls
	 * this.
	 */
	public void showData(){
		if(!isShow){
			isShow = true;
			List<PlayNode> nodeList = appMain.getAllChildNodeList();
			remoteAdapter.setNodeList(nodeList);
			imgExpand.setImageResource(R.drawable.expand);
		}else{
			isShow = false;
			remoteAdapter.nodeList.clear();
			remoteAdapter.notifyDataSetChanged();
			imgExpand.setImageResource(R.drawable.unexpand);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			if(sm != null){
				sm.showMenu();
			}
			break;
			
		case R.id.list_header:
			
			showData();
			break;
		
		case R.id.et_start:

			// Each picker is built on first use and reused afterward, so its last state is kept
			// between openings; 2000 and 2025 are passed as the dialog's range arguments.
			if(startMtd==null){
			startMtd = new MyTimePickerDialog(con, R.style.MMTheme_DataSheet,
					2000, 2025, getString(R.string.start_time),
					new MyTimePickerDialog.OnDateTimeSetListener() {
						@Override
						public void onDateTimeSet(int year, int month,
								int dayOfMonth, int hour, int minute) {
							startTime.iYear = year;
							startTime.iMonth = month;
							startTime.iDay = dayOfMonth;
							startTime.iHour = hour;
							startTime.iMinute = minute;
							startTime.iSecond = 0;
							SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
							try {
								Calendar t = Calendar.getInstance();
								 Date tempDate =  format.parse(
										 startTime.iYear +
										 String.format("%02d", startTime.iMonth) +
										 String.format("%02d", startTime.iDay)+
										 String.format("%02d", startTime.iHour)+
										 String.format("%02d", startTime.iMinute)+
										 "00"
										 );
								 
								t.setTime(tempDate);
								// Only the start picker refreshes timeMills; the end picker
								// changes endTime and its text field only.
								timeMills = t.getTimeInMillis();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							etStart.setText(formatTime(startTime));
						}
					});
			}
			startMtd.show();

			break;

		case R.id.et_end:

			if(endMtd==null){
			endMtd = new MyTimePickerDialog(con, R.style.MMTheme_DataSheet,
					2000, 2025, getString(R.string.end_time),
					new MyTimePickerDialog.OnDateTimeSetListener() {

						@Override
						public void onDateTimeSet(int year, int month,
								int dayOfMonth, int hour, int minute) {

							endTime.iYear = year;
							endTime.iMonth = month;
							endTime.iDay = dayOfMonth;
							endTime.iHour = hour;
							endTime.iMinute = minute;
							endTime.iSecond = 0;

							etEnd.setText(formatTime(endTime));
						}
					});
			}
			endMtd.show();

			break;
		case R.id.search_btn:
			// CheckTime parses the two text fields back into startTime and endTime, so the text on
			// screen decides the range used below.
			if(CheckTime())
			{
				if (!TextUtils.isEmpty(remoteAdapter.getSelectedID())) {
					// Play-by-time mode hands the device id, name and range to AcRemotePlay. File
					// mode runs the search.
					if(isPlayByTime){
						Intent intent = new Intent(con, AcRemotePlay.class);
						intent.putExtra("currentId", remoteAdapter.getSelectedID());
						intent.putExtra("title", remoteAdapter.getTvName());
						intent.putExtra("startTime", startTime).putExtra("endTime", endTime);
						startActivity(intent);
					}else{
						startSearch();
					}
				} else {
					Show.toast(con, R.string.no_device_selected);
				}
			}
			else
			{
				Show.toast(con, R.string.start_big_end);
			}
			
			break;

		case R.id.btn_time:
			view.findViewById(R.id.lay_event_type).setVisibility(View.GONE);
			btnTime.setBackgroundResource(R.drawable.item3_h);
			btnFile.setBackgroundResource(R.drawable.item3);
			btnSearch.setText(getString(R.string.start_remote_play));
			isPlayByTime =true;
			break;
		case R.id.btn_file:
			view.findViewById(R.id.lay_event_type).setVisibility(View.VISIBLE);
			btnTime.setBackgroundResource(R.drawable.item3);
			btnFile.setBackgroundResource(R.drawable.item3_h);
			btnSearch.setText(getString(R.string.search_hint));
			isPlayByTime =false;
			break;
		}

	}

	public String formatTime(TDateTime tm) {
		String time = tm.iYear + "-" + String.format("%02d", tm.iMonth) + "-"
				+ String.format("%02d", tm.iDay) + " "
				+ String.format("%02d", tm.iHour) + ":"
				+ String.format("%02d", tm.iMinute);
		return time;
	}

	/**
	 * Parses both fields in the form written by formatTime. For "… 09:05", splitting on "-" gives
	 * year, month and a third piece whose first two characters are the day; splitting on ":" gives
	 * a first piece whose last two characters are the hour ("09") and a second piece that is the
	 * minute ("05"). It returns true only when start is strictly before end, comparing year, then
	 * month, then day; text in any other shape makes parseInt or the index throw.
	 */
	private boolean CheckTime(){
		String time1 = etStart.getText().toString();
		String time2 = etEnd.getText().toString();
		startTime.iYear = Integer.parseInt(time1.split("\\-")[0]);
		startTime.iMonth = Integer.parseInt(time1.split("\\-")[1]);
		startTime.iDay = Integer.parseInt(time1.split("\\-")[2].substring(0, 2).trim());
		startTime.iHour = Integer.parseInt(time1.split("\\:")[0].substring(time1.split("\\:")[0].length() - 2));
		startTime.iMinute = Integer.parseInt(time1.split("\\:")[1]);
		
		endTime.iYear = Integer.parseInt(time2.split("\\-")[0]);
		endTime.iMonth = Integer.parseInt(time2.split("\\-")[1]);
		endTime.iDay = Integer.parseInt(time2.split("\\-")[2].substring(0, 2).trim());
		endTime.iHour = Integer.parseInt(time2.split("\\:")[0].substring(time2.split("\\:")[0].length() - 2));
		endTime.iMinute = Integer.parseInt(time2.split("\\:")[1]);
		
		if(startTime.iYear>endTime.iYear){
			return false;
		}	else if(startTime.iYear==endTime.iYear){
			if(startTime.iMonth>endTime.iMonth){
				return false;
			}else if(startTime.iMonth==endTime.iMonth){
				if(startTime.iDay>endTime.iDay){
					return false;
				}else if(startTime.iDay==endTime.iDay){
					// On the same day the times are compared as minutes since midnight, so 09:05
					// is 545 and 10:00 is 600; equal times count as invalid.
					int time_s =startTime.iHour*60+startTime.iMinute;
					int time_e = endTime.iHour*60 +endTime.iMinute;
					if(time_s>=time_e){
						return false;
					}else{
						return true;
					}
					
				}else{
					return true;
				}
				
			}else{
				return true;
			}
		}else{
			return true;
		}
		

	}

	private boolean isPlayByTime = false;
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Maps spinner positions 0 to 4 onto the values 255, 1, 4, 2 and 8; any other position
		// leaves recordType unchanged.
		switch (position) {
		case 0:
			recordType = 255;
			break;
		case 1:
			recordType = 1;
			break;
		case 2:
			recordType = 4;
			break;
		case 3:
			recordType = 2;
			break;
		case 4:
			recordType = 8;
			break;
		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	PlayerSearchCore searchCore;
	PlayerQueryFile playerQueryFile;

	/**
	 * Narrows each TDateTime field for the search library: the year to short and the day, hour,
	 * minute and second to byte.
	 */
	public Date_Time changevalue(TDateTime dateTime) {

		Date_Time stime = new Date_Time();
		stime.year = (short) dateTime.iYear;
		stime.month = (short) dateTime.iMonth;
		stime.day = (byte) dateTime.iDay;
		stime.hour = (byte) dateTime.iHour;
		stime.minute = (byte) dateTime.iMinute;
		stime.second = (byte) dateTime.iSecond;
		return stime;
	}
	
	/**
	 * The progress dialog is built once and reused; the search runs on a new thread so the
	 * blocking query stays off the UI thread, and its outcome comes back through handler.
	 */
	public void startSearch(){
		if(showProgress == null){
			showProgress = new ShowProgress(con);
			showProgress.setMessage(R.string.searching);
		}
		showProgress.show();
		new Thread() {

			@Override
			public void run() {
				Search(remoteAdapter.getSelectedID());
			}
		}.start();
	}

	/**
	 * Same flow as Search, but queries through PlayerQueryFile for picture files with -1 as the
	 * second argument and the create-mode and alarm-event constants named ALL, ignoring
	 * recordType; it releases the query only after posting the result.
	 */
	public void SearchFile(String deviceid) {
		if(data == null){
			data = new ArrayList<TVideoFile>();
		}else{
			data.clear();
		}
		CommonData.VideoDeviceId = deviceid;
		playerQueryFile = new PlayerQueryFile();
		Date_Time sTime = changevalue(startTime);
		Date_Time eTime = changevalue(endTime);
		long result = playerQueryFile.QueryFile(deviceid, -1, sTime, eTime,
				PlayerQueryFile.NPC_D_MON_FILE_TYPE_PICTRUE, PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL, PlayerQueryFile.NPC_D_MON_ALARM_EVENT_ALL);
		System.out.println("查找设备号：" +deviceid +"("+sTime.hour + ":"
				+ sTime.minute + "--" + eTime.hour + ":" + eTime.minute + "),ret="
				+ result);
		// A result above zero means the query was accepted; files are then pulled one by one until
		// GetNextRecFile returns null, and an accepted query with no files reports SEARCH_NODATA.
		if (result > 0) {
			while (true) {
				TVideoFile videoFileInfo = playerQueryFile.GetNextRecFile();
				if (videoFileInfo == null)
					break;
				data.add(Copy(videoFileInfo));
				String stime = videoFileInfo.shour + ":"
						+ videoFileInfo.sminute + ":" + videoFileInfo.ssecond;
				String etime = videoFileInfo.ehour + ":"
						+ videoFileInfo.eminute + ":" + videoFileInfo.esecond;
				System.out.println("videofilename is:"
						+ videoFileInfo.FileName + " " + videoFileInfo.nFileSize
						+ " " + stime + "--" + etime + "  时长：" + GetLen(videoFileInfo));

			}
			System.out.println("查找结点结束");
			if(data.size() == 0){
				handler.sendEmptyMessage(SEARCH_NODATA);
			}else{
				handler.sendEmptyMessage(SEARCH_FINISH);
			}
		} else {
			handler.sendEmptyMessage(SEARCH_FAILED);
		}
		playerQueryFile.Release();
	}
	
	public void Search(String deviceid) {
		if(data == null){
			data = new ArrayList<TVideoFile>();
		}else{
			data.clear();
		}
		// The device id goes into the shared CommonData field before the search so it is set when
		// the result screen opens.
		CommonData.VideoDeviceId = deviceid;
		searchCore = new PlayerSearchCore(con);
		Date_Time sTime = changevalue(startTime);
		Date_Time eTime = changevalue(endTime);

		Log.i("SearchRecFileEx", "SearchRecFileEx data sTime:" + sTime
				+ ",eTime" + eTime);
 
		// recordType is the event type picked in the spinner (255 for every type).
		long result = searchCore.SearchRecFileEx(deviceid, sTime, eTime, recordType);
		System.out.println("查找设备号：" +deviceid +"("+sTime.hour + ":"
				+ sTime.minute + "--" + eTime.hour + ":" + eTime.minute + "),ret="
				+ result);
		if (result > 0) {
			while (true) {
				TVideoFile videoFileInfo = searchCore.GetNextRecFile();
				if (videoFileInfo == null)
					break;
				data.add(Copy(videoFileInfo));
				String stime = videoFileInfo.shour + ":"
						+ videoFileInfo.sminute + ":" + videoFileInfo.ssecond;
				String etime = videoFileInfo.ehour + ":"
						+ videoFileInfo.eminute + ":" + videoFileInfo.esecond;
				System.out.println("videofilename is:"
						+ videoFileInfo.FileName + " " + videoFileInfo.nFileSize
						+ " " + stime + "--" + etime + "  时长：" + GetLen(videoFileInfo));

			}
			System.out.println("查找结点结束");
			// The search core is released in both branches before the status is posted.
			searchCore.Release();
			if(data.size() == 0){
				handler.sendEmptyMessage(SEARCH_NODATA);
			}else{
				handler.sendEmptyMessage(SEARCH_FINISH);
			}
		} else {
			searchCore.Release();
			handler.sendEmptyMessage(SEARCH_FAILED);
		}
	}
	
	
	/**
	 * Created when the fragment is constructed, so messages posted from the search thread run on
	 * that thread's looper; every message first closes the progress dialog, and both failure codes
	 * show the same toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			showProgress.dismiss();
			switch (msg.what) {
			case SEARCH_FINISH:
				// Only the device name is passed along; the results themselves stay in the static
				// data list.
				con.startActivity(new Intent(con,AcSearchRecordResult.class).putExtra("deviceName", remoteAdapter.getTvName()));
				break;
			case SEARCH_NODATA:
				Show.toast(con, R.string.not_found_record);
				break;
			case SEARCH_FAILED:
				Show.toast(con, R.string.not_found_record);
				break;
			}
		}
	};
	
	/**
	 * Duration in seconds from the per-field differences, with borrows handled by the negative
	 * terms: 10:59:50 to 11:00:10 gives 3600 − 3540 − 40 = 20. Month and year fields are not used.
	 */
	public int GetLen(TVideoFile file){
		return  (file.eday - file.sday)*24*3600 +(file.ehour - file.shour )*3600 + (file.eminute - file.sminute) *60 +  (file.esecond - file.ssecond);
	}

	/**
	 * Builds a new TVideoFile field by field, so each stored entry is a separate object from the
	 * one GetNextRecFile returned.
	 */
	public TVideoFile Copy(TVideoFile file) {
		TVideoFile mTVideoFile = new TVideoFile();
		mTVideoFile.Channel = file.Channel;
		mTVideoFile.eday = file.eday;
		mTVideoFile.ehour = file.ehour;
		mTVideoFile.eminute = file.eminute;
		mTVideoFile.emonth = file.emonth;
		mTVideoFile.eminute = file.eminute;
		mTVideoFile.esecond = file.esecond;
		mTVideoFile.eyear = file.eyear;
		mTVideoFile.FileName = file.FileName;
		mTVideoFile.nFileSize = file.nFileSize;
		mTVideoFile.nFileType = file.nFileType;
		mTVideoFile.nParam1 = file.nParam1;
		mTVideoFile.nParam2 = file.nParam2;
		mTVideoFile.sday = file.sday;
		mTVideoFile.shour = file.shour;
		mTVideoFile.sminute = file.sminute;
		mTVideoFile.smonth = file.smonth;
		mTVideoFile.ssecond = file.ssecond;
		mTVideoFile.syear = file.syear;
		mTVideoFile.iAlarmEvent = file.iAlarmEvent;
		mTVideoFile.iCreateMode = file.iCreateMode;
		return mTVideoFile;
	}

	@Override
	public void onDestroy() {
		isStop = true;
		super.onDestroy();
	}

	
}
