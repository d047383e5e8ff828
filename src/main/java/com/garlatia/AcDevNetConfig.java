/*
 * Reads a device's network settings (DHCP flag, IP address, netmask, gateway, two DNS servers,
 * TCP/HTTP/client ports, MTU) through PlayerClient.CallCustomFunc, shows them in a form and writes
 * edits back. onCreate picks a direct (vendor id, address, port) or cloud (device id) connection
 * from the node's mode, and each request uses that route. Every device call runs on a worker
 * thread and posts a result code to the handler, which runs on the UI thread. devIpInfo holds the
 * current settings; it is null until the first read succeeds, and both the DHCP checkbox listener
 * and Save do nothing while it is null. tempDevIpInfo is copied before each write so a failed
 * write can be undone.
 */
package com.garlatia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevIpInfo;
import com.garlatia.entity.json.DevNetInfoRet;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.rview.R;

public class AcDevNetConfig extends Activity implements View.OnClickListener{

    private AppMain appMain;
    private CheckBox ck_is_auto_getIp;
    private EditText ed_ip,ed_netmask,ed_gateway,ed_dns_st,ed_dns_ed,ed_tcp,ed_http
    ,ed_client_port,ed_mtu;
    private Button back;
    public ShowProgress pd;
    private String curId;
    PlayNode curNode;
    /**
     * Settings read from the device and then edited in place by Save or the DHCP toggle;
     * createInputJson serializes this object.
     */
    private DevIpInfo devIpInfo;
    private DevIpInfo tempDevIpInfo;

