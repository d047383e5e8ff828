/*
 * start hands the node's connection info to ClientCore, then asks for push of alarm types 1 to 5
 * for deviceId, and relays the reply to the given handler as message 0 or 1.
 */
package com.garlatia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.PlayNode;

import java.util.List;

/**
 * Turns the device's alarm push to this phone on (opcode 1, alarm types 1-5; parameters = push
 * token). Replies like CancelAlarmPushThread: 0 on success (nodes of the device armed), 1 on failure.
 */
public class SetAlarmPushThread extends CancelAlarmPushThread {

	public SetAlarmPushThread(Context context, String deviceId, String parameters, PlayNode node, Handler handler) {
		super(context, deviceId, parameters, node, handler);
		// Sets the inherited opcode to 1, the value start sends.
		opcode = 1;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void start() {
		ClientCore core = ClientCore.getInstance();
		core.alarmSettings(new P2pConnectInfo[] { createConnectInfo(core, node) });
		// A Handler built without a looper binds to the calling thread's looper, so start has to
		// run on a looper thread such as the main one.
		core.alarmSettings(opcode, parameters, new int[] { 1, 2, 3, 4, 5 }, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResponseCommon response = (ResponseCommon) msg.obj;
				if (response != null && response.h != null && response.h.e == 200) {
					List<PlayNode> nodeList = appMain.getNodeList();
					for (PlayNode n : nodeList)
						if (deviceId.equals(n.node.sDevId))
							n.node.ucIfArming = 1;
					handler.sendEmptyMessage(0);
				} else
					handler.sendEmptyMessage(1);
			}
		}, new String[] { deviceId });
	}
}
