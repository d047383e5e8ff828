/*
 * Sends one restart command to a device on a background thread and reports the outcome to the
 * caller's Handler. The constructor chosen sets the addressing mode: by device id, or by address
 * and port. run() then builds a fixed JSON request, logs it, and passes it to the player client's
 * custom-function call. It parses the reply into RestartInfoRet and posts one message: SET_SUCCESS
 * with the parsed object, NOT_SUPPORT, or SET_FAILED.
 */
package com.garlatia;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.json.RestartInfoRet;
import com.garlatia.utils.WriteLogThread;

public class AcDevRestartThread extends Thread {
	private String sDevUmid;
	private String sDevUserName;
	private String sDevUserPass;
	private static final int iVendorId = 1009;
	private Context con;
	Handler handler;
	private AppMain app;
	WriteLogThread writeLog;
	private boolean isSetByIp;
	
	private String sDevAddress;
	private int sDevPort;
	
	/**
	 * Message codes posted to the handler; only SET_SUCCESS carries an object (the RestartInfoRet
	 * as obj), the other two are sent as empty messages.
	 */
	public static final int SET_SUCCESS = 1;
	public static final int SET_FAILED = 0;
	public static final int NOT_SUPPORT = -1;
	
	public AcDevRestartThread(){
		
	}
	/**
	 * Id-based form: pass isSetByIp false so run() addresses the device by sDevUmid, leaving
	 * address and port unset; the context's application context must be an AppMain or the cast
	 * throws.
	 */
	public AcDevRestartThread(Context con, boolean isSetByIp, String umid,
			String user, String userpwd, Handler handler) {
		this.con = con;
		this.sDevUmid = umid;
		this.sDevUserName = user;
		this.sDevUserPass = userpwd;
		this.isSetByIp = isSetByIp;
		this.handler = handler;
		app = (AppMain) this.con.getApplicationContext();
		writeLog = app.getWriteLogThread();
		
	}
	

	/**
	 * Address-based form: pass isSetByIp true so run() sends iVendorId with address and port
	 * instead of a device id.
	 */
	public AcDevRestartThread(Context con, boolean isSetByIp, String address,
			int port, String user, String userpwd, Handler handler) {
		this.con = con;
		this.sDevAddress = address;
		this.sDevPort = port;
		this.sDevUserName = user;
		this.sDevUserPass = userpwd;
		this.isSetByIp = isSetByIp;
		this.handler = handler;
		app = (AppMain) this.con.getApplicationContext();
		writeLog = app.getWriteLogThread();
		
	}


	@Override
	public void run() {
		PlayerClient playerclient = app.getPlayerclient();
		JSONObject jsonRoot = new JSONObject();
		jsonRoot.put("Operation", 11); 
		jsonRoot.put("Request_Type", 1); 
		JSONObject jsonValue = new JSONObject();
		jsonValue.put("Child", 1);

		jsonRoot.put("Value", jsonValue);
		String sMsgResult = jsonRoot.toString();
		System.out.print("inputJson:"+sMsgResult);
		if(this.writeLog!=null){
			this.writeLog.writeLog("inputJson:"+sMsgResult);
		}
		
		
		// isSetByIp selects which CallCustomFunc overload runs; both receive the same command code
		// and the same request bytes.
		byte[] val = null;
		if(!isSetByIp)
			val =playerclient.CallCustomFunc(sDevUmid, sDevUserName,
				sDevUserPass, 66051, sMsgResult.getBytes());
		else{
			val = playerclient.CallCustomFunc(iVendorId, sDevAddress,
					sDevPort, sDevUserName, sDevUserPass,
					66051, sMsgResult.getBytes());
		}
						
		if (val != null) {
			// Reply bytes are decoded with the platform charset; trim() strips every char at or
			// below a space, so trailing NUL padding is removed before parsing.
			sMsgResult = new String(val).trim();
			System.out.print("CallCustomFunc:"+sMsgResult);
			if(this.writeLog!=null){
				this.writeLog.writeLog("CallCustomFunc:"+sMsgResult);
			}
			RestartInfoRet retInfo = JSON.parseObject(sMsgResult, RestartInfoRet.class);
			// Result 1 is success and -1 is not supported; any other Result, or a reply that
			// parses to null, counts as failure, as does a null reply from CallCustomFunc.
			if (null != retInfo && retInfo.Result == 1) {
				handler.sendMessage(Message.obtain(handler,
						SET_SUCCESS, retInfo));
			}else if(retInfo!=null&&retInfo.Result==-1){
				handler.sendEmptyMessage(NOT_SUPPORT);
			} else {
				handler.sendEmptyMessage(SET_FAILED);
			}

		}else
			handler.sendEmptyMessage(SET_FAILED);
		super.run();
	}

	

}
