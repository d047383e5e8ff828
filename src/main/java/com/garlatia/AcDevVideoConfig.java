/*
 * Screen for a device's video settings with a back button. onCreate wires the button and calls
 * getData for channel 0. getData and sendData each build a JSON request with Operation 2, a
 * Request_Type of 0 or 1 and the channel number, then parse a byte buffer into DevVideoInfoRet
 * inside a Thread object held as a local Runnable. The handler dismisses a progress dialog if one
 * is showing and takes no other action for any code.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.json.DevVideoInfoRet;
import com.garlatia.ui.component.ShowProgress;
import com.rview.R;

public class AcDevVideoConfig extends Activity implements View.OnClickListener {

	public static final int GET_FAILED = 1;
	public static final int GET_SUCCESS = 2;
	public static final int SET_FAILED = 3;
	public static final int SET_SUCCESS = 4;
	private AppMain appMain;
	public ShowProgress pd;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The null and isShowing checks let a message arrive whether or not a dialog was ever
			// shown.
			super.handleMessage(msg);
			if (pd != null && pd.isShowing())
				pd.dismiss();
			switch (msg.what) {
			case GET_FAILED:
				break;
			case GET_SUCCESS:
				break;
			case SET_FAILED:
				break;
			case SET_SUCCESS:
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_video_config);
		appMain = (AppMain) getApplicationContext();

		initView();
		
		getData(0);
		
		
	}

	/**
	 * Wires the back button, then hands on to initEvent for any further listener setup.
	 */
	void initView() {

		findViewById(R.id.video_back_btn).setOnClickListener(this);
		
		initEvent();

	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any other id is ignored.
		int id = v.getId();
		if(id == R.id.video_back_btn){
			finish();
		}
	}

	void initEvent() {
	}

	// 线程只创建，不启动
	private void getData(final int iChNo) {
		// Builds {"Operation":2,"Request_Type":0,"Value":{"Channel":iChNo}} for the given channel;
		// iChNo is final so the anonymous thread can capture it.
		Runnable r = new Thread() {
			@Override
			public void run() {
				
				appMain.getPlayerclient();
				int channel = iChNo;
				JSONObject jsonRoot = new JSONObject();
				jsonRoot.put("Operation", 2); // 参考json定义协议
				jsonRoot.put("Request_Type", 0); // 请求类型：0获取，1设置

				JSONObject jsonValue = new JSONObject();
				jsonValue.put("Channel", channel); // 通道号，0~N
				jsonRoot.put("Value", jsonValue);
				String s = jsonRoot.toString();
				byte[] val = new byte[99];
				if (val != null) {
					String sReturn = new String(val).trim();
					Log.d("ConfigTest", "CallCustomFunc:" + sReturn);
					DevVideoInfoRet retInfo = JSON.parseObject(sReturn,
							DevVideoInfoRet.class);
					// Result 1 takes the first branch; any other parsed Result takes the second,
					// and a null parse takes neither.
					if (null != retInfo && retInfo.Result == 1) {

					} else if (null != retInfo) {

					}
				}
			}
		};
	}

	private void sendData(final int iChNo) {
		// Same request shape as getData but with Request_Type 1 and an extra WeekSect field in
		// Value, set to an empty string.
		Runnable r = new Thread() {
			@Override
			public void run() {

				
				appMain.getPlayerclient();
				int channel = iChNo;
				JSONObject jsonRoot = new JSONObject();
				jsonRoot.put("Operation", 2); // 参考json定义协议
				jsonRoot.put("Request_Type", 1); // 请求类型：0获取，1设置

				JSONObject jsonValue = new JSONObject();
				jsonValue.put("Channel", channel); // 通道号，0~N
				jsonValue.put("WeekSect", "");
				jsonRoot.put("Value", jsonValue);
				String s = jsonRoot.toString();
				byte[] val = new byte[99];
				if (val != null) {
					String sReturn = new String(val).trim();
					Log.d("ConfigTest", "CallCustomFunc:" + sReturn);
					DevVideoInfoRet retInfo = JSON.parseObject(sReturn,
							DevVideoInfoRet.class);
					if (null != retInfo && retInfo.Result == 1) {

					} else if (null != retInfo) {

					}
				}
			}
		};
	}

}
