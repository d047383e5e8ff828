/*
 * Collects a name, cloud id, login, password and channel count, checks them, and sends one add or
 * modify request to ClientCore, whose reply comes back through the handler field. In modify mode,
 * onCreate finds the node in the application's node list. It fills the form from that node and
 * from the TDevNodeInfor decoded from its device id, then locks the channel count. The stream
 * choice goes to AcStreamSelect with request code 1 and comes back into streamType, which both
 * requests send.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.Source.TDevNodeInfor;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.rview.R;

/**
 * Form for a cloud device (reached by its cloud id): adds it at the root of the account's node
 * tree, or with "isModify" changes node "currentId". RESULT_OK when the server took it.
 */
public class AcAddP2PDevice extends Activity implements View.OnClickListener {
	/**
	 * Vendor id sent with each new device; a modified device instead keeps the vendor id decoded
	 * from its own info.
	 */
	private static final int VENDOR_ID = 1009;
	EditText etName, etUmid, etUser, etPwd, etChannels;
	TextView tvStream;
	/**
	 * 1 shows the sub stream label and any other value the main stream; it stays 1 until
	 * AcStreamSelect returns a pick.
	 */
	int streamType = 1;
	boolean isModify;
	/**
	 * modifyNode and info are set only in modify mode, and save reads them only when isModify is
	 * true.
	 */
	PlayNode modifyNode;
	TDevNodeInfor info;
	ShowProgress progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_p2p_device);
		etName = (EditText) findViewById(R.id.et_user_alias);
		etUmid = (EditText) findViewById(R.id.et_umid);
		etUser = (EditText) findViewById(R.id.et_user_name);
		etPwd = (EditText) findViewById(R.id.et_user_password);
		etChannels = (EditText) findViewById(R.id.et_channels);
		tvStream = (TextView) findViewById(R.id.et_stream);
		tvStream.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_add_device).setOnClickListener(this);
		progressDialog = new ShowProgress(this);
		isModify = getIntent().getBooleanExtra("isModify", false);
		if (isModify) {
			modifyNode = CommonData.getPlayNode(((AppMain) getApplication()).getNodeList(), getIntent().getStringExtra("currentId"));
			// An id with no matching node closes the screen before any field reads modifyNode.
			if (modifyNode == null) {
				finish();
				return;
			}
			// User, password, address, port and vendor all come from the node's encoded device id.
			info = TDevNodeInfor.changeToTDevNodeInfor(modifyNode.getDeviceId(), modifyNode.node.iConnMode);
			((TextView) findViewById(R.id.title_name)).setText(R.string.modify_device_paramete);
			etName.setText(modifyNode.getName());
			etUmid.setText(modifyNode.umid);
			etUser.setText(info.pDevUser);
			etPwd.setText(info.pDevPwd);
			etChannels.setText(String.valueOf(modifyNode.dev_ch_num));
			// The modify request sends no channel count, so the field is shown but cannot be
			// changed.
			etChannels.setEnabled(false);
		}
		tvStream.setText(streamType == 1 ? R.string.subtype : R.string.maintype);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.et_stream:
			startActivityForResult(new Intent(this, AcStreamSelect.class).putExtra("stream", streamType), 1);
			break;
		case R.id.btn_add_device:
			save();
			break;
		}
	}

	void save() {
		String name = etName.getText().toString().trim(), umid = etUmid.getText().toString().trim(),
				user = etUser.getText().toString().trim(), pwd = etPwd.getText().toString(), ch = etChannels.getText().toString().trim();
		// Only the password may be empty, and it is not trimmed, so its spaces are kept.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(umid) || TextUtils.isEmpty(user) || TextUtils.isEmpty(ch)) {
			Show.toast(this, R.string.input_not_empty);
			return;
		}
		int channels = Integer.parseInt(ch);
		// 0 or a negative count is refused with the max-channel message.
		if (channels < 1) {
			Show.toast(this, R.string.over_maxchannel);
			return;
		}
		// The dialog stays up until the handler gets the reply.
		progressDialog.show();
		// Modify keeps the stored node type, id type, address and port and sends 0 channels. Add
		// picks the type from the count: 4 channels gives TYPE_DVR and 1 gives TYPE_CAMERA.
		if (isModify)
			ClientCore.getInstance().modifyNodeInfo(modifyNode.node.dwNodeId, name, modifyNode.node.iNodeType, modifyNode.node.id_type,
					info.dwVendorId, umid, info.pAddress, info.devport, user, pwd, 0, streamType, "", 1, handler);
		else
			ClientCore.getInstance().addNodeInfo("", name, channels > 1 ? PlayNode.TYPE_DVR : PlayNode.TYPE_CAMERA, 0, VENDOR_ID, umid, "",
					0, user, pwd, channels, streamType, handler);
	}

	/**
	 * Only a ResponseCommon whose header code h.e is 200 counts as success; a null reply is a
	 * failure. Success returns RESULT_OK and closes the screen, while failure keeps the form open
	 * for another try.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			ResponseCommon r = (ResponseCommon) msg.obj;
			if (r != null && r.h.e == 200) {
				Show.toast(AcAddP2PDevice.this, isModify ? R.string.modify_success : R.string.add_success);
				setResult(RESULT_OK);
				finish();
			} else
				Show.toast(AcAddP2PDevice.this, isModify ? R.string.modify_failed : R.string.add_failed);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the stream picker; a cancelled pick leaves streamType unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// The picker returns its row, 0 for main and 1 for sub, and 1 is used if the extra is
			// missing.
			streamType = data.getIntExtra("stream", 1);
			tvStream.setText(streamType == 1 ? R.string.subtype : R.string.maintype);
		}
	}
}