    TDevNodeInfor curInfo;
    /**
     * Set while a DHCP-toggle write is in flight, so that a success message keeps the screen open
     * instead of finishing it.
     */
    private boolean isSwitch = false;
    PlayerClient pc;
    public String dev_user,dev_pwd;
    String devAddr;
    public String umid;
    public int iVendorId,devPort;
    /**
     * Created as a field on the UI thread, so messages posted by the worker threads are handled
     * there. Codes: 0 write ok, 1 write failed, 2 read failed, 3 read ok with the settings in obj.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed first for every code, since each message ends one request.
            if (pd!=null&&pd.isShowing())pd.dismiss();
            switch (msg.what){
                case 0:
                    Show.toast(AcDevNetConfig.this,R.string.set_ok);
                   // A Save closes the screen; a DHCP toggle stays open. The checkbox already
                   // shows the new state, so this setChecked changes nothing and does not re-fire
                   // the listener.
                   if (!isSwitch) finish();
                   else{
                       ck_is_auto_getIp.setChecked(devIpInfo.Net_DHCP==1);
                       isSwitch = false;
                   }
                    break;
                case 1:
                    isSwitch = false;
                    // devIpInfo is nulled before setChecked so the listener, which ignores changes
                    // while devIpInfo is null, does not send another write while the box is
                    // reverted. Example: the user ticks the box (DHCP 0 to 1), the device rejects
                    // it; the box is unticked, IP fields re-enabled and devIpInfo restored with
                    // DHCP 0.
                    devIpInfo = null;
                    ck_is_auto_getIp.setChecked(tempDevIpInfo.Net_DHCP==1);
                    confirmCheckBoxState();
                    devIpInfo = tempDevIpInfo;
                    Show.toast(AcDevNetConfig.this,R.string.set_fail);
                    break;
                case 2:
                    Show.toast(AcDevNetConfig.this,R.string.get_failed);
                    // Without a successful read there are no settings to edit, so the screen
                    // closes.
                    finish();
                    break;
                case 3:
                        if (msg.obj!=null){
                            // The box is set before devIpInfo is assigned; on the first load
                            // devIpInfo is still null, so the listener fires without sending a
                            // write.
                            ck_is_auto_getIp.setChecked(((DevIpInfo)msg.obj).Net_DHCP==1);
                            devIpInfo = (DevIpInfo)msg.obj;
                            Log.d("ConfigTest", "devIpInfo: Net_IPAddr = " + devIpInfo.Net_IPAddr + "\n" + " Net_Netmask = " + devIpInfo.Net_Netmask + "\n"
                                    + " Net_Gateway =" + devIpInfo.Net_Gateway + "\n" + " Net_MainDNS = " + devIpInfo.Net_PreferredDNS + "\n"
                                    + " Net_SpareDNS = " + devIpInfo.Net_SpareDNS + "\n" + " Net_TcpPort = " + devIpInfo.Net_TCPPort + "\n"
                                    + " Net_HttpPort = " + devIpInfo.Net_HTTPPort + "\n" + " Net_ClientPort = " + devIpInfo.Net_ClientPort + "\n"
                                   + " Net_Mtu = " + devIpInfo.Net_MTU);
                            // setText sets the checkbox again with the same value, which does not
                            // notify the listener.
                            setText(devIpInfo);
                        }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dev_ip);
        appMain = (AppMain) getApplicationContext();
        appMain.getPlayerclient();
        ck_is_auto_getIp = (CheckBox) findViewById(R.id.ck_isauto_get_ip);
        ed_ip = (EditText) findViewById(R.id.ed_ip);
        ed_netmask = (EditText) findViewById(R.id.ed_netmask);
        ed_gateway = (EditText) findViewById(R.id.ed_gateway);
        ed_dns_st = (EditText) findViewById(R.id.ed_dns_st);
        ed_dns_ed = (EditText) findViewById(R.id.ed_dns_ed);
        ed_tcp = (EditText) findViewById(R.id.ed_tcp_set);
        ed_http = (EditText) findViewById(R.id.ed_http_set);
        ed_client_port = (EditText) findViewById(R.id.ed_client_port);
        ed_mtu = (EditText) findViewById(R.id.ed_mtu);
        // The node id comes from the launching intent and is looked up in the app's node list; its
        // device id and connection mode are turned into connection details.
        curId = getIntent().getStringExtra("currentId");
        curNode = CommonData.getPlayNode(appMain.getNodeList(), curId);
        curInfo = TDevNodeInfor.changeToTDevNodeInfor(curNode.getDeviceId(),curNode.node.iConnMode);
        // Only the direct and cloud modes fill in routing data; the credentials below are taken in
        // either case.
        if (curInfo.iConnMode== PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
            iVendorId = curInfo.dwVendorId;
            devAddr = curInfo.pAddress;
            devPort = curInfo.devport;
            Log.d("ConfigTest","AcDevNet --- iVendorId = "+iVendorId+",devAddr = "+devAddr+",devPort = "+devPort);
        } else if (curInfo.iConnMode==PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD){
            umid = curInfo.pDevId ;
            Log.d("ConfigTest","AcDevIp --- umid = "+umid);
        }
        dev_user = curInfo.pDevUser;
        dev_pwd = curInfo.pDevPwd;
        Log.d("ConfigTest", "AcDevIp --- devuser = " + dev_user);
        findViewById(R.id.net_back_btn).setOnClickListener(this);
        findViewById(R.id.btn_ip_reset).setOnClickListener(this);
        findViewById(R.id.btn_ip_save).setOnClickListener(this);
        ck_is_auto_getIp.setOnCheckedChangeListener(onCheckedChangeListener);
        initData();
        // Loads the current settings right away; the form stays mostly blank until message 3
        // arrives.
        getData(0);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs when the user toggles the checkbox and also when code calls setChecked with a different
     * value; the devIpInfo null check keeps code-driven changes from sending writes.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (devIpInfo!=null){
                //修改当前dhcp
                showProgressDialog("");
                // Set before the write starts so the handler's success branch knows to keep the
                // screen open.
                isSwitch=true;
                // tempDevIpInfo is what the failure branch puts back into devIpInfo.
                tempDevIpInfo = JSON.parseObject(JSON.toJSONString(devIpInfo), DevIpInfo.class);
                // Net_DHCP 1 becomes 0 and any other value becomes 1, matching the box's new
                // state.
                devIpInfo.Net_DHCP = devIpInfo.Net_DHCP==1?0:1;
                // The checkbox has already changed by the time this listener runs, so the IP
                // fields are enabled or greyed to match it.
                confirmCheckBoxState();
                String inputJson = createInputJson();
                if (curInfo.iConnMode==PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER){
                    sendData(iVendorId,devAddr,devPort,dev_user,dev_pwd,inputJson);
                }
                else if (curInfo.iConnMode==PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD){
                    sendData(umid, dev_user, dev_pwd, inputJson);
                }
            }
        }
    };
    /**
     * Fills every field from the given settings; numeric fields are turned into text by string
     * concatenation.
     */
    protected void  setText(DevIpInfo devIpInfo){
        ck_is_auto_getIp.setChecked(devIpInfo.Net_DHCP==1);
        ed_ip.setText(devIpInfo.Net_IPAddr);
        ed_netmask.setText(devIpInfo.Net_Netmask);
        ed_gateway.setText(devIpInfo.Net_Gateway);
        ed_dns_st.setText(devIpInfo.Net_PreferredDNS);
        ed_dns_ed.setText(devIpInfo.Net_SpareDNS);
        ed_tcp.setText(""+devIpInfo.Net_TCPPort);
        ed_http.setText(""+devIpInfo.Net_HTTPPort);
        ed_client_port.setText(""+devIpInfo.Net_ClientPort);
        ed_mtu.setText(""+devIpInfo.Net_MTU);
    }

