/*
 * Shows a device's hardware details and offers one further request to the same device, both sent
 * through PlayerClient.CallCustomFunc on worker threads. onCreate wires the views, reads the
 * device id from the intent and calls getData. getData's worker posts either GET_OK, carrying the
 * parsed DevHardInfo, or GET_ERROR to handler. handler runs on the main thread, stores that result
 * and fills the nine text views through initData. The reboot button runs sendData, whose outcome
 * arrives as SET_OK or SET_ERROR, and each message handled dismisses the progress dialog shown
 * before the thread started.
 */
package com.garlatia.xvrview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.AppMain;
import com.garlatia.entity.DevHardInfo;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevHardInfoRet;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.Utils;
import com.rview.R;

public class AcDevInfoXVRView extends Activity implements View.OnClickListener {
	String[] StateArray;
	Activity con;
	DevHardInfo devHardInfo;
	/**
	 * Nine slots, filled in onCreate from tv_ids and written only by initData.
	 */
	TextView[] tvCh = new TextView[9];
	private ShowProgress progressDialog;
	private String[] cloud_status;
	private String[] cloud_fails;
	private AppMain appMain;
	int CurrentStream = 0;
	private int iChNo;
	private String deviceName;
	private String deviceId;
	private TextView titleName;
	/**
	 * Message codes for handler's what field; getData sends GET_OK or GET_ERROR, and sendData
	 * sends SET_OK or SET_ERROR.
	 */
	public final int OK = 0;
	public final int ERROR = 1;
	public final int GET_OK = 2;
	public final int GET_ERROR = 3;
	public final int SET_OK = 4;
	public final int SET_ERROR = 5;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before the switch so every code, including ERROR and unknown ones, closes
			// the dialog shown by getData or sendData.
			progressDialog.dismiss();
			switch (msg.what) {
			case OK:
				finish();
				break;
			case ERROR:
				break;
			case GET_ERROR:
				Show.toast(con, R.string.get_failed);
				finish();
				break;
			case GET_OK:
				// msg.obj is the Value field of the parsed reply, attached by getData through
				// Message.obtain.
				devHardInfo = (DevHardInfo) msg.obj;
				initData(CurrentStream);
				break;
			case SET_OK:
				Show.toast(con, R.string.device_reboot_s);
				finish();
				break;
			case SET_ERROR:
				Show.toast(con, R.string.device_reboot_f);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_info_xvrview);
		con = this;
		StateArray = getResources().getStringArray(R.array.p2p_state);
		cloud_status = getResources().getStringArray(R.array.cloud_status);
		cloud_fails = getResources().getStringArray(R.array.cloud_fails);
		appMain = (AppMain) getApplicationContext();
		findViewById(R.id.layout_m_code_8).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The QR dialog appears only after getData has delivered info with a non-empty
				// P2p_Serial; a null bitmap from Utils.createImage also shows nothing.
				if (devHardInfo != null && !TextUtils.isEmpty(devHardInfo.P2p_Serial)) {
					Bitmap bitmap = Utils.createImage(devHardInfo.P2p_Serial);
					if (bitmap != null) {
						ImageView imageView = new ImageView(con);
						imageView.setImageBitmap(bitmap);
						new AlertDialog.Builder(AcDevInfoXVRView.this).setView(imageView).setTitle(getString(R.string.device_Cloud_ID)).setNegativeButton(R.string.negative, null).show();
					}
				}
			}
		});
		findViewById(R.id.btn_reboot).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendData();
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleName = (TextView) findViewById(R.id.tv_title);
		// The order must match the fields written in initData, from index 0 (name) to index 8
		// (cloud state). tvCh has exactly nine slots.
		int[] tv_ids = { R.id.tv_ch1, R.id.tv_ch2, R.id.tv_ch3, R.id.tv_ch4, R.id.tv_ch5, R.id.tv_ch6, R.id.tv_ch7, R.id.tv_ch8, R.id.tv_ch9, };
		for (int i = 0; i < tvCh.length; i++) {
			tvCh[i] = (TextView) findViewById(tv_ids[i]);
		}
		deviceName = this.getIntent().getStringExtra("deviceName");
		deviceId = this.getIntent().getStringExtra("currentId");
		progressDialog = new ShowProgress(this);
		// Starts the first fetch only after the views and progressDialog exist, because handler
		// uses both when the reply arrives.
		getData();
	}

	public void getData() {
		progressDialog.show();
		// The device call runs off the main thread, and results reach the views only through
		// handler messages.
		new Thread() {
			@Override
			public void run() {
				// With an empty or missing currentId extra, no request is sent and no message is
				// posted, so the progress dialog stays up.
				if (!TextUtils.isEmpty(deviceId)) {
					PlayerClient playerclient = appMain.getPlayerclient();
					JSONObject object = new JSONObject();
					object.put("Operation", 7);
					object.put("Request_Type", 0);
					String inputJson = object.toString();
					Log.d("CallCustomFunc", "inputJson:" + inputJson);
					// The request is Operation 7 with Request_Type 0, sent as platform-default
					// bytes; a null reply counts as GET_ERROR.
					byte[] buf = playerclient.CallCustomFunc(deviceId, 66051, inputJson.getBytes());
					if (buf != null) {
						String json = new String(buf).trim();
						Log.d("CallCustomFunc", "CallCustomFunc:" + json);
						DevHardInfoRet info = JSON.parseObject(json, DevHardInfoRet.class);
						// Only Result 1 counts as success; a null parse or any other Result
						// becomes GET_ERROR, which toasts and closes the screen.
						if (info != null && info.Result == 1) {
							Log.d("DevCodeInfo", "" + info.toString());
							handler.sendMessage(Message.obtain(handler, GET_OK, info.Value));
						} else {
							handler.sendEmptyMessage(GET_ERROR);
						}
					} else {
						handler.sendEmptyMessage(GET_ERROR);
					}
				}
				super.run();
			}
		}.start();
	}

	public void sendData() {
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(deviceId)) {
					PlayerClient playerclient = appMain.getPlayerclient();
					JSONObject object = new JSONObject();
					// Same call as getData, but with Request_Type 1 and a nested Value object
					// holding Child 1.
					object.put("Operation", 11);
					object.put("Request_Type", 1);
					JSONObject value = new JSONObject();
					value.put("Child", 1);
					object.put("Value", value);
					String inputJson = object.toString();
					Log.d("CallCustomFunc", "inputJson:" + inputJson);
					byte[] buf = playerclient.CallCustomFunc(deviceId, 66051, inputJson.getBytes());
					if (buf != null) {
						String json = new String(buf).trim();
						Log.d("CallCustomFunc", "CallCustomFunc:" + json);
						DevHardInfoRet info = JSON.parseObject(json, DevHardInfoRet.class);
						// On Result 1 the screen toasts device_reboot_s and finishes; otherwise
						// SET_ERROR toasts device_reboot_f and leaves the screen open so the
						// button can be pressed again.
						if (info != null && info.Result == 1) {
							Log.d("DevCodeInfo", "" + info.toString());
							handler.sendMessage(Message.obtain(handler, SET_OK, info.Value));
						} else {
							handler.sendEmptyMessage(SET_ERROR);
						}
					} else {
						handler.sendEmptyMessage(SET_ERROR);
					}
				}
				super.run();
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	void initData(int chNo) {
		// Reached only from the GET_OK branch, and does nothing until devHardInfo is set.
		if (devHardInfo != null) {
			tvCh[0].setText("" + devHardInfo.Dev_Name);
			tvCh[1].setText("" + devHardInfo.Dev_Model);
			tvCh[2].setText("" + devHardInfo.SYS_Version);
			tvCh[3].setText("" + devHardInfo.Extern_Version);
			tvCh[4].setText("" + devHardInfo.Publish_Date);
			// Shows the sum of the two channel counts, e.g. 4 HD and 4 IP channels display 8.
			tvCh[5].setText("" + (devHardInfo.HDChannel_num + devHardInfo.IPChannel_num));
			tvCh[6].setText("" + devHardInfo.P2P_Version);
			tvCh[7].setText(devHardInfo.P2p_Serial + " " + getString(R.string.device_show_QR));
			// Cloud_State and Cloud_Fail index the string arrays loaded in onCreate directly, so
			// each must lie within its array's length.
			tvCh[8].setText(cloud_status[devHardInfo.Cloud_State] + ":" + cloud_fails[devHardInfo.Cloud_Fail]);
		}
	}
}
