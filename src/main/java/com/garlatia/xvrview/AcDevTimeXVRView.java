/*
 * Lets the user view and change a device's time settings: time zone, time-check type, device time
 * and NTP server. onCreate binds the widgets and starts getDevTimeInfo, whose worker thread
 * queries the device through PlayerClient.CallCustomFunc and posts GET_OK with the reply's
 * ValueBean, or GET_FAILED, to handler. That ValueBean, held in devTimeValue, is the shared state:
 * the picker callback and onActivityResult edit it, and initData redraws from it. save builds the
 * outgoing DevTimeModify from it plus srvListBean. The selection activities return their choice
 * through onActivityResult, and a successful save closes the screen.
 */
package com.garlatia.xvrview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Core.Utils.LogUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.garlatia.AppMain;
import com.garlatia.entity.Show;
import com.garlatia.entity.SingleSelectBean;
import com.garlatia.entity.json.DevTimeModify;
import com.garlatia.entity.json.DevTimeRep;
import com.garlatia.ui.component.MyDateTimePickerDialog;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.ui.component.TimePickerView;
import com.garlatia.utils.DateUtil;
import com.rview.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AcDevTimeXVRView extends Activity implements View.OnClickListener {

    private TextView tv_device_time;
    private TextView tv_NTP_server;
    private LinearLayout ll_NTP_server;
    private LinearLayout ll_device_time;
    private LinearLayout ll_time_zone;
    private AppMain appMain;
    /**
     * Set only by the GET_OK message; the picker callback, onActivityResult, the NTP row click and
     * save all read it, so they rely on the fetch having completed.
     */
    private DevTimeRep.ValueBean devTimeValue;
    private String deviceId;
    private ShowProgress progressDialog;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first so every message closes the dialog shown by getDevTimeInfo or save.
            progressDialog.dismiss();
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_OK:
                    Show.toast(AcDevTimeXVRView.this, R.string.set_ok);
                    AcDevTimeXVRView.this.finish();
                    break;
                case SET_FAIL:
                    Show.toast(AcDevTimeXVRView.this, R.string.set_fail);
                    break;
                case GET_FAILED:
                    Show.toast(AcDevTimeXVRView.this, R.string.get_failed);
                    AcDevTimeXVRView.this.finish();
                    break;
                case GET_OK:
                    // msg.obj is the reply's getValue(), attached by getDevTimeInfo.
                    devTimeValue = (DevTimeRep.ValueBean) msg.obj;
                    initData(devTimeValue);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Message codes for handler; save sends SET_OK or SET_FAIL, and getDevTimeInfo sends GET_OK or
     * GET_FAILED.
     */
    private static final int SET_OK = 0;
    private static final int SET_FAIL = 1;
    private static final int GET_FAILED = 2;
    private static final int GET_SUCCESS = 3;
    private static final int GET_OK = 4;
    private TextView tv_check_time_type;
    private TextView tv_time_zone;
    private String[] check_time_types;
    /**
     * Request codes for the three selection activities, matched again in onActivityResult.
     */
    public static final int REQ_SELECT_CHECK_TIME_TYPES = 101;
    public static final int REQ_SELECT_TIME_ZONE = 102;
    public static final int REQ_SELECT_NTP_SERVER = 103;
    private TimePickerView timePickerView;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Minute-precision pattern used both to display the device time and to parse the picker's
     * string, so seconds are dropped whenever a time is picked.
     */
    private SimpleDateFormat simpleDateFormat;
    /**
     * Refers to the first entry of the device's server list itself, so editing it in
     * onActivityResult also changes that entry inside devTimeValue.
     */
    private DevTimeRep.ValueBean.SrvListBean srvListBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dev_time_xvrview);
        appMain = (AppMain) getApplicationContext();
        deviceId = this.getIntent().getStringExtra("currentId");
        check_time_types = getResources().getStringArray(R.array.check_time_types);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        initWidget();
        getDevTimeInfo();
    }

    private void initWidget() {
        progressDialog = new ShowProgress(this);
        tv_time_zone = (TextView) findViewById(R.id.tv_time_zone);
        tv_check_time_type = (TextView) findViewById(R.id.tv_check_time_type);
        tv_device_time = (TextView) findViewById(R.id.tv_device_time);
        tv_NTP_server = (TextView) findViewById(R.id.tv_NTP_server);

        ll_NTP_server = (LinearLayout) findViewById(R.id.ll_NTP_server);
        ll_device_time = (LinearLayout) findViewById(R.id.ll_device_time);
        ll_time_zone = (LinearLayout) findViewById(R.id.ll_time_zone);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.menu_btn1).setOnClickListener(this);
        findViewById(R.id.ll_time_zone).setOnClickListener(this);
        findViewById(R.id.ll_check_time_type).setOnClickListener(this);
        findViewById(R.id.ll_device_time).setOnClickListener(this);
        findViewById(R.id.ll_NTP_server).setOnClickListener(this);

        timePickerView = (TimePickerView) findViewById(R.id.time_picker);
        // The picker callback rebuilds a string in simpleDateFormat's pattern, parses it in the
        // phone's default time zone and stores the result on devTimeValue before redrawing.
        timePickerView.setmCallBack(new MyDateTimePickerDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int min) {
                // Fields are zero-padded to match the pattern, e.g. month 3, day 9, hour 8 and
                // minute 5 give "-03-09 08:05"; monthOfYear is parsed as MM exactly as passed, so
                // it must already be 1-based.
                String str = year
                        + "-"
                        + String.format("%02d", monthOfYear)
                        + "-"
                        + String.format("%02d", dayOfMonth)
                        + " "
                        + String.format("%02d", hour)
                        + ":"
                        + String.format("%02d", min);

                try {
                    Date date = simpleDateFormat.parse(str);
                    LogUtil.LOGE("date.getTime():  " + date.getTime());
                    // Milliseconds divided by 1000 give the seconds value kept in Time_stamp,
                    // matching the multiply by 1000 in initData.
                    devTimeValue.setTime_stamp(date.getTime() / 1000 + "");
                    initData(devTimeValue);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void initData(DevTimeRep.ValueBean devTimeValue) {
        // Nothing is drawn until a GET_OK reply has arrived.
        if(devTimeValue==null){
            return;
        }
        // An empty zone from the device is replaced by the phone's current zone and written back,
        // so save sends that zone.
        if(TextUtils.isEmpty(devTimeValue.getTime_zone())){
            String time_zone = DateUtil.getCurrentTimeZone();
            tv_time_zone.setText(time_zone);
            devTimeValue.setTime_zone(time_zone);
        }else{
            tv_time_zone.setText(devTimeValue.getTime_zone());
        }

        // Time_type indexes check_time_types directly and must lie within that array.
        tv_check_time_type.setText(check_time_types[devTimeValue.getTime_type()]);

        // An empty timestamp falls back to the phone clock, stored in seconds, e.g. 1234567 ms
        // becomes "1234".
        if(TextUtils.isEmpty(devTimeValue.getTime_stamp())){
            long time = System.currentTimeMillis();
            Date date = new Date(time);
            String dateStr = simpleDateFormat.format(date);
            tv_device_time.setText(dateStr);
            devTimeValue.setTime_stamp(String.valueOf(time / 1000));
        }else{
            try {
                // Stored seconds are multiplied by 1000 for Date; a non-numeric value is only
                // logged and leaves the previous text shown.
                long time = Long.parseLong(devTimeValue.getTime_stamp());
                Date date = new Date(time * 1000);
                String dateStr = simpleDateFormat.format(date);
                tv_device_time.setText(dateStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Row visibility follows the time type on every redraw, including after the type is
        // changed.
        uiShowControl(devTimeValue.getTime_type());
        List<DevTimeRep.ValueBean.SrvListBean >srv_list = devTimeValue.getSrv_list();
        // Only the first server is shown and kept; an empty or missing list leaves srvListBean
        // unchanged, which is null on the first load.
        if(srv_list!=null&&srv_list.size()>0){
            srvListBean = srv_list.get(0);
            tv_NTP_server.setText(srvListBean.getSrv_addr()+":"+srvListBean.getSrv_port());
        }
    }

    private void uiShowControl(int time_type) {
        // Type 2 shows the NTP server row, type 1 shows device time and time zone, any other type hides all
        if(time_type == 2){
            ll_NTP_server.setVisibility(View.VISIBLE);
            ll_device_time.setVisibility(View.GONE);
            ll_time_zone.setVisibility(View.GONE);
        }else if (time_type == 1){
            ll_NTP_server.setVisibility(View.GONE);
            ll_device_time.setVisibility(View.VISIBLE);
            ll_time_zone.setVisibility(View.VISIBLE);
        }else{
            ll_NTP_server.setVisibility(View.GONE);
            ll_device_time.setVisibility(View.GONE);
            ll_time_zone.setVisibility(View.GONE);
        }
    }

    /**
     * 获取时间设置
     */
    private void getDevTimeInfo() {
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // With no currentId extra nothing is sent and no message is posted, so the dialog
                // is left showing.
                if (!TextUtils.isEmpty(deviceId)) {
                    PlayerClient playerclient = appMain.getPlayerclient();
                    JSONObject object = new JSONObject();
                    object.put("Operation", 12);
                    object.put("Request_Type", 0);
                    String inputJson = object.toString();
                    Log.d("CallCustomFunc", "inputJson:" + inputJson);
                    // Operation 12 with Request_Type 0 reads the settings; save uses Operation 12
                    // with Request_Type 1 to write them.
                    byte[] buf = playerclient.CallCustomFunc(deviceId, 66051, inputJson.getBytes());
                    if (buf != null) {
                        String json = new String(buf).trim();
                        Log.d("CallCustomFunc", "CallCustomFunc:" + json);
                        DevTimeRep devTimeRep = JSON.parseObject(json, DevTimeRep.class);
                        // Result 1 is the only success; anything else becomes GET_FAILED, which
                        // toasts and closes the screen.
                        if (devTimeRep != null && devTimeRep.getResult() == 1) {
                            Log.d("devTimeRep", "" + devTimeRep.toString());
                            handler.sendMessage(Message.obtain(handler,GET_OK, devTimeRep.getValue()));
                        } else {
                            handler.sendEmptyMessage(GET_FAILED);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_FAILED);
                    }
                }
                super.run();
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
                save();
                break;
            case R.id.ll_time_zone:
                SelectTimeZoneActivity.startForResult(AcDevTimeXVRView.this, REQ_SELECT_TIME_ZONE);
                break;
            case R.id.ll_check_time_type:
                SelectCheckTimeTypesActivity.startForResult(AcDevTimeXVRView.this, REQ_SELECT_CHECK_TIME_TYPES);
                break;
            case R.id.ll_device_time:
                // The picker is a view inside this layout rather than a dialog; onTouchEvent hides
                // it again.
                timePickerView.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_NTP_server:
                // Passes the device's current server list to the selection activity.
                SelectNTPServerActivity.startForResult(AcDevTimeXVRView.this, REQ_SELECT_NTP_SERVER,devTimeValue.getSrv_list());
                break;
            default:
                break;
        }
    }

    /**
     * 保存数据
     */
    private void save() {
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(deviceId)) {
                    PlayerClient playerclient = appMain.getPlayerclient();

                    // The request is built from the DevTimeModify bean and serialized with Gson,
                    // while the reply is parsed with fastjson; each value is taken from
                    // devTimeValue as edited on screen.
                    DevTimeModify devTimeModify = new DevTimeModify();
                    devTimeModify.setOperation(12);
                    devTimeModify.setRequest_Type(1);
                    DevTimeModify.ValueBean value = new DevTimeModify.ValueBean();
                    value.setTime_zone(devTimeValue.getTime_zone());
                    value.setTime_stamp(devTimeValue.getTime_stamp());
                    value.setTime_type(devTimeValue.getTime_type());
                    // Server address and port are sent only when the device reported at least one
                    // server.
                    if(srvListBean!=null){
                        value.setSrv_addr(srvListBean.getSrv_addr());
                        value.setSrv_port(srvListBean.getSrv_port());
                    }
                    devTimeModify.setValue(value);

                    String inputJson = new Gson().toJson(devTimeModify);
                    Log.d("CallCustomFunc", "inputJson:" + inputJson);
                    byte[] buf = playerclient.CallCustomFunc(deviceId, 66051, inputJson.getBytes());
                    if (buf != null) {
                        String json = new String(buf).trim();
                        Log.d("CallCustomFunc", "CallCustomFunc:" + json);
                        DevTimeRep devTimeRep = JSON.parseObject(json, DevTimeRep.class);
                        // The reply's Value is not read; only Result 1 counts as saved, which
                        // toasts and closes the screen.
                        if (devTimeRep != null && devTimeRep.getResult() == 1) {
                            Log.d("devTimeRep", "" + devTimeRep.toString());
                            handler.sendEmptyMessage(SET_OK);
                        } else {
                            handler.sendEmptyMessage(SET_FAIL);
                        }
                    } else {
                        handler.sendEmptyMessage(SET_FAIL);
                    }
                }
                super.run();
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection changes nothing.
        if (resultCode == RESULT_OK) {
            // Type and zone changes go through initData so both text and row visibility refresh;
            // the NTP change updates only its own text view.
            if (requestCode == REQ_SELECT_CHECK_TIME_TYPES) {
                SingleSelectBean timeType = data.getParcelableExtra("SelectCheckTimeType");
                int intValue = timeType.getIntValue();
                devTimeValue.setTime_type(intValue);
                initData(devTimeValue);
            }else if(requestCode == REQ_SELECT_NTP_SERVER){
                SingleSelectBean ntpServer = data.getParcelableExtra("SelectNTPServer");
                // With no reported server the chosen NTP entry is dropped, because there is no
                // bean to hold it.
                if(srvListBean!=null){
                    srvListBean.setSrv_addr(ntpServer.getStringValue());
                    // The selection carries the address in its string value and the port in its
                    // int value.
                    srvListBean.setSrv_port(ntpServer.getIntValue());
                    tv_NTP_server.setText(srvListBean.getSrv_addr()+":"+srvListBean.getSrv_port());
                }
            }else if(requestCode == REQ_SELECT_TIME_ZONE){
                SingleSelectBean timeZone = data.getParcelableExtra("SelectTimeZone");
                String stringValue = timeZone.getStringValue();
                devTimeValue.setTime_zone(stringValue);
                initData(devTimeValue);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the picker is visible, a touch that reaches the activity only hides it and is
        // consumed.
        if(timePickerView.getVisibility()==View.VISIBLE){
            timePickerView.setVisibility(View.GONE);
            return true;
        }else{
            return super.onTouchEvent(event);
        }
    }
}
