/*
 * Shows the device list kept in AppMain, refreshes it from the server on pull-to-refresh or after
 * a device is added, and polls device online state while the fragment is resumed. Server replies
 * arrive in getDevList, which converts them to PlayNode, stores them in appMain and calls
 * RefreshListView. GetList then reads appMain.getDvrAndCamera() in the background and hands the
 * result to nodeList and the adapter on the UI thread. State polling chains refreshDevState,
 * RefreshDevRunnable, the reply handler and updateDevStateHandler, repeating every 30 seconds
 * until onPause clears isAlive.
 */
package com.garlatia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.websocket.ClientCore;
import com.garlatia.AcAddP2PDevice;
import com.garlatia.AcLive;
import com.garlatia.AcMain;
import com.garlatia.AppMain;
import com.garlatia.adapter.DeviceManagerAdapterNew;
import com.garlatia.entity.OnClickItemToAddListener;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.AddDeviceDialog;
import com.garlatia.utils.CommonData;
import com.rview.R;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class FgMkListManager extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private View view;
    private Button btnMenu, btnAdd;
    private SlidingMenu sm;
    public AppMain appMain;
    /**
     * Static request code used to start AcAddP2PDevice and to recognise its result in
     * onActivityResult.
     */
    public static int requestCode = 10;
    AddDeviceDialog ad;
    private SwipeRefreshLayout swipeLayout;
    private Activity con;
    private ListView listView;
    /**
     * Rows shown in the list, replaced by each GetList result; the constructor makes it non-null
     * before the first load.
     */
    public List<PlayNode> nodeList;
    private List<PlayNode> addToPlayNodeList;
    public int clickPosition = 0;
    public DeviceManagerAdapterNew deviceManagerAdapter;
    public boolean isExanble = false;
    /**
     * True while state polling should continue; refreshDevState sets it and onPause clears it.
     */
    boolean isAlive = false;

    public FgMkListManager() {
        this.nodeList = new ArrayList<PlayNode>();
        addToPlayNodeList = new ArrayList<PlayNode>();
    }

    public SlidingMenu getSm() {
        return sm;
    }

    public void setSm(SlidingMenu sm) {
        this.sm = sm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("slide", "liveFragment-onCreateView");
        // con and appMain are set before RefreshListView, which does nothing while appMain is
        // null.
        con = getActivity();
        appMain = (AppMain) con.getApplication();
        addToPlayNodeList.clear();
        if (view == null) {
            initeView(inflater, container);
        }
        // Reloads from appMain on every view creation, including when the cached view is reused.
        RefreshListView();
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，
        // 要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        Log.w("onResume", "onResume--------->FgListManagerNew");
        // Starts state polling 100 ms after the fragment resumes.
        refreshDevState(100);
        super.onResume();
    }

    OnClickItemToAddListener onClickItemToAddListener;

    public OnClickItemToAddListener getOnClickItemToAddListener() {
        return onClickItemToAddListener;
    }

    public void setOnClickItemToAddListener(
            OnClickItemToAddListener onClickItemToAddListener) {
        this.onClickItemToAddListener = onClickItemToAddListener;
    }

    @SuppressLint("InlinedApi")
    public void initeView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fg_mk_list_manager, container, false);

        btnMenu = (Button) view.findViewById(R.id.menu_btn);
        btnAdd = (Button) view.findViewById(R.id.btn_add);

        btnMenu.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.lvLive);
        // The adapter receives the listener value held at inflate time.
        // setOnClickItemToAddListener only updates the fragment field, so it must be called before
        // initeView for the adapter to see it.
        deviceManagerAdapter = new DeviceManagerAdapterNew(con, this);
        deviceManagerAdapter.setOnClickItemToAddListener(onClickItemToAddListener);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(deviceManagerAdapter);
        swipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // With no sliding menu at inflate time, the menu button is hidden.
        if (sm == null) {
            btnMenu.setVisibility(View.GONE);
        }

    }

    // 刷新ListView
    public void RefreshListView() {
        Log.d("RefreshListView", "RefreshListView---->");
        if (appMain != null) {
            // Each call starts a new GetList that re-reads appMain, so changes made to appMain's
            // nodes show up after this.
            new GetList().execute();
        }
    }

    @Override
    public void onPause() {
        // Clearing isAlive and the pending poll stops the chain. A reply still in flight then
        // finds isAlive false and schedules nothing.
        isAlive = false;
        updateDevStateHandler.removeCallbacks(refreshDevRunnable);
        super.onPause();
        Log.i("onPause", "onPause---->FgListManagerNew");
    }

    @Override
    public void onStop() {
        addToPlayNodeList.clear();
        super.onStop();
        Log.i("slide", "liveFragment--onStop");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // The result comes back through onActivityResult with this requestCode.
                startActivityForResult(new Intent(con, AcAddP2PDevice.class),
                        requestCode);
                break;
            case R.id.menu_btn:
                back();
                break;
        }

    }

    /**
     * Casts the host activity to AcMain, so the fragment must be hosted by AcMain when this runs.
     * In choose-to-play mode it switches the activity to fragment 0; otherwise it opens the
     * sliding menu if one was set.
     */
    public void back() {
        AcMain con = (AcMain) this.con;
        if (AcMain.isChooseToPlay) {
            con.fragmentTransaction(0);
        } else {
            if (sm != null) {
                sm.showMenu();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        PlayNode node = nodeList.get(position);
        // DVR rows toggle their expanded state and camera rows play; any other node type does
        // nothing on click.
        if (node.IsDvr()) {
            boolean isExpanded = node.isExanble;
            isExpanded = !isExpanded;
            node.isExanble = isExpanded;
            // The flag is copied to the appMain node with the same dwNodeId. GetList rebuilds
            // nodeList from appMain, so the change would otherwise be lost.
            for (int i = 0; i < appMain.getNodeList().size(); i++) {
                if (node.getNode().dwNodeId == appMain.getNodeList().get(i).getNode().dwNodeId) {
                    appMain.getNodeList().get(i).isExanble = isExpanded;// 备份
                    break;
                }
            }
            RefreshListView();
        } else if (node.isCamera()) {
            if (nodeList.get(position).isOnline()) {
                if (onClickItemToAddListener != null) {
                    // While the adapter shows its selector, taps on cameras do not start playback.
                    if (!deviceManagerAdapter.isShowSelecter()) {
                        onClickItemToAddListener
                                .playItemNode(nodeList.get(position));
                    }

                } else {
                    // Without a listener, the camera opens in AcLive with the node passed as an
                    // extra.
                    startActivity(new Intent(getActivity(), AcLive.class)
                            .putExtra("node", nodeList.get(position)));
                }
            } else {
                Show.toast(this.con, R.string.camera_offline);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v,
                                   final int position, long id) {
        // Returning true consumes the long press, so it does nothing and no item click follows it.
        return true;
    }

    @SuppressLint("HandlerLeak")
    private Handler GetDevListhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            getDevList(msg);
        }

    };

    @Override
    public void onRefresh() {
        // Asks the server for the node list; the reply reaches getDevList through
        // GetDevListhandler.
        ClientCore.getInstance().getNodeList("", 0, 0, GetDevListhandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "fgListonActivityResult: requestCode="
                + requestCode + ",resultCode=" + resultCode);
        // Only a successful return from AcAddP2PDevice triggers a new server fetch.
        if (requestCode == FgMkListManager.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                ClientCore.getInstance().getNodeList("", 0, 0, GetDevListhandler);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    void getDevList(Message msg) {
        ResponseDevList list = (ResponseDevList) msg.obj;
        // A null reply or header counts as a transport failure, and msg.what is logged as the
        // error. A header code other than 200 is a server-side failure. Both cases just stop the
        // refresh spinner.
        if (list != null && list.h != null) {
            int code = list.h.e;
            if (code == 200) {
                List<DevItemInfo> infoList = list.b.nodes;
                List<PlayNode> playNodes = new ArrayList<PlayNode>();
                PlayNode playNode = null;
                for (int i = 0; i < infoList.size(); i++) {
                    DevItemInfo item = infoList.get(i);
                    // Null entries are skipped, so playNodes can be shorter than infoList.
                    if (item != null) {
                        playNode = PlayNode.ChangeData(item);
                        playNodes.add(playNode);
                    }
                }
                // Child routes are set up on the new list before it replaces appMain's list.
                CommonData.GetChildrenRoute(playNodes);
                appMain.setNodeList(playNodes);
                // The swipe spinner is stopped later, in GetList.onPostExecute.
                this.RefreshListView();
                // 开启表示更新设置状态的线程

                updateDevStateHandler.removeCallbacks(refreshDevRunnable);
                // Polling restarts so the new devices get their state after 100 ms instead of
                // waiting up to 30 s.
                refreshDevState(100);

            } else {
                Log.e("getNodeList", "获取设备列表失败!code=" + code);
                swipeLayout.setRefreshing(false);
            }
        } else {
            int errorType = msg.what;
            Log.e("getNodeList", "获取设备列表失败! error=" + errorType);
            swipeLayout.setRefreshing(false);
        }
    }

    public void refreshDevState(int delayMillis) {
        // isAlive is set before posting, so a poll started here keeps rescheduling itself.
        isAlive = true;
        // One poll is pending at a time, so a late reply and a fresh start make a single chain.
        updateDevStateHandler.removeCallbacks(refreshDevRunnable);
        updateDevStateHandler.postDelayed(refreshDevRunnable, delayMillis);
    }

    RefreshDevRunnable refreshDevRunnable = new RefreshDevRunnable();

    class RefreshDevRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on the UI thread through updateDevStateHandler. It only builds the request; the
            // reply arrives in the anonymous Handler below.
            Log.d("getDevState", "开始获取设备状态");
            ClientCore instance = ClientCore.getInstance();
            if (nodeList!=null) {
                // Unique non-empty umids: e.g. three nodes with umids A, A and empty give the list
                // [A].
                List<String> devList = new ArrayList<String>();
                for (int i = 0; i < nodeList.size(); i++) {
                    String umid = nodeList.get(i).umid;
                    String devId = nodeList.get(i).node.sDevId;
                    if (!devList.contains(umid) && !TextUtils.isEmpty(umid)) {
                        devList.add(umid);
                    }
                }
                // With no umid the request is skipped, but the empty message still schedules the
                // next try in 30 s.
                if (devList.size() > 0) {
                    instance.getDevState(devList, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            List<DevState> states = null;
                            boolean isSuccess = false;
                            ResponseDevState response = (ResponseDevState) msg.obj;
                            if (response != null
                                    && response.h != null
                                    && response.h.e == 200) {// 逻辑上成功
                                if (response.b != null && response.b.devs != null) {
                                    isSuccess = true;
                                    states = response.b.devs;
                                    // States are written into appMain's nodes, not into nodeList;
                                    // the following RefreshListView carries them into the list
                                    // through GetList.
                                    List<PlayNode> nodeList = appMain
                                            .getNodeList();
                                    for (int i = 0; i < states.size(); i++) {
                                        DevState state = states.get(i);
                                        for (int j = 0; j < nodeList.size(); j++) {
                                            PlayNode playNode = nodeList.get(j);
                                            // Every node whose umid equals dev_id gets the state,
                                            // so nodes sharing one umid are all updated.
                                            if (state.dev_id.equals(nodeList
                                                    .get(j).umid)) {
                                                playNode.node.ucDevState = state.state;
                                            }
                                        }
                                    }

                                }
                            }
                            if (isSuccess) {
                                // 刷新视图
                                FgMkListManager.this.RefreshListView();
                            }
                            // Sent whether the reply succeeded or not, so one failed request does
                            // not end polling.
                            updateDevStateHandler.sendEmptyMessage(0);
                            super.handleMessage(msg);
                        }
                    });

                } else {
                    updateDevStateHandler.sendEmptyMessage(0);
                }
            }

        }
    }

    /**
     * Each message schedules the next poll 30 000 ms later, but only while isAlive is true.
     */
    Handler updateDevStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isAlive) {
                refreshDevState(1000 * 30);
            }
            super.handleMessage(msg);
        }
    };

    // 从 appMain 读取设备列表并更新适配器
    class GetList extends AsyncTask<Void, Void, Void> {
        boolean isRefresh;
        List<PlayNode> list;

        public GetList() {
            isRefresh = false;
        }

        public GetList(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The list is built on the worker thread. nodeList and the adapter receive it only in
            // onPostExecute, on the UI thread.
            list = appMain.getDvrAndCamera();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Ends a pull-to-refresh spinner once the list is shown.
            if (swipeLayout.isRefreshing()) {
                swipeLayout.setRefreshing(false);
            }
            nodeList = list;
            deviceManagerAdapter.setNodeList(nodeList);
            super.onPostExecute(result);
        }

    }
}
