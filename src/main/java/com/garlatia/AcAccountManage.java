/*
 * Account settings screen that keeps two on/off preferences and opens the password and
 * account-info screens. The auto-login flag is stored as 1 or 0 in one preference file shared by
 * every user. The remember flag goes to a file whose name joins "memory" with the current user
 * name, so each user keeps a separate value. Each toggle writes and commits its value as soon as
 * it changes. Clicks on the remember toggle also ask for storage write permission and show a toast
 * when it is refused.
 */
package com.garlatia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.jakewharton.rxbinding2.view.RxView;
import com.garlatia.entity.Show;
import com.rview.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class AcAccountManage extends Activity implements View.OnClickListener {

	/**
	 * Preference key for the auto-login flag; only the stored value 1 turns the toggle on.
	 */
	public static final String AUTO_LOGIN = "auto";
	public static final String ISMEMORY = "memory";
	private AppMain appMain;
	private SharedPreferences.Editor editor;
	private SharedPreferences.Editor memory_editor;
	private int isAuto;
	private int isMemory;
	public static Context context;

    SharedPreferences sp;
    SharedPreferences msp;
    ToggleButton tgAuto;
    ToggleButton tgMemory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static handle to the live screen; clickPermission builds its permission helper from it,
		// so it must be set before that call.
		context = this;
		setContentView(R.layout.ac_account_manage);
		appMain = (AppMain) this.getApplicationContext();
		tgAuto = (ToggleButton)findViewById(R.id.auto_login);
		tgMemory = (ToggleButton)findViewById(R.id.ismemory);
		findViewById(R.id.rl_changepassword).setOnClickListener(this);
		findViewById(R.id.rl_showuserinfo).setOnClickListener(this);
		sp = getSharedPreferences(AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE);
		// The file name ends with the user name, so a different user reads a different remember
		// flag; this needs appMain to already hold user info.
		msp = getSharedPreferences(ISMEMORY+appMain.getUserInfo().getUserName(), Context.MODE_PRIVATE);
		editor = sp.edit();
		memory_editor = msp.edit();
		
		// A missing key reads as 0, so with no stored value auto-login starts off.
		isAuto = sp.getInt(AUTO_LOGIN, 0);
		if (isAuto == 1) {
			tgAuto.setChecked(true);
		} else {
			tgAuto.setChecked(false);

		}

		clickPermission(tgMemory, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		isMemory = msp.getInt(ISMEMORY, 0);
		if (isMemory == 1) {
			tgMemory.setChecked(true);
		} else {
			tgMemory.setChecked(false);
		}
	

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Listeners are attached after the initial setChecked calls, so restoring the saved state
		// does not write it back.
		tgAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					editor.putInt(AUTO_LOGIN, 1);
				}else{
					editor.putInt(AUTO_LOGIN, 0);
				}
				editor.commit();
			}
		});

		tgMemory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					   memory_editor.putInt(ISMEMORY, 1);
				}else{
					   memory_editor.putInt(ISMEMORY, 0);
				}
				memory_editor.commit();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_changepassword:
			startActivity(new Intent(this,AcChangPassword.class));
			break;
		case R.id.rl_showuserinfo:
			startActivity(new Intent(this,AcShowCountInformation.class));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static handle only when it still points at this instance, so a newer screen
		// that replaced it keeps its reference.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@SuppressLint("CheckResult")
	private void clickPermission(View view,String per){
		// ensure(per) turns each click into a granted/denied result, asking for the permission
		// when it is not yet held.
		final RxPermissions permissions = new RxPermissions((Activity) context);

		RxView.clicks(view)
				// 请求权限
				.compose(permissions.ensure(per))
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean aBoolean)  {
						Log.e("PermissionResult", "{accept}granted=" + aBoolean);
						if (aBoolean) {
							Log.d("PermissionResult", "已经获取STORAGE权限");
						} else {
							Show.toast(getApplicationContext(), R.string.permission_storage_note_2);
							Log.d("PermissionResult", R.string.permission_storage_note_2+"");
						}
					}
				});
	}
}
