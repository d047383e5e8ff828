/*
 * Collects registration fields, checks them in a fixed order, and on success calls registeredUser
 * on the ClientCore instance. A progress dialog is shown while the request runs and closed when
 * the response Handler receives it. On success the entered name goes back to the caller with
 * RESULT_OK and the activity finishes; other outcomes show a toast.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.rview.R;

public class AcRegister extends Activity implements View.OnClickListener{

	public EditText userName;
	public EditText password;
	public EditText phone;
	public EditText email;
	public EditText confirm;

	private ShowProgress progressDialog;
	private TextView tv_showpro;
	private CheckBox cb_isSure;

	AppMain appMain;
	public String ema;
	public String pho;
	public String con;
	public String pass;
	public String name;
    /**
     * Mirrors the agreement checkbox, and registration is refused while it is false.
     */
    private boolean isSure=false;
    private TextView tv_have;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register);
		
		appMain = (AppMain) this.getApplicationContext();

		userName =(EditText) this.findViewById(R.id.et_user);
		password=(EditText) this.findViewById(R.id.et_pass);
		confirm=(EditText) this.findViewById(R.id.et_pass_confirm);
		phone = (EditText) this.findViewById(R.id.phone);
		email=(EditText) this.findViewById(R.id.et_email);

		tv_showpro=(TextView) this.findViewById(R.id.tv_showpro);
		tv_showpro.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		
		tv_showpro.setOnClickListener(this);
		
		tv_have=(TextView) this.findViewById(R.id.tv_back);
		// Underlined through an HTML u tag instead of a paint flag.
		tv_have.setText(Html.fromHtml("<u>"+getString(R.string.have_account_to_back)+"</u>"));
		
		cb_isSure=(CheckBox) this.findViewById(R.id.ck_register_sure);
		cb_isSure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
				if(isCheck){
					isSure=true;
				}else{
					isSure=false;
				}
			}
		});
		
		this.findViewById(R.id.back_btn).setOnClickListener(this);

		tv_have.setOnClickListener(this);
		
		this.findViewById(R.id.btn_register).setOnClickListener(this);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_showpro:
			// Opens the privacy page in AcProtocol.
			Intent intent=new Intent(this,AcProtocol.class);
			startActivity(intent);
			break;
		//back
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.tv_back:
			this.finish();
			break;
		//注册
		case R.id.btn_register:
			//获取用户注册名称
			name=userName.getText().toString();
			pass=password.getText().toString();
			pho=phone.getText().toString();
			ema=email.getText().toString();
			con=confirm.getText().toString();
			
			// Checks run in order: email empty, agreement, then name, password and confirm empty.
			// Phone is never checked, so it may be blank.
			if (TextUtils.isEmpty(ema) ) {
				Show.toast(this, R.string.input_not_empty);
			}else if(!isSure){//判断是否同意协议
				Show.toast(getApplicationContext(), getResources().getString(R.string.privacy_hint));
				cb_isSure.requestFocus();
			} else if (TextUtils.isEmpty(name)	|| TextUtils.isEmpty(pass) || TextUtils.isEmpty(con)) {
				Show.toast(this, R.string.input_not_empty);
			} else if (pass.length() < 6) {
				password.setError(getResources().getString(R.string.error_invalid_password));
				password.requestFocus();
			} else if (!con.equals(pass)) {
				confirm.setError(getResources().getString(R.string.pass_not_match));
				confirm.requestFocus();
			} else if (!ema.contains("@")) {
				email.setError(getString(R.string.error_invalid_email));
				email.requestFocus();
			}else{
				// Created on the first valid attempt and reused on later attempts; the response
				// handler dismisses it.
				if(progressDialog==null){
					progressDialog=new ShowProgress(this);
				}
				progressDialog.show();

				// Title and remark are always sent as empty strings.
				regist(name, pass, ema, "", pho, "");
			}
			
			break;
		}	

	}

	public static int NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE = 3;
	/**
	 * The Handler is created on the main thread and receives the response as a ResponseCommon in
	 * msg.obj. The result code is read from its h.e field.
	 */
	public void regist(final String name, String pass, String email, String title, String phone2, String remark) {
		ClientCore.getInstance().registeredUser(name, pass, email, title, phone2, remark, new Handler(){
			public void handleMessage(android.os.Message msg) {
				// Dismissed first, so the progress dialog closes whatever the outcome.
				progressDialog.dismiss();
				ResponseCommon data=(ResponseCommon) msg.obj;
				// A null response or header counts as failure, and msg.what is logged.
				if(data != null && data.h != null){
					if(data.h.e == 200){//注册成功
						Show.toast(AcRegister.this, R.string.register_success);
						Intent i=new Intent();
						// The caller gets the registered name under the "name" extra.
						i.putExtra("name", name);
						AcRegister.this.setResult(RESULT_OK,i);
						AcRegister.this.finish();
					}
					else if(data.h.e == 409){//用户名重复
						Show.toast(AcRegister.this, R.string.user_name_already_exists);
					}else {
						Log.e("registeredUser","注册失败!code="+data.h.e);
						Show.toast(AcRegister.this, R.string.register_unsuccess);
					}
				}else{
					Log.e("registeredUser","注册失败! error="+msg.what);
					Show.toast(AcRegister.this, R.string.register_unsuccess);
				}
				
			}});
	}

}