    /**
     *  获取设备ip
     */
    private void getData(final int iChNo){

        // The dialog is shown on the UI thread before the worker starts; the handler dismisses it.
        showProgressDialog("");
        new Thread() {
            @Override
            public void run() {
                // CallCustomFunc returns the device's reply directly, so it is called on this
                // worker thread rather than the UI thread.
                PlayerClient pc = appMain.getPlayerclient();

                JSONObject input = new JSONObject();
                // Request_Type 0 asks for the settings with no Value; write requests send
                // Request_Type 1 with the settings under Value.
                input.put("Operation",1);
                input.put("Request_Type",0);
                String inputJson = input.toString();

                Log.d("ConfigTest", "inputJson:" + inputJson);
                byte[] bytes =new byte[99];

                if (curInfo.iConnMode==PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER)
                    bytes = pc.CallCustomFunc(iVendorId, devAddr, devPort, dev_user, dev_pwd,
                            2306867, inputJson.getBytes());
                else if (curInfo.iConnMode==PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD)
                  bytes =  pc.CallCustomFunc(umid, dev_user, dev_pwd,
                            2306867, inputJson.getBytes());
                Log.d("ConfigTest",curInfo.iConnMode+" - "+bytes);
                // A null or empty reply is treated like a failed read (code 2), which closes the
                // screen.
                if (bytes != null && bytes.length > 0) {
                    // trim also drops leading and trailing NUL and other control characters, so
                    // padding in the byte buffer does not reach the JSON parser.
                    String resultData = new String(bytes).trim();
                    Log.d("CallCustomFunc", "CallCustomFunc:" + resultData);
                    DevNetInfoRet ret = JSON.parseObject(resultData, DevNetInfoRet.class);

                    if (ret != null && ret.Result == 1) {

                        // Only the Value part of the reply is passed on; case 3 casts it to
                        // DevIpInfo.
                        handler.sendMessage(Message.obtain(handler,3,ret.Value));
                    }else {
                        handler.sendEmptyMessage(2);
                    }
                }else {
                    handler.sendEmptyMessage(2);
                }
                super.run();
            }
        }.start();
    }


    /**
     * Sends one write request over the direct route (vendor id, address, port) on a worker thread
     * and reports the outcome to the handler.
     */
    private void sendData(final int iVendorId, final String devAddr, final int devPort, final String dev_user, final String dev_pwd, final String inputJson) {
        new Thread() {
            @Override
            public void run() {
                pc = appMain.getPlayerclient();
                byte[] bytes = pc.CallCustomFunc(iVendorId, devAddr, devPort, dev_user, dev_pwd,
                        2306867, inputJson.getBytes());
                Log.d("ConfigTest", String.valueOf(bytes));
                if (bytes != null) {
                    String resultData = new String(bytes).trim();
                    Log.d("CallCustomFunc", "CallCustomFunc:" + resultData);
                    DevNetInfoRet ret = JSON.parseObject(resultData, DevNetInfoRet.class);

                    // Result 1 posts 0; a null parse or any Result other than 200 posts 1; a
                    // Result of exactly 200 posts no message.
                    if (ret != null && ret.Result == 1) {
                        handler.sendEmptyMessage(0);
                    }else if (ret == null || ret.Result!= 200){
                        handler.sendEmptyMessage(1);
                    }
                }else {
                    handler.sendEmptyMessage(1);
                }
                super.run();
            }
        }.start();
    }
    /**
     * Same as the direct variant but routed by device id through the cloud, with the same
     * result-to-message mapping.
     */
    private void sendData(final String umid, final String dev_user, final String dev_pwd, final String inputJson) {
        new Thread() {
            @Override
            public void run() {
                pc = appMain.getPlayerclient();
                byte[] bytes = pc.CallCustomFunc(umid, dev_user, dev_pwd,
                        2306867, inputJson.getBytes());
                Log.d("ConfigTest", String.valueOf(bytes));
                if (bytes != null) {
                    String resultData = new String(bytes).trim();
                    Log.d("CallCustomFunc", "CallCustomFunc:" + resultData);
                    DevNetInfoRet ret = JSON.parseObject(resultData, DevNetInfoRet.class);

                    if (ret != null && ret.Result == 1) {
                        handler.sendEmptyMessage(0);
                    }else if (ret == null || ret.Result!= 200)
                    {handler.sendEmptyMessage(1);}
                }else {
                    handler.sendEmptyMessage(1);
                }
                super.run();
            }
        }.start();
    }

