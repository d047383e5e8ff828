/*
 * Runs the settings screen for one device: it finds the selected PlayNode in the application's
 * node list, hides setting rows that do not apply to directories, DVRs or cameras, and turns each
 * row click into an Intent started with startActivityForResult. On resume, a CheckDevInfoThread
 * asks the device for hardware info through PlayerClient.CallCustomFunc and posts a code of 1, 0
 * or -1 to hForCheckCallBack, which runs on the UI thread, hides the progress row and some rows,
 * and flips the remote panel. The static localOpened and remoteOpened flags record whether the
 * local and remote panels are expanded. Deleting goes from a confirmation dialog through
 * ClientCore.deleteNodeInfo to the hander handler, which finishes with RESULT_OK on success, and a
 * RESULT_OK from any child screen closes this one too.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.DevHardInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.DevHardInfoRet;
import com.garlatia.fragment.FgMkListManager;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.garlatia.utils.UpdataNewVision;
import com.garlatia.xvrview.AcDevInfoXVRView;
import com.garlatia.xvrview.AcDevTimeXVRView;
import com.garlatia.xvrview.GeneralEventActivity;
import com.garlatia.xvrview.VideoPlanActivity;
import com.rview.R;
import com.draveza.PayDraveZaActivity;

public class AcModifyDevice extends Activity implements OnClickListener {
	View mParameters, mWifi, mRemote, mDefence, mDevGeneral, mDevVideo,
			mCamera, mDeviceCode, mName, mAlarm;
	private View mDeviceInfo, mDeviceTime;
	View mDeviceIp;
	private View mDeviceSetPassword;
	ImageView img_Remote, img_Local;
	LinearLayout ll_show_pb, ll_remote, ll_local, ll_yun_storage;
	ProgressBar pb_remote_config;
	View layoutView;
	PlayNode node;
	TextView titleName;
	AppMain appMain;
	private int iChNo;

	private ShowProgress progressDialog;

	public final int OK = 0, ERROR = 1;

	int iConnMode;

	/**
	 * Being static, these flags keep their values between instances of this screen; onCreate
	 * resets remoteOpened to 0 but leaves localOpened as it was, so the local panel's state
	 * carries over. 1 means expanded, 0 collapsed.
	 */
	static int localOpened = 1;
	static int remoteOpened = 0;

	/**
	 * Replaced by the Value of each reply whose Result is 1, so it can become null when a reply
	 * carries no Value.
	 */
	public static DevHardInfo checkDevInfo = new DevHardInfo();

	CheckDevInfoThread checkDevInfoThread;

	/**
	 * Gets OK or ERROR from deleteDevice's callback and runs on the UI thread, so the toast,
	 * setResult and finish calls are made there.
	 */
	@SuppressLint("HandlerLeak")
	public Handler hander = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case OK:
				Show.toast(AcModifyDevice.this, R.string.delete_success);
				setResult(RESULT_OK);
				finish();
				break;
			case ERROR:
				Show.toast(AcModifyDevice.this, R.string.delete_failed);
				break;
			}
			// Runs for every message, including unknown codes, so the progress dialog opened by
			// deleteDevice always closes once a result arrives.
			progressDialog.dismiss();
		}
	};
	private LinearLayout layout_m_general_event;
	private LinearLayout layout_m_video_plan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdataNewVision.con = AcModifyDevice.this;
		setContentView(R.layout.ac_modify_device_all);

		appMain = (AppMain) getApplication();

		mWifi = findViewById(R.id.layout_m_wifi);
		mParameters = findViewById(R.id.layout_m_parameters);
		mCamera = findViewById(R.id.layout_m_camera);
		mRemote = findViewById(R.id.layout_m_remote);
		mDefence = findViewById(R.id.layout_m_defence_settings);
		mDeviceCode = findViewById(R.id.layout_m_code);
		mDeviceSetPassword = findViewById(R.id.layout_m_set_password);
		mDeviceInfo = findViewById(R.id.layout_m_info);
		mDeviceTime = findViewById(R.id.layout_m_time);
		mDeviceIp = findViewById(R.id.layout_m_netconfig);
		mDevGeneral = findViewById(R.id.layout_m_general_config);
		mDevVideo = findViewById(R.id.layout_m_video_config);
		
		img_Local = (ImageView) findViewById(R.id.iv_local_config);
		img_Remote = (ImageView) findViewById(R.id.iv_remote_config);
		ll_show_pb = (LinearLayout) findViewById(R.id.ll_show_pb);
		ll_local = (LinearLayout) findViewById(R.id.frame_dev_local_config);
		ll_remote = (LinearLayout) findViewById(R.id.frame_dev_remote_config);
		pb_remote_config = (ProgressBar) findViewById(R.id.pb_remote_config);
		ll_yun_storage = (LinearLayout) findViewById(R.id.layout_yun_storage);
		layoutView = findViewById(R.id.layout_view);
		titleName = (TextView) findViewById(R.id.title_name);

		mParameters.setOnClickListener(this);
		mRemote.setOnClickListener(this);
		mDefence.setOnClickListener(this);
		mDeviceCode.setOnClickListener(this);
		mDeviceInfo.setOnClickListener(this);
		mWifi.setOnClickListener(this);
		mDeviceSetPassword.setOnClickListener(this);
		mDeviceTime.setOnClickListener(this);
		mCamera.setOnClickListener(this);
		mDeviceIp.setOnClickListener(this);
		mDevGeneral.setOnClickListener(this);
		mDevVideo.setOnClickListener(this);
		mName = findViewById(R.id.layout_m_name);
		mName.setOnClickListener(this);
		ll_yun_storage.setOnClickListener(this);

		// When the starter gives no connect mode, the cloud constant is used.
		iConnMode = getIntent().getIntExtra("iConnMode",
				PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD);
		// Defaults to channel 0 and is passed on to the general event, video plan and device code
		// screens.
		iChNo = getIntent().getIntExtra("iChNo", 0);

		progressDialog = new ShowProgress(this);
		findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The thread is joined only when it is both alive and already flagged as
				// interrupted; in every other case finish() runs at once without waiting.
				if (checkDevInfoThread != null && checkDevInfoThread.isAlive()
						&& checkDevInfoThread.isInterrupted()) {
					try {
						checkDevInfoThread.interrupt();
						checkDevInfoThread.join();
						Log.d("AcModifyDevice", "线程checkDevInfoThread已中断");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				finish();
			}
		});
		findViewById(R.id.device_delete).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (checkDevInfoThread != null
								&& checkDevInfoThread.isAlive()
								&& checkDevInfoThread.isInterrupted()) {
							try {
								checkDevInfoThread.interrupt();
								checkDevInfoThread.join();
								Log.d("AcModifyDevice", "线程checkDevInfoThread已中断");
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						// Deleting happens only after the user confirms in the dialog.
						showDeleteDialog();
					}
				});
		findViewById(R.id.title_dev_local_config).setOnClickListener(this);
		findViewById(R.id.title_dev_remote_config).setOnClickListener(this);
		// The remote panel starts collapsed, and remoteOpened says so.
		ll_remote.setVisibility(View.GONE);
		remoteOpened = 0;
		
		layout_m_general_event = (LinearLayout) findViewById(R.id.layout_m_general_event);
		layout_m_video_plan = (LinearLayout) findViewById(R.id.layout_m_video_plan);
		// Two different string literals never compare equal, so the else branch runs and both rows
		// start hidden; the listeners are still attached below.
		if ("XVRView".equals("YesOriginal")) {
			layout_m_general_event.setVisibility(View.VISIBLE);
			layout_m_video_plan.setVisibility(View.VISIBLE);
		} else {
			layout_m_general_event.setVisibility(View.GONE);
			layout_m_video_plan.setVisibility(View.GONE);
		}
		layout_m_general_event.setOnClickListener(this);
		layout_m_video_plan.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// The position extra picks the node; a null result leaves node null, and onClick then
		// ignores every click.
		String position = getIntent().getStringExtra("position");
		node = CommonData.getPlayNode(appMain.getNodeList(), position);
		CheckNodeViewAndFunc(node);
		// The device's build check runs once per opening: each reply toggles the remote panel.
		if (node != null && checkDevInfoThread == null) {
			// Stays visible until hForCheckCallBack handles a reply.
			ll_show_pb.setVisibility(View.VISIBLE);
			checkConfigSupport();
		}
		super.onResume();
	}

	/**
	 * Trims the row list to the node's kind. A directory hides layoutView. A DVR hides the Wi-Fi,
	 * defence, camera, code and general-event rows and two dividers. A camera hides the time,
	 * video-plan, password, IP, general, video, camera and info rows and five dividers, and also
	 * hides defence and general event unless it connects through the cloud.
	 */
	void CheckNodeViewAndFunc(PlayNode node) {
		if (node != null) {
			titleName.setText(node.getName() + "");
			if (node.IsDirectory()) {
				layoutView.setVisibility(View.GONE);
			}
			if (node.IsDvr()) {
				findViewById(R.id.ll_devider1).setVisibility(View.GONE);
				findViewById(R.id.ll_devider4).setVisibility(View.GONE);

				mWifi.setVisibility(View.GONE);
				mDefence.setVisibility(View.GONE);
				mCamera.setVisibility(View.GONE);
				mDeviceCode.setVisibility(View.GONE);
				layout_m_general_event.setVisibility(View.GONE);
			}else if( node.isCamera()){
				// Only cloud-connected cameras keep the defence and general-event rows.
				if (node.node.iConnMode != PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
					mDefence.setVisibility(View.GONE);
					layout_m_general_event.setVisibility(View.GONE);
				}
				mDeviceTime.setVisibility(View.GONE);
				layout_m_video_plan.setVisibility(View.GONE);
				mDeviceSetPassword.setVisibility(View.GONE);
				mDeviceIp.setVisibility(View.GONE);
				mDevGeneral.setVisibility(View.GONE);
				mDevVideo.setVisibility(View.GONE);
				mCamera.setVisibility(View.GONE);
				findViewById(R.id.ll_devider3).setVisibility(View.GONE);
				findViewById(R.id.ll_devider4).setVisibility(View.GONE);
				findViewById(R.id.ll_devider6).setVisibility(View.GONE);
				findViewById(R.id.ll_devider8).setVisibility(View.GONE);
				findViewById(R.id.ll_devider9).setVisibility(View.GONE);
				mDeviceInfo.setVisibility(View.GONE);
			}
		}
	}

	private void checkConfigSupport() {
		// A running check is only logged and never restarted. Because onResume calls this only
		// while the field is null, the else branch is the one that normally runs.
		if (checkDevInfoThread != null && checkDevInfoThread.isAlive()) {
			Log.d("AcModifyDevice",
					"线程 checkDevInfoThread.isAlive= "
							+ checkDevInfoThread.isAlive());
		} else {
			checkDevInfoThread = new CheckDevInfoThread();
			checkDevInfoThread.start();
		}
	}
	
    /**
     * Queries the device off the UI thread. Each reached outcome posts one code to
     * hForCheckCallBack: 1 for a new enough build, 0 when the reply has no build string, and -1
     * when there is no output or Result is not 1.
     */
    class CheckDevInfoThread extends Thread 
    {
    	
        @Override 
        public void run() 
        {   
        		
        	// An interrupt set before the thread starts skips the whole query, and nothing is
        	// posted.
        	if (!this.isInterrupted()) {		
			    try 
			    {
	    	    	// A node without a device id ends the thread without posting, so the progress
	    	    	// row is never hidden by the handler.
	    	    	if(node.getDeviceId()==null){
	    	    		return;
	    	    	}
			    	PlayerClient playerClient = appMain.getPlayerclient();	  
					JSONObject inputObject   = new JSONObject();
					inputObject.put("Operation", 7);
					inputObject.put("Request_Type", 0);
					
					String inputJson = inputObject.toString();
					Log.d("CallCustomFunc","Modify get inputJson:"+inputJson);
			    	// The request is a small JSON object sent as bytes. A null result is handled
			    	// as a failed query below.
			    	byte[] output = playerClient.CallCustomFunc(node.getDeviceId(), 0x00010203, inputJson.getBytes());
			    	if(output !=null)
			    	{
			    		String gottenJson = new String(output);
			    		
			    		// String.trim drops leading and trailing characters up to U+0020,
			    		// including NUL bytes, before fastjson parses the text.
			    		gottenJson=gottenJson.trim();
			    		Log.d("CallCustomFunc","CallCustomFunc:"+gottenJson);
			    		DevHardInfoRet ret = JSON.parseObject(gottenJson, DevHardInfoRet.class);
				    	if( ret!=null && ret.Result == 1 )
				    	{
				    		Log.d("DevConfig",""+ret.toString());
				    		// Stored in the shared static field before the build string is
				    		// checked.
				    		checkDevInfo = ret.Value;
				    		
				    		if (null != checkDevInfo && checkDevInfo.SYS_Build != null) {
				    			String buildDate = checkDevInfo.SYS_Build;
								// SYS_Build is split on "-" into year, month and day. Example:
								// "2018-04-01" gives 2018, 4, 1; the year is not above 2018, but
								// month 4 > 3 passes, so code 1 is posted. "2018-03-27" fails
								// every clause because 27 < 28, and nothing is posted.
								String[] buildDate_split = buildDate.split("-");
								if(Integer.parseInt(buildDate_split[0]) > 2018 || (Integer.parseInt(buildDate_split[0])>= 2018 && Integer.parseInt(buildDate_split[1])>3) || (Integer.parseInt(buildDate_split[0])>= 2018 && Integer.parseInt(buildDate_split[1])==3 && Integer.parseInt(buildDate_split[2])>=28))
									// build date 2018-03-28 or later
								{
									Log.d("ConfigTest", "---"+Integer.parseInt(buildDate_split[0])+Integer.parseInt(buildDate_split[1])+Integer.parseInt(buildDate_split[2]));
									hForCheckCallBack.sendEmptyMessage(1);
								}
							} else {
								// This else belongs to the null check, so a missing Value or
								// SYS_Build posts 0.
								hForCheckCallBack.sendEmptyMessage(0);
							}
			    		
				    		
				    	}
				    	else
				    	{
				    		hForCheckCallBack.sendEmptyMessage(-1);
				    	}
				    	
			    	}
			    	else
			    	{
			    		hForCheckCallBack.sendEmptyMessage(-1);
			    	}
			    	
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("Exception","AcModifyDevice e = " + e.toString());
				}	
        	}
        }
    }

	/**
	 * 点击监听事件
	 */
	@Override
	public void onClick(View v) {
		// Every row, including the panel title rows, does nothing until onResume has found a node.
		if(node==null){
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.layout_yun_storage:
			intent = new Intent(this, PayDraveZaActivity.class);
			intent.putExtra("umid", node.umid);
			intent.putExtra("channel", node.dev_ch_no);
			break;
		case R.id.layout_m_wifi:
			intent = new Intent(this, AcWifiList.class);
			intent.putExtra("currentId", node.node.dwNodeId);
			break;

		case R.id.layout_m_set_password:
			intent = new Intent(this, AcDevSetPassword.class);
			intent.putExtra("currentId", node.getDeviceId());
			intent.putExtra("devuser", node.dev_user);
			intent.putExtra("nodeId", node.node.dwNodeId);
			intent.putExtra("deviceName", node.getName());
			break;

		case R.id.layout_m_parameters:
			
			// While the check thread is still running, this flips the remote panel before opening
			// the device parameter screen.
			if (checkDevInfoThread != null
					&& checkDevInfoThread.isAlive()) {
				if (checkDevInfoThread.isInterrupted()) {
					try {
						checkDevInfoThread.interrupt();
						checkDevInfoThread.join();
						Log.d("AcModifyDevice",
								"线程checkDevInfoThread已中断");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				ShowOrHideRemoteView();
			}
			

			// The isModify flag opens the add-device screen in edit mode for this node id.
			intent = new Intent(this, AcAddP2PDevice.class);
			intent.putExtra("currentId", node.node.dwNodeId);
			intent.putExtra("isModify", true);
			break;

		case R.id.layout_m_camera:
			intent = new Intent(this, AcCameraParameters.class);
			intent.putExtra("currentId", node.getDeviceId());
			intent.putExtra("isModify", true);
			break;

		case R.id.layout_m_defence_settings:
			intent = new Intent(this, AcAlertSettings.class);
			intent.putExtra("currentId", node.getDeviceId());
			intent.putExtra("sDevId", node.node.sDevId);
			intent.putExtra("dwNodeId", node.node.dwNodeId);
			intent.putExtra("deviceName", node.getName());
			break;

		case R.id.layout_m_event:
			intent = new Intent(this, FgAlertEvent.class);
			intent.putExtra("currentId", node.node.dwNodeId);
			intent.putExtra("isModify", true);
			break;

		case R.id.layout_m_time:
			if ("XVRView".equals("YesOriginal")) {
				intent = new Intent(this, AcDevTimeXVRView.class);
				intent.putExtra("currentId", node.getDeviceId());
				intent.putExtra("title", node.getName());
			} else {
				intent = new Intent(this, AcDevTime.class);
				intent.putExtra("currentId", node.getDeviceId());
				intent.putExtra("title", node.getName());
			}
			break;
		case R.id.layout_m_netconfig:
			Log.d("IpTest", "AcModify --- umid = " + node.umid
					+ ",devuser = " + node.dev_user);
			intent = new Intent(this, AcDevNetConfig.class);
			intent.putExtra("currentId", node.node.dwNodeId);
			break;
		case R.id.layout_m_general_config:
			Log.d("General", "AcModify --- umid = " + node.umid
					+ ",devuser = " + node.dev_user);
			intent = new Intent(this, AcDevGeneralConfig.class);
			intent.putExtra("currentId", node.node.dwNodeId);
			break;
		case R.id.layout_m_video_config:
			intent = new Intent(this, AcDevVideoConfig.class);
			break;
		case R.id.layout_m_general_event:
			intent = new Intent(this, GeneralEventActivity.class);
			intent.putExtra("currentId", node.getDeviceId());
			intent.putExtra("sDevId", node.node.sDevId);
			intent.putExtra("dwNodeId", node.node.dwNodeId);
			intent.putExtra("deviceName", node.getName());
			intent.putExtra("iChNo", iChNo);
			break;
		case R.id.layout_m_video_plan:
			intent = new Intent(this, VideoPlanActivity.class);
			intent.putExtra("currentId", node.getDeviceId());
			intent.putExtra("dwNodeId", node.node.dwNodeId);
			intent.putExtra("iChNo", iChNo);
			break;
			
		case R.id.layout_m_code:
			intent = new Intent(this, AcDevCode.class);
			intent.putExtra("currentId", node.getDeviceId());
			intent.putExtra("deviceName", node.getName());
			intent.putExtra("iChNo", iChNo);
			break;

		case R.id.layout_m_name:
			intent = new Intent(this, AcAddDir.class);
			intent.putExtra("currentId", node.node.dwNodeId);
			intent.putExtra("isModify", true);
			break;

		case R.id.layout_m_remote:
			intent = new Intent(this, AcRemoteSearch.class);
			intent.putExtra("currentId", node.getDeviceId());
			intent.putExtra("title", node.getName());
			break;

		case R.id.layout_m_info:
			// Both branches open the same screen with the same extras.
			if ("XVRView".equals("YesOriginal")) {
				intent = new Intent(this, AcDevInfoXVRView.class);
				intent.putExtra("currentId", node.getDeviceId());
				intent.putExtra("deviceName", node.getName());
			} else {
				intent = new Intent(this, AcDevInfoXVRView.class);
				intent.putExtra("currentId", node.getDeviceId());
				intent.putExtra("deviceName", node.getName());
			}
			break;
			
		case R.id.title_dev_local_config:
			// Flips the local panel and its expand icon. Any other value of localOpened leaves the
			// panel unchanged.
			if(localOpened==1){
    			localOpened = 0;
    			ll_local.setVisibility(View.GONE);
    			img_Local.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_n));
    		}
    		else if(localOpened ==0){
    			localOpened = 1;
    			ll_local.setVisibility(View.VISIBLE);
    			img_Local.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_h));
    		}
			break;
		case R.id.title_dev_remote_config:
			if (remoteOpened == 1) {
				Log.d("AcModifyDevice", "----");
				remoteOpened = 0;
				ll_remote.setVisibility(View.GONE);
				img_Remote.setImageDrawable(ContextCompat.getDrawable(
						getApplicationContext(), R.drawable.ico_group_expand_n));
			} else if (remoteOpened == 0) {
				// These rows are hidden each time the panel opens, whatever the device check
				// found.
				mDeviceIp.setVisibility(View.GONE);
				mDevGeneral.setVisibility(View.GONE);
				mDevVideo.setVisibility(View.GONE);
				mDeviceCode.setVisibility(View.GONE);
				remoteOpened = 1;
				ll_remote.setVisibility(View.VISIBLE);
				img_Remote.setImageDrawable(ContextCompat.getDrawable(
						getApplicationContext(), R.drawable.ico_group_expand_h));
			}
			break;

		default:
			break;
		}
		// Title-row clicks and unknown ids leave intent null, so nothing is started. Every started
		// screen uses the same request code, which onActivityResult checks.
		if (null != intent) {
			startActivityForResult(intent, FgMkListManager.requestCode);
		}

	}
	
	/**
	 * Set by hForCheckCallBack: true for codes 1 and -1, false for code 0.
	 */
	Boolean checkSupport = false;
	
	/**
	 * Created while the activity is built on the main thread, so the Handler() constructor ties it
	 * to the main looper and the worker's messages are handled on the UI thread.
	 */
	Handler hForCheckCallBack = new Handler(){
    	public void handleMessage(Message msg) {
    		
    		// Hidden for every code before the switch.
    		ll_show_pb.setVisibility(View.GONE);
    		
    		switch (msg.what) {
    		case 1:
    			checkSupport =true;
    			ShowOrHideRemoteView();	        			        			
    			break;
    			
    		case 0:
    			checkSupport = false;
    			Log.i("AcModifyDevice", "handler = "+msg.what);
    			// Code 0 (reply without a build string) hides the info row but keeps the time row.
    			mDeviceIp.setVisibility(View.GONE);
        		mDevGeneral.setVisibility(View.GONE);
        		mDeviceInfo.setVisibility(View.GONE);
        		mDevVideo.setVisibility(View.GONE);
        		mDeviceCode.setVisibility(View.GONE);
    			
    			ShowOrHideRemoteView();
    			break;
    			
    		case -1:
    			checkSupport = true;
    			Log.i("AcModifyDevice", "handler = "+msg.what);
    			// Code -1 (failed query) hides the time row but keeps the info row.
    			mDeviceIp.setVisibility(View.GONE);
        		mDevGeneral.setVisibility(View.GONE);
        		mDeviceTime.setVisibility(View.GONE);
        		mDevVideo.setVisibility(View.GONE);
        		mDeviceCode.setVisibility(View.GONE);
    			ShowOrHideRemoteView();
    			break;
    			
            default:
            break; 
    		} 
    	};
    };
	
	

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		
		// Only the first back press is handled here; repeats from a held key go straight to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0)
        {
			
    		if (checkDevInfoThread!= null && checkDevInfoThread.isAlive() && checkDevInfoThread.isInterrupted()) {
				try { 
					checkDevInfoThread.isInterrupted();
					checkDevInfoThread.join();
					Log.d("AcModifyDevice", "线程checkDevInfoThread已中断");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
    		// While the check's progress bar is on screen, back hides the progress row and the
    		// remote panel and consumes the key, so the activity stays open. Otherwise the default
    		// handling closes it.
    		if (ll_show_pb != null && pb_remote_config.isShown()) {
    			ll_show_pb.setVisibility(View.GONE);
    			ll_remote.setVisibility(View.GONE);
    			Log.d("AcModifyDevice", "Remote View 关闭");
    			return true;
			}
        }

        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Flips the remote panel and its icon between collapsed (0) and expanded (1). Both branches do
	 * the same thing, so checkSupport does not change the result. Since onCreate sets remoteOpened
	 * to 0, the first check reply opens the panel.
	 */
	void ShowOrHideRemoteView(){
		if (checkSupport) {
			if(remoteOpened==0){
				remoteOpened = 1;
				ll_remote.setVisibility(View.VISIBLE);
				img_Remote.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_h));
			}else if(remoteOpened == 1){
				remoteOpened = 0;
				ll_remote.setVisibility(View.GONE);
				img_Remote.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_n));
			}
		}else{
			if(remoteOpened==0){
				remoteOpened = 1;
				ll_remote.setVisibility(View.VISIBLE);
				img_Remote.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_h));
				
			}else if(remoteOpened == 1){
				remoteOpened = 0;
				ll_remote.setVisibility(View.GONE);
				img_Remote.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ico_group_expand_n));
				
			}
		}
	}
	/**
	 * Shows the progress dialog and sends the delete request for the node's id, type and id type.
	 * The callback turns the response into OK or ERROR for hander, which closes the dialog.
	 */
	void deleteDevice() {
		progressDialog.show();
		ClientCore.getInstance().deleteNodeInfo(
				String.valueOf(node.node.dwNodeId), node.node.iNodeType,
				node.node.id_type, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						ResponseCommon res = (ResponseCommon) msg.obj;
						// Only an HTTP-style code of 200 in the response header counts as success.
						// A missing response or header is reported as ERROR, and msg.what is
						// logged.
						if (res != null && res.h != null) {
							if (res.h.e == 200) {
								hander.sendEmptyMessage(OK);
							} else {
								Log.e("deleteNodeInfo",
										" 删除设备设备失败!code=" + res.h.e);
								hander.sendEmptyMessage(ERROR);
							}
						} else {
							Log.e("deleteNodeInfo", " 删除设备设备失败! error="
									+ msg.what);
							hander.sendEmptyMessage(ERROR);
						}
						super.handleMessage(msg);
					}
				});
	}

	/**
	 * show delete dialog
	 */
	void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(AcModifyDevice.this);
		builder.setTitle(R.string.delete);
		builder.setMessage(getString(R.string.delete_tips));
		builder.setPositiveButton(R.string.positive,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteDevice();
					}
				});
		// A null listener means the negative button only closes the dialog.
		builder.setNegativeButton(R.string.negative, null);
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from any screen started by onClick is passed back up, and this screen closes
		// as well.
		if (requestCode == FgMkListManager.requestCode
				&& resultCode == Activity.RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
