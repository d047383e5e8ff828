/*
 * Form for adding a directly addressed device (alias, IP, port, user, password, channel count,
 * stream type) under a parent directory, or editing one when "isModify" is set. Adding validates
 * the fields on the main thread and sends the node through ClientCore, whose callback handler
 * receives the reply. Editing validates with checkValue, copies the values into the device info
 * decoded from the node, and calls the player client on an EditThread. Both paths reload the node
 * tree from the server after success and report through the shared handler, which shows a toast,
 * closes on success and dismisses the progress dialog. The stream type comes back from
 * AcStreamSelect, and the channel spinner fills the channel field.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.rview.R;

public class AcAddDirectDevice extends Activity implements AdapterView.OnItemSelectedListener {

	private EditText etalias,etport,etaddress,etuser,etpassword,etchannel;
	boolean isModify;
	/**父目录*/
	String currentParent="";
	PlayNode modifyNode;
	private ArrayAdapter<Integer> adapter;
	private CheckBox cbChannel;
	private TextView titleName;
	private TextView tvstream;
	Spinner spchannel;

	private TextView tvChannels;

	private TDevNodeInfor info;
	
	AppMain appMain;
	/**监控类型：1子码流，0主码流 */
	int streamType=1;

	private ShowProgress progressDialog;

	/**
	 * EDIT_FAIL and EDIT_OK use 3 and 2 so they stay apart from codes 0 and 1 used by the add
	 * path.
	 */
	private final int EDIT_FAIL=3;

	private final int EDIT_OK=2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_direct_device);
		currentParent = this.getIntent().getStringExtra("parentId");
		isModify = this.getIntent().getBooleanExtra("isModify", false);
		titleName = (TextView) findViewById(R.id.title_name);
		appMain = (AppMain) this.getApplication();

		etalias = (EditText) findViewById(R.id.et_user_alias);
		etport = (EditText) findViewById(R.id.et_port);
		etaddress = (EditText) findViewById(R.id.et_ip_address);
		etuser = (EditText) findViewById(R.id.et_user_name);
		etpassword = (EditText) findViewById(R.id.et_user_password);
		etchannel = (EditText) findViewById(R.id.et_channels);
		spchannel = (Spinner) findViewById(R.id.sp_channels);
		tvstream = (TextView) findViewById(R.id.et_stream);
		tvChannels = (TextView) findViewById(R.id.et6);
        cbChannel = (CheckBox) findViewById(R.id.ck_channels);
		
		if (isModify) {
			String currentId= this.getIntent().getStringExtra("currentId");
			modifyNode = CommonData.getPlayNode(appMain.getNodeList(), currentId);
			// Connection fields are decoded from the device id and the node's connection mode;
			// checkValue later overwrites them and Edit reads them, so info exists only in edit
			// mode.
			info = TDevNodeInfor.changeToTDevNodeInfor(modifyNode.getDeviceId(), modifyNode.node.iConnMode);
            titleName.setText(getString(R.string.modify_device_paramete));
            etalias.setText(""+modifyNode.getName());
			etaddress.setText(""+info.pAddress);
			etport.setText(""+info.devport);
			etuser.setText(""+info.pDevUser);
			etpassword.setText(""+info.pDevPwd);
		}
		progressDialog = new ShowProgress(this);
		// Checked shows the preset spinner and relabels the channel field; unchecked hides the
		// spinner, but the field keeps its last value.
		cbChannel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){
					tvChannels.setText(getString(R.string.maxchannel_dev));
					spchannel.setVisibility(View.VISIBLE);
				} else{
					tvChannels.setText(getString(R.string.maxchannel_num));
					spchannel.setVisibility(View.GONE);
				}
			}
		});
        
        tvstream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // Sends the current type so the picker can show it; the choice returns in
			    // onActivityResult under request code 1.
			    Intent intent = new Intent(AcAddDirectDevice.this,AcStreamSelect.class) ;
			    intent.putExtra("stream", streamType);
			    startActivityForResult(intent, 1);
			}
		});
        
        findViewById(R.id.btn_add_device).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isModify) {
					// On a failed check no dialog is shown and the first empty field carries the
					// error.
					if(checkValue()){
						progressDialog.show();
                        new EditThread().start();
					}
				} else
					addAddress();
			}
		});
        
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Five presets whose order must match the position switch in onItemSelected, e.g. position
		// 2 maps to 8 channels.
		adapter = new ArrayAdapter<Integer>(this,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(1);
		adapter.add(4);
		adapter.add(8);
		adapter.add(16);
		adapter.add(32);
        spchannel.setAdapter(adapter);
		spchannel.setOnItemSelectedListener(this);
        // Position 0 maps to 1 channel in onItemSelected.
        spchannel.setSelection(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
	    case 1: //视频类型选择页面返回
	        if(resultCode == RESULT_OK){
	            // Falls back to 1 (sub stream) when the extra is absent; any value other than 1 is
	            // labelled main stream.
	            streamType = data.getIntExtra("stream", 1);
	            if(streamType == 1)
	                tvstream.setText(getString(R.string.subtype));
	            else
	                tvstream.setText(getString(R.string.maintype));
	        }
	        break;
	    }
	}

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		// Each position writes its preset into the channel field, e.g. position 3 writes "16".
		switch (i)
		{
			case 0:
				etchannel.setText(String.valueOf(1));
				break;
			case 1:
				etchannel.setText(String.valueOf(4));
				break;
			case 2:
				etchannel.setText(String.valueOf(8));
				break;
			case 3:
				etchannel.setText(String.valueOf(16));
				break;
			case 4:
				etchannel.setText(String.valueOf(32));
				break;
			default:
				break;
		}
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    void addAddress() {
		String devName = etalias.getText().toString();
		String address = etaddress.getText().toString();
		String port = etport.getText().toString();
		String user = etuser.getText().toString();
		String password = etpassword.getText().toString();
		// This is parsed before the other checks. An empty channel field counts as 0 channels.
		int chnum = TextUtils.isEmpty(etchannel.getText()) ? 0 : Integer.parseInt(etchannel.getText().toString());
		Log.i("etchannel", "etchannel:" + chnum);
		// Both an empty field and a typed 0 stop here with the max-channel message.
		if (chnum == 0) {
			Show.toast(this, getString(R.string.over_maxchannel));
			return;
		}

		// Checks run in order: name, then address and port together, then user; the password may
		// be empty.
		if (TextUtils.isEmpty(devName)) {
			/**设备名不能为空*/
			Show.toast(this, R.string.input_not_empty);
			return;
		} else if (TextUtils.isEmpty(address) || TextUtils.isEmpty(port)) {
			/**IP地址或IP端口不能为空*/
			Show.toast(this, R.string.input_not_empty);
			return;
		} else if (TextUtils.isEmpty(user)) {
			Show.toast(this, R.string.enter_user_name);
			return;
		}
		progressDialog.show();

		/**父目录*/
		PlayNode parentNode;

		// If the parent id does not resolve, node stays null and an empty string is sent as the
		// parent node id.
		parentNode = CommonData.GetCurrentParent(currentParent, appMain.getNodeList());

		TFileListNode node=null;
		if(parentNode!=null){
			node=parentNode.node;
		}
		ClientCore.getInstance().addNodeInfo(node == null ? "" : node.dwNodeId, devName, PlayNode.TYPE_DVR, 0, 1009, "", address,
				Integer.parseInt(port), user, password, chnum, streamType, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// Anything other than a ResponseCommon whose header code is 200 counts as
						// a failure and posts code 1.
						if (!(msg.obj instanceof ResponseCommon) || ((ResponseCommon) msg.obj).h.e != 200) {
							hander.sendEmptyMessage(1);
							return;
						}
						// The tree reload runs on a new thread, and code 0 is posted only after it
						// returns.
						new Thread() {
							@Override
							public void run() {
								CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
								hander.sendEmptyMessage(0);
							}
						}.start();
					}
				});
	}

	/**
	 * Works on trimmed text and checks alias, user, port, then address, giving the first empty
	 * field an error and focus. Only when all pass are the values copied into info for Edit.
	 * Channel count and stream type are not copied here; Edit sends the values decoded into info.
	 */
	public boolean checkValue(){
		String alias = etalias.getText().toString().trim();
		String username = etuser.getText().toString().trim();
		String password = etpassword.getText().toString().trim();
		String ipaddress = etaddress.getText().toString().trim();
		String port = etport.getText().toString().trim();
		if(TextUtils.isEmpty(alias)){
			etalias.setError(getString(R.string.input_not_empty));
			etalias.requestFocus();
			return false;
		}
		if(TextUtils.isEmpty(username)){
			etuser.setError(getString(R.string.input_not_empty));
			etuser.requestFocus();
			return false;
		}	
		if(TextUtils.isEmpty(port)){
			etport.setError(getString(R.string.input_not_empty));
			etport.requestFocus();
			return false;
		}	
		if(TextUtils.isEmpty(ipaddress)){
			etaddress.setError(getString(R.string.input_not_empty));
			etaddress.requestFocus();
			return false;
		}
		info.pDevUser = username;
		info.sNodeName = alias;
		info.pDevPwd = password;
		info.pAddress = ipaddress;
		info.devport =Integer.parseInt(port);
		return true;	
	}

	public boolean Edit(){
		int re = appMain.getPlayerclient().UMEye_ModifyDirectCamera(modifyNode.node, info.sNodeName, info.dwVendorId, info.pAddress, info.devport,
				info.pDevUser, info.pDevPwd, info.iChNo, 0,info.streamtype);

		// Any positive return counts as success; zero or a negative value skips the tree reload.
		boolean modifyBool=(re>0)?true:false;
		if(modifyBool){
			CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);//遍历更新服务器所有树节点
		}
		return modifyBool;
	}

    /**
     * Runs Edit, including its tree reload, off the main thread and posts EDIT_OK or EDIT_FAIL to
     * the handler.
     */
    class EditThread extends Thread {
		@Override
		public void run() {
			super.run();

			if(Edit()){
				hander.sendEmptyMessage(EDIT_OK);
			}else{
				hander.sendEmptyMessage(EDIT_FAIL);

			}

		}

	}
	@SuppressLint("HandlerLeak")
	public Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Show.toast(AcAddDirectDevice.this, R.string.add_success);
				finish();
				break;
			case 1:
				Show.toast(AcAddDirectDevice.this, R.string.add_failed);
				break;
			case EDIT_OK:
				Show.toast(AcAddDirectDevice.this, R.string.modify_success);
				finish();
				break;
			case EDIT_FAIL:
				Show.toast(AcAddDirectDevice.this, R.string.modify_connect_fail);
				break;	
			}
			// Runs after every message, so the dialog closes on both success and failure.
			progressDialog.dismiss();
		};
	};
}
