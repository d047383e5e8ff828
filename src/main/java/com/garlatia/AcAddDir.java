/*
 * Screen that creates a directory under a given parent, or renames an existing node when started
 * with "isModify". Save rejects an empty name, then runs the server call on a new thread. On
 * success the whole node tree is reloaded from the server on that same thread before a result
 * message is posted. The handler on the main thread turns codes 0/1 (add) and SAVE_OK/SAVE_ERROR
 * (rename) into toasts, closes the screen on success and dismisses the progress dialog.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.Source.TFileListNode;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.utils.CommonData;
import com.rview.R;

public class AcAddDir extends Activity {
	
	/**修改用户*/
	boolean isModify;
	/**	父目录*/
	private String currentParent;
	AppMain appMain;
	EditText addName;
	TextView titleName;
	private ProgressDialog progressDialog;
	PlayNode modifyNode;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_dir);
		appMain = (AppMain) this.getApplicationContext();
		addName = (EditText) findViewById(R.id.et_user_alias);
		titleName = (TextView) findViewById(R.id.title_name);
		
		// In rename mode the node is found by "currentId" in the app's cached node list and its
		// current name is prefilled.
		isModify = this.getIntent().getBooleanExtra("isModify", false);
		if (isModify) {
			String currentId= this.getIntent().getStringExtra("currentId");
			modifyNode = CommonData.getPlayNode(appMain.getNodeList(), currentId);
			addName.setText(modifyNode.getName());
			titleName.setText(getString(R.string.modify_user));
		}

		progressDialog = new ProgressDialog(this);
		// Parent id read only by addDir, which resolves it against the node list on its worker
		// thread.
		currentParent = this.getIntent().getStringExtra("currentParent");
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = addName.getText().toString();
				if (TextUtils.isEmpty(name)) {
					/**输入目录名不能为空*/
					Show.toast(AcAddDir.this, R.string.input_not_empty_directory);
					return;
				}
				if (isModify) {
					modifyDir(name);
				} else
					addDir(name);
			}
		});
	}

	void addDir(final String name) {
		progressDialog.show();
		new Thread() {

			public void run() {
				boolean isAddSuccess;
				Message message;

				PlayNode node = CommonData.GetCurrentParent(currentParent,
						appMain.getNodeList());
				TFileListNode parentNode = null;
				/** 若parent==null，表示在根目录下添加*/
				if (node == null) {
					parentNode = null;
					Log.w("tag", "在根目录下添加目录");
	
				} else {
					parentNode = node.node;
					Log.w("tag", "在z子目录下添加目录");

				}
				// A false result skips the tree reload and posts code 1, which keeps the screen
				// open.
				isAddSuccess = CommonData.AddDirectory(appMain.getPlayerclient(),
						parentNode, name);
				
				
				if (isAddSuccess) {
					CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);//遍历更新服务器所有树节点
					// Posted only after the reload returns, so the success toast and finish follow
					// the refreshed tree.
					message = hander.obtainMessage(0);
				} else {
					message = hander.obtainMessage(1);
				}
				hander.sendMessage(message);
			};
		}.start();
	}

	/**
	 * Renames modifyNode on a worker thread and reports SAVE_OK or SAVE_ERROR.
	 */
	void modifyDir(final String name) {
		progressDialog.show();
		new Thread() {
			public void run() {
				PlayNode node = modifyNode;
				// Renames the node that onCreate looked up; only the name changes.
				boolean modifySuccess = CommonData.ModifyDeviceName(appMain.getPlayerclient(), node.node, name);
				Message message;
				if (modifySuccess) {
					CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
					message = hander.obtainMessage(SAVE_OK);
				} else
					message = hander.obtainMessage(SAVE_ERROR);
				hander.sendMessage(message);
			}
		}.start();
	}

	/**
	 * SAVE_OK and SAVE_ERROR start at 2 so they stay apart from codes 0 and 1 used by addDir.
	 */
	public static final int SAVE_OK = 2;

	public static final int SAVE_ERROR = 3;

	@SuppressLint("HandlerLeak")
	public Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Show.toast(AcAddDir.this, R.string.add_success);
				finish();
				break;
			case 1:
				Show.toast(AcAddDir.this, R.string.add_failed);
				break;
			case SAVE_OK:
				Show.toast(AcAddDir.this, R.string.modify_success);
				finish();
				break;
			case SAVE_ERROR:
				Show.toast(AcAddDir.this, R.string.modify_failed);
			}
			// Runs after every code, so the dialog shown by addDir or modifyDir is closed whether
			// the call succeeded or failed.
			progressDialog.dismiss();
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

}
