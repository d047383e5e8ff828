/*
 * Shows local settings and writes each change back at once. Two alert toggles are stored in an
 * AlertOption object read from and written to AlarmUtils.SETTING_PATH. The screen-scale toggle and
 * the PTZ step are kept in shared preferences under "screen_scale" and "progresslength". initeView
 * loads these values before initView builds the widgets from them. Listeners are attached only
 * after the widgets are set, so loading does not trigger a write.
 */
package com.garlatia.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garlatia.AppMain;
import com.garlatia.entity.UserInfo;
import com.garlatia.entity.json.AlertOption;
import com.garlatia.ui.component.PtzPickerDialog;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.Utils;
import com.qq.xgdemo.receiver.AlarmUtils;
import com.rview.R;
import com.slidingmenu.lib.SlidingMenu;

public class FgNativeSetting extends Fragment {
	/**
	 * Stored as 1 when the scale toggle is on and 0 when it is off; any other stored value shows
	 * the toggle as off.
	 */
	public int screenScale = 0;
	public static final String SCREEN_SCALE = "screen_scale";

	AlertOption alertOption;
	private final String SETTING_PATH = AlarmUtils.SETTING_PATH;
	private View view;
	private FragmentActivity con;

	private ToggleButton cbWurao;// 勿扰
	private ToggleButton cbVoice;// 声音
	private ToggleButton tgScale;
	private Button backbtn;

	private SlidingMenu sm;

	private AppMain appMain;
	/**
	 * Default PTZ step, used only when "progresslength" has no stored value.
	 */
	private int ptzStep = 4; // 云台步长

	SharedPreferences.Editor editor;

	TextView tvPtz;

	PtzPickerDialog ptzPickerDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		con = getActivity();
		appMain = (AppMain) con.getApplicationContext();

		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Same view caching as the other fragments: widgets are inflated and bound once, then
		// reused.
		if (view == null) {
			initeView(inflater, container);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}

		return view;
	}

	protected void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.ac_native_setting, container, false);
		// Values are loaded before initView so that the widgets show them as soon as they are
		// created.
		ptzStep = SharedPrefsUtil.getValue(con, "progresslength",
				ptzStep);
		alertOption = Utils.readAlertOption(SETTING_PATH);
		screenScale = SharedPrefsUtil.getValue(con, SCREEN_SCALE, screenScale);
		initView();
	}

	public void initView() {
		OnClick onClick = new OnClick();

		backbtn = (Button) view.findViewById(R.id.back_btn);
		backbtn.setBackgroundResource(R.drawable.playview_menu);
		cbWurao = (ToggleButton) view.findViewById(R.id.cbwurao);
		tgScale = (ToggleButton) view.findViewById(R.id.tg_scale_screen);
		cbVoice = (ToggleButton) view.findViewById(R.id.cbvoice);
		tvPtz = (TextView) view.findViewById(R.id.tv_ptz);
		view.findViewById(R.id.layout_ptz).setOnClickListener(onClick);
		backbtn.setOnClickListener(onClick);

		tvPtz.setText("" + ptzStep);

		// In local mode the whole alarm settings block is hidden.
		UserInfo userInfo = appMain.getUserInfo();
		if (userInfo != null && userInfo.isLocalMode()) {
			view.findViewById(R.id.layout_alarm_setting).setVisibility(
					View.GONE);
		}

		// Only the value 1 counts as enabled; 0 or any other number leaves the toggle off.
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
		tgScale.setChecked(screenScale == 1 ? true : false);

		// Attached after the setChecked calls above, so setting the initial state does not write
		// the options back.
		cbWurao.setOnCheckedChangeListener(new Listener());
		cbVoice.setOnCheckedChangeListener(new Listener());
		tgScale.setOnCheckedChangeListener(new Listener());
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	/**
	 * Sorts each toggle by view id and saves the new state at once. The two alert toggles rewrite
	 * the whole AlertOption file, and the scale toggle writes one preference.
	 */
	class Listener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (button.getId() == R.id.cbwurao) {
				if (isChecked) {
					alertOption.ckwurao = 1;
				} else {
					alertOption.ckwurao = 0;
				}
				Utils.writeAlertOption(alertOption, SETTING_PATH);
			} else if (button.getId() == R.id.cbvoice) {
				if (isChecked) {
					alertOption.ckVioce = 1;
				} else {
					alertOption.ckVioce = 0;
				}
				Utils.writeAlertOption(alertOption, SETTING_PATH);
			} else if (button.getId() == R.id.tg_scale_screen) {
				SharedPrefsUtil.putValue(con, SCREEN_SCALE, isChecked ? 1 : 0);
			}

		};
	}

	public class OnClick implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				if (sm != null) {
					sm.showMenu();
				}
				break;
			case R.id.layout_ptz:
				// The dialog is created once and reused, so its listener and arguments are fixed
				// at the first click.
				if (ptzPickerDialog == null) {
					ptzPickerDialog = new PtzPickerDialog(con,
							R.style.MMTheme_DataSheet,
							getString(R.string.native_ptz), ptzStep,
							new PtzPickerDialog.OnPTZSetListener() {

								@Override
								public void onDateTimeSet(int pos) {
									// The picker reports a zero-based position, so pos 4 is stored
									// and shown as step 5.
									tvPtz.setText("" + (pos + 1));
									ptzStep = pos + 1;
									SharedPrefsUtil.putValue(con,
											"progresslength", ptzStep);
								}

							}, 10);
				}
				// Syncs the reused dialog with the current step before each show, because the step
				// may have changed since it was built.
				ptzPickerDialog.setPtz(ptzStep);
				ptzPickerDialog.show();

				break;
			default:
				break;
			}
		}
	}
}
