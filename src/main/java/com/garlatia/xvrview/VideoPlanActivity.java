/*
 * Loads one channel's weekly recording plan from a device and draws it as seven day rows, one
 * VideoPlanTimeView per day. onCreate reads the device id, node id and channel from the intent and
 * finds the node. getVideoPlan then queries the device on a worker thread and posts either the
 * parsed plan or a failure to the handler. The handler dismisses the progress dialog and fills the
 * rows on the UI thread. Picking another channel, or returning from the plan editor with
 * RESULT_OK, starts a fresh load, and the editor receives the last loaded plan held in valueBean.
 */
package com.garlatia.xvrview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.garlatia.AppMain;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.SingleSelectBean;
import com.garlatia.entity.json.ChannelInfoReq;
import com.garlatia.entity.json.VideoPlanInfo;
import com.garlatia.ui.VideoPlanTimeView;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.rview.R;

import java.util.ArrayList;

public class VideoPlanActivity extends Activity implements View.OnClickListener {
    private TextView tv_channel;
    private ShowProgress progressDialog;
    private AppMain appMain;
    private String deviceId;
    private PlayNode node;

    /**
     * Request codes for the two child screens; onActivityResult dispatches on them.
     */
    public final static int REQ_SELECT_CHANNEL = 101;
    public final static int REQ_EDIT_PLAN = 102;

    /**
     * Zero-based channel index sent to the device; it is shown to the user as the index plus one.
     */
    private int iChNo = 0;
    private final int GET_OK = 1;
    private final int GET_FAILED = 2;

    /**
     * Indexed by the week number in the device's response: index 0 holds the seventh row and
     * indices 1 to 6 hold the first six.
     */
    private VideoPlanTimeView[] videoPlanTimeViews = new VideoPlanTimeView[7];
    private VideoPlanInfo.ValueBean valueBean;

    /**
     * Created as a field on the main thread, so messages posted from the worker thread are handled
     * on the UI thread, where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Success and failure messages both end the wait, so the dialog shown in getVideoPlan
            // is dismissed whenever the thread reports back.
            progressDialog.dismiss();
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_OK:
                    // Kept so editPlan can hand the same plan to the editor.
                    valueBean = (VideoPlanInfo.ValueBean) msg.obj;
                    initData(valueBean);
                    break;
                case GET_FAILED:
                    Show.toast(VideoPlanActivity.this, R.string.get_failed);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_plan);
        appMain = (AppMain) getApplicationContext();
        progressDialog = new ShowProgress(this);
        deviceId = getIntent().getStringExtra("currentId");
        String dwNodeId = getIntent().getStringExtra("dwNodeId");
        iChNo = getIntent().getIntExtra("iChNo", 0);
        node = CommonData.getNode(appMain.getNodeList(), dwNodeId);
        initWidget();
        getVideoPlan();
    }

    private void initWidget() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.menu_btn1).setOnClickListener(this);
        findViewById(R.id.ll_channel).setOnClickListener(this);
        tv_channel = (TextView) findViewById(R.id.tv_channel);

        videoPlanTimeViews[1] = (VideoPlanTimeView) findViewById(R.id.videoPlanTimeView_1);
        videoPlanTimeViews[2] = (VideoPlanTimeView) findViewById(R.id.videoPlanTimeView_2);
        videoPlanTimeViews[3] = (VideoPlanTimeView) findViewById(R.id.videoPlanTimeView_3);
        videoPlanTimeViews[4] = (VideoPlanTimeView) findViewById(R.id.videoPlanTimeView_4);
        videoPlanTimeViews[5] = (VideoPlanTimeView) findViewById(R.id.videoPlanTimeView_5);
        videoPlanTimeViews[6] = (VideoPlanTimeView) findViewById(R.id.videoPlanTimeView_6);
        videoPlanTimeViews[0] = (VideoPlanTimeView) findViewById(R.id.videoPlanTimeView_7);
    }

    private void initData(VideoPlanInfo.ValueBean valueBean) {
        for (VideoPlanInfo.ValueBean.PlanBean.WeekSectBean weekSectBean : valueBean.getPlan().getWeek_sect()) {
            // Each week value must lie in 0 to 6 or the array access throws. Days absent from the
            // response keep whatever they last showed.
            videoPlanTimeViews[weekSectBean.getWeek()].refreshData(weekSectBean.getSchedule());
        }
    }

    private void getVideoPlan() {
        // For example, channel index 0 shows as the channel string followed by 1.
        tv_channel.setText(getString(R.string.channel) + (iChNo + 1));
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                // With no device id the thread posts no message.
                if (!TextUtils.isEmpty(deviceId)) {
                    PlayerClient playerClient = appMain.getPlayerclient();
                    ChannelInfoReq req = new ChannelInfoReq();
                    req.setOperation(106);
                    req.setRequest_Type(0);
                    ChannelInfoReq.ValueBean reqBean = new ChannelInfoReq.ValueBean();
                    reqBean.setChannel(iChNo);
                    req.setValue(reqBean);
                    // Gson serializes the request, and the bytes of this JSON go to the device
                    // through CallCustomFunc.
                    String inputJson = new Gson().toJson(req);
                    Log.d("CallCustomFunc", "inputJson:" + inputJson);
                    byte[] result = playerClient.CallCustomFunc(deviceId, 0x00010203, inputJson.getBytes());
                    // A null reply and a reply whose result is not 1 both post GET_FAILED.
                    if (result != null) {

                        // The reply bytes are decoded with the platform default charset, then
                        // trimmed, which strips leading and trailing characters up to space,
                        // including NUL padding.
                        String resultJson = new String(result).trim();
                        Log.d("CallCustomFunc", "CallCustomFunc:" + resultJson);
                        VideoPlanInfo planInfo = JSON.parseObject(resultJson, VideoPlanInfo.class);
                        if (planInfo != null && planInfo.getResult() == 1) {
                            Log.d("channelInfoRep", "" + planInfo.toString());
                            // Message.obtain carries the plan's value object to the handler as
                            // msg.obj.
                            handler.sendMessage(Message.obtain(handler, GET_OK, planInfo.getValue()));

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
            case R.id.ll_channel:
                selectChannel();
                break;
            case R.id.menu_btn1:
                editPlan();
                break;
        }
    }

    private void selectChannel() {
        if (node != null) {
            ArrayList<Integer> channels = new ArrayList<>();
            // Offers channel indices 0 to dev_ch_num minus one; for four channels that is 0, 1, 2
            // and 3. If no node was found, nothing opens.
            for (int i = 0; i < node.dev_ch_num; i++) {
                channels.add(i);
            }
            SelectChannelActivity.startForResult(this, REQ_SELECT_CHANNEL, channels);
        }
    }

    private void editPlan() {
        // valueBean is null until a load succeeds.
        EditVideoPlanActivity.startForResult(this, REQ_EDIT_PLAN, valueBean, deviceId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If a child screen returns any result other than RESULT_OK, the current channel and plan
        // stay as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_SELECT_CHANNEL:
                    SingleSelectBean selectBean = data.getParcelableExtra("SelectChannel");
                    // The chosen bean's int value becomes the new channel, and the plan is then
                    // reloaded for it.
                    iChNo = selectBean.getIntValue();
                    getVideoPlan();
                    break;
                case REQ_EDIT_PLAN:
                    // Reloads from the device so the rows show the plan as it now stands there.
                    getVideoPlan();
                    break;
            }
        }
    }
}
