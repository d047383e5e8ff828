/*
 * Runs a playback screen that wraps a PlayBackLayout, wires its control buttons to it, and keeps
 * the title bar, sliding menu and window fullscreen state in step with device orientation. Callers
 * first give it one PlayNode through addNode or a list through setNodeList. They then call
 * initePlaybackDataAndPlay or initePlaybackListAndPlay, which pass the time range, position, seek
 * bar and list results into the layout and start playing. The inner StateChange listener takes the
 * layout's callbacks, swaps button icons, and allows sensor rotation only while the state is
 * PLAYING. Lifecycle callbacks call stopDelayed on the layout, and the static isLand and
 * playerState fields expose the last orientation and player state.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Player.Source.TDateTime;
import com.garlatia.AcAddToPlay;
import com.garlatia.AcNativeSetting;
import com.garlatia.AppMain;
import com.garlatia.entity.PlayBackLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.StateChangeListener;
import com.garlatia.entity.StopLisenter;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.entity.VideoListResult;
import com.garlatia.utils.SeekTimeBar;
import com.garlatia.utils.SharedPrefsUtil;
import com.rview.R;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

//视频回放主界面

public class FgPlayBack extends Fragment implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {
	final String TAG = "FgPlayBack--->";
	Activity context;
	private SharedPreferences sp;
	private static final String ROW_TOTAL = "ROW_TOTAL";
	/**
	 * Static, so it is shared by every instance; it is written only by configuration.
	 */
	public static boolean isLand = false;
	/**
	 * Written by StateChange.stateChange each time the layout reports a new state.
	 */
	public static int playerState = 0;
	private PlayNode playNode;
	/**
	 * initePlayLayout hands this list to the layout, and setNodeList refills this same object in
	 * place instead of assigning a new list.
	 */
	private List<PlayNode> nodeList = new ArrayList<PlayNode>(16);
	public AppMain appMain;
	private View view;
	private View layoutTitle, layoutMenu;
	TextView tvTitle, tvState, tvState1;
	private Button btnMenu, btnList;
	ImageButton btnSound, btnStop, btnStopAll, btnSnap, btnRecord;
	SeekTimeBar seekTimeBar;
	public PlayBackLayout playLayout;
	public static final int requestCode = 4;
	ViewGroup container;
	private Activity con;
	LayoutInflater inflater;
	private String titleName;

	/**
	 * Replaces the contents rather than appending. The argument must not be null, because addAll
	 * dereferences it.
	 */
	public void setNodeList(List<PlayNode> nodeList) {
		if (this.nodeList == null) {
			this.nodeList = new ArrayList<PlayNode>();
		}
		this.nodeList.clear();
		this.nodeList.addAll(nodeList);
	}

	/**
	 * Replaces any earlier node, so only the most recently added node is played by
	 * initePlaybackDataAndPlay.
	 */
	public void addNode(PlayNode node) {
		playNode = node;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		titleName = getString(R.string.main_category_live);
		// The screen starts locked to portrait; StateChange switches it to sensor orientation once
		// the layout reports PLAYING.
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The preferences file is named after this class's fully qualified name and holds only the
		// ROW_TOTAL page size.
		sp = context.getSharedPreferences(getClass().getName(),
				Context.MODE_PRIVATE);
		Log.i("slide", TAG + "--->onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("slide", "ActivityFragment->onCreateView");
		this.inflater = inflater;
		this.container = container;
		con = getActivity();
		appMain = (AppMain) con.getApplicationContext();
		// The view is inflated once and reused across onCreateView calls, so the play layout and
		// its state outlive view recreation.
		if (view == null) {
			initeView(inflater, container);
		}
		Log.i("ActivityFragment", TAG + "--->onCreateView");
		// The cached view can still be attached to an earlier container, and Android throws if a
		// child that already has a parent is added again, so it is detached here first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fg_playback, container, false);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		layoutTitle = view.findViewById(R.id.title_layout);
		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnList = (Button) view.findViewById(R.id.menu_btn1);
		tvState = (TextView) view.findViewById(R.id.tvState);
		tvState1 = (TextView) view.findViewById(R.id.tvState1);
		btnMenu.setOnClickListener(this);
		btnList.setOnClickListener(this);
		layoutMenu = view.findViewById(R.id.menu_layout);
		btnSnap = (ImageButton) view.findViewById(R.id.btn_snap);
		btnRecord = (ImageButton) view.findViewById(R.id.btn_record);
		btnStop = (ImageButton) view.findViewById(R.id.playview_cloud_stop);
		btnSound = (ImageButton) view.findViewById(R.id.playview_cloud_sound);
		btnStopAll = (ImageButton) view
				.findViewById(R.id.playview_cloud_stop_all);
		seekTimeBar = (SeekTimeBar) view.findViewById(R.id.seekbar);
		btnStop.setOnClickListener(this);
		btnSound.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnStopAll.setOnClickListener(this);
		// This must run after the lookups above, because initePlayLayout passes tvTitle to the
		// layout and configuration uses layoutTitle and layoutMenu.
		initePlayLayout();
	}

	/**
	 * Does nothing until addNode has supplied a node. Otherwise it loads one node into the layout,
	 * shows its name as the title, starts playback and then turns audio off.
	 */
	public void initePlaybackDataAndPlay(TDateTime startTime, TDateTime endTime, int position, VideoListResult listResult) {
		if (playNode != null) {
			playLayout.initeData(playNode, startTime, endTime, seekTimeBar, position, listResult);
			tvTitle.setText(playNode.getName());
			playLayout.playBack();
			playLayout.setIsAudio(false);
		}
	}

	public void initePlaybackListAndPlay(TDateTime startTime, TDateTime endTime, int position, List<VideoListResult> listResult) {
		if (nodeList != null) {

			// After the layout signals completion, the title shows the first node's name, or the
			// default title when the list is empty, and then the current page is played.
			playLayout.initeData(nodeList, startTime, endTime, seekTimeBar, position,
					listResult, new StopLisenter() {

						@Override
						public void complete(VideoCanvas vc) {
							if (nodeList.size() > 0) {
								tvTitle.setText(nodeList.get(0).getName());
							} else {
								tvTitle.setText(titleName);
							}
							playLayout.playCurrentPage();
						}
					});

		}
	}

	public void initePlayLayout() {
		playLayout = (PlayBackLayout) view.findViewById(R.id.play_layout);
		playLayout.setTitleView(tvTitle);
		playLayout.setStateChangeListener(new StateChange());
		// The boolean is true only when the stored SCREEN_SCALE value is 1; with the default of 0
		// it is false.
		playLayout.initeData(con, nodeList, SharedPrefsUtil.getValue(con, AcNativeSetting.SCREEN_SCALE, 0) == 1);
		// Page size comes from ROW_TOTAL, defaulting to 4 when setSharedSharedPreferences has
		// never stored a value.
		playLayout.setOnePageNum(sp.getInt(ROW_TOTAL, 4));
		// Applies the current orientation once at setup, so a screen created in landscape starts
		// in fullscreen without waiting for a configuration change.
		configuration(getResources().getConfiguration());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configuration(newConfig);
	}

	/**
	 * In landscape the title and menu bars are hidden, the sliding menu is closed to its content
	 * and locked, and the window goes fullscreen; portrait reverses each step. sm stays null until
	 * setSm is called, hence the checks.
	 */
	public void configuration(Configuration newConfig) {
		int orientation = newConfig.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLand = true;
			layoutTitle.setVisibility(View.GONE);
			layoutMenu.setVisibility(View.GONE);
			if (sm != null) {
				sm.showContent();
				sm.setSlidingEnabled(false);
			}
			fullScreenChange(isLand);
			playLayout.setLand(isLand);
		} else {
			isLand = false;
			layoutTitle.setVisibility(View.VISIBLE);
			layoutMenu.setVisibility(View.VISIBLE);
			if (sm != null) {
				sm.setSlidingEnabled(true);
			}
			fullScreenChange(isLand);
			playLayout.setLand(isLand);
		}
	}

	/**
	 * 全屏处理;
	 */
	public void fullScreenChange(boolean flag) {
		// Uses the activity captured in onCreate, so this must not run before onCreate.
		Window window = context.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		if (!flag) {
			// Entering fullscreen sets FLAG_FULLSCREEN and adds FLAG_LAYOUT_NO_LIMITS; leaving it
			// clears both flags.
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(params);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(params);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public void onPause() {
		if (playLayout != null) {
			// Asks for a stop with 5000 as the delay argument; onResume calls stopDelayed(false,
			// 0) on the same layout.
			playLayout.stopDelayed(true, 5000);
		}
		super.onPause();
		Log.i("ActivityFragment", TAG + "--->onPause");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			if (sm != null) {
				sm.showMenu();
			}
			break;
		// The request is started on the host activity, so the result with code
		// ADD_TO_PLAYBACK_MULTI arrives at the activity's onActivityResult, not at this
		// fragment's.
		case R.id.menu_btn1:
			getActivity().startActivityForResult(
					new Intent(con, AcAddToPlay.class).putExtra("isPlayBack",
							true), PlayBackLayout.ADD_TO_PLAYBACK_MULTI);
			break;
		case R.id.btn_snap:
			try {
				playLayout.snap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_record:
			try {
				// A false return from record() puts the record icon back to its idle image; any
				// exception is only logged.
				if (!playLayout.record()) {
					btnRecord.setImageResource(R.drawable.playback_cut);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.playview_cloud_sound:
			// Flips audio to the opposite of the layout's current setting.
			if (!playLayout.getAudio()) {
				playLayout.setIsAudio(true);
			} else {
				playLayout.setIsAudio(false);
			}
			break;
		case R.id.playview_cloud_stop:
			playLayout.playAndStop();
			break;
		case R.id.playview_cloud_stop_all:
			playLayout.StopAll();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	/**
	 * Receives callbacks from the layout and mirrors them into the shared state, the screen
	 * orientation and the button icons.
	 */
	class StateChange implements StateChangeListener {

		@Override
		public void stateChange(int ID, int state, String info, String MonitorInfo,int recordSecond) {
			FgPlayBack.playerState = state;
			// Any state other than PLAYING, including connecting or failure states, locks the
			// screen back to portrait.
			if (state == PlayBackLayout.PLAYING) {
                con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }else {
                con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
		}

		@Override
		public void isPlaying(int CID, boolean isPlay) {
			if (isPlay) {
				// Playing shows the playview_play image, and any other case shows playview_puase.
				btnStop.setImageResource(R.drawable.playview_play);
			} else {
				btnStop.setImageResource(R.drawable.playview_puase);
			}
		}

		@Override
		public void isRecord(int CID, boolean isRecord) {
			if (isRecord) {
				btnRecord.setImageResource(R.drawable.playback_cut_stay);
			} else {
				btnRecord.setImageResource(R.drawable.playback_cut);
			}
		}

		@Override
		public void isAudio(int CID, boolean isAudio) {
			if (isAudio) {
				btnSound.setImageResource(R.drawable.playview_cloud_sound_h);
			} else {
				btnSound.setImageResource(R.drawable.playview_cloud_sound);
			}
		}

		@Override
		public void isTalk(int CID, boolean isTalk) {
		}

		@Override
		public void isMainStream(int CID, int isMain) {
		}

		@Override
		public void showControlBtn(int ID, boolean isShow) {
			Log.w(TAG + "isShow", "isShow :---->" + isShow);
		}

		/**
		 * Turns a state code into display text. Any code that matches none of the branches falls
		 * back to the connection-failure text.
		 */
		String showState(int state) {
			String str = "";
			if (state == PlayBackLayout.CONNECTTING) {
				str = context.getString(R.string.connecting);
			} else if (state == PlayBackLayout.PLAYING) {
				str = context.getString(R.string.playing);
			} else if (state == PlayBackLayout.CONNECTTING_FAIL) {
				str = context.getString(R.string.connect_fail);
			} else if (state == PlayBackLayout.STOP) {
				str = context.getString(R.string.stop);
			} else if (state == -102) {
				str = context.getString(R.string.passworderro);
			} else if (state == -101) {
				str = context.getString(R.string.usererro);
			} else if (state == -111) {
				str = context.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
			} else if (state == PlayBackLayout.READY) {
				str = context.getString(R.string.ready);
			} else if (state == 10) {
				str = context.getString(R.string.buffering);
			} else {
				str = context.getString(R.string.connect_fail);
			}
			return str;
		}

	}

	/**
	 * The value is read only in initePlayLayout, so a new page size takes effect the next time the
	 * layout is set up.
	 */
	public void setSharedSharedPreferences(int position) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(ROW_TOTAL, position);
		editor.commit();
	}

	/**
	 * Stops the layout every time, but resets the title only while the fragment is visible.
	 */
	public void Stop() {
		playLayout.stopRun();
		if (isVisible()) {
			tvTitle.setText(titleName);
		}
	}

	/**
	 * Injected by the host through setSm; every use is null-checked.
	 */
	private SlidingMenu sm;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", TAG + "--->onStop");

	}

	/**
	 * Returns 0 before the view, and with it playLayout, has been created.
	 */
	public long getDataCount() {
		if (playLayout == null) {
			return 0;
		}
		return playLayout.getDataCount();
	}

	/*
	 * 延时停止所有播放器
	 */
	public void stopAll() {
		// Clears the layout's run flag before asking for a stop with a delay argument of 100.
		playLayout.setRun(false);
		playLayout.stopDelayed(true,100);
	}
	@Override
	public void onResume() {
		Log.i("ActivityFragment", TAG + "--->onResume");
		if (playLayout != null) {
			// Calls stopDelayed(false, 0) and then startGetState, which pairs with the
			// stopDelayed(true, 5000) call made in onPause.
			playLayout.stopDelayed(false, 0);
			playLayout.startGetState();
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.i("ActivityFragment", TAG + "--->onStart");
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Playback is stopped first, then the layout's data count is stored in AppMain. Both are
		// skipped when the view, and with it playLayout and appMain, was never created.
		if (playLayout != null)
			playLayout.stopDelayed(true,5000);
		Log.i("ActivityFragment", TAG + "--->onDestroy");
		super.onDestroy();
			long dataCount = getDataCount();
			if (appMain != null)
				appMain.setDataCount(dataCount);
		
	}

	@Override
	public void onDestroyView() {
		Log.i("ActivityFragment", TAG + "--->onDestroyView");
		super.onDestroyView();
	}

	@Override
	public View getView() {
		Log.i("ActivityFragment", TAG + "--->getView");
		return super.getView();
	}

}
