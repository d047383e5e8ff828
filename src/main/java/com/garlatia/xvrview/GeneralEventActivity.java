/*
 * Shows and edits three alarm switches for one channel of one device: video-loss, hide and motion
 * detection. onCreate reads the device id, channel number and node from the launching intent and
 * then starts three background reads. Each reply returns to the UI thread through the shared
 * handler, which sets the matching toggle or shows a toast. Tapping a toggle starts a background
 * write with the new state, and on failure the handler flips the toggle back. Video-loss and hide
 * alarms travel as JSON requests through CallCustomFunc, while motion detection uses PlayerCore's
 * own get and set calls on one shared TAlarmMotionDetect.
 */
package com.garlatia.xvrview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.garlatia.AppMain;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.ChannelInfoRep;
import com.garlatia.entity.json.ChannelInfoReq;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.rview.R;

/**
 * 常规事件
 * */
public class GeneralEventActivity extends Activity implements View.OnClickListener {
    /**
     * Used only for the motion-detection read and write, and created in onCreate with this
     * activity as its argument.
     */
    private PlayerCore pc;
    private ToggleButton tg_use_video_lose_alarm;
    private ToggleButton tg_use_motion_alarm;
    private ToggleButton tg_use_hide_alarm;
    /**
     * Last motion settings read from the device. It is null until a read succeeds and again after
     * a read fails. The write thread sends this same object, and the ALARM_SAVE_ERROR branch flips
     * its bIfEnable back.
     */
    private TAlarmMotionDetect alarmMotion;
    /**
     * One progress dialog is shared by every read and write, and any handler message dismisses it.
     */
    private ShowProgress progressDialog;
    private RelativeLayout rl_use_motion_alarm;
    private String deviceName;
    private String sDevId;
    private String deviceId;
    /**
     * Channel number from the intent, defaulting to 0. It is sent in every JSON request and used
     * to pick the matching entry out of read replies.
     */
    private int iChNo;
    private AppMain appMain;
    private PlayNode node;
    /**
     * Message codes for the handler. A worker thread sends one of these when its read or write
     * ends.
     */
    private final int GET_VIDEO_LOSE_ALARM_OK = 1;
    private final int GET_VIDEO_LOSE_ALARM_FAIL = 2;
    private final int SET_OK = 3;
    private final int SET_VIDEO_LOSE_ALARM_FAIL = 4;
    private final int GET_DEV_ALARM_OK = 5;
    private final int GET_DEV_ALARM_FAILED = 6;
    private final int ALARM_SAVE_ERROR = 7;
    private final int GET_HIDE_ALARM_OK = 8;
    private final int GET_HIDE_ALARM_FAIL = 9;
    private final int SET_HIDE_ALARM_FAIL = 10;

