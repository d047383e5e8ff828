/*
 * Changes the logged-in user's password. It checks the three fields locally, then sends the old
 * and new password to the server through ClientCore. The server reply comes to an inline Handler,
 * which passes SAVE_OK or SAVE_ERROR on to the class handler. On success that handler stores the
 * new password in the user info, opens the login screen as after a logout, and closes this screen
 * together with the main and account screens.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.StreamData;
import com.rview.R;

public class AcChangPassword extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener {

	private Button btnBack;
	private EditText oldPass, newPass, againPass;
	private Button btnEdit;

	AppMain appMain;
	ShowProgress showProgress;// 进度条

	/**
	 * Message codes for the class handler: 3 shows the server failure text, and any other code
	 * takes the success path.
	 */
	public static final int SAVE_OK = 2;
	public static final int SAVE_ERROR = 3;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain) getApplicationContext();

		setContentView(R.layout.ac_change_password);

		btnBack = (Button)findViewById(R.id.back_btn);
		oldPass = (EditText)findViewById(R.id.old_password);
		newPass = (EditText)findViewById(R.id.new_password);
		againPass = (EditText)findViewById(R.id.again_password);
		//设置输入的限制
		oldPass.setFilters(inputF);
		newPass.setFilters(inputF);
		againPass.setFilters(inputF);
		btnBack.setOnClickListener(this);
		oldPass.setOnFocusChangeListener(this);
		newPass.setOnFocusChangeListener(this);
		againPass.setOnFocusChangeListener(this);

		btnEdit = (Button)findViewById(R.id.btnSave);
		btnEdit.setOnClickListener(this);

		showProgress = new ShowProgress(AcChangPassword.this);
		showProgress.setMessage(R.string.modify_pass);

	}
	/**
	 * @param s
	 * @return
		true 表示密码长度小于15	
	 */
	boolean checkLengthvalue(String s)
	{
		// The input filter allows at most 14 characters, so every value typed passes here.
		return s.length() < 15;
	}

	/**
	 * Field initializers run at construction, so this filter exists before onCreate gives it to
	 * the three fields.
	 */
	InputFilter[] inputF=new InputFilter[]{new InputFilter.LengthFilter(14)};

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showProgress.dismiss();
			if (msg.what == SAVE_ERROR) {
				Toast.makeText(AcChangPassword.this,
								getResources().getString(R.string.server_fail),
								Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AcChangPassword.this,
								getResources().getString(R.string.modify_success),
								Toast.LENGTH_SHORT).show();

				appMain = (AppMain) getApplicationContext();
				if (appMain.getUserInfo() == null) {
					return;
				}
				// Takes the text of the confirm field; the earlier match check makes it the same
				// as the new password.
				appMain.getUserInfo().setPassword(
						againPass.getText().toString());

				startActivity(new Intent(AcChangPassword.this, AcLogin.class)
						.putExtra("isFromLogout", true));
				AcChangPassword.this.finish();
				// The account screen is closed only when the main screen's context is also set.
				if (AcMain.mContext != null) {
					if (AcAccountManage.context != null)
						((Activity)AcAccountManage.context).finish();
					((Activity)AcMain.mContext).finish();
				}

			}
		}


	};

	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.btnSave:
				//密码长度需小于15
				if (!checkLengthvalue(oldPass.getText().toString())) {
					return;
				}
				if (!checkLengthvalue(newPass.getText().toString())) {
					return;
				}
				if (!checkLengthvalue(againPass.getText().toString())) {
					return;
				}
				//原始密码框密码是否正确
				if (!oldPass.getText().toString()
						.equals(StreamData.Password)) {
					Toast.makeText(AcChangPassword.this,
							getResources().getString(R.string.password_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
				//新密码为空
				if (TextUtils.isEmpty(newPass.getText().toString())) {
					Show.toast(AcChangPassword.this, R.string.password_error);
					return;
				}
				//新密码是否全为空格
				if (TextUtils.isEmpty(newPass.getText().toString().trim())) {
					Show.toast(AcChangPassword.this, R.string.password_error);
					return;
				}
				//两次密码输入不一致
				if (!newPass.getText().toString().equals(againPass.getText().toString())) {
					Toast.makeText(AcChangPassword.this,
							getResources()
									.getString(R.string.different_password),
							Toast.LENGTH_SHORT).show();
					return;
				}
				showProgress.show();


				// Sends the stored password as the old one. The reply arrives in msgg.obj as a
				// ResponseCommon.
				ClientCore.getInstance().modifyUserPassword(StreamData.Password, againPass.getText().toString(), new Handler(){
					@Override
					public void handleMessage(Message msgg) {
						ResponseCommon common = (ResponseCommon) msgg.obj;
						if (common != null && common.h != null) {
							// A header code of 200 means success; any other code, a null response
							// or a missing header leads to SAVE_ERROR.
							if (common.h.e == 200) {
								handler.sendEmptyMessage(SAVE_OK);
							} else {
								Log.e("modifyUserPassword", "修改密码失败!" + "code=" + common.h.e);
								handler.sendEmptyMessage(SAVE_ERROR);
							}
						} else {
							Log.e("modifyUserPassword", "修改密码失败!" + " error=" + msgg.what);
							handler.sendEmptyMessage(SAVE_ERROR);
						}
						super.handleMessage(msgg);
					}

				});
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}


}