    private void sendData(final int iChNo) {
        new Thread() {

            @Override
            public void run() {
                if (devIpInfo != null) {
                    PlayerClient pc = appMain.getPlayerclient();
                    JSONObject input = new JSONObject();
                    input.put("Operation",1);
                    input.put("Request_Type",1);
                    input.put("Result",1);
                    input.put("Value",devIpInfo);
                    String inputJson = input.toString();
                    Log.d("CallCustomFunc",""+inputJson);
                    byte[] bytes =null;

                    if (curInfo.iConnMode==PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER)
                    bytes = pc.CallCustomFunc(iVendorId, devAddr, devPort, dev_user, dev_pwd,
                            2306867, inputJson.getBytes());
                   else
                        if (curInfo.iConnMode==PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD)
                        { bytes = pc.CallCustomFunc(umid, dev_user, dev_pwd,
                                2306867, inputJson.getBytes());}

                    Log.d("ConfigTest", String.valueOf(bytes));
                    if (bytes != null) {
                        String resultData = new String(bytes).trim();
                        Log.d("CallCustomFunc", "CallCustomFunc:" + resultData);
                        DevNetInfoRet ret = JSON.parseObject(resultData, DevNetInfoRet.class);

                        if (ret != null && ret.Result == 1) {
                            handler.sendEmptyMessage(0);

                        }else if (ret == null || ret.Result!= 200){
                            handler.sendEmptyMessage(1);
                        }
                    }else {
                        handler.sendEmptyMessage(1);
                    }
                }
                super.run();
            }
        }.start();
    }

    /**
     * 显示加校验等待框
     */
    public void showProgressDialog(String str) {
        // One dialog is created lazily and reused for every request; touches outside it do not
        // close it, while the back key is handled in onKeyDown.
        if (pd == null) {

            pd = new ShowProgress(this);
            pd.setCanceledOnTouchOutside(false);
        }
        pd.setMessage(str);
        pd.show();
    }

    private void initData() {

        // Clears these four fields before the read so no stale text shows while waiting.
        ed_dns_st.setText("");
        ed_dns_ed.setText("");
        ed_tcp.setText("");
        ed_http.setText("");

    }

    /**
     * Clears every field on screen; devIpInfo itself stays unchanged until Save copies the fields
     * into it.
     */
    private void reset(){
        ed_tcp.setText("");
        ed_http.setText("");
        ed_dns_ed.setText("");
        ed_dns_st.setText("");
        ed_gateway.setText("");
        ed_netmask.setText("");
        ed_ip.setText("");
        ed_ip.requestFocus();
        ed_client_port.setText("");
        ed_mtu.setText("");
    }

    private void confirmCheckBoxState() {
        // Only IP, netmask and gateway follow DHCP; the DNS, port and MTU fields stay editable
        // either way.
        if (ck_is_auto_getIp.isChecked()) {
            ed_ip.setEnabled(false);
            ed_ip.setTextColor(Color.GRAY);
            ed_netmask.setEnabled(false);
            ed_netmask.setTextColor(Color.GRAY);
            ed_gateway.setEnabled(false);
            ed_gateway.setTextColor(Color.GRAY);
        } else {
            ed_ip.setEnabled(true);
            ed_ip.setTextColor(getResources().getColor(R.color.front_black));
            ed_netmask.setEnabled(true);
            ed_netmask.setTextColor(getResources().getColor(R.color.front_black));
            ed_gateway.setEnabled(true);
            ed_gateway.setTextColor(getResources().getColor(R.color.front_black));
        }

    }