    /**
     * initWidget must run before the reads, because the handler uses the toggles and the dialog it
     * creates. The three reads run in parallel, so their replies can reach the handler in any
     * order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_event);
        appMain = (AppMain) getApplicationContext();
        pc = new PlayerCore(this);
        deviceName = getIntent().getStringExtra("deviceName");
        deviceId = getIntent().getStringExtra("currentId");
        iChNo = getIntent().getIntExtra("iChNo", 0) ;
        sDevId = getIntent().getStringExtra("sDevId");
        String dwNodeId = getIntent().getStringExtra("dwNodeId") ;
        node = CommonData.getNode(appMain.getNodeList(), dwNodeId);
        initWidget();
        getVideoLoseAlarm();
        getHideAlarm();
        getAlarmMotion();
    }

    /**
     * Wires each toggle to its own write method. ToggleButton flips its checked state before the
     * click listener runs, so each write sees the new state.
     */
    private void initWidget() {
        progressDialog = new ShowProgress(GeneralEventActivity.this);
        tg_use_motion_alarm = (ToggleButton) findViewById(R.id.tg_use_motion_alarm);
        tg_use_hide_alarm = (ToggleButton) findViewById(R.id.tg_use_hide_alarm);
        tg_use_video_lose_alarm = (ToggleButton) findViewById(R.id.tg_use_video_lose_alarm);
        rl_use_motion_alarm = (RelativeLayout) findViewById(R.id.rl_use_motion_alarm);
        tg_use_motion_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMotionAlarm();
            }
        });
        tg_use_hide_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHideAlarm();
            }
        });
        tg_use_video_lose_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setVideoLoseAlarm();
            }
        });
        // The activity itself handles the back button through onClick.
        findViewById(R.id.back_btn).setOnClickListener(this);
    }

    /**
     * Example: the device reported bIfEnable 0 and the user switches the toggle on. isChecked is
     * true and differs from 0, so bIfEnable becomes 1 and the write thread starts.
     */
    private void saveMotionAlarm() {
        if (alarmMotion != null) {
            boolean bEnable = tg_use_motion_alarm.isChecked();
            // A tap that leaves the state unchanged sends nothing. When alarmMotion is null,
            // because the read failed or has not finished, nothing is sent either.
            if (bEnable != (alarmMotion.bIfEnable == 1)) {
                if(tg_use_motion_alarm.isChecked()){
                    // alarmMotion is changed before the write starts. ALARM_SAVE_ERROR flips it
                    // back if the device rejects the write.
                    alarmMotion.bIfEnable = 1;
                }else {
                    alarmMotion.bIfEnable = 0;
                }
                progressDialog.show();
                new CameraSetAlarmMotionThread().start();
            } else {
                return;
            }
        }
    }

    /**
     * Sends the whole alarmMotion object, so fields other than bIfEnable, such as iLevel, keep the
     * values from the last read. A return of 0 counts as success.
     */
    class CameraSetAlarmMotionThread extends Thread {
        @Override
        public void run() {
            if (pc.CameraSetAlarmMotion(GeneralEventActivity.this.deviceId,
                    alarmMotion) == 0) {
                Log.i("TAlarmMotionDetect",
                        "TAlarmMotionDetect:灵敏度" + alarmMotion.iLevel+"开关 ："+alarmMotion.bIfEnable);
                handler.sendEmptyMessage(SET_OK) ;
            } else {
                handler.sendEmptyMessage(ALARM_SAVE_ERROR) ;
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Worker threads reach the views only by sending it messages.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The dialog is dismissed before any branch runs. With the three startup reads, the
            // first reply to arrive hides it while the other reads may still be running.
            progressDialog.dismiss();
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_VIDEO_LOSE_ALARM_OK:
                    ChannelInfoRep.ValueBean videoLoseAlarm = (ChannelInfoRep.ValueBean) msg.obj;
                    // Only an enable value of exactly 1 checks the toggle, and any other value
                    // unchecks it.
                    boolean enable = videoLoseAlarm.getEnable() == 1 ? true : false;
                    tg_use_video_lose_alarm.setChecked(enable);
                    break;
                case GET_VIDEO_LOSE_ALARM_FAIL:
                    Show.toast(GeneralEventActivity.this, R.string.get_video_lose_alarm_fail);
                    break;
                case SET_OK:
                    Show.toast(GeneralEventActivity.this, R.string.set_ok);
                    break;
                case SET_VIDEO_LOSE_ALARM_FAIL://设置视频丢失告警失败
                    // The toggle still shows the rejected new state, so inverting it restores the
                    // state the device kept.
                    tg_use_video_lose_alarm.setChecked(!tg_use_video_lose_alarm.isChecked());
                    Show.toast(GeneralEventActivity.this, R.string.set_fail);
                    break;
                case ALARM_SAVE_ERROR: //动检保存错误
                    // Both the toggle and alarmMotion.bIfEnable are inverted, which undoes the
                    // change saveMotionAlarm made before the write. The next tap is then compared
                    // against the device's state again.
                    tg_use_motion_alarm.setChecked(!tg_use_motion_alarm.isChecked());
                    if (alarmMotion!=null){
                        alarmMotion.bIfEnable = alarmMotion.bIfEnable == 1 ? 0 : 1;
                    }
                    Show.toast(GeneralEventActivity.this, R.string.set_fail);
                    break;
                case GET_DEV_ALARM_OK://获取动检成功
                    // alarmMotion is assigned on the worker thread before this message is sent.
                    if (alarmMotion.bIfEnable == 1) {
                        tg_use_motion_alarm.setChecked(true);
                    } else {
                        tg_use_motion_alarm.setChecked(false);
                    }
                    break;
                case GET_DEV_ALARM_FAILED://获取动检失败
                    // A failed motion read hides the whole motion row instead of showing a toast,
                    // so no motion switch is offered without settings behind it.
                    rl_use_motion_alarm.setVisibility(View.GONE);
                    break;

                case GET_HIDE_ALARM_OK://获取遮挡告警成功
                    ChannelInfoRep.ValueBean hideAlarm = (ChannelInfoRep.ValueBean) msg.obj;
                    boolean hide = hideAlarm.getEnable() == 1 ? true : false;
                    tg_use_hide_alarm.setChecked(hide);
                    break;
                case GET_HIDE_ALARM_FAIL: //获取遮挡告警失败
                    Show.toast(GeneralEventActivity.this, R.string.get_hide_alarm_fail);
                    break;
                case SET_HIDE_ALARM_FAIL://设置遮挡告警失败
                    tg_use_hide_alarm.setChecked(!tg_use_hide_alarm.isChecked());
                    Show.toast(GeneralEventActivity.this, R.string.set_fail);
                    break;


            }
        }

    };

    /**
     * 设置遮挡告警
     * */
    private void setHideAlarm(){
        // The dialog is shown on the UI thread. The worker reads the toggle's checked state and
        // sends it as enable 1 or 0.
        progressDialog.show();
         new Thread() {
            @Override
            public void run() {
                // With an empty deviceId nothing is sent, and no message reaches the handler.
                if (!TextUtils.isEmpty(GeneralEventActivity.this.deviceId)) {
                    // Writes use the application's shared PlayerClient, while the reads create
                    // their own.
                    PlayerClient client = appMain.getPlayerclient() ;
                    ChannelInfoReq channelInfoReq = new ChannelInfoReq();
                    channelInfoReq.setOperation(107); //遮挡告警
                    channelInfoReq.setRequest_Type(1); //请求类型 0表式GET 1表式SET
                    ChannelInfoReq.ValueBean value = new ChannelInfoReq.ValueBean() ;
                    value.setEnable(tg_use_hide_alarm.isChecked() ? 1 :0);
                    value.setChannel(iChNo);
                    channelInfoReq.setValue(value);
                    Gson gson = new Gson();
                    String inputJson = gson.toJson(channelInfoReq);
                    Log.d("CallCustomFunc", "inputJson:" + inputJson);
                    // The request goes out as the JSON bytes in the platform default charset. The
                    // reply bytes become a string that is trimmed of surrounding whitespace before
                    // fastjson parses it.
                    byte[] rst = client.CallCustomFunc(deviceId, 66051,
                            inputJson.getBytes());
                    if (rst != null) {
                        String resultJson = new String(rst).trim();
                        Log.d("CallCustomFunc", "CallCustomFunc:" + resultJson);
                        ChannelInfoRep channelInfoRep = JSON.parseObject(resultJson, ChannelInfoRep.class);
                        // Success needs a parsed reply whose result is exactly 1. A null byte
                        // array or any other result sends SET_HIDE_ALARM_FAIL, which flips the
                        // hide toggle back.
                        if (channelInfoRep != null && channelInfoRep.getResult() == 1) {
                            Log.d("channelInfoRep","" +channelInfoRep.toString());
                            handler.sendEmptyMessage(SET_OK);
                        } else {
                            handler.sendEmptyMessage(SET_HIDE_ALARM_FAIL);
                        }

                    } else {
                        handler.sendEmptyMessage(SET_HIDE_ALARM_FAIL);
                    }

                }
                super.run();
            }
        }.start();
    }

    /**
     * 设置视频丢失
     * */

    private void setVideoLoseAlarm(){
        // Builds the same write as setHideAlarm but uses operation 108 and the video-loss toggle.
        // A failure flips that toggle back through SET_VIDEO_LOSE_ALARM_FAIL.
        progressDialog.show();
         new Thread() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(GeneralEventActivity.this.deviceId)) {
                    PlayerClient client = appMain.getPlayerclient() ;
                    ChannelInfoReq channelInfoReq = new ChannelInfoReq();
                    channelInfoReq.setOperation(108); //视频丢失告警
                    channelInfoReq.setRequest_Type(1); //请求类型 0表式GET 1表式SET
                    ChannelInfoReq.ValueBean value = new ChannelInfoReq.ValueBean() ;
                    value.setEnable(tg_use_video_lose_alarm.isChecked() ? 1 :0);
                    value.setChannel(iChNo);
                    channelInfoReq.setValue(value);
                    Gson gson = new Gson();
                    String inputJson = gson.toJson(channelInfoReq);
                    Log.d("CallCustomFunc", "inputJson:" + inputJson);
                    byte[] rst = client.CallCustomFunc(deviceId, 66051,
                            inputJson.getBytes());
                    if (rst != null) {
                        String resultJson = new String(rst).trim();
                        Log.d("CallCustomFunc", "CallCustomFunc:" + resultJson);
                        ChannelInfoRep channelInfoRep = JSON.parseObject(resultJson, ChannelInfoRep.class);
                        if (channelInfoRep != null && channelInfoRep.getResult() == 1) {
                            Log.d("channelInfoRep","" +channelInfoRep.toString());
                            handler.sendEmptyMessage(SET_OK);
                        } else {
                            handler.sendEmptyMessage(SET_VIDEO_LOSE_ALARM_FAIL);
                        }

                    } else {
                        handler.sendEmptyMessage(SET_VIDEO_LOSE_ALARM_FAIL);
                    }

                }
                super.run();
            }
        }.start();
    }

    /**
     * 获取视频丢失信息
     * */
    private void getVideoLoseAlarm(){
        // The read sends only the channel, with no enable value, and the reply's value list can
        // hold entries for several channels.
        progressDialog.show();
        new Thread(){
            @Override
            public void run() {
                if (!TextUtils.isEmpty(GeneralEventActivity.this.deviceId)) {
                    PlayerClient client = new PlayerClient();
                    ChannelInfoReq channelInfoReq = new ChannelInfoReq();
                    channelInfoReq.setOperation(108); //视频丢失告警
                    channelInfoReq.setRequest_Type(0); //请求类型 0表式GET 1表式SET
                    ChannelInfoReq.ValueBean value = new ChannelInfoReq.ValueBean() ;
                    value.setChannel(iChNo);
                    channelInfoReq.setValue(value);
                    Gson gson = new Gson();
                    String inputJson = gson.toJson(channelInfoReq);
                    Log.d("CallCustomFunc", "inputJson:" + inputJson);
                    byte[] rst = client.CallCustomFunc(deviceId, 66051,
                            inputJson.getBytes());
                    if (rst != null) {
                        String resultJson = new String(rst).trim();
                        Log.d("CallCustomFunc", "CallCustomFunc:" + resultJson);
                        ChannelInfoRep channelInfoRep = JSON.parseObject(resultJson, ChannelInfoRep.class);
                        if (channelInfoRep != null && channelInfoRep.getResult() == 1) {
                            Log.d("channelInfoRep","" +channelInfoRep.toString());
                            // Only the first entry whose channel equals iChNo is delivered, and if
                            // none matches, a successful reply sends no message. Example: with
                            // iChNo 2 and entries for channels 0, 1 and 2, the third entry is
                            // delivered.
                            for (ChannelInfoRep.ValueBean info : channelInfoRep.getValue()) {
                                if (info.getChannel() == iChNo) {
                                    handler.sendMessage(Message.obtain(handler, GET_VIDEO_LOSE_ALARM_OK, info));
                                    break;
                                }
                            }

                        } else {
                            handler.sendEmptyMessage(GET_VIDEO_LOSE_ALARM_FAIL);
                        }

                    } else {
                        handler.sendEmptyMessage(GET_VIDEO_LOSE_ALARM_FAIL);
                    }

                }
                super.run();
            }
        }.start();
    }

    /**
     * 获取遮挡告警信息
     * */
    private void getHideAlarm(){
        // Builds the same read as getVideoLoseAlarm but uses operation 107, and the reply feeds
        // the hide toggle.
        progressDialog.show();
        new Thread(){
            @Override
            public void run() {
                if (!TextUtils.isEmpty(GeneralEventActivity.this.deviceId)) {
                    PlayerClient client = new PlayerClient();
                    ChannelInfoReq channelInfoReq = new ChannelInfoReq();
                    channelInfoReq.setOperation(107); //遮挡告警
                    channelInfoReq.setRequest_Type(0); //请求类型 0表式GET 1表式SET
                    ChannelInfoReq.ValueBean value = new ChannelInfoReq.ValueBean() ;
                    value.setChannel(iChNo);
                    channelInfoReq.setValue(value);
                    Gson gson = new Gson();
                    String inputJson = gson.toJson(channelInfoReq);
                    Log.d("CallCustomFunc", "inputJson:" + inputJson);
                    byte[] rst = client.CallCustomFunc(deviceId, 66051,
                            inputJson.getBytes());
                    if (rst != null) {
                        String resultJson = new String(rst).trim();
                        Log.d("CallCustomFunc", "CallCustomFunc:" + resultJson);
                        ChannelInfoRep channelInfoRep = JSON.parseObject(resultJson, ChannelInfoRep.class);
                        if (channelInfoRep != null && channelInfoRep.getResult() == 1) {
                            Log.d("channelInfoRep","" +channelInfoRep.toString());
                            for (ChannelInfoRep.ValueBean info : channelInfoRep.getValue()) {
                                if (info.getChannel() == iChNo) {
                                    handler.sendMessage(Message.obtain(handler, GET_HIDE_ALARM_OK, info));
                                    break;
                                }
                            }

                        } else {
                            handler.sendEmptyMessage(GET_HIDE_ALARM_FAIL);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_HIDE_ALARM_FAIL);
                    }

                }
                super.run();
            }
        }.start();
    }

    /**
     * Reads the motion settings through PlayerCore instead of CallCustomFunc, in parallel with the
     * two JSON reads started just before it.
     */
    private void getAlarmMotion() {
        progressDialog.show();
        new Thread() {
            public void run() {
                // A new object is created for every read, and the native call fills it in. A
                // return of 0 means success. It becomes alarmMotion only once filled, so a tap
                // during the read sends nothing.
                TAlarmMotionDetect motion = new TAlarmMotionDetect();
                if (pc.CameraGetAlarmMotionEx(0, GeneralEventActivity.this.deviceId,
                        motion) == 0) {
                    alarmMotion = motion;
                    Log.i("TAlarmMotionDetect",
                            "TAlarmMotionDetect:灵敏度" + alarmMotion.iLevel+"开关 ："+alarmMotion.bIfEnable);
                    handler.sendEmptyMessage(GET_DEV_ALARM_OK);
                } else {
                    // Clearing alarmMotion on failure makes saveMotionAlarm ignore later taps.
                    alarmMotion = null;
                    handler.sendEmptyMessage(GET_DEV_ALARM_FAILED);
                }
                super.run();

            }
        }.start();
    }

    /**
     * Only the back button is registered here, and it closes the activity without any write.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.back_btn:
                finish() ;break;
        }
    }
}
