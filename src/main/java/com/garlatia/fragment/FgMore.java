/*
 * Builds the "More" screen: one cached view whose rows each open an activity, a share chooser, the
 * sliding menu or a logout. Fields hold the host activity and application, captured in onCreate
 * before any view work. Logout shows a progress dialog, clears the application's node list and
 * asks ClientCore to log out. Its Handler then clears notifications, turns off auto login and
 * replaces the activity with AcLogin. setSm must run before the first onCreateView for the menu
 * button to be shown at all.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.garlatia.AcAccountManage;
import com.garlatia.AcApWifiSetting;
import com.garlatia.AcCheckUpdate;
import com.garlatia.AcHelp;
import com.garlatia.AcHelpAbout;
import com.garlatia.AcImageList;
import com.garlatia.AcLogin;
import com.garlatia.AcNativeSetting;
import com.garlatia.AcStatistics;
import com.garlatia.AcTest;
import com.garlatia.AcThemes;
import com.garlatia.AcWifiTool;
import com.garlatia.AppMain;
import com.garlatia.entity.UserInfo;
import com.garlatia.ui.component.ShowProgress;
import com.rview.R;
import com.slidingmenu.lib.SlidingMenu;

public class FgMore extends Fragment implements View.OnClickListener {

	private View view;
	/**
	 * Host activity, used for intents, the progress dialog, preferences and finishing the activity
	 * after logout.
	 */
	private Activity con;
	private Button btnLogout;
	private Button btnMenu;
	/**
	 * Recreated on every logout click and dismissed from the logout handler.
	 */
	ShowProgress sp;
	Handler handler = new Handler();

	/**
	 * Optional sliding menu; it is only read when the view is first inflated and when the menu
	 * button is clicked.
	 */
	private SlidingMenu sm;

	public AppMain appMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Captured before super.onCreate so that initeView can already use appMain when the view
		// is built.
		con = getActivity();
		appMain = (AppMain) con.getApplicationContext();

		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so rows and listeners are set up
		// only once per fragment instance.
		if (view == null) {
			initeView(inflater, container);

		}

		// A cached view may still be attached to its previous container, and Android refuses to
		// add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_more, container, false);
		btnLogout = (Button) view.findViewById(R.id.more_logout);

		// Because the view is cached, calling setSm after the first inflate never brings back a
		// menu button that was hidden here.
		if (sm != null) {
			view.findViewById(R.id.menu_btn).setOnClickListener(this);
		} else {
			view.findViewById(R.id.menu_btn).setVisibility(View.GONE);
		}
		view.findViewById(R.id.rl_image).setOnClickListener(this);
		view.findViewById(R.id.rl_test).setOnClickListener(this);
		view.findViewById(R.id.rl_data_count).setOnClickListener(this);
		view.findViewById(R.id.rl_help_wifi_set).setOnClickListener(this);
		view.findViewById(R.id.rl_settings).setOnClickListener(this);
		TextView tv_about = (TextView) view.findViewById(R.id.about);
		tv_about.setText(getString(R.string.abouttitle) + " "
				+ getString(R.string.app_name));

		UserInfo userInfo = appMain.getUserInfo();
		// In local mode the account row is hidden; it still gets a listener below, but a gone view
		// cannot be clicked.
		if (userInfo != null && userInfo.isLocalMode()) {
			view.findViewById(R.id.rl_account).setVisibility(View.GONE);
		}
		view.findViewById(R.id.rl_account).setOnClickListener(this);
		view.findViewById(R.id.rl_update).setOnClickListener(this);
		view.findViewById(R.id.rl_wifi_settings).setOnClickListener(this);
		view.findViewById(R.id.rl_help_about).setOnClickListener(this);
		view.findViewById(R.id.rl_about).setOnClickListener(this);
		view.findViewById(R.id.rl_themes).setOnClickListener(this);
		view.findViewById(R.id.rl_share).setOnClickListener(this);

		btnLogout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		Log.w("onResume", "onResume--------->FgMore");
		super.onResume();
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.w("onPause", "onPause----->FgMore");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "JobFragment--onStop");
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Logout runs in two stages: local state is cleared at once, and navigation waits for the
		// handler passed to logoutServer.
		case R.id.more_logout:
			sp = new ShowProgress(con);
			sp.setMessage(R.string.ac_loginout);
			sp.show();
			ClientCore clientCore = ClientCore.getInstance();
			// The node list is emptied before the server call, so it is already empty while the
			// progress dialog is showing.
			appMain.getNodeList().clear();

			FgImageList.isLoadData = true;
			// The anonymous Handler is bound to the thread that creates it, here the UI thread, so
			// the steps below run there whenever it receives a message.
			clientCore.logoutServer(1, new Handler() {
				@Override
				public void handleMessage(Message msg) {

					NotificationManager notificationManager = ((NotificationManager) con
							.getSystemService(Context.NOTIFICATION_SERVICE));
					notificationManager.cancelAll();

					sp.dismiss();
					// The preferences file is named after AcAccountManage, and the "auto" key is
					// set to 0 here.
					SharedPreferences prefs = con
							.getSharedPreferences(
									AcAccountManage.class.getSimpleName(),
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("auto", 0);
					// commit writes synchronously, so the stored value is in place before AcLogin
					// starts.
					editor.commit();
					Intent intent = new Intent(con, AcLogin.class);
					con.startActivity(intent);
					// Finishing the host activity after starting AcLogin removes the logged-out
					// screen from the back stack.
					con.finish();
				}
			});
			break;
		case R.id.menu_btn:
			if (sm != null) {
				sm.showMenu();
			}
			break;
		case R.id.rl_image:
			intent = new Intent(con, AcImageList.class);
			startActivity(intent);
			break;
		case R.id.rl_test:
			intent = new Intent(con, AcTest.class);
			startActivity(intent);
			break;
		case R.id.rl_data_count:
			intent = new Intent(con, AcStatistics.class);
			startActivity(intent);
			break;
		case R.id.rl_help_wifi_set:
			intent = new Intent(con, AcApWifiSetting.class);
			startActivity(intent);
			break;
		case R.id.rl_account:
			intent = new Intent(con, AcAccountManage.class);
			startActivity(intent);
			break;
		case R.id.rl_update:
			intent = new Intent(con, AcCheckUpdate.class);
			startActivity(intent);
			break;
		case R.id.rl_wifi_settings:
			intent = new Intent(con, AcWifiTool.class);
			startActivity(intent);
			break;
		case R.id.rl_help_about:
			intent = new Intent(con, AcHelpAbout.class);
			startActivity(intent);
			break;
		case R.id.rl_about:
			intent = new Intent(con, AcHelp.class);
			startActivity(intent);
			break;
		case R.id.rl_settings:

			intent = new Intent(con, AcNativeSetting.class);
			startActivity(intent);
			break;
		case R.id.rl_themes:
			intent = new Intent(con, AcThemes.class);
			startActivity(intent);
			break;
		case R.id.rl_share:
			// Both arguments are ignored by showShare.
			showShare(false, null);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends plain text made of the app name and the web_site string, shown in a chooser titled
	 * with the app name.
	 */
	private void showShare(boolean silent, final String platform) {
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
				.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " " + getString(R.string.web_site));
		startActivity(Intent.createChooser(share, getString(R.string.app_name)));
	}
}
