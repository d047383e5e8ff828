/*
 * Lets the user pick channels from the application's device list and returns them to the calling
 * screen, either at once for live view or, in playback mode, after searching each chosen camera's
 * recordings within a start and end time. onCreate reads the mode extras, wires the list, swipe
 * refresh, time pickers and stream radio group, then loads the rows through GetList. A tap in
 * single-select mode, or the add button in multi-select mode, leads either straight to setResult
 * or to Search or multiSearch, which run on worker threads and report back through handler. Swipe
 * refresh reloads the device list from ClientCore, and while the screen is resumed a handler loop
 * polls device states about every 30 seconds.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.garlatia.adapter.SelectChannelAdapter;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.VideoListResult;
import com.garlatia.ui.component.MyDateTimePickerDialog;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.ui.component.SimpleSwipeRefreshLayout;
import com.garlatia.ui.component.TimePickerView;
import com.garlatia.utils.CommonData;
import com.rview.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as its own click, refresh, list item and checkbox listener. The static time and stream
 * fields are written on the main thread and read by the search threads, and because they are
 * static they keep their values across instances of this screen.
 */
public class AcAddToPlay extends Activity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener{
    private AppMain appMain;
    private TextView btnAdd;
    private SelectChannelAdapter selectChannelAdapter;
    private SimpleSwipeRefreshLayout swipeLayout;
    /**
     * Gates the device-state polling loop: refreshDevState sets it true, onPause and onDestroy set
     * it false, and updateDevStateHandler schedules the next poll only while it is true.
     */
    boolean isAlive = false;
    /**
     * Rows currently shown. GetList replaces the whole list on a background thread; onItemClick
     * indexes it by list position and the state poll reads umids from it.
     */
    public List<PlayNode> nodeList = new ArrayList<PlayNode>();
    private ListView listView;
    boolean isSingleSelect = false;
    boolean isPlayBack = false;
    CheckBox cbox_time_start;
    CheckBox cbox_time_end;
    TimePickerView timePickerView;
    /**
     * Stream type passed to SearchRecFile and returned to the caller. Because it is static,
     * onCreate uses the last value to restore the radio choice: 0 checks the type-0 button, and
     * any other value, including the initial -1, checks the type-1 button.
     */
    public static int tmpStreamType = -1;
    /**
     * Token written into a device id in place of its stream token before searching. For example,
     * an id containing "DevStreamNo=1" gets that part replaced with this text.
     */
    String choosedStreamNo = "DevStreamNo=1";
    PlayNode selectNode;
    /**
     * startTime and endTime are created by initeDate, edited by the picker callback and by
     * CheckTime, converted by the search threads, and sent back as result extras.
     */
    public static TDateTime startTime;
    public static TDateTime endTime;
    /**
     * Start of the search range in milliseconds, parsed from startTime in local time by initeDate.
     */
    public static long timeMills;
    /**
     * Outcome of the most recent search pass. Search and every StartSearchRecorde thread write it,
     * so it holds either one of the constants below or a raw non-positive SearchRecFile return.
     */
    long flag = 0;
    private ArrayList<TVideoFile> singleData;
    private VideoListResult[] multiData;
    /**
     * Per-channel outcome for multiSearch, one slot per thread, indexed like the node list passed
     * to it.
     */
    Long[] retStates;
    /**
     * The positive codes are local outcomes. The negative codes are compared directly with
     * SearchRecFile return values, and all of them are also used as handler message codes.
     */
    private static final int SEARCH_FINISH = 2;
    private static final int SEARCH_FAILED = 3;
    private static final int PASSWORDERR = -102;

    private static final int NO_PERMISSION = -111;

    private static final int CAMERA_OFFLINE = -112;