    /**
     * Serializes devIpInfo as it is at call time, so all edits must be copied into it before this
     * is called; the result has Operation 1, Request_Type 1, Result 1 and the settings under
     * Value.
     */
    private String createInputJson() {
        JSONObject input = new JSONObject();
        input.put("Operation",1);
        input.put("Request_Type",1);
        input.put("Result",1);
        input.put("Value",devIpInfo);
        String inputJson = input.toString();
        Log.d("CallCustomFunc",""+inputJson);
   return inputJson;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.net_back_btn:
                finish();
                break;
            case R.id.btn_ip_reset:
                reset();
                break;
            case R.id.btn_ip_save:
               if (devIpInfo!=null){
                   // The JSON round trip gives a separate copy, so the edits below do not touch
                   // the snapshot.
                   tempDevIpInfo = JSON.parseObject(JSON.toJSONString(devIpInfo), DevIpInfo.class);
                   devIpInfo.Net_IPAddr = ed_ip.getText().toString().trim();
                   devIpInfo.Net_Netmask = ed_netmask.getText().toString().trim();
                   devIpInfo.Net_Gateway = ed_gateway.getText().toString().trim();
                   devIpInfo.Net_PreferredDNS = ed_dns_st.getText().toString().trim();
                   devIpInfo.Net_SpareDNS = ed_dns_ed.getText().toString().trim();
                   // Port and MTU fields must hold integers. An empty field, as Reset leaves it,
                   // is reported and nothing is sent.
                   try {
                       devIpInfo.Net_TCPPort = Integer.parseInt(ed_tcp.getText().toString().trim());
                       devIpInfo.Net_HTTPPort = Integer.parseInt(ed_http.getText().toString().trim());
                       devIpInfo.Net_ClientPort = Integer.parseInt(ed_client_port.getText().toString().trim());
                       devIpInfo.Net_MTU = Integer.parseInt(ed_mtu.getText().toString().trim());
                   } catch (NumberFormatException e) {
                       Show.toast(AcDevNetConfig.this, R.string.input_not_empty);
                       break;
                   }
                   // invalid DNS entries only warn; they do not stop the save
                   if (!isIPAddressValid(devIpInfo.Net_PreferredDNS)){pd.dismiss();
                       Show.toast(AcDevNetConfig.this,getResources().getString(R.string.main_dns_invalid));
                   }else if (!isIPAddressValid(devIpInfo.Net_SpareDNS))
                   {pd.dismiss();
                       Show.toast(AcDevNetConfig.this,getResources().getString(R.string.spare_dns_invalid));
                   }
                   // IP, netmask and gateway are checked in that order; the first invalid one
                   // shows its toast and nothing is sent. They are checked even when DHCP has
                   // disabled those fields.
                   if (!isIPAddressValid(devIpInfo.Net_IPAddr))
                   {pd.dismiss();
                       Show.toast(AcDevNetConfig.this,getResources().getString(R.string.ip_invalid));
                   }else if (!isIPAddressValid(devIpInfo.Net_Netmask))
                   {pd.dismiss();
                       Show.toast(AcDevNetConfig.this,getResources().getString(R.string.netmask_invalid));
                   }else if (!isIPAddressValid(devIpInfo.Net_Gateway))
                   {pd.dismiss();
                       Show.toast(AcDevNetConfig.this,getResources().getString(R.string.gateway_invalid));
                   }
                   else {if(devIpInfo!=null){
                       String  inputJson = createInputJson();

                   if (curInfo.iConnMode==PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER){
                       sendData(iVendorId,devAddr,devPort,dev_user,dev_pwd,inputJson);} else
                   if (curInfo.iConnMode==PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD){
                       sendData(umid, dev_user, dev_pwd, inputJson);}
                   }
                   }
               }
                break;

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses a visible dialog and shows a cancellation toast, then goes on to the
        // default back handling. The worker thread keeps running and its message still reaches the
        // handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
                Show.toast(AcDevNetConfig.this, "已取消远程数据获取");

            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private Boolean isIPAddressValid(String value) {
        String[] str = value.split("\\.");
        if (str.length == 4) {
            for (int i = 0; i < str.length; i++) {
                int length = str[i].length();
                try {
                    int at = Integer.parseInt(str[i]);
                    if (length >= 0 && length <= 3) {
                        if (length == 2) {
                            if (at < 10 || at > 100) {
                                return false;
                            }
                        } else if (length == 3) {
                            if (at > 255 || at < 100) {
                                return false;
                            }
                        } else if (length == 1&&(at>10||at<0)) {
                                return false;

                        }
                    } else {
                        return false;
                    }
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }




}
