/*
 * Changes a device's password, then updates the matching server-side node record. Save checks that
 * the new entry matches the confirmation, shows a progress dialog and calls CameraSetPassword on a
 * worker thread, which posts a result code to the handler. On success the handler finds the node
 * by nodeId in AppMain's node list and sends its details with the new password through
 * ClientCore.modifyNodeInfo. It then finishes with result -1 whatever the server replies. Intent
 * extras currentId, nodeId and devuser supply the device id, node id and user name.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.rview.R;

public class AcDevSetPassword extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private Button btnBack;
	private EditText oldPass;
	private EditText newPass;
	private EditText againPass;
	private Button btnSave;
	ShowProgress showProgress;
	/**
	 * Handler codes; any code other than SAVE_ERROR and REJECT_ACCESS falls into the success
	 * branch.
	 */
	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROR = 3;
	private String deviceId;
	/**
	 * Filled from trimmed input on the main thread before the worker starts; the worker and the
	 * success handler read these fields, not the views.
	 */
	private String oldPassword;
	private String newPassword;
	/**
	 * 111 is both the handler code and the CameraSetPassword return value that maps to the
	 * reject-access message.
	 */
	public static final int REJECT_ACCESS = 111;
	AppMain appMain;
	private String nodeId;
	private PlayNode modifyNode;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Dismissed before branching so every outcome clears the dialog.
			showProgress.dismiss();
			if (msg.what == SAVE_ERROR) {
				// 保存失败
				Show.toast(AcDevSetPassword.this, R.string.modify_failed);
			} else if (msg.what == REJECT_ACCESS) {
				Show.toast(AcDevSetPassword.this,
						R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
			} else {
				// 保存成功
				Show.toast(AcDevSetPassword.this, R.string.modify_success);
				ClientCore client = ClientCore.getInstance();
				modifyNode = CommonData.getPlayNode(appMain.getNodeList(),
						nodeId);
				// Rebuilds connection details from the node's device id and connection mode, so
				// the record sent keeps the existing id, address, port, user and stream type and
				// only the password is replaced by newPassword.
				TDevNodeInfor devInfo = TDevNodeInfor.changeToTDevNodeInfor(
						modifyNode.getDeviceId(), modifyNode.node.iConnMode);
				TFileListNode fileNode = modifyNode.node;
				client.modifyNodeInfo(fileNode.dwNodeId, modifyNode.getName(),
						fileNode.iNodeType, fileNode.id_type,
						fileNode.usVendorId, devInfo.pDevId,
						devInfo.pAddress, devInfo.devport, 
						devInfo.pDevUser, newPassword, 0,
						devInfo.streamtype, "", 1, new Handler() {
							
							// A header code other than 200, or a missing response or header, is
							// only logged; in every case the screen returns -1
							// (Activity.RESULT_OK) and closes.
							public void handleMessage(Message msg) {
								ResponseCommon rc = (ResponseCommon) msg.obj;
								if (rc != null && rc.h != null) {

									if (rc.h.e != 200) {
										Log.e("modifyNodeInfo", " 修改设备设备失败!code="
												+ rc.h.e);
									}

								} else {
									Log.e("modifyNodeInfo", " 修改设备设备失败! error="
											+ msg.what);
								}
								setResult(-1);
								finish();
								super.handleMessage(msg);
							}
						});
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		deviceId = getIntent().getStringExtra("currentId");
		nodeId = getIntent().getStringExtra("nodeId");
		appMain = (AppMain) getApplicationContext(); 
		setContentView(R.layout.ac_dev_set_password);
		btnBack = (Button) findViewById(R.id.back_btn);
		oldPass = (EditText) findViewById(R.id.old_password);
		newPass = (EditText) findViewById(R.id.new_password);
		againPass = (EditText) findViewById(R.id.again_password);

		btnBack.setOnClickListener(this);
		oldPass.setOnFocusChangeListener(this);
		newPass.setOnFocusChangeListener(this);
		againPass.setOnFocusChangeListener(this);

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.modify_pass);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btnSave:
			// Compares the untrimmed text, so "abc " and "abc" count as different even though both
			// would be saved as "abc".
			if (newPass.getText().toString()
					.equals(againPass.getText().toString())) {
				showProgress.show();
				oldPassword = oldPass.getText().toString().trim();
				newPassword = newPass.getText().toString().trim();
				new Thread() {
					@Override
					public void run() {

						PlayerClient playerclient = appMain.getPlayerclient();
						// The user name comes from the devuser extra of the launching intent and
						// is read on the worker thread.
						String username = getIntent().getStringExtra("devuser");
						int re = playerclient.CameraSetPassword(deviceId, username,
								oldPassword, newPassword);
						// 1 means saved, 111 maps to REJECT_ACCESS, and any other return value
						// gives SAVE_ERROR.
						if (re == 1) {
							handler.sendEmptyMessage(SAVE_OK);

						} else if (re == REJECT_ACCESS) {
							handler.sendEmptyMessage(REJECT_ACCESS);
						} else {
							handler.sendEmptyMessage(SAVE_ERROR);
						}
					}
				}.start();

			} else {
				// 两次输入的密码不一致
				Toast.makeText(
						this,
						getResources().getString(R.string.different_password),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Registered on all three password fields; it takes no action on focus changes.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}
}