    private static final int SEARCH_NODATA = 4;
    private static final int NOT_SUPPORT = -144;
    RadioGroup rg_stream_no;
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_add_to_play);
        // Both mode flags are read before the adapter is built, because the adapter takes
        // isSingleSelect and the rest of onCreate branches on isPlayBack.
        isSingleSelect=getIntent().getBooleanExtra("isSingleSelect", false);
        isPlayBack=getIntent().getBooleanExtra("isPlayBack", false);
        appMain=(AppMain)getApplication();
        btnAdd=(TextView)findViewById(R.id.start_liveview);
        btnAdd.setOnClickListener(this);
        // In single-select mode a tap returns a result at once, so the add button is not needed.
        if (isSingleSelect) {//单选
           btnAdd.setVisibility(View.GONE);
        }
        listView=(ListView)findViewById(R.id.lvLive);
        selectChannelAdapter=new SelectChannelAdapter(AcAddToPlay.this,isSingleSelect);
        selectChannelAdapter.setBtnAdd(btnAdd);
        listView.setOnItemClickListener(this);
        listView.setAdapter(selectChannelAdapter);
        swipeLayout = (SimpleSwipeRefreshLayout ) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.la_pb_stream_no_checker).setVisibility(View.GONE);
        if (isPlayBack) {
        	cbox_time_start =(CheckBox)findViewById(R.id.cbox_time_start);
            cbox_time_end =(CheckBox)findViewById(R.id.cbox_time_end);
            cbox_time_start.setOnCheckedChangeListener(this);
            cbox_time_end.setOnCheckedChangeListener(this);
            timePickerView=(TimePickerView)findViewById(R.id.time_picker);
            // Writes the picked value into endTime if its checkbox is checked, otherwise into
            // startTime. The picker is only visible while one box is checked (see
            // onCheckedChanged). Seconds are reset to 0. Month, day, hour and minute are
            // zero-padded in the label, so month 3 and minute 5 show as 03 and 05.
            timePickerView.setmCallBack(new MyDateTimePickerDialog.OnDateTimeSetListener() {
                @Override
                public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                    String timeStr=year+"-"+ String.format("%02d", monthOfYear)+"-"+String.format("%02d", dayOfMonth)+" "+String.format("%02d", hourOfDay)+":"+String.format("%02d", minute);
                    if (cbox_time_end.isChecked()) {
                    	cbox_time_end.setText(getString(R.string.kEndTime)+"  " +timeStr);
                    	endTime.iYear = year;
                    	endTime.iMonth = monthOfYear;
                    	endTime.iDay = dayOfMonth;
                    	endTime.iHour = hourOfDay;
                    	endTime.iMinute = minute;
                    	endTime.iSecond = 0;
                    }else {
                    	cbox_time_start.setText(getString(R.string.kStartTime)+"  " +timeStr);
                    	startTime.iYear = year;
                    	startTime.iMonth = monthOfYear;
                    	startTime.iDay = dayOfMonth;
                    	startTime.iHour = hourOfDay;
                    	startTime.iMinute = minute;
                    	startTime.iSecond = 0;
					}
                }
            });
            swipeLayout.setViewGroup(listView);
            rg_stream_no=(RadioGroup)findViewById(R.id.rg_pb_steam_no);
            // The type-0 button selects stream 0, and every other button selects stream 1. The
            // label token and tmpStreamType are updated together.
            rg_stream_no.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.btn_pb_stram_type_0:
						choosedStreamNo = "DevStreamNo=0";
                        tmpStreamType = 0;
						break;
					default:
						choosedStreamNo = "DevStreamNo=1";
                        tmpStreamType = 1;
						break;
					}
				}
			});
            if(tmpStreamType == 0){
                rg_stream_no.check(R.id.btn_pb_stram_type_0);
            }else {
                rg_stream_no.check(R.id.btn_pb_stram_type_1);
            }
            // Must run after the checkboxes are found above, because initeDate writes their
            // labels.
            initeDate();
		}else {
			// In live mode the checkboxes, picker and rg_stream_no stay null, so the playback-only
			// paths below must only run when isPlayBack is true.
			findViewById(R.id.selectTime).setVisibility(View.GONE);
		}
        RefreshListView();
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_liveview:
			// Takes the selection from the application-wide node list, not from the displayed
			// nodeList. A node counts as selected when isCamera() holds and selectState is 1.
			List<PlayNode> allList = appMain.getNodeList();
			ArrayList<PlayNode> list = new ArrayList<PlayNode>();
			for (int i = 0; i < allList.size(); i++) {
				PlayNode node = allList.get(i);
				if (node.isCamera()&&node.selectState==1) {
					list.add(node);
				}
			}
			// With nothing selected the tap does nothing.
			if (list.size()>0) {
				Intent intent = new Intent();
				if (!isPlayBack) {
	                // Live view returns the selected cameras under "playList" at once.
	                setResult(Activity.RESULT_OK,intent.putExtra("playList", list));
					finish();
				}else {
					if (!CheckTime()) {
						return;
					}
                    // Playback searches at most four channels; with five or more selected, only
                    // the toast is shown.
                    if(list.size()>4){
                        Show.toast(this,R.string.Maximum_Support);
                        return;
                    }
                    multiSearch(list);
				}
			}
			break;

		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		PlayNode node = nodeList.get(position);
		// A tap on a DVR row toggles its expansion flag. The flag is copied onto the first node
		// with the same dwNodeId in the application's list, and then the rows are reloaded.
		if(node.IsDvr()){
			node.isExanble=!node.isExanble;
			for (int i = 0; i < appMain.getNodeList().size(); i++) {
				if(node.getNode().dwNodeId == appMain.getNodeList().get(i).getNode().dwNodeId){
					appMain.getNodeList().get(i).isExanble= node.isExanble;
					break;
				}
			}
			RefreshListView();
		}else if (isSingleSelect) {
			if(node.isCamera()){
				if (isPlayBack) {//回放
					if (!CheckTime()) {
						return;
					}
					selectNode = node;
					startSearch(node.getDeviceId());
				}else {
					setResult(RESULT_OK, new Intent(AcAddToPlay.this,AcMain.class).putExtra("playNode", node));
					finish();
				}
			}
		}
	}
	
	public void RefreshListView(){
		Log.d("RefreshListView", "RefreshListView---->");
		if(appMain != null){
			// Each reload is a new AsyncTask instance, because an AsyncTask can only be executed
			// once.
			new GetList().execute();
		}
	}
	
	/**
	 * Fetches getDvrAndCamera off the main thread into nodeList. Then, back on the main thread, it
	 * stops the swipe spinner and hands the list to the adapter.
	 */
	class GetList extends AsyncTask<Void, Void, Void>{
	
        public GetList(){}
		boolean isRefresh=false;
		public GetList(boolean isRefresh) {
			super();
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			nodeList = appMain.getDvrAndCamera();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (swipeLayout.isRefreshing()) {
				swipeLayout.setRefreshing(false);
			}
			selectChannelAdapter.setNodeList(nodeList);
			super.onPostExecute(result);
		}
		
	}

	@Override
	public void onRefresh() {
		// Resets the button label and requests the full device list from ClientCore. The reply
		// goes to GetDevListhandler.
		btnAdd.setText(getResources().getString(R.string.kStartLiveView));
        ClientCore.getInstance().getNodeList("", 0, 0,GetDevListhandler);
	}

    @SuppressLint("HandlerLeak")
    private Handler GetDevListhandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                getDevList(msg);
            }
    };

    /**
     * With header code 200, turns each non-null entry into a PlayNode, passes the list to
     * CommonData.GetChildrenRoute, stores it as the application's node list and reloads the rows.
     * It then removes any pending state poll before posting one at 100 ms, so only one poll is
     * queued. Any other code, or a null response or header, only stops the spinner.
     */
    void getDevList(Message msg){
        ResponseDevList sysc = (ResponseDevList) msg.obj;
        if(sysc!= null && sysc.h != null) {
            if (sysc.h.e == 200) {
                List<DevItemInfo> list = sysc.b.nodes;
                List<PlayNode> a_list = new ArrayList<PlayNode>();
                for (int i = 0; i < list.size(); i++) {
                    DevItemInfo info = list.get(i);
                    if (info != null) {
                        PlayNode nn = PlayNode.ChangeData(info);
                        a_list.add(nn);
                    }
                }
                CommonData.GetChildrenRoute(a_list);
                appMain.setNodeList(a_list);
                RefreshListView();

                updateDevStateHandler.removeCallbacks(refreshDevRunnable);
                refreshDevState(100);
            }else {
                Log.e("getNodeList","获取设备列表失败!code="+sysc.h.e);
                swipeLayout.setRefreshing(false);
            }
        }else {
            Log.e("getNodeList","获取设备列表失败!" + " error=" + msg.what);
            swipeLayout.setRefreshing(false);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId()==R.id.cbox_time_end) {
            if (isChecked) {
                cbox_time_start.setChecked(false);
            }
        }else if (buttonView.getId()==R.id.cbox_time_start) {
            if (isChecked) {
                cbox_time_end.setChecked(false);
            }
        }
        if (isChecked) {
            if (timePickerView.getVisibility()==View.GONE) {
                timePickerView.setVisibility(View.VISIBLE);
                swipeLayout.setEnabled(false);
            }
        }else {
            if (!cbox_time_start.isChecked()&&!cbox_time_end.isChecked()) {
                timePickerView.setVisibility(View.GONE);
                swipeLayout.setEnabled(true);
            }
        }

    }
    /**
     * Sets the end to now, seconds included. Sets the start to 00:00 of the day one hour ago. At
     * 14:30 the start is today's 00:00. At 00:30 the start is the previous day's 00:00, so the
     * range never starts at the current instant. Months get +1 because Calendar.MONTH is
     * zero-based.
     */
    void initeDate() {
        Calendar cale=Calendar.getInstance();
        int year=cale.get(Calendar.YEAR);//年
        int month=cale.get(Calendar.MONTH)+1;//月
        int day=cale.get(Calendar.DAY_OF_MONTH);//日
        int hour=cale.get(Calendar.HOUR_OF_DAY);//时
        int min=cale.get(Calendar.MINUTE);//分
        startTime = new TDateTime();
        endTime = new TDateTime();
        endTime .iYear = year;
        endTime .iMonth = month;
        endTime.iDay = day;
        endTime .iHour = hour;
        endTime .iMinute = min;
        endTime .iSecond = cale.get(Calendar.SECOND);
        cale.add(Calendar.HOUR_OF_DAY, -1);
        startTime .iYear = cale.get(Calendar.YEAR);
        startTime .iMonth = cale.get(Calendar.MONTH)+1;
        startTime.iDay = cale.get(Calendar.DAY_OF_MONTH);
        startTime .iHour =0;
        startTime.iMinute=0;

        startTime .iSecond =0;
        try {
            Calendar cal=Calendar.getInstance();
            DateFormat dateFormat= new SimpleDateFormat("yyyyMMddHHmmss");
            // Builds a yyyyMMddHHmmss string from startTime with zero padding. Hour and minute are
            // 0 here, so the string ends in six zeros.
            Date date =dateFormat.parse(startTime.iYear+String.format("%02d", startTime.iMonth)+String.format("%02d", startTime.iDay)+String.format("%02d", startTime.iHour)+String.format("%02d", startTime.iMinute)+"00");
            cal.setTime(date);
            timeMills = cal.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cbox_time_end.setText(getString(R.string.kEndTime)+"  "+ formatTime(endTime));
        cbox_time_start.setText(getString(R.string.kStartTime)+"  "+formatTime(startTime));
    }

    /**
     * Returns year-MM-dd HH:mm without seconds. Every field except the year is zero-padded to two
     * digits.
     */
    public String formatTime(TDateTime tTime){
        return tTime.iYear+"-"+String.format("%02d", tTime.iMonth)+"-"+String.format("%02d", tTime.iDay)+" "+String.format("%02d", tTime.iHour)+":"+String.format("%02d", tTime.iMinute);
    }

    /**
     * Builds a new Date_Time from a TDateTime. The year and month are narrowed to short, and the
     * other fields to byte.
     */
    public Date_Time changevalue(TDateTime date) {
        Date_Time time = new Date_Time();
        time.year = (short) date.iYear;
        time.month = (short) date.iMonth;
        time.day = (byte) date.iDay;
        time.hour = (byte) date.iHour;
        time.minute = (byte) date.iMinute;
        time.second = (byte) date.iSecond;
        return time;
    }

    /**
     * Copies the file's end time into the given Date_Time and returns that same object. The search
     * loops call it on startDate, so the next pass asks only for recordings after the last file
     * received.
     */
    public Date_Time changevalue(Date_Time time,TVideoFile file) {
        time.year = file.eyear;
        time.month = file.emonth;
        time.day = file.eday;
        time.hour = file.ehour;
        time.minute = file.eminute;
        time.second = file.esecond;
        return time;
    }

    /**
     * Fixes the stream choice at search time: the type-0 button gives token "DevStreamNo=0" and
     * type 0, anything else gives "DevStreamNo=-1" and type -1. The blocking search then runs on a
     * new thread while the progress dialog shows.
     */
    private void startSearch(final String deviceID) {
        showProgress=new ShowProgress(this);
        showProgress.show();
        if(rg_stream_no.getCheckedRadioButtonId() == R.id.btn_pb_stram_type_0){
            choosedStreamNo = "DevStreamNo=0";
            tmpStreamType = 0;
        }else {
            choosedStreamNo = "DevStreamNo=-1";
            tmpStreamType = -1;
        }
        new Thread(){
            @Override
            public void run() {
                Search(deviceID);
            }
        }.start();
    }

    /**
     * Runs on a worker thread. singleData is reused between searches and cleared first, so files
     * from an earlier search never leak into this one.
     */
    public void Search(String deviceID){

        if (singleData == null) {
            singleData = new ArrayList<TVideoFile>();
        }else {
            singleData.clear();
        }

        // Stores the id before the stream token is rewritten.
        CommonData.VideoDeviceId=deviceID;
        // Replaces "DevStreamNo=1" first and, only if nothing changed, "DevStreamNo=0". For
        // example, "x DevStreamNo=1" with token "DevStreamNo=-1" becomes "x DevStreamNo=-1". An id
        // with neither token is used unchanged.
        String tempString = deviceID.replace("DevStreamNo=1",choosedStreamNo);
        if(tempString.equals(deviceID))
			tempString = deviceID.replace("DevStreamNo=0",choosedStreamNo);
		deviceID = tempString;
        Log.e("SpecialTest", "current connect info = " + deviceID);
        int nRecFile=0;
        PlayerSearchCore player=new PlayerSearchCore(AcAddToPlay.this);
        Date_Time startDate=changevalue(startTime);
        Date_Time endDate=changevalue(endTime);
        flag=0;
        VideoListResult data=new VideoListResult();
        // search again while a full page of 256 files was returned
        search:
        do{
            long ret=player.SearchRecFile(deviceID,startDate,endDate,
                    tmpStreamType,0/*eventType*/,0/*eventPos*/, 0);	//独立函数查找录像
            System.out.println("查找设备号："+deviceID+"("+ startDate.hour+":"+startDate.minute+"--"+endDate.hour+":"+endDate.minute+")"
                    +",ret="+ret+"RecFilenum文件数量 ："+nRecFile);
            // isFirst is true only on the first pass, because the loop repeats only after a pass
            // that returned at least 256 files. On the first pass a non-positive return keeps its
            // raw value in flag, so codes such as -139 and -144 can be mapped below. On a later
            // pass -139 (no more files) keeps the full pages found as the result; any other code
            // becomes SEARCH_FAILED.
            boolean isFirst = nRecFile == 0;
            // A positive return means files are ready to be read. nRecFile counts only this pass,
            // while singleData collects the files from every pass.
            if(ret>0)
            {
                //查到被存录像文件个数
                nRecFile = 0;
                while(true)
                {//依次获取每个录像文件信息
                    TVideoFile video=player.Camera_GetNextFile();						//独立函数获取下一段录像
                    if(video==null)
                    {
                        System.out.println("查找结点结束");
                        // No file across all passes gives SEARCH_NODATA and leaves both loops.
                        // Otherwise data points at singleData, and only the inner loop ends, so
                        // the outer condition decides whether to fetch another page.
                        if(singleData.size() == 0){
                            flag = SEARCH_NODATA;
                            break search;
                        }else {
                            data.multiData=singleData;
                            flag = SEARCH_FINISH;//查找完毕成功
                            break;
                        }
                    }
                    singleData.add(video);
                    nRecFile++;
                    changevalue(startDate, video);
                    final String time2 = video.syear+"-"+video.smonth+"-"+video.sday+"  "+
                            video.shour+":"+video.sminute+":"+video.ssecond;
                    final String time3 = video.eyear+"-"+video.emonth+"-"+video.eday+"  "+
                            video.ehour+":"+video.eminute+":"+video.esecond;
                    System.out.println(time2+"--"+time3+
                            "  时长："+GetLen(video)+";文件类型:"+video.iCreateMode+";报警类型:"+video.iAlarmEvent);
                }
            }else {
                // These three codes stop the search at once on any pass.
                if (ret==PASSWORDERR) {
                    flag = PASSWORDERR;
                    break;
                } else if (ret==NO_PERMISSION) {
                    flag = NO_PERMISSION;
                    break;
                } else if (ret==CAMERA_OFFLINE) {
                    flag = CAMERA_OFFLINE;
                    break;
                } else if(!isFirst){//查找失败，返回值小于等于0:未知错误
                    flag = ret == -139 ? SEARCH_FINISH : SEARCH_FAILED;
                    break;
                }
                nRecFile = 0;
                flag = ret;
            }
        }while(nRecFile>=256);
        // The dialog was shown on the main thread and must be dismissed there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showProgress.dismiss();
            }
        });
        // Each outcome maps to a handler code: -139 is shown as no data, NOT_SUPPORT is shown as
        // no permission, and any unknown raw value is shown as failed. Every branch releases the
        // player exactly once.
        if (flag == SEARCH_NODATA) {
            handler.sendEmptyMessage(SEARCH_NODATA);
            player.Release();
        }else if (flag==SEARCH_FINISH) {
            handler.sendEmptyMessage(SEARCH_FINISH);
            player.Release();
            // Only success returns a result: the chosen node, both times, the stream type and the
            // file list wrapped in data, then finishes from this worker thread.
            setResult(Activity.RESULT_OK,new Intent(this,AcMain.class).putExtra("playNode", selectNode)
					.putExtra("startDateTime",startTime).putExtra("endTDateTime",endTime).putExtra("tmpStreamType",tmpStreamType)
                    .putExtra("vedioList", data));
			finish();
		}else if (flag==SEARCH_FAILED) {
			handler.sendEmptyMessage(SEARCH_FAILED);
			player.Release();	//独立函数销毁查找录像对象
		}else if (flag == PASSWORDERR) {
		    handler.sendEmptyMessage(PASSWORDERR);
		    player.Release();
		}else if(flag == NO_PERMISSION){
            handler.sendEmptyMessage(NO_PERMISSION);
            player.Release();
        }else if(flag == CAMERA_OFFLINE){
            handler.sendEmptyMessage(CAMERA_OFFLINE);
            player.Release();
        }else if(flag == -139){
            handler.sendEmptyMessage(SEARCH_NODATA);
            player.Release();
        }else if(flag == NOT_SUPPORT){
            handler.sendEmptyMessage(NO_PERMISSION);
            player.Release();
        }else {
			handler.sendEmptyMessage(SEARCH_FAILED);
			player.Release();	//独立函数销毁查找录像对象
		}
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEARCH_FINISH:
                    break;
                case -139:
                    break;
                case SEARCH_FAILED:
                    Show.toast(AcAddToPlay.this, R.string.not_found_record);
                    break;
                case SEARCH_NODATA:
                    Show.toast(AcAddToPlay.this, R.string.not_found_record);
                    break;
                case 1:
                    String info = (String) msg.obj;
                    if (info != null) {
                        Show.toast(AcAddToPlay.this,info);
                    }
                    break;
                case PASSWORDERR:
                    Show.toast(AcAddToPlay.this, R.string.passworderro);
                    break;
                case NO_PERMISSION:
                    Show.toast(AcAddToPlay.this, R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
                    break;
                case CAMERA_OFFLINE:
                    Show.toast(AcAddToPlay.this, R.string.camera_offline);
                    break;
                case NOT_SUPPORT:
                    Show.toast(AcAddToPlay.this, R.string.not_support_sub);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * searchIndex counts finished channel threads. isSearching blocks a second multiSearch until
     * the last thread finishes, or until onDestroy clears it.
     */
    AtomicInteger searchIndex = new AtomicInteger();
    boolean isSearching = false;
    /**
     * Uses the same stream choice as startSearch. It sizes both result arrays to the channel count
     * and starts one thread per channel, and each thread writes only its own index.
     */
    public void multiSearch(List<PlayNode> nodeList){
        if(isSearching)
            return;
        isSearching = true;
        if(multiData!=null)
            multiData=null;
        if(rg_stream_no.getCheckedRadioButtonId() == R.id.btn_pb_stram_type_0){
            choosedStreamNo = "DevStreamNo=0";
            tmpStreamType = 0 ;
        }else {
            choosedStreamNo = "DevStreamNo=-1";
            tmpStreamType = -1;
        }
        multiData = new VideoListResult[nodeList.size()];
        retStates = new Long[nodeList.size()];
        showProgress = new ShowProgress(this);
        showProgress.show();
        searchIndex.set(0);
        for(int i = 0 ; i < nodeList.size() ; i ++){
            new StartSearchRecorde(i,nodeList).start();
        }
    }

    /**
     * Each thread has its own player and file list. The threads share flag, the static times,
     * choosedStreamNo and tmpStreamType, which are all fixed before the threads start except flag.
     */
    class StartSearchRecorde extends Thread{
        List<PlayNode> temp_nodeList;
        int index;
        public StartSearchRecorde(int index,List<PlayNode> nodeList) {
            super();
            temp_nodeList = nodeList;
            System.out.println("StartSearchRecorde current nodeList" + nodeList.size());
            this.index = index;
        }

        @Override
        @SuppressLint("StringFormatInvalid")
        public void run() {
            int nRecFile = 0;
            PlayerSearchCore player=new PlayerSearchCore(AcAddToPlay.this);
            List<TVideoFile> singleData = new ArrayList<TVideoFile>();
            // Fresh Date_Time copies per thread, so advancing startDate in one thread never moves
            // another thread's range.
            Date_Time startDate = changevalue(startTime);
            Date_Time endDate = changevalue(endTime);
            flag = 0;
            String deviceStr = temp_nodeList.get(index).getDeviceId().replace("DevStreamNo=1",choosedStreamNo);
            if(deviceStr.equals(temp_nodeList.get(index).getDeviceId()))
                deviceStr = temp_nodeList.get(index).getDeviceId().replace("DevStreamNo=0",choosedStreamNo);
            Log.d("SpecialTest", "current connect info = " + deviceStr);
            do{
                long ret=player.SearchRecFile(deviceStr,startDate,endDate,
                        tmpStreamType,0/*eventType*/,0/*eventPos*/, 0);	//独立函数查找录像
                System.out.println("查找设备号："+deviceStr+"("+ startDate.hour+":"+startDate.minute+"--"+endDate.hour+":"+endDate.minute+")"
                        +",ret="+ret);
                boolean isFirst = nRecFile == 0;
                if(ret>0)
                {
                    //查到被存录像文件个数
                    nRecFile = 0;
                    while(true)
                    {//依次获取每个录像文件信息
                        TVideoFile video=player.Camera_GetNextFile();						//独立函数获取下一段录像
                        if(video==null)
                        {
                            System.out.println("查找结点结束:"+singleData.size());
                            if(singleData.size() == 0){
                                flag = SEARCH_NODATA;
                                // Unlike Search, both outcomes end only the inner loop. The outer
                                // condition decides whether to fetch another page, and the slot
                                // state is set below.
                                break;
                            }else {
                                flag = SEARCH_FINISH;//查找完毕成功
                                break;
                            }
                        }
                        singleData.add(video);
                        nRecFile++;
                        changevalue(startDate, video);
                        final String time2 = video.shour+":"+
                                        video.sminute+":"+
                                        video.ssecond;
                        final String time3 = video.ehour+":"
                                        +video.eminute+":"
                                        +video.esecond;
                        System.out.println(time2+"--"+time3+
                                "  时长："+GetLen(video)+";文件类型:"+video.iCreateMode+";报警类型:"+video.iAlarmEvent);
                    }
                }else {
                    if (ret==PASSWORDERR) {
                        flag = PASSWORDERR;
                        retStates[index] = (long) PASSWORDERR;
                        break;
                    } else if (ret==NO_PERMISSION) {
                        flag = NO_PERMISSION;
                        retStates[index] = (long) NO_PERMISSION;
                        break;
                    } else if (ret==CAMERA_OFFLINE) {
                        flag = CAMERA_OFFLINE;
                        retStates[index] = (long) CAMERA_OFFLINE;
                        break;
                    } else if(!isFirst){//查找失败，返回值小于等于0:未知错误
                        flag = SEARCH_FAILED;
                        // On a later pass, -139 (no more files) marks this slot as finished with
                        // the pages already read; any other code marks it failed.
                        retStates[index] = (long) (ret == -139 ? SEARCH_FINISH : SEARCH_FAILED);
                        break;
                    }
                    nRecFile = 0;
                }
                // Reached after a pass that did not break. A positive return records NODATA if
                // nothing was collected across all passes, else FINISH. A first-pass non-positive
                // return records the raw code, so for example -144 later maps to the not-supported
                // message.
                retStates[index] = ret > 0 ? (singleData.isEmpty() ? SEARCH_NODATA : SEARCH_FINISH) : ret;
            }while(nRecFile>=256);
            // The result object is stored even when empty. Slots whose state is not FINISH are
            // replaced by null in the combined list.
            player.Release();
            VideoListResult data=new VideoListResult();
            data.multiData=singleData;
            multiData[this.index] = data;
            int done = searchIndex.incrementAndGet();
            System.out.println("StartSearchRecorde current searchIndex = " + done +", current multiData.length = " +multiData.length);
            // Every channel thread increments searchIndex after storing its slot. Only the thread
            // that brings it up to the channel count collects all results and ends the search; the
            // others return here.
            if(done != multiData.length){
                super.run();
                return;
            }
            // Cleared only by the last thread, so the button can start a new search afterwards.
            isSearching = false;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    showProgress.dismiss();
                }
            });
            System.out.println("StartSearchRecorde current retState array length = " + retStates.length);
            // Builds the combined list in the same order as temp_nodeList. FINISH slots keep their
            // data. Every other state adds null and one line made of the node name, formatted with
            // message_title, plus a reason.
            List<VideoListResult> temp_multiData = new ArrayList<VideoListResult>(multiData.length);
            String msg = "";
            for (int i = 0; i < multiData.length ; i++) {//遍历录像回显结果
                System.out.println("StartSearchRecorde current retState["+i+"] = " +retStates[i]);
                if(retStates[i] == SEARCH_FINISH){
                    temp_multiData.add(multiData[i]);
                }else if(retStates[i] == SEARCH_FAILED){
                    msg += (msg.equals("")?"":"\n")+String.format(getString(R.string.message_title), temp_nodeList.get(i).getNode().sNodeName)+getString(R.string.not_found_record);
                    temp_multiData.add(null);
                }else if(retStates[i] == SEARCH_NODATA){
                    msg += (msg.equals("")?"":"\n")+String.format(getString(R.string.message_title), temp_nodeList.get(i).getNode().sNodeName)+getString(R.string.not_found_record);
                    temp_multiData.add(null);
                }else  if (retStates[i] == PASSWORDERR) {
                    msg += (msg.equals("")?"":"\n")+String.format(getString(R.string.message_title), temp_nodeList.get(i).getNode().sNodeName)+getString(R.string.passworderro);
                    temp_multiData.add(null);
                }else if (retStates[i] == NO_PERMISSION) {
                    msg += (msg.equals("")?"":"\n")+String.format(getString(R.string.message_title), temp_nodeList.get(i).getNode().sNodeName)+getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
                    temp_multiData.add(null);
                }else if (retStates[i] == CAMERA_OFFLINE) {
                    msg += (msg.equals("")?"":"\n")+String.format(getString(R.string.message_title), temp_nodeList.get(i).getNode().sNodeName)+getString(R.string.camera_offline);
                    temp_multiData.add(null);
                }else if (retStates[i] == NOT_SUPPORT) {
                    msg += (msg.equals("")?"":"\n")+String.format(getString(R.string.message_title), temp_nodeList.get(i).getNode().sNodeName)+getString(R.string.not_support_sub);
                    temp_multiData.add(null);
                }else if(retStates[i] == -139){
                    msg += (msg.equals("")?"":"\n")+String.format(getString(R.string.message_title), temp_nodeList.get(i).getNode().sNodeName)+getString(R.string.not_found_record);
                    temp_multiData.add(null);
                }else{
                    msg += (msg.equals("")?"":"\n")+String.format(getString(R.string.message_title), temp_nodeList.get(i).getNode().sNodeName)+getString(R.string.not_found_record);
                    temp_multiData.add(null);
                }
            }
            // If any channel failed, all lines are shown as one toast and the screen stays open.
            // Only when every channel finished is the node list returned with its per-channel file
            // lists.
            if(!msg.equals("")){
                Message message = new Message();
                message.what = 1;
                message.obj = msg;
                handler.sendMessage(message);
            }else{
                Intent intent = new Intent(AcAddToPlay.this,AcMain.class);
                setResult(Activity.RESULT_OK,intent.putExtra("playNode", (Serializable)temp_nodeList)
                        .putExtra("startDateTime",startTime).putExtra("endTDateTime",endTime).putExtra("tmpStreamType",tmpStreamType)
                        .putExtra("vedioList", (Serializable)temp_multiData));
                finish();
            }
            super.run();
        }


    }



    /**
     * Duration in seconds from the day, hour, minute and second differences; month and year are
     * not used. For example, start day 4 23:59:30 and end day 5 00:00:10 gives 86400 − 82800 −
     * 3540 − 20 = 40.
     */
    public int GetLen(TVideoFile video) {
        return (video.eday-video.sday)*24*3600+(video.ehour-video.shour)*3600+(video.eminute-video.sminute)*60+video.esecond-video.ssecond;
    }

    /**
     * Compares year, then month, then day. On the same day the start must be strictly before the
     * end in minutes, so 10:00 to 10:00 is rejected. If the year and month match and the start day
     * is earlier, the end is moved to the start day at 23:59. For example, day 3 08:00 to day 5
     * 12:00 becomes day 3 08:00 to 23:59. A later year or month passes unchanged.
     */
    private boolean CheckTime(){
        if (startTime.iYear>endTime.iYear) {
            Show.toast(this.getApplicationContext(),R.string.start_big_end);
            return false;
        }else if (startTime.iYear==endTime.iYear) {
            if (startTime.iMonth>endTime.iMonth) {
                Show.toast(this.getApplicationContext(),R.string.start_big_end);
                return false;
            }else if (startTime.iMonth==endTime.iMonth) {
                if (startTime.iDay>endTime.iDay) {
                    Show.toast(this.getApplicationContext(),R.string.start_big_end);
                    return false;
                }else if (startTime.iDay==endTime.iDay) {
                    if (startTime.iHour*60+startTime.iMinute>=endTime.iHour*60+endTime.iMinute) {
                        Show.toast(this.getApplicationContext(),R.string.start_big_end);
                        return false;
                    }

                }else {
                    endTime.iDay = startTime.iDay;
                    endTime.iHour = 23;
                    endTime.iMinute = 59;
                    endTime.iSecond = 0;
                }
            }
        }

        return true;
    }


    ShowProgress showProgress;

    @Override
    protected void onDestroy() {
        // Clearing isAlive stops a pending poll reply from scheduling another poll.
        isSearching = false;
        isAlive = false;
        super.onDestroy();
    }

    //设备状态的获取
    RefreshDevRunnable refreshDevRunnable = new RefreshDevRunnable();
    /**
     * Collects each distinct non-empty umid from the displayed rows and requests their states. The
     * reply updates ucDevState on every node in the application's list whose umid matches dev_id,
     * then reloads the rows. If nodeList is null, no next poll is scheduled and the loop stops.
     */
    class RefreshDevRunnable implements Runnable{

        @Override
        public void run() {
            Log.d("getDevState","开始获取设备状态");
            ClientCore core = ClientCore.getInstance();
            if(nodeList != null) {
                List<String> devList = new ArrayList<String>();
                for (int i = 0; i < nodeList.size(); i++) {
                    String umid = nodeList.get(i).umid;
                    if (!devList.contains(umid) && !TextUtils.isEmpty(umid)) {
                        devList.add(umid);
                    }
                }
                if(devList.size() > 0) {
                    core.getDevState(devList, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // 从msg中获取返回信息
                            ResponseDevState data = (ResponseDevState) msg.obj;
                            if (data != null && data.h != null && data.h.e == 200 && data.b != null && data.b.devs != null) {
                                List<DevState> list = data.b.devs;
                                List<PlayNode> total = appMain.getNodeList();
                                for(int i = 0 ; i < list.size() ;i ++){
                                    DevState tempDevState = list.get(i);
                                    for(int j = 0 ; j < total.size() ; j ++){
                                        PlayNode temp = total.get(j);

                                        if(tempDevState.dev_id.equals(total.get(j).umid)) {
                                            temp.getNode().ucDevState = (tempDevState.state);
                                        }
                                    }
                                }
                                RefreshListView();
                            }
                            // Sent whether or not the reply was usable, so one failed request does
                            // not end the polling.
                            updateDevStateHandler.sendEmptyMessage(0);

                            super.handleMessage(msg);
                        }

                    });
                }else {
                    // With no ids to ask about, the loop still keeps its 30-second rhythm.
                    updateDevStateHandler.sendEmptyMessage(0);
                }
            }

        }

    }
    //定时更新设备状态的获取
    @SuppressLint("HandlerLeak")
    Handler updateDevStateHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            if(isAlive){
                refreshDevState(30*1000);
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Setting isAlive here is what lets the loop continue. Every caller that posts a poll through
     * this method re-arms it.
     */
    public void  refreshDevState(int time){
        isAlive = true;
        updateDevStateHandler.postDelayed(refreshDevRunnable, time);
    }

    @Override
    protected void onResume() {
        // Starts polling shortly after the screen becomes visible.
        refreshDevState(100);
        super.onResume();
    }
    @Override
    protected void onPause() {
        // Stops the loop by clearing the flag and dropping any queued poll. A request already sent
        // may still update states, but it will not schedule another poll.
        isAlive = false;
        updateDevStateHandler.removeCallbacks(refreshDevRunnable);
        super.onPause();
    }

}
