/*
 * Lets the user edit a device's recording plan, received through the launching intent, and save it
 * back to that device. The mode radio buttons hold one recording mode per stream. The list shows
 * one weekday's schedule sections, and its checkboxes write enable flags straight into the shared
 * valueBean. The week, copy-to-weeks and time pickers are separate screens whose replies arrive in
 * onActivityResult and also change valueBean in place. Nothing reaches the device until the save
 * button runs setVideoPlan, which sends the whole bean from a background thread and reports back
 * through the handler on the main thread.
 */
package com.garlatia.xvrview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.garlatia.AppMain;
import com.garlatia.adapter.VideoPlanAdapter;
import com.garlatia.entity.MultipleSelectBean;
import com.garlatia.entity.Show;
import com.garlatia.entity.SingleSelectBean;
import com.garlatia.entity.json.VideoPlanInfo;
import com.garlatia.ui.component.ShowProgress;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the back, save, week and copy views, which are wired up in
 * initWidget.
 */
public class EditVideoPlanActivity extends Activity implements View.OnClickListener {

    /**
     * The three request codes tell onActivityResult which picker is replying, and so which part of
     * valueBean to change.
     */
    public static final int REQ_SELECT_WEEK = 101;
    public static final int REQ_SELECT_WEEKS = 102;

    public static final int REQ_SELECT_PLAN_TIME = 103;

    private TextView tv_week;
    /**
     * weeks holds the weekday labels from the resources, and week indexes into it. initData also
     * matches week against each entry's week field, while onActivityResult uses it as a list
     * position in week_sect.
     */
    private String[] weeks;
    private int week = 0;

    private LinearLayout ll_main_stream_configuration;
    private LinearLayout ll_sub_stream_configuration;
    /**
     * Each button's position in these arrays is the record_state value it stands for: initData
     * checks rb_mains[record_state], and setVideoPlan writes the index of the checked button back.
     */
    private RadioButton[] rb_mains;
    private RadioButton[] rb_subs;
    // Set once initData has checked the stored recording modes; later calls keep the user's choice.
    private boolean modesShown;

    private VideoPlanAdapter mAdapter;

    private String deviceId;
    /**
     * The plan being edited, which later edits change in place; it is serialized whole when
     * saving.
     */
    private VideoPlanInfo.ValueBean valueBean;
    private AppMain appMain;
    private static final int SET_OK = 0;
    private static final int SET_FAIL = 1;
    private ShowProgress progressDialog;

    /**
     * The extra keys must match the ones read in onCreate. The caller gets RESULT_OK under reqCode
     * only after the device accepts the save.
     */
    public static void startForResult(Activity activity, int reqCode, VideoPlanInfo.ValueBean valueBean, String deviceId){
        Intent intent = new Intent(activity, EditVideoPlanActivity.class);
        intent.putExtra("VIDEO_PLAN_VALUE", valueBean);
        intent.putExtra("currentId", deviceId);
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video_plan);

        appMain = (AppMain) getApplicationContext();

        progressDialog = new ShowProgress(EditVideoPlanActivity.this);

        weeks = getResources().getStringArray(R.array.weeks);
        valueBean = getIntent().getParcelableExtra("VIDEO_PLAN_VALUE");
        deviceId = getIntent().getStringExtra("currentId");

