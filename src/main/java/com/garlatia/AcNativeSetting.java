/*
 * Shows and saves this app's local settings. The cbwurao and voice toggles are kept in an
 * alert-option file, the screen-scale, fluent and head-type toggles in shared preferences, and the
 * PTZ step comes from a picker. onCreate loads every stored value before initView binds the views,
 * so each toggle gets its stored state before its change listener is attached. From then on a
 * single Listener saves each change and, for some toggles, also updates the player client, the
 * push notification builder or the stream parser. The head-type row stays hidden until a long
 * press reveals it, and a change there takes effect only after a confirmation dialog, which then
 * restarts the client core.
 */
package com.garlatia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.PlayerClient;
import com.Player.web.websocket.ClientCore;
import com.jakewharton.rxbinding2.view.RxView;
import com.garlatia.entity.MyDialog;
import com.garlatia.entity.Show;
import com.garlatia.entity.json.AlertOption;
import com.garlatia.ui.component.PtzPickerDialog;
import com.garlatia.utils.CancelAlarmPushThread;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.Utils;
import com.qq.xgdemo.receiver.AlarmUtils;
import com.rview.R;
import com.stream.NewAllStreamParser;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class AcNativeSetting extends Activity {

	private Button backbtn;

	private ToggleButton cbWurao;

	private MyDialog dialog;

	private ToggleButton cbVoice;

	public static final String SCREEN_SCALE = "screen_scale";
	/**
	 * Instance copy of the stored scale flag, read once in onCreate. The listener writes the
	 * preference without updating this field.
	 */
	public int screenScale = 0; // 默认填充屏幕

	public static final String FLUENT = "fluent";
	/**
	 * Static, so the value outlives this activity instance. The fluent toggle updates both this
	 * field and its preference.
	 */
	public static int fluent = 0; // 默认流畅度为0
	private ToggleButton tgScale;
	private ToggleButton tg_fluent;

	private AppMain appMain;

	SharedPreferences.Editor editor;

	/**
	 * Used as the default when no "progresslength" preference is stored yet.
	 */
	private int ptzStep = 4;

	TextView tvPtz;

	public static final String SPECIAL_HEAD = "head_type";
	/**
	 * Holds 1 or 2, and 2 shows as the checked toggle. It changes only when the confirmation
	 * dialog's positive button is pressed.
	 */
	public static int specialHead = 1;

	private ToggleButton tg_HeadType;

	AlertOption alertOption;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_native_setting);
		appMain = (AppMain) this.getApplication();
		// Passing the current field as the default keeps 4 when nothing has been saved yet.
		ptzStep = SharedPrefsUtil.getValue(AcNativeSetting.this,
				"progresslength", ptzStep);

		// 从本地读取推送设置，并进行相应设置
		alertOption = Utils.readAlertOption(AlarmUtils.SETTING_PATH);
		screenScale = SharedPrefsUtil.getValue(AcNativeSetting.this,
				SCREEN_SCALE, screenScale);

		fluent = SharedPrefsUtil.getValue(AcNativeSetting.this, FLUENT, fluent);

		specialHead = SharedPrefsUtil.getValue(AcNativeSetting.this,
				SPECIAL_HEAD, specialHead);
		// Must run after the loads above, because initView sets the toggles from these fields.
		initView();
	}

	public void initView() {
		Listener listener = new Listener();
		OnClick click = new OnClick();

		backbtn = (Button) findViewById(R.id.back_btn);

		tg_HeadType = (ToggleButton) findViewById(R.id.tg_head_type);
		tg_fluent = (ToggleButton) findViewById(R.id.tg_fluent);

		cbWurao = (ToggleButton) findViewById(R.id.cbwurao);
		tgScale = (ToggleButton) findViewById(R.id.tg_scale_screen); // 屏幕拉伸
		cbVoice = (ToggleButton) findViewById(R.id.cbvoice);
		tvPtz = (TextView) findViewById(R.id.tv_ptz);
		specialHeadView = (RelativeLayout) findViewById(R.id.rl_specialHeadView);
		// Hidden by default; only the long-press handler on btn_show_function makes this row
		// visible.
		specialHeadView.setVisibility(View.GONE);

		findViewById(R.id.layout_ptz).setOnClickListener(click);
		findViewById(R.id.layout_cancel_all_alarm).setOnClickListener(click);
		findViewById(R.id.btn_show_function).setOnLongClickListener(
				new onLongClick());

		backbtn.setOnClickListener(click);
		tvPtz.setText(ptzStep + "");

		// Only a stored 1 checks the toggle; 0 or any other value leaves it unchecked.
		if (1 == alertOption.ckwurao) {
			cbWurao.setChecked(true);
		} else {
			cbWurao.setChecked(false);
		}

		if (1 == alertOption.ckVioce) {
			cbVoice.setChecked(true);
		} else {
			cbVoice.setChecked(false);
		}

		// Only a stored 1 checks the toggle, so 0 or any unexpected value shows as unchecked.
		tgScale.setChecked(screenScale == 1 ? true : false);
		tg_fluent.setChecked(fluent == 1 ? true : false);
		tg_HeadType.setChecked(specialHead == 2 ? true : false);
		// The listener is attached only after setChecked, so restoring the stored state opens no
		// dialog and writes nothing.
		tg_HeadType.setOnCheckedChangeListener(listener);

		// Each click also asks for storage permission. The result only logs or shows a toast and
		// never reverts the toggle, because the change listener runs either way.
		clickPermission(cbWurao, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		cbWurao.setOnCheckedChangeListener(listener);
		clickPermission(cbVoice, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		cbVoice.setOnCheckedChangeListener(listener);
		clickPermission(tgScale, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tgScale.setOnCheckedChangeListener(listener);
		clickPermission(tg_fluent, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		tg_fluent.setOnCheckedChangeListener(listener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void GoBack() {
		this.finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dispatches on the view id, and each branch saves its toggle's new state right away.
	 */
	class Listener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean value) {

			if (button.getId() == R.id.cbwurao) {
				// The flag is inverted: checking cbwurao turns client push off, and unchecking
				// turns it back on. The call to the player client is made on a new thread.
				new SetClientPushThread(!value).start();

				if (value) {
					alertOption.ckwurao = 1;
				} else {
					alertOption.ckwurao = 0;
				}
				// The whole option object is rewritten to the file, so both alert flags are saved
				// together.
				Utils.writeAlertOption(alertOption, AlarmUtils.SETTING_PATH);
			} else if (button.getId() == R.id.cbvoice) {
				if (value) {
					alertOption.ckVioce = 1;
				} else {
					alertOption.ckVioce = 0;
				}
				Utils.writeAlertOption(alertOption, AlarmUtils.SETTING_PATH);

				// Rebuilds the notification builder from the updated options so the voice change
				// applies to later pushes.
				AlarmUtils.initCustomPushNotificationBuilder(
						AcNativeSetting.this, alertOption);
			} else if (button.getId() == R.id.tg_scale_screen) {
				// Only the preference changes here; screenScale in this instance keeps the value
				// read in onCreate.
				SharedPrefsUtil.putValue(AcNativeSetting.this,
						AcNativeSetting.SCREEN_SCALE, (value ? 1 : 0));
			} else if (button.getId() == R.id.tg_fluent) {
				AcNativeSetting.fluent = value ? 1 : 0;
				SharedPrefsUtil.putValue(AcNativeSetting.this,
						AcNativeSetting.FLUENT, AcNativeSetting.fluent);
			} else if (button.getId() == R.id.tg_head_type) {
				Log.d(TAG, "OnCheckedChangeListener ---- head type change listener");
				// Captured as a final local so the dialog callback confirms the value from this
				// change: checked gives 2, unchecked gives 1.
				final int tempHead = (value ? 2 : 1);

				// The confirmation dialog is built for each change, so it confirms this value.
				// The isShowing check stops it from being shown twice.
				if (dialog == null || !dialog.isShowing()) {
					dialog = new MyDialog.Builder(AcNativeSetting.this)
							.setMessage(
									"Be careful! \nMake sure that you are changing the connection to server?")
							.setPositiveButton("Sure",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Confirming a value equal to the current head type
											// saves nothing and does not restart the client.
											if (specialHead != tempHead) {
												specialHead = tempHead;
												SharedPrefsUtil.putValue(
														AcNativeSetting.this,
														SPECIAL_HEAD,
														specialHead);

												Log.d(TAG,
														"change HeadType to "
																+ specialHead);
												// The parser gets the new head type before the
												// client core is restarted.
												NewAllStreamParser
														.setHeadType(specialHead);
												ClientCore.getInstance()
														.CLTRestart();
												Log.d(TAG,
														"ClientCore has been CLTRestarted");
												Show.toast(AcNativeSetting.this,
														"ClientCore has been restarted! "
																+ "The function of preview and playback may be affected.");
												specialHeadView
														.setVisibility(View.GONE);
												dialog.dismiss();
											}
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Cancel hides the row but leaves the toggle showing
											// the unconfirmed value. The long-press handler resets
											// it from specialHead before the row is shown again.
											specialHeadView
													.setVisibility(View.GONE);
											dialog.dismiss();
										}
									}).create();
				}
				// Shows the dialog only if it is not already on screen.
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		}
	}

	/**
	 * Assigned the RelativeLayout row in initView; it must not be touched before initView has run.
	 */
	View specialHeadView;

	/**
	 * Returns false, so the long press is reported as not handled.
	 */
	class onLongClick implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View view) {
			if (view.getId() == R.id.btn_show_function) {
				if (specialHeadView.getVisibility() == View.GONE
						|| specialHeadView.getVisibility() == View.INVISIBLE) {
					// The toggle is resynced with the stored head type before the row becomes
					// visible, with its listener off so the resync asks for no confirmation.
					tg_HeadType.setOnCheckedChangeListener(null);
					tg_HeadType.setChecked(specialHead == 2 ? true : false);
					tg_HeadType.setOnCheckedChangeListener(new Listener());
					specialHeadView.setVisibility(View.VISIBLE);
				}
			}
			return false;
		}

	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.back_btn:
				GoBack();
				break;
			case R.id.layout_ptz: {
				// The picker is created on first use and reused. setPtz re-syncs it with the
				// current step before each show.
				if (ptzPickerDialog == null) {
					ptzPickerDialog = new PtzPickerDialog(AcNativeSetting.this,
							R.style.MMTheme_DataSheet,
							getString(R.string.native_ptz), ptzStep,
							new PtzPickerDialog.OnPTZSetListener() {
								@Override
								public void onDateTimeSet(int pos) {
									// The picker reports a zero-based position, so position 3 is
									// shown and saved as step 4.
									tvPtz.setText((pos + 1) + "");
									ptzStep = pos + 1;

									SharedPrefsUtil.putValue(
											AcNativeSetting.this,
											"progresslength", ptzStep);
								}
							}, 10);
				}
				ptzPickerDialog.setPtz(ptzStep);

				ptzPickerDialog.show();
			}

				break;
			case R.id.layout_cancel_all_alarm:
				// Asks for confirmation before all alarm pushes are cleared.
				new AlertDialog.Builder(AcNativeSetting.this)
						.setTitle(
								AcNativeSetting.this.getResources().getString(
										R.string.cancel_all_alarm))
						.setMessage(
								AcNativeSetting.this
										.getResources()
										.getString(
												R.string.cancel_all_alarm_message))
						.setPositiveButton(R.string.positive,
								new DialogInterface.OnClickListener() {

									@SuppressLint("HandlerLeak")
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The Handler is created here on the main thread, so
										// handleMessage and its toasts also run there.
										dialog.cancel();

										// 清除报警消息
										new CancelAlarmPushThread(
												AcNativeSetting.this, "", "",
												null, new Handler() {
													@Override
													public void handleMessage(
															Message msg) {
														// A what of 0 reports success; any other value shows
														// the failure toast.
														if (msg.what == 0) {
															Show.toast(
																	AcNativeSetting.this,
																	R.string.cancel_all_alarm_success);
														} else {
															Show.toast(
																	AcNativeSetting.this,
																	R.string.cancel_all_alarm_faild);
														}
													}
												}).setOpcode(4).start();
									}
								})
						.setNegativeButton(R.string.negative, null).show();

				break;
			}

		}
	}

	private PtzPickerDialog ptzPickerDialog;

	/**
	 * Carries one push flag and applies it to the app's player client off the UI thread.
	 */
	class SetClientPushThread extends Thread {

		boolean bIfReciveMessage;

		public SetClientPushThread(boolean bIfReciveMessage) {
			this.bIfReciveMessage = bIfReciveMessage;
		}

		public boolean isbIfReciveMessage() {
			return bIfReciveMessage;
		}

		public void setbIfReciveMessage(boolean bIfReciveMessage) {
			this.bIfReciveMessage = bIfReciveMessage;
		}

		@Override
		public void run() {
			PlayerClient playerclient = appMain.getPlayerclient();
			// With no player client yet, the push setting is silently not applied.
			if (playerclient != null) {
				playerclient.SetClientPush(bIfReciveMessage);
			}
			// No Runnable was passed to this thread, so Thread.run does nothing more here.
			super.run();
		}
	}

	private static final String TAG = "AcNativeSetting";

	/**
	 * Creates its own RxPermissions for each view, tied to this activity, and requests the
	 * permission on every click of that view.
	 */
	@SuppressLint("CheckResult")
	private void clickPermission(View view, String mPermission) {

		RxPermissions rxPermissions = new RxPermissions(this);

		RxView.clicks(view)
				.compose(rxPermissions.ensure(mPermission))
				.subscribe(new Consumer<Boolean>() {
					@Override
					public void accept(Boolean granted) throws Exception {
						Log.e("PermissionResult", "{accept}granted=" + granted);
						if (granted) {
							Log.d("PermissionResult", "已经获取" + "STORAGE" + "权限");
						} else {
							Show.toast(getApplicationContext(),
									R.string.permission_storage_note_2);
							Log.d("PermissionResult", "2131558765");
						}
					}
				});
	}
}
