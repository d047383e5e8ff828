/*
 * Hosts live video playback around a PlayLayout view: it inflates the screen once, wires its
 * buttons to PlayLayout calls, and turns PlayLayout's state callbacks into icon and checkbox
 * updates through StateChange. Callers hand it nodes with setNodeList or addNode and then call
 * initeNodeListAndPlay or initePlayDataAndPlay. On first view creation it can also restore a
 * remembered node list from the NodeMemory file, and onStop writes the current list back to that
 * file. onPause, onStop and onDestroy each call stopDelayed(true, 5000), and onResume calls
 * stopDelayed(false, 0) and startGetState. Orientation changes switch fullscreen mode and the
 * visibility of the title and menu bars. isLand, playerState and phoneRecordAudioState are static,
 * so every instance in the process shares them.
 */
package com.garlatia.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Player.Source.TAlarmSetInfor;
import com.garlatia.AcAccountManage;
import com.garlatia.AcAddToPlay;
import com.garlatia.AcLogin;
import com.garlatia.AcNativeSetting;
import com.garlatia.AppMain;
import com.garlatia.entity.NodeMemory;
import com.garlatia.entity.PlayLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.StateChangeListener;
import com.garlatia.entity.StopLisenter;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.ui.component.PageIndicatorView;
import com.garlatia.utils.PTZControlPanel;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.Utility;
import com.garlatia.utils.Utils;
import com.rview.R;
import com.slidingmenu.lib.SlidingMenu;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class FgPlay extends Fragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * 移动类型
	 */
	public static final byte MD_STOP = 0;
	/**
	 * PTZ command codes passed to playLayout.setPTZ. ExcuteCommand sends the eight movement codes
	 * (9 to 12 and 35 to 38) with the saved step length, and the zoom and focus codes with a fixed
	 * step of 2.
	 */
	public static final byte MD_UP = 9;
	public static final byte MD_DOWN = 10;
	public static final byte MD_LEFT = 11;
	public static final byte MD_RIGHT = 12;
	public static final byte CORE_UP_LEFT = 35;
	public static final byte CORE_UP_RIGHT = 36;
	public static final byte CORE_DOWN_LEFT = 37;
	public static final byte CORE_DOWN_RIGHT = 38;
	public static final byte ACTION_ZOOMReduce = 5;
	public static final byte ACTION_ZOOMADD = 6;
	public static final byte ACTION_FOCUSADD = 7;
	public static final byte ACTION_FOCUSReduce = 8;
	public static final byte ACTION_Circle_Add = 13;
	public static final byte ACTION_Circle_Reduce = 14;
	final String TAG ="FgPlay--->";
	private Button up, down, left, right, leftUp, leftDown, rightUp, rightDown, btnApertureSub, btnApertureAdd, btnFocusAdd, btnFocusSub, btnMenu, btnList, btn_hide_menu;
	private ImageButton btnStop, btnSound, btnTalk, btnStream, btnStopAll;
	ImageButton btnPTZ, btnSnap;
	private ImageButton Talkbtn;
	CheckBox btnRecord;
	public PlayLayout playLayout;
	public AppMain appMain;
	public boolean isPlaying;
	LayoutInflater inflater;
	public static final int requestCode = 4;
	ViewGroup container;
	RadioGroup layoutPageIndicator, layoutPTZ, layoutStream;
	PageIndicatorView pageIndicatorView;
	RadioButton radioButton1, radioButton4, radioButton9, radioButton16, rbMainStream, rbSubStream;
	/**
	 * Set only by configuration; true while the device is in landscape. It is static, so it holds
	 * the last orientation any instance handled.
	 */
	public static boolean isLand = false;
	private boolean isShowControlBtn = false;// 控制界面的显示与否
	TextView tvTitle, tvState, tvState1;
	private static final String ROW_TOTAL = "ROW_TOTAL";
	private String titleName;
	PTZControlPanel ptzControlPanel;
	private SharedPreferences sp;
	private View view, layoutTitle, layoutMenu,layoutChanelMenu;
	private Activity con;
	/**
	 * Last state reported through StateChange.stateChange; compared against PlayLayout.READY and
	 * PlayLayout.STOP there.
	 */
	public static int playerState;
	private SlidingMenu sm;
	/**
	 * PTZ step length for the movement commands. onResume reloads it from the "progresslength"
	 * preference each time, defaulting to 3.
	 */
	private int length;
	/**
	 * Loaded at most once by initeListViewData (a non-null value makes later calls return early)
	 * and overwritten with PlayLayout's node list in onStop.
	 */
	NodeMemory nodeMemory;
	/**
	 * 是否开启了录音
	 * 0是请求权限
	 * -1是没有权限
	 * 1是有权限
	 */
	private static int phoneRecordAudioState = -2;
	TAlarmSetInfor alarmInfo;
	Activity context;
	public boolean isResume = false;
	/**
	 * Stream type handed to PlayLayout.initeData; -1 is the default and is also what a list
	 * restored from NodeMemory uses. In onClick, 0 selects the main stream and 1 the sub stream.
	 */
	public int currentStream = -1;
	public int currentChannel = 0 ;
	/**
	 * Handler() binds to the Looper of the thread that constructs the fragment. PlayLayout
	 * receives it through setRefreshListhandler, and every message only calls refreshIMG, which is
	 * empty here.
	 */
	@SuppressLint("HandlerLeak")
	Handler refreshListhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshIMG();
			super.handleMessage(msg);
		}
	};

	/**
	 * Registered with PlayLayout in initePlayLayout; each callback updates a control of this
	 * fragment to match the player.
	 */
	class StateChange implements StateChangeListener {
		@Override
		public void stateChange(int channel, int state, String psk, String ip, int port) {
			playerState = state;
			// Any state other than READY or STOP clears isStopAll. For example, if stop-all was
			// pressed (isStopAll true) and a channel then starts connecting, the next press of
			// stop-all stops everything again instead of calling PlayAll.
			if ((playerState != PlayLayout.READY) && (playerState != PlayLayout.STOP)) {
				isStopAll = false;
			}
			// Keeps the quality radio buttons in step with PlayLayout: stream type 1 checks the
			// sub-stream button and any other value checks the main-stream button, the same
			// mapping onClick uses when it sets the type.
			if (playLayout.getStreamType() == 1) {
				rbSubStream.setChecked(true);
			} else {
				rbMainStream.setChecked(true);
			}

		}

		@Override
		public void isMainStream(int channel, int stream) {
		}

		@Override
		public void isPlaying(int channel, boolean audio) {
			// true shows the play icon and false the pause icon on btnStop.
			if (audio) {
				btnStop.setImageResource(R.drawable.playview_play);
			} else {
				btnStop.setImageResource(R.drawable.playview_puase);

			}
		}

		@Override
		public void isRecord(int channel, boolean isRecord) {
			btnRecord.setChecked(isRecord);
		}

		@Override
		public void isAudio(int channel, boolean audio) {
			if (audio) {
				btnSound.setImageResource(R.drawable.playview_cloud_sound_h);
			} else {
				btnSound.setImageResource(R.drawable.playview_cloud_sound);
			}
		}

		@Override
		public void isTalk(int channel, boolean talk) {

		}

		@Override
		public void showControlBtn(int channel, boolean isShow) {
			Log.w("FgPlay--->isShow", "isShow :---->"+isShow);
		};

		/**
		 * Maps a state code to a display string: 1 connecting, 2 playing, 3 connect failed, 4
		 * stopped, 0 ready, 10 buffering, and -101, -102 and -111 to the user, password and
		 * access-rejected messages. Any other code, 5 for example, falls through the whole chain
		 * to connect_fail.
		 */
		String showState(int state) {

			return state == 1 ? context.getString(R.string.connecting) // "正在连接"
					: state == 2 ? context.getString(R.string.playing) // "播放中"
							: state == 3 ? context.getString(R.string.connect_fail) // "连接失败"
									: state == 4 ? context.getString(R.string.stop)// "停止播放"
											: state == -102 ? context.getString(R.string.passworderro)
													: state == -101 ? context.getString(R.string.usererro)
															: state == -111 ? context.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS)
																	: state == 0 ? context.getString(R.string.ready)// 准备状态
																			: state == 10 ? context.getString(R.string.buffering):context.getString(R.string.connect_fail);
		}
	}

	/**
	 * Registered with PlayLayout in initePlayLayout. Every callback body is empty, so these events
	 * change nothing on screen.
	 */
	class ShowStopLayout implements PlayLayout.ShowStopLayoutListener {
		boolean isMoveed = false;
		boolean isShown = false;

		@Override
		public void isStop(boolean isStop) {
			
		}

		@Override
		public void isMoveVisibleListener(boolean isMove) {
		}

		@Override
		public void showStateListener(boolean isDefualt) {
		}
	}

	/**
	 * Toggle state of the stop-all button. While false the button shows the stop icon and a press
	 * calls StopAll; while true it shows the play icon and a press calls PlayAll.
	 */
	private boolean isStopAll;
	
	public FgPlay() {
		super();
	}

	/**
	 * Replaces the contents of nodeList with those of list and records the stream type. Nothing
	 * starts playing until initeNodeListAndPlay is called.
	 */
	public void setNodeList(List<PlayNode> list,int currentStream) {
		if(nodeList==null){
			nodeList = new ArrayList<PlayNode>();
		}
		nodeList.clear();
		nodeList.addAll(list);
		this.currentStream = currentStream;
	}
	/**
	 * Stores one node and its stream type for initePlayDataAndPlay, which plays only playNode and
	 * does not use nodeList.
	 */
	public void addNode(PlayNode playNode,int currentStream) {
		this.playNode = playNode;
		this.currentStream = currentStream;
	}

	public void setNode(PlayNode playNode) {
		this.playNode = playNode;
	}

	public PlayNode getNode() {
		return playNode;
	}

	private PlayNode playNode;

	/**
	 * Initial capacity 16 matches the largest grid offered by the page buttons.
	 */
	private List<PlayNode> nodeList = new ArrayList<PlayNode>(16);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		AcNativeSetting.fluent = SharedPrefsUtil.getValue(context, "fluent", 0);
		titleName = getString(R.string.main_category_live);
		// Sensor orientation lets the screen rotate, and each rotation reaches
		// onConfigurationChanged and then configuration.
		context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		sp = context.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		con = getActivity();
		// The result feeds the talk-button branch of onClick, where 1 shows the talk control, 0
		// triggers a permission request and any other value shows a toast.
		phoneRecordAudioState = Utility.PermissionCheck(con,Manifest.permission.RECORD_AUDIO);
		Log.i("slide", "ActivityFragment-->onCreate");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onCreate");
	}

	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("slide", "ActivityFragment->onCreateView");
		this.inflater = inflater;
		this.container = container;
		appMain = (AppMain) con.getApplicationContext();
		if (view == null) {
			initeView(inflater, container);
		}
		Log.i("ActivityFragment", "ActivityFragment-->onCreateView");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onCreateView");
		// Runs on every call but returns early once nodeMemory has been loaded, so a remembered
		// list is restored at most once per instance.
		initeListViewData();
		// 已有父布局时先移除，避免重复添加
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	public PlayLayout getPlayLayout() {
		return playLayout;
	}

	/**
	 * Swings the view from 0 to 15 degrees about its centre. CycleInterpolator(3) makes each 1000
	 * ms run oscillate three times, the first run starts after a 2000 ms offset, and INFINITE
	 * makes it repeat with no end.
	 */
	private void startShakeAnimation(View view) {
		CycleInterpolator cycleInterpolator = new CycleInterpolator(3);
		RotateAnimation rotateAnimation = new RotateAnimation(0, 15, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		rotateAnimation.setStartOffset(2000);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(cycleInterpolator);
		view.startAnimation(rotateAnimation);
	}

	/**
	 * Inflates with attachToRoot false, because the fragment manager attaches the returned view
	 * itself. Every button goes to this class's onClick, except Talkbtn, which gets an
	 * OnCloudClick touch listener so that talking lasts only while it is held.
	 */
	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_play, container, false);
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		layoutTitle = view.findViewById(R.id.title_layout);
		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		startShakeAnimation(btnMenu);
		btnList = (Button) view.findViewById(R.id.menu_btn1);
		btn_hide_menu = (Button) view.findViewById(R.id.btn_hide_menu);
		tvState = (TextView) view.findViewById(R.id.tvState);
		tvState1 = (TextView) view.findViewById(R.id.tvState1);
		btnMenu.setOnClickListener(this);
		btnList.setOnClickListener(this);
		btn_hide_menu.setOnClickListener(this);
		layoutChanelMenu =  view.findViewById(R.id.rl_include_info);
		layoutMenu = view.findViewById(R.id.menu_layout);

		btnSnap = (ImageButton) view.findViewById(R.id.btn_snap);
		btnRecord = (CheckBox) view.findViewById(R.id.btn_record);
		btnPTZ = (ImageButton) view.findViewById(R.id.playview_cloud_ptz);
		btnStop = (ImageButton) view.findViewById(R.id.playview_cloud_stop);
		btnStopAll = (ImageButton) view.findViewById(R.id.playview_cloud_stop_all);
		btnSound = (ImageButton) view.findViewById(R.id.playview_cloud_sound);
		btnTalk = (ImageButton) view.findViewById(R.id.playview_cloud_talk);
		btnStream = (ImageButton) view.findViewById(R.id.playview_cloud_stream);
		Talkbtn = (ImageButton) view.findViewById(R.id.talk);
		layoutPTZ = (RadioGroup) view.findViewById(R.id.layoutPTZ);
		layoutStream = (RadioGroup) view.findViewById(R.id.layoutStream);

		layoutPageIndicator = (RadioGroup) view.findViewById(R.id.layoutpageindicator);
		radioButton1 = (RadioButton) view.findViewById(R.id.liveview_page_one_img);
		radioButton4 = (RadioButton) view.findViewById(R.id.liveview_page_four_img);
		radioButton9 = (RadioButton) view.findViewById(R.id.liveview_page_nine_img);
		radioButton16 = (RadioButton) view.findViewById(R.id.liveview_page_sixteen_img);
		rbMainStream = (RadioButton) view.findViewById(R.id.quality_high);
		rbSubStream = (RadioButton) view.findViewById(R.id.quality_clear);

		rbMainStream.setOnClickListener(this);
		rbSubStream.setOnClickListener(this);
		radioButton1.setOnClickListener(this);
		radioButton4.setOnClickListener(this);
		radioButton9.setOnClickListener(this);
		radioButton16.setOnClickListener(this);

		layoutPageIndicator.setOnCheckedChangeListener(this);

		Talkbtn.setOnTouchListener(new OnCloudClick());
		btnStop.setOnClickListener(this);
		btnStopAll.setOnClickListener(this);
		btnSound.setOnClickListener(this);
		btnTalk.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		btnPTZ.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnStream.setOnClickListener(this);

		// Must come last: initePlayLayout reads view, and the configuration call at its end
		// touches btn_hide_menu, layoutTitle and layoutMenu, which are looked up above.
		initePlayLayout();
	}

	/**
	 * Does nothing when playNode is null. Otherwise it loads the node, shows its name, resets the
	 * stop-all toggle, starts playback and turns audio off.
	 */
	public void initePlayDataAndPlay() {
		if(playNode!=null){
			playLayout.initeData( playNode,currentStream);
			tvTitle.setText(playNode.getName());
			defualtstate();
			playLayout.play();
			playLayout.setIsAudio(false);
		}
	}

	/**
	 * The boolean argument is true only when the SCREEN_SCALE preference equals 1. PlayLayout
	 * calls the StopLisenter's complete once it reports that stop is done, and only then is the
	 * current page played.
	 */
	public void initeNodeListAndPlay() {
		if(nodeList!=null){
			defualtstate();
			playLayout.initeData(con, nodeList, SharedPrefsUtil.getValue(con, AcNativeSetting.SCREEN_SCALE, 0) == 1, currentStream, new StopLisenter() {
				@Override
				public void complete(VideoCanvas vc) {
					playLayout.playCurrentPage();
				}
			});
		}
	}

	/**
	 * Hands PlayLayout the fragment, the page indicator, the refresh handler, the title view and
	 * both listeners before initeData, then restores the saved grid size and applies the current
	 * orientation.
	 */
	public void initePlayLayout() {
		playLayout = (PlayLayout) view.findViewById(R.id.play_layout);
		pageIndicatorView = (PageIndicatorView) view.findViewById(R.id.pageindicator);
		playLayout.setFgPlay(this);
		playLayout.setPageIndicatorView(pageIndicatorView);
		playLayout.setRefreshListhandler(refreshListhandler);
		playLayout.setTitleView(tvTitle);
		playLayout.setShowListener(new ShowStopLayout());
		playLayout.setStateChangeListener(new StateChange());
		playLayout.initeData(con, nodeList, -1, SharedPrefsUtil.getValue(con, AcNativeSetting.SCREEN_SCALE, 0) == 1);
		// ROW_TOTAL holds the last count chosen with a page button (1, 4, 9 or 16). The default 4
		// gives the 2-by-2 grid described by the comment below.
		int rowTotal = sp.getInt(ROW_TOTAL, 4);
		// 16 是 4行，4 是 2行
		playLayout.setOnePageNum(rowTotal);
		configuration(getResources().getConfiguration());
	}

	/**
	 * Checks the radio button for 1, 4, 9 or 16; any other value leaves the selection as it is.
	 * Checking a button fires only onCheckedChanged, which just logs, and not onClick, so the grid
	 * itself is not changed here.
	 */
	public void setSelectPage(int i) {
		switch (i) {
		case 1:
			radioButton1.setChecked(true);
			break;
		case 4:
			radioButton4.setChecked(true);
			break;
		case 9:
			radioButton9.setChecked(true);
			break;
		case 16:
			radioButton16.setChecked(true);
			break;

		default:
			break;
		}
	}

	public void initeListViewData() {
		// The memory flag lives in a preferences file named ISMEMORY plus the current user's name.
		// Unless that flag is 1, nothing is restored.
		if (nodeMemory != null || con.getSharedPreferences(AcAccountManage.ISMEMORY + appMain.getUserInfo().getUserName(), Context.MODE_PRIVATE).getInt(AcAccountManage.ISMEMORY, 0) != 1)
			return;
		nodeMemory = Utils.readNodeMemory(AcLogin.memorypath);
		// Only a non-empty remembered list is loaded and played; it uses stream type -1.
		if (nodeMemory != null && nodeMemory.nodeList != null && !nodeMemory.nodeList.isEmpty()) {
			setNodeList(nodeMemory.nodeList, -1);
			initeNodeListAndPlay();
		}
	}

	void setAddPosition(Button button, Rect rect, int w) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
		// Top margin = (rect.bottom - 2w - button height) / 4 + w. For example, bottom 800, w 50
		// and height 100 give (800 - 100 - 100) / 4 + 50 = 200.
		int heigth = (rect.bottom - 2 * w - button.getHeight()) / 4 + w;
		Log.d("getDrawingRect", "getDrawingRect heiht:" + heigth);
		params.setMargins(params.leftMargin, heigth, params.rightMargin, params.bottomMargin);
		button.setLayoutParams(params);
	}

	void setSubPosition(Button button, Rect rect, int w) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
		// Same formula as setAddPosition, applied to the bottom margin instead of the top.
		int heigth = (rect.bottom - 2 * w - button.getHeight()) / 4 + w;
		Log.d("getDrawingRect", "getDrawingRect heiht:" + heigth);
		params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, heigth);
		button.setLayoutParams(params);
	}

	void initeControlBtn(View view) {

	}

	/**
	 * Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL act; other touch actions send nothing. On down,
	 * directional commands use the saved step length and every other command uses a fixed 2. On up
	 * or cancel, setPTZ(0, 0) sends MD_STOP.
	 */
	private void ExcuteCommand(View v, int normalResID, int clickResID,
			int action, byte command) {
		if (action == MotionEvent.ACTION_DOWN) {
			// The pressed drawable stays while the finger is down; the up or cancel branch
			// restores the normal one.
			v.setBackgroundResource(clickResID);
			if (command == MD_UP || command == MD_DOWN || command == MD_LEFT
					|| command == MD_RIGHT || command == CORE_UP_LEFT
					|| command == CORE_UP_RIGHT || command == CORE_DOWN_LEFT
					|| command == CORE_DOWN_RIGHT) {
				System.out.println("发送云台命令：" + command + ",云台步长：" + length);
				playLayout.setPTZ(command, length);
			} else {
				playLayout.setPTZ(command, 2);
				System.out.println("发送云台命令：" + command + ",云台步长：0");
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundResource(normalResID);
			playLayout.setPTZ(MD_STOP, 0);
		}
	}

	/**
	 * Always returns true so the view keeps receiving the touch sequence, which lets ACTION_UP (or
	 * ACTION_CANCEL) end the command. Any exception is swallowed.
	 */
	public class OnCloudClick implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();

			try {
				switch (v.getId()) {
				case R.id.btn_up:
					ExcuteCommand(up, R.drawable.btn_up_0, R.drawable.btn_up_1,
							action, MD_UP);
					break;
				case R.id.btn_down:
					ExcuteCommand(down, R.drawable.btn_down_0,
							R.drawable.btn_down_1, action, MD_DOWN);
					break;
				case R.id.btn_left:
					ExcuteCommand(left, R.drawable.btn_left_0,
							R.drawable.btn_left_1, action, MD_LEFT);
					break;
				case R.id.btn_right:
					ExcuteCommand(right, R.drawable.btn_right_0,
							R.drawable.btn_right_1, action, MD_RIGHT);
					break;
				case R.id.btn_left_up:
					ExcuteCommand(leftUp, R.drawable.btn_left_up_0,
							R.drawable.btn_left_up_1, action, CORE_UP_LEFT);
					break;
				case R.id.btn_left_down:
					ExcuteCommand(leftDown, R.drawable.btn_left_down_0,
							R.drawable.btn_left_down_1, action, CORE_DOWN_LEFT);
					break;
				case R.id.btn_right_up:
					ExcuteCommand(rightUp, R.drawable.btn_right_up_0,
							R.drawable.btn_right_up_1, action, CORE_UP_RIGHT);
					break;
				case R.id.btn_right_down:
					ExcuteCommand(rightDown, R.drawable.btn_right_down_0,
							R.drawable.btn_right_down_1, action,
							CORE_DOWN_RIGHT);
					break;
				case R.id.btn_aperture_sub:
					ExcuteCommand(btnApertureSub, R.drawable.btn_aperture_sub,
							R.drawable.btn_aperture_sub_h, action,ACTION_ZOOMADD);
					break;
				case R.id.btn_aperture_add:
					ExcuteCommand(btnApertureAdd, R.drawable.btn_aperture_add,
							R.drawable.btn_aperture_add_h, action, ACTION_ZOOMReduce);
					break;
				case R.id.btn_foucos_sub:
					ExcuteCommand(btnFocusSub, R.drawable.btn_focus_sub,
							R.drawable.btn_focus_sub_h, action,
							ACTION_FOCUSReduce);
					break;
				case R.id.btn_foucos_add:
					ExcuteCommand(btnFocusAdd, R.drawable.btn_focus_add,
							R.drawable.btn_focus_add_h, action, ACTION_FOCUSADD);
					break;
				// Push-to-talk: ACTION_DOWN turns PPT on and shows the highlighted icon, and
				// ACTION_UP or ACTION_CANCEL turns it off again.
				case R.id.talk:
					if (action == MotionEvent.ACTION_DOWN) {
						Talkbtn.setImageResource(R.drawable.talk_h);
						playLayout.setPPT(true);
					} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
						Talkbtn.setImageResource(R.drawable.talk);
						playLayout.setPPT(false);
					}
					break;
				}
			}
			catch (Exception e) {
			}
			return true;
		}
	}

	/**
	 * After the layout is re-applied for the new orientation, any active push-to-talk is ended and
	 * its icon reset.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configuration(newConfig);
		if (playLayout.isPPT()) {
			playLayout.setPPT(false);
			Talkbtn.setImageResource(R.drawable.talk);
		}
	}

	/**
	 * Masks the size bits of screenLayout. The size constants rise from small to xlarge, so LARGE
	 * and XLARGE screens both count as a pad.
	 */
	public static boolean isPad(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * True while the title and menu bars are hidden. configuration sets it, and the btn_hide_menu
	 * click toggles it.
	 */
	private boolean isHide = false;

	/**
	 * In landscape, a pad keeps both bars and hides the toggle button, while a phone hides the
	 * bars and shows the button so the user can bring them back. Landscape also closes the sliding
	 * menu and disables swiping, and portrait re-enables swiping. Both branches pass the same flag
	 * to fullScreenChange and to PlayLayout.
	 */
	public void configuration(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isLand = true;
			if (isPad(con)) {
				btn_hide_menu.setVisibility(View.GONE);
				layoutTitle.setVisibility(View.VISIBLE);
				layoutMenu.setVisibility(View.VISIBLE);
				isHide = false;
			} else {
				btn_hide_menu.setVisibility(View.VISIBLE);
				layoutTitle.setVisibility(View.GONE);
				layoutMenu.setVisibility(View.GONE);
				isHide = true;
			}
			if (sm != null) {
				sm.showContent();
				sm.setSlidingEnabled(false);
			}
			fullScreenChange(isLand);
			playLayout.setLand(isLand);
		} else {
			isLand = false;
			btn_hide_menu.setVisibility(View.GONE);
			layoutTitle.setVisibility(View.VISIBLE);
			layoutMenu.setVisibility(View.VISIBLE);
			isHide = false;
			if (sm != null) {
				sm.setSlidingEnabled(true);
			}
			fullScreenChange(isLand);
			playLayout.setLand(isLand);
		}
	}

	/**
	 * Works on the hosting activity's window. FLAG_FULLSCREEN is changed through the attributes
	 * and written back with setAttributes. FLAG_LAYOUT_NO_LIMITS, which lets the window extend
	 * past the screen decorations, is added or cleared along with it.
	 */
	public void fullScreenChange(boolean isFull) {
		Window window = context.getWindow();
		// 设置全屏
		WindowManager.LayoutParams attrs = window.getAttributes();
		if (!isFull) {

			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(attrs);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * Only logs; grid changes are handled by the radio buttons' onClick cases.
	 */
	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onCheckedChanged");
	}

	@Override
	public void onPause() {
		if (playLayout != null)
			playLayout.stopDelayed(true, 5000);
		super.onPause();
		Log.i("ActivityFragment", "ActivityFragment-->onPause");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onPause");
	}

	/**
	 * Resets the stop-all toggle so that the next press stops everything.
	 */
	public void defualtstate() {
		isStopAll = false;
		btnStopAll.setImageResource(R.drawable.liveview_stop);	
	}

	@SuppressLint("CheckResult")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hide_menu:
			if (!isHide) {
				layoutTitle.setVisibility(View.GONE);
				layoutMenu.setVisibility(View.GONE);
				isHide = true;
			} else {
				layoutTitle.setVisibility(View.VISIBLE);
				layoutMenu.setVisibility(View.VISIBLE);
				isHide = false;
			}
			break;
		case R.id.menu_btn:
			if (sm != null) {
				sm.showMenu();
			}
			break;
		case R.id.menu_btn1:
			// Launched from the host activity, so the result with request code 1 arrives at the
			// activity's onActivityResult.
			getActivity().startActivityForResult(new Intent(con,AcAddToPlay.class), 1);
			break;
		case R.id.quality_high:
			playLayout.setMediaStreamType(0);
			break;
		case R.id.quality_clear:
			playLayout.setMediaStreamType(1);
			break;
		// A single view shows the channel at playLayout.index. The stored 1 is what
		// initePlayLayout passes to setOnePageNum the next time it runs.
		case R.id.liveview_page_one_img:
			playLayout.setOnePageOneNum(playLayout.index);
			setSharedSharedPreferences(1);
			break;
		case R.id.liveview_page_four_img:
			playLayout.setOnePageNum(4);
			setSharedSharedPreferences(4);

			break;
		case R.id.liveview_page_nine_img:
			playLayout.setOnePageNum(9);
			setSharedSharedPreferences(9);
			break;
		case R.id.liveview_page_sixteen_img:
			playLayout.setOnePageNum(16);
			setSharedSharedPreferences(16);
			break;
		case R.id.playview_cloud_stream:
			showContolView(layoutStream);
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
				// A CheckBox toggles itself before onClick runs, so when record() reports failure
				// the box is unchecked again to match.
				if (!playLayout.record()) {
					btnRecord.setChecked(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.playview_cloud_stop_all:
			if (isStopAll) {
				playLayout.PlayAll();
				isStopAll = false;
				btnStopAll.setImageResource(R.drawable.liveview_stop);
			} else {
				isStopAll = true;
				playLayout.StopAll();
				btnStopAll.setImageResource(R.drawable.liveview_play);
			}
			break;
		case R.id.playview_cloud_last:
		case R.id.playview_cloud_next:

			break;

		case R.id.playview_cloud_sound:
			// Flips audio to the opposite of PlayLayout's current setting.
			if (!playLayout.getAudio()) {
				playLayout.setIsAudio(true);
			} else {
				playLayout.setIsAudio(false);
			}
			break;
		case R.id.playview_cloud_ptz:
			showContolView(layoutPTZ);
			break;
		case R.id.playview_cloud_stop:
			playLayout.playAndStop();

			break;
		case R.id.playview_cloud_aperture:
		case R.id.playview_cloud_control:
			break;
		case R.id.playview_cloud_talk:
			Log.d("FgPlay","Current Permission of phone RECORD_AUDIO state is "+phoneRecordAudioState);
			// The state is 1 when recording is allowed, so the talk control opens. At 0 the
			// permission is requested, and a grant sets the static state to 1, so later presses
			// skip the request. Any other value, including the initial -2, only shows a toast.
			if (phoneRecordAudioState == 1){
				showContolView(Talkbtn);
			} else if (phoneRecordAudioState == 0){
				//请求声音输入权限
				RxPermissions rxPermissions = new RxPermissions(getActivity());
				rxPermissions.request(Manifest.permission.RECORD_AUDIO)
						.subscribe(new Consumer<Boolean>() {
							@Override
							public void accept(Boolean aBoolean) throws Exception {
								if (aBoolean){
									Show.toast(getContext(), getResources().getString(R.string.permission_record_note_2));
									phoneRecordAudioState = 1;
									showContolView(Talkbtn);
								} else {
									Show.toast(getContext(), getResources().getString(R.string.permission_record_note_3));
								}
							}
						});
			} else {
				Show.toast(getContext(), getString(R.string.permission_record_note_1));
			}
			break;
		}
	}

	/**
	 * Toggles one of three mutually exclusive controls: the PTZ panel, the stream panel or the
	 * talk button. Opening one requires playback (isPlayed), hides the other two and the page
	 * indicator, and highlights its icon. Opening PTZ also switches to a single view of the
	 * current channel, disables scrolling and creates the panel the first time. Closing hides all
	 * three whichever view was passed, restores every icon, re-enables scrolling and shows the
	 * page indicator.
	 */
	void showContolView(View view) {
		if (view.getVisibility() == View.GONE) {
			if (!playLayout.isPlayed()) {
				Show.toast(con, R.string.noPlay);
				return;
			}
			view.setVisibility(View.VISIBLE);
			if (view.equals(layoutPTZ)) {
				if (ptzControlPanel == null) {
					ptzControlPanel = new PTZControlPanel(getActivity(),layoutPTZ,playLayout);
				}			
				playLayout.setOnePageOneNum(playLayout.index);
				playLayout.setCanScroll(false);
				btnTalk.setImageResource(R.drawable.playview_cloud_talk);
				btnPTZ.setImageResource(R.drawable.liveview_ptz_sel);
				btnStream.setImageResource(R.drawable.liveview_quality);
				layoutPageIndicator.setVisibility(View.GONE);
				layoutStream.setVisibility(View.GONE);
				Talkbtn.setVisibility(View.GONE);
			} else if (view.equals(layoutStream)) {
				btnTalk.setImageResource(R.drawable.playview_cloud_talk);
				btnPTZ.setImageResource(R.drawable.liveview_ptz);
				btnStream.setImageResource(R.drawable.liveview_quality_sel);
				layoutPTZ.setVisibility(View.GONE);
				layoutPageIndicator.setVisibility(View.GONE);
				Talkbtn.setVisibility(View.GONE);
			} else if (view.equals(Talkbtn)) {
				btnTalk.setImageResource(R.drawable.playview_cloud_talk_h);
				btnPTZ.setImageResource(R.drawable.liveview_ptz);
				btnStream.setImageResource(R.drawable.liveview_quality);
				layoutPTZ.setVisibility(View.GONE);
				layoutStream.setVisibility(View.GONE);
				layoutPageIndicator.setVisibility(View.GONE);
			} 

		} else {
			if (view.equals(layoutPTZ)) {
				ptzControlPanel.clearCheck();
			}
			playLayout.setCanScroll(true);
			btnTalk.setImageResource(R.drawable.playview_cloud_talk);
			btnPTZ.setImageResource(R.drawable.liveview_ptz);
			btnStream.setImageResource(R.drawable.liveview_quality);
			layoutPTZ.setVisibility(View.GONE);
			layoutStream.setVisibility(View.GONE);
			Talkbtn.setVisibility(View.GONE);
			layoutPageIndicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * commit writes synchronously on the calling thread; initePlayLayout reads the value back as
	 * the grid size.
	 */
	public void setSharedSharedPreferences(int row) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(ROW_TOTAL, row);
		editor.commit();
	}

	/**
	 * Stops playback, and restores the default title only while the fragment is visible.
	 */
	public void Stop() {
		playLayout.stopRun();
		if (isVisible())
			tvTitle.setText(titleName);
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public void onStop() {
		if (playLayout == null) {
			return;
		}
		// Whatever PlayLayout currently holds is what gets remembered. The list reference is
		// stored in nodeMemory as is and written to AcLogin.memorypath, where initeListViewData
		// reads it when the memory flag is 1.
		List<PlayNode> toPlay =playLayout.getNodeList();
		
		if (nodeMemory == null) {
			nodeMemory = new NodeMemory();
		}
		if (nodeMemory.nodeList == null) {
			nodeMemory.nodeList = new ArrayList();
			nodeMemory.nodeList.clear();
		}
		Log.i("NodeMemory", "NodeMemory-->toPlay : "+ toPlay);
		nodeMemory.nodeList = toPlay;
		Utils.writeNodeMemory(nodeMemory, AcLogin.memorypath);
		Log.i("NodeMemory", "NodeMemory-->toPlay : "+ nodeMemory);
		playLayout.stopDelayed(true, 5000);
		super.onStop();
		Log.i("slide", "ActivityFragment-->onStop");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onStop");
	}

	/**
	 * Returns 0 when there is no PlayLayout; otherwise returns PlayLayout's count.
	 */
	public long getDataCount() {
		if(playLayout==null){
			return 0;
		}
		return playLayout.getDataCount();
	}
	/**
	 * Calls setRun(false) and then requests a stop with a delay of 100, far shorter than the 5000
	 * the lifecycle methods use.
	 */
	public void stopAll()
	{
		playLayout.setRun(false);
		playLayout.stopDelayed(true, 100);
	}
	@Override
	public void onResume() {
		Log.i("ActivityFragment", "ActivityFragment-->onResume");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onResume");
		// Reloaded on every resume, so a changed step-length setting applies the next time the
		// fragment is shown.
		length = SharedPrefsUtil.getValue(context, "progresslength", 3);
		if (playLayout != null) {
			// Counterpart to the stopDelayed(true, 5000) in onPause and onStop, followed by a
			// restart of state polling.
			playLayout.stopDelayed(false, 0);
			playLayout.startGetState();
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		Log.i("ActivityFragment", "ActivityFragment-->onStart");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onStart");
		super.onStart();
	}

	@Override
	public void onDestroy() {
		playLayout.stopDelayed(true, 5000);
		Log.i("ActivityFragment", "ActivityFragment-->onDestroy");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onDestroy");
		super.onDestroy();
		// The count is read after super.onDestroy and handed to AppMain.
		long dataCount = getDataCount();
		appMain.setDataCount(dataCount);
	}

	@Override
	public void onDestroyView() {
		Log.i("ActivityFragment", "ActivityFragment-->onDestroyView");
		Log.i("SpecialTest", "ActivityFragment of FgPlay---->1onDestroyView");
		super.onDestroyView();
	}

	/**
	 * Only adds a log line; the result is unchanged from Fragment's.
	 */
	@Override
	public View getView() {
		Log.i("ActivityFragment", "ActivityFragment-->getView");
		return super.getView();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}
	/**
	 * Target of refreshListhandler; the body is empty, so refresh messages have no visible effect.
	 */
	public void refreshIMG() {
		
	}
}