        // initWidget must run first, because initData uses tv_week, the radio button arrays and
        // mAdapter.
        initWidget();
        initData();
    }

    /**
     * Runs on create, after a new week is chosen and after a time range is set, so it must be safe
     * to call again. The label and list refresh every time, but the mode block runs only once.
     */
    private void initData(){
        tv_week.setText(weeks[week]);

        List<VideoPlanInfo.ValueBean.SwtichBean> swtich = valueBean.getSwtich();
        if(swtich != null && swtich.size() != 0 && !modesShown){
            modesShown = true;
            for(VideoPlanInfo.ValueBean.SwtichBean swtichBean : swtich){
                // Each stream's settings block is made visible only if a swtich entry for that
                // stream exists. Entries with other stream values are skipped.
                if(swtichBean.getStream() == 0){
                    ll_main_stream_configuration.setVisibility(View.VISIBLE);
                    try{
                        // A record_state outside 0 to 2 throws an index exception, which is caught
                        // and logged, leaving no button checked for that stream.
                        rb_mains[swtichBean.getRecord_state()].setChecked(true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(swtichBean.getStream() == 1){
                    ll_sub_stream_configuration.setVisibility(View.VISIBLE);
                    try{
                        rb_subs[swtichBean.getRecord_state()].setChecked(true);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        // If several entries share the week, the last one's schedule is shown. If none matches,
        // the list keeps the previous week's rows.
        for(VideoPlanInfo.ValueBean.PlanBean.WeekSectBean weekSectBean : valueBean.getPlan().getWeek_sect()){
            if(weekSectBean.getWeek() == week){
                mAdapter.replaceData(weekSectBean.getSchedule());
            }
        }
    }

    private void initWidget(){
        tv_week = (TextView) findViewById(R.id.tv_week);

        ll_main_stream_configuration = (LinearLayout) findViewById(R.id.ll_main_stream_configuration);
        ll_sub_stream_configuration = (LinearLayout) findViewById(R.id.ll_sub_stream_configuration);

        RadioButton rb_close_main = (RadioButton) findViewById(R.id.rb_close_main);
        RadioButton rb_close_sub = (RadioButton) findViewById(R.id.rb_close_sub);

        RadioButton rb_manual_video_main = (RadioButton) findViewById(R.id.rb_manual_video_main);
        RadioButton rb_manual_video_sub = (RadioButton) findViewById(R.id.rb_manual_video_sub);

        RadioButton rb_configure_video_main = (RadioButton) findViewById(R.id.rb_configure_video_main);
        RadioButton rb_configure_video_sub = (RadioButton) findViewById(R.id.rb_configure_video_sub);

        rb_mains = new RadioButton[]{rb_close_main,
                rb_manual_video_main, rb_configure_video_main};
        rb_subs = new RadioButton[]{rb_close_sub,
                rb_manual_video_sub, rb_configure_video_sub};

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new VideoPlanAdapter(R.layout.item_video_plan);
        mAdapter.bindToRecyclerView(recyclerView);
        // ll_time opens the time picker with the row position, which returns in the "position"
        // extra. Each checkbox stores 1 when checked and 0 otherwise into that row's item.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int i = view.getId();
                if (i == R.id.ll_time) {
                    SelectPlanTimeActivity.startForResult(EditVideoPlanActivity.this, REQ_SELECT_PLAN_TIME, position);
                } else if (i == R.id.cb_motion) {
                    mAdapter.getData().get(position).setEna_motion(((CheckBox) view).isChecked() ? 1 : 0);
                } else if (i == R.id.cb_alarm) {
                    mAdapter.getData().get(position).setEna_inputalarm(((CheckBox) view).isChecked() ? 1 : 0);
                } else if (i == R.id.cb_analy) {
                    mAdapter.getData().get(position).setEna_analyalarm(((CheckBox) view).isChecked() ? 1 : 0);
                } else if (i == R.id.cb_general) {
                    mAdapter.getData().get(position).setEna_general(((CheckBox) view).isChecked() ? 1 : 0);
                }
            }
        });

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.menu_btn1).setOnClickListener(this);
        findViewById(R.id.ll_week).setOnClickListener(this);
        findViewById(R.id.ll_copy).setOnClickListener(this);
    }

    /**
     * The progress dialog shows first and is dismissed by the handler. Then the checked buttons
     * are turned into record_state values.
     */
    private void setVideoPlan(){
        progressDialog.show();
        // The checked index is written to every swtich entry for stream 0, and the sub loop does
        // the same for stream 1. If no button is checked, the stored state stays as it was.
        for(int i = 0; i < rb_mains.length; i++){
            if(rb_mains[i].isChecked()){
                List<VideoPlanInfo.ValueBean.SwtichBean> swtich = valueBean.getSwtich();
                if(swtich != null && swtich.size() != 0){
                    for(VideoPlanInfo.ValueBean.SwtichBean swtichBean : swtich){
                        if(swtichBean.getStream() == 0){
                            swtichBean.setRecord_state(i);
                        }
                    }
                }
            }
        }
        for(int i = 0; i < rb_subs.length; i++){
            if(rb_subs[i].isChecked()){
                List<VideoPlanInfo.ValueBean.SwtichBean> swtich = valueBean.getSwtich();
                if(swtich != null && swtich.size() != 0){
                    for(VideoPlanInfo.ValueBean.SwtichBean swtichBean : swtich){
                        if(swtichBean.getStream() == 1){
                            swtichBean.setRecord_state(i);
                        }
                    }
                }
            }
        }

        // The custom call to the player client runs off the main thread. Its outcome returns only
        // as a SET_OK or SET_FAIL message to the handler.
        new Thread() {
            public void run() {
                // The break at the end means the body runs exactly once. When deviceId is empty,
                // no request is sent and no message is posted.
                while (true) {
                    if (!TextUtils.isEmpty(deviceId)) {
                        PlayerClient playerClient = appMain.getPlayerclient();

                        // The request wraps the edited valueBean with fixed operation and request
                        // type values, and is serialized by Gson.
                        VideoPlanInfo videoPlanInfo = new VideoPlanInfo();
                        videoPlanInfo.setOperation(106);
                        videoPlanInfo.setRequest_Type(1);
                        videoPlanInfo.setValue(valueBean);
                        Gson gson = new Gson();
                        String inputJson = gson.toJson(videoPlanInfo);
                        Log.d("CallCustomFunc", "inputJson:" + inputJson);
                        // The JSON goes out as bytes in the platform default charset.
                        byte[] retBytes = playerClient.CallCustomFunc(deviceId, 66051, inputJson.getBytes());

                        if (retBytes != null) {
                            // The reply is trimmed before parsing. Only result == 1 counts as
                            // success. A null reply or any other result posts SET_FAIL.
                            String retJson = new String(retBytes).trim();
                            Log.d("CallCustomFunc", "CallCustomFunc:" + retJson);
                            VideoPlanInfo rep = JSON.parseObject(retJson,VideoPlanInfo.class);

                            if (rep != null && rep.getResult() == 1) {
                                Log.d("videoPlanInfoRep", rep.toString() + "");
                                handler.sendEmptyMessage(SET_OK);
                            }else {
                                handler.sendEmptyMessage(SET_FAIL);
                            }
                        }else {
                            handler.sendEmptyMessage(SET_FAIL);
                        }
                    }
                    break;
                }

                super.run();
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn1:
                setVideoPlan();
                break;
            case R.id.ll_week:
                SelectWeekActivity.startForResult(this, REQ_SELECT_WEEK);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.ll_copy:
                SelectWeeksActivity.startForResult(this, REQ_SELECT_WEEKS);
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            EditVideoPlanActivity.this.progressDialog.dismiss();
            super.handleMessage(msg);
            switch (msg.what){
                case SET_OK:
                    Show.toast(EditVideoPlanActivity.this, R.string.set_ok);
                    // Reports success to the caller of startForResult before the screen closes. On
                    // failure the screen stays open so the user can retry.
                    setResult(RESULT_OK);
                    EditVideoPlanActivity.this.finish();
                    break;
                case SET_FAIL:
                    Show.toast(EditVideoPlanActivity.this, R.string.set_fail);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored. With RESULT_OK, data and its extras are
        // expected to be present.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_SELECT_WEEK) {
                SingleSelectBean selectBean = data.getParcelableExtra("SelectWeek");
                // Only the shown week changes here. initData then reloads its schedule into the
                // list.
                week = selectBean.getIntValue();
                initData();
            } else if (requestCode == REQ_SELECT_WEEKS) {
                ArrayList<MultipleSelectBean> selectBeans = data.getParcelableArrayListExtra("SelectWeeks");

                for (int i = 0; i < selectBeans.size(); i++) {
                    // The chosen values are used as list positions in week_sect, unlike initData,
                    // which matches on the week field. Both ways agree only when each entry's
                    // position equals its week value. Each target gets its own copy of the current
                    // week's sections.
                    List<VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean> sections = new ArrayList<>();
                    // Each section is copied with copy(), so later edits to one week do not change
                    // another.
                    for (VideoPlanInfo.ValueBean.PlanBean.WeekSectBean.ScheduleBean section : valueBean.getPlan().getWeek_sect().get(week).getSchedule()) sections.add(section.copy());
                    valueBean.getPlan().getWeek_sect().get(selectBeans.get(i).getIntValue()).setSchedule(sections);
                }
                // The copies exist only in valueBean until the user saves.
                Show.toast(this, R.string.copy_succeed);
            } else if (requestCode == REQ_SELECT_PLAN_TIME) {
                // A missing extra defaults to 0, for example position 0 for the first row. Here
                // week is used as a list position in week_sect.
                int startTime = data.getIntExtra("startTime", 0);
                int endTime = data.getIntExtra("endTime", 0);
                int position = data.getIntExtra("position", 0);
                valueBean.getPlan().getWeek_sect().get(week).getSchedule().get(position).setStart_time(startTime);
                valueBean.getPlan().getWeek_sect().get(week).getSchedule().get(position).setEnd_time(endTime);

                // Reloads the list so the row shows the new start and end times.
                initData();
            }
        }

    }


}
