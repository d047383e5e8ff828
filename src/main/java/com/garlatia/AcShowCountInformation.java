/*
 * Shows the signed-in user's name, e-mail and phone with the password row hidden.
 * initClientAndData shows a progress dialog and calls ClientCore.queryUserInfo for
 * StreamData.UserName. Its callback forwards a 200 reply to the activity's handler as message 0
 * and every other outcome as message 1. The handler dismisses the dialog, fills the fields on 0,
 * and on 1 shows a toast and closes the screen.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.StreamData;
import com.rview.R;

/** 
 * 显示账户信息
 */
@SuppressLint("HandlerLeak")
public class AcShowCountInformation extends Activity implements View.OnClickListener{
	private EditText userId,email,phone;
	private ShowProgress pd;
	
	/**
	 * Receives only the 0 and 1 codes sent by the query callback in initClientAndData.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Dismissed before the switch, so the dialog closes for every message; pd is always
			// created in initClientAndData before a query is sent.
			pd.dismiss();
			switch (msg.what) {
			case 0:
				ResponseQueryUserInfo response = (ResponseQueryUserInfo)msg.obj;
				if (response != null && response.b != null) {
					Log.d("CountMessage", "userID = "+response.b.user_name+";E-mail = "+ response.b.email +";Phone = "+ response.b.user_phone);
					// The id field shows the name the query was made with, StreamData.UserName,
					// not response.b.user_name.
					userId.setText(StreamData.UserName);
					email.setText(response.b.email);
					// An empty phone leaves the field blank and shows a hint instead of text.
					if(TextUtils.isEmpty(response.b.user_phone)){
						phone.setHint("注册时未填写");
					}else {
						phone.setText(response.b.user_phone);
					}
				}
				Show.toast(getApplicationContext(), "userID = "+StreamData.UserName+";E-mail = "+ response.b.email +";Phone = "+ response.b.user_phone);
				break;
				
			case 1:
				Log.d("CountMessage", "this is count message case 1");
				Show.toast(getApplicationContext(), "this is count message case 1");
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_show_count_info);
		userId  = (EditText) findViewById(R.id.userId);
		email   = (EditText) findViewById(R.id.e_mail);
		phone   = (EditText) findViewById(R.id.phone);
		findViewById(R.id.rl_pwd).setVisibility(View.GONE);
		findViewById(R.id.back_btn).setOnClickListener(this);
		initClientAndData(this);
	}
	public void initClientAndData(final Context context) {
		if (pd == null) {
			pd = new ShowProgress(this);
		}
		pd.show();
		ClientCore pCore = ClientCore.getInstance();
		// This Handler binds to the calling thread; onCreate calls from the UI thread, so the
		// callback runs there too.
		pCore.queryUserInfo(context, StreamData.UserName, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResponseQueryUserInfo response = (ResponseQueryUserInfo) msg.obj;
				if (response == null || response.h == null) {
					Log.e("showCount", "查找账户信息失败! error=" + msg.what);
					handler.sendEmptyMessage(1);
				} else {
					if (response.h.e == 200) {
						handler.sendMessage(Message.obtain(handler, 0,response));
					} else if (response.h.e == 406) {
						handler.sendEmptyMessage(1);
					} else {
						Log.e("showCount", "查找账户信息失败!"+ "code=" + response.h.e);
						handler.sendEmptyMessage(1);
					}
				}
				super.handleMessage(msg);
			}
		});
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back_btn){
			finish();
		}
 	}
}
