/*
 * Sends an alarm-settings request for one device through the shared ClientCore singleton and
 * reports the outcome to the caller's Handler. start first hands the core a single connection
 * descriptor built by createConnectInfo from the given PlayNode. It then issues the settings call
 * with the current opcode, the caller's parameters and subopcodes 1 to 5. On a response whose h.e
 * is 200, it clears ucIfArming on matching nodes in the application's node list and sends message
 * 0; otherwise it sends message 1. Call setOpcode before start to replace the default opcode of 2.
 */
package com.garlatia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Player.Source.TDevNodeInfor;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.AppMain;
import com.garlatia.entity.PlayNode;

import java.util.List;

public class CancelAlarmPushThread {
    AppMain appMain;
    Handler handler;
    String deviceId;
    String parameters;
    PlayNode node;
    int opcode = 2;

    /**
     * @param context
     * @param deviceId 需要取消推送的设备
     * @param parameters
     * @param node
     * @param handler 成功时收到消息 0，失败时收到消息 1
     */
    public CancelAlarmPushThread(Context context, String deviceId,String parameters, PlayNode node, Handler handler){
    	// The application context is cast to AppMain, so the app's Application class must be
    	// AppMain or this throws ClassCastException.
    	this.appMain = (AppMain)context.getApplicationContext();
    	this.deviceId = deviceId;
    	this.handler = handler;
    	this.parameters = parameters;
    	this.node = node;
    }

	@SuppressLint("HandlerLeak")
	public void start(){
         int[] subopcode = {1,2,3,4,5};
         String[] deviceIds = {deviceId};
         
         ClientCore core = ClientCore.getInstance();
         P2pConnectInfo[] infos = new P2pConnectInfo[1];
         	P2pConnectInfo info = createConnectInfo(core, node);
         	infos[0] = info;
         	// The descriptor array is passed to the core before the settings request below, which
         	// carries only device ids.
         	core.alarmSettings(infos);

         core.alarmSettings(opcode, parameters, subopcode, new Handler(){
             @Override
             public void handleMessage(Message msg) {
                 // A null msg.obj, or any h.e other than 200, falls through to the failure
                 // message.
                 ResponseCommon response = (ResponseCommon) msg.obj;
                 if( response != null && response.h.e == 200 ){
                		 List<PlayNode> nodeList = appMain.getNodeList();
                		 // Every entry whose sDevId equals deviceId is updated, not only the
                		 // first, so duplicate entries for one device all end with ucIfArming 0.
                		 for(int i=0; i<nodeList.size(); i++){
                			 PlayNode node =  nodeList.get(i);
                			 if(deviceId.equals(nodeList.get(i).node.sDevId)){
                				 node.node.ucIfArming = 0; 
                			 }
                		 }
                		 handler.sendEmptyMessage(0);
                 }else{
                		 handler.sendEmptyMessage(1);
                 }
             }

         }, deviceIds);
	}
    
    public  P2pConnectInfo createConnectInfo(ClientCore core, PlayNode device) {
        P2pConnectInfo info = new P2pConnectInfo();
        // If device is null or changeToTDevNodeInfor returns null, an empty P2pConnectInfo with no
        // fields set is returned rather than null.
        if( device != null ){
        	TDevNodeInfor infor = TDevNodeInfor.changeToTDevNodeInfor(device.getDeviceId(), device.node.iConnMode);
        	if( infor != null ){
	            info = new P2pConnectInfo();
	            info.umid = infor.pDevId;
	            info.user = infor.pDevUser;
	            info.passwd = infor.pDevPwd;
	            info.dev_name = device.getName();
	            info.dev_id = core.encryptDevId(
	                                            device.node.dwNodeId,
	                                            infor.pDevId, 
	                                            infor.iChNo);
	            info.channel = infor.iChNo;
        	}
        }
        return info;
    }
	public int getOpcode() {
		return opcode;
	}

	public CancelAlarmPushThread setOpcode(int opcode) {
		this.opcode = opcode;
		return this;
	}
}
