/*
 * Asks the server to send a password-reset email for an account name. The name field starts with
 * the user intent extra. The button reads the field, rejects an empty value, shows progress and
 * calls ClientCore.resetUserPassword with a language code. The callback maps the response header
 * code to a confirmation dialog or an error toast.
 */
package com.garlatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.Utility;
import com.rview.R;

public class AcForgetPassword extends Activity implements View.OnClickListener {
	EditText etUser;
	String user;
	String retUser;
	private ShowProgress pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_forget_password);
		user = getIntent().getStringExtra("user");
		etUser = (EditText) findViewById(R.id.et_user);
		// String concatenation shows a missing user extra as the text null.
		etUser.setText("" + user);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_find_pass).setOnClickListener(this);
		pd = new ShowProgress(this);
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
		case R.id.btn_find_pass:
			String user = etUser.getText().toString();
			// Stored so resetSuccess formats its message with the name actually sent, not the
			// original extra.
			this.user = user;
			if (TextUtils.isEmpty(user)) {
				Show.toast(this, R.string.input_not_empty);
			} else {
				pd.setMessage(R.string.find_pass_btn);
				pd.show();
				// 联网
				ClientCore client = ClientCore.getInstance();
				boolean isZh = Utility.isZh(this);
				// 2 when the UI locale is Chinese, 1 otherwise; sent to the server as the language
				// code.
				int lang = isZh ? 2 : 1;
				client.resetUserPassword(user, lang, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						pd.dismiss();
						ResponseCommon rc = (ResponseCommon) msg.obj;
						if (rc != null && rc.h != null) {
							// 200 opens the confirmation dialog; 406 shows the unknown-name toast;
							// other codes, or a missing response or header, are logged and shown
							// as a generic failure.
							if (rc.h.e == 200) {
								resetSuccess();
							} else if (rc.h.e == 406) {
								Show.toast(AcForgetPassword.this,
										R.string.username_nonexistent);
							} else {
								Log.e("resetUserPassword", "发送重置密码失败!code="
										+ rc.h.e);
								Show.toast(AcForgetPassword.this,
										R.string.find_pwd_failed);
							}

						} else {
							Log.e("resetUserPassword", "发送重置密码失败! error="
									+ msg.what);
							Show.toast(AcForgetPassword.this,
									R.string.find_pwd_failed);
						}
						super.handleMessage(msg);
					}
				});
			}
			break;
		}
	}

	/**
	 * The screen stays open until the user presses the dialog's positive button, which dismisses
	 * the dialog and closes the screen.
	 */
	void resetSuccess() {
		String message = String.format(getString(R.string.send_email), user);
		new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
						finish();
					}
				}).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
