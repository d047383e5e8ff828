/*
 * Shows a paged grid of playback video windows, one VideoCanvas per channel, and drives their
 * playback, reconnection and selection. initeData with an Activity builds the canvas array and the
 * parallel iPlayFlowState and reconnectTime arrays; setLand then waits for a measured size, and
 * initeViewPagerContents lays each page's canvases into a RelativeLayout that feeds the pager
 * adapter. playBack starts a canvas and startGetState's background thread polls the visible page,
 * calls reconnect under the layout's lock, and posts each state to handler. handler updates the
 * canvas and, for the selected one, the StateChangeListener and SeekTimeBar. Touches select,
 * pinch-zoom or double-tap canvases, and the three arrays are swapped together under the lock the
 * poller holds.
 */
package com.garlatia.entity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Source.LogOut;
import com.Player.Source.TDateTime;
import com.garlatia.AcAddToPlay;
import com.garlatia.adapter.PlayViewPagerAdapter;
import com.garlatia.entity.json.CanvasInfo;
import com.garlatia.utils.ApplicationUtils;
import com.garlatia.utils.SeekTimeBar;
import com.rview.R;

import java.util.List;

/**
 * Implements Runnable only so isDoubleClick can post this object to clickHandler; run clears the
 * tap count.
 */
public class PlayBackLayout extends ViewPager implements Runnable {


	/**
	 * State codes shared by VideoCanvas.getState, iPlayFlowState and the handler messages; the
	 * negative NPC codes below are login failures that reconnect stores instead of retrying.
	 */
	public static final byte READY = 0;
	public static final byte CONNECTTING = 1;
	public static final byte PLAYING = 2;
	public static final byte CONNECTTING_FAIL = 3;
	public static final byte STOP = 4;
	public static final byte PAUSE = 6;
	public static final byte RECONNECT = 12;
	private static final int NPC_D_MPI_MON_ERROR_REJECT_ACCESS= -111;
	private static final int NPC_D_MPI_MON_ERROR_USERPWD_ERROR = -102;
	private static final int NPC_D_MPI_MON_ERROR_USERID_ERROR = -101;
	public  int viewsNum;
	/**
	 * Window counts that initeCanvas recognises; any other count leaves row and total as they
	 * were.
	 */
	public final static int ROW_TOTAL_1 = 1;
	public final static int ROW_TOTAL_4 = 4;
	public final static int ROW_TOTAL_8 = 8;
	public final static int ROW_TOTAL_9 = 9;
	public final static int ROW_TOTAL_12 = 12;
	public final static int ROW_TOTAL_16 = 16;
	public final static int ROW_TOTAL_25 = 25;
	public static final int STATE = 0;
	public PlayBackLayout(Context context) {
		super(context);

		// Registered in both constructors, so paging always pauses off-page canvases and resumes
		// the visible ones.
		setOnPageChangeListener(new ViewOnPageListener());
	}

	public PlayBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOnPageChangeListener(new ViewOnPageListener());
	}

	private Context con;
	/**
	 * Maps a state code to display text through the Context set by initeData, so it must not run
	 * before initeData. Any code not listed, including other negative codes, falls back to the
	 * connect-fail text.
	 */
	String showState(int s) {
		return s == CONNECTTING ? con.getString(R.string.connecting) : s == PLAYING ? con.getString(R.string.playing) : s == CONNECTTING_FAIL ? con
				.getString(R.string.connect_fail) : s == STOP ? con.getString(R.string.stop) : 
					s == NPC_D_MPI_MON_ERROR_USERPWD_ERROR ? con.getString(R.string.passworderro) : 
						s == NPC_D_MPI_MON_ERROR_USERID_ERROR ? con.getString(R.string.usererro) : 
							s == NPC_D_MPI_MON_ERROR_REJECT_ACCESS ? con.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS) : 
						s==READY ?con.getString(R.string.ready):
						s==10 ?con.getString(R.string.buffering):
							s==PAUSE ?con.getString(R.string.pause):
								s==7 ?con.getString(R.string.stop) :
		 con.getString(R.string.connect_fail);
	}
	/**
	 * RelativeLayout 每页一个
	 */
	public RelativeLayout[] contentViews;
	/**
	 * Keeps playback limited to the visible page: canvases on other pages are paused and the new
	 * page's canvases are resumed.
	 */
	class ViewOnPageListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			isScroll = true;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			isScroll = false;
			currentPage = arg0;


			// With onePageNums 4 and page 1 selected, only indices 4 to 7 are inside the page;
			// every other played canvas is paused with SetbCleanLastView(false) before Pause.
			for (int i = 0; i < canvas.length; i++) {
				if (i < currentPage * onePageNums || i >= currentPage * onePageNums + onePageNums) {
					if (canvas[i].isPlayed ()) {
						try{
							canvas[i].SetbCleanLastView(false);
							canvas[i].Pause();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {
					// Resumes only canvases that are within total, prepared, not already played
					// and not cleared by a stop-and-clear, and marks them CONNECTTING so the
					// poller treats them as starting.
					if (i < total && !canvas[i].isPlayed()&&canvas[i].isPrepared()&&canvas[i].tempbCleanLastView ==false) {
						iPlayFlowState[i] = CONNECTTING;
						canvas[i].Resume();
					}
				}
			}
			// Moves the selection to the first window of the new page, which also rebinds the
			// title and seek bar.
			selectCanvas(currentPage * onePageNums);
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				// The arrays can be replaced between the poll and delivery, so indices past the
				// current array are dropped.
				if (msg.arg1 >= canvas.length) {
					return;
				}
				// While connecting, the progress indicator stays; any other state hides it, and
				// the add button shows only for STOP or READY, when the window can take a new
				// channel.
				if (msg.arg2 != CONNECTTING) {
					canvas[msg.arg1].setProgressVisible(false);
					if (msg.arg2 == STOP || msg.arg2 == READY) {
						canvas[msg.arg1].setBtnAddVisible(true);
					} else {
						canvas[msg.arg1].setBtnAddVisible(false);
					}
				}
				// Only PLAYING appends the frame rate to the state text; other states get an empty
				// suffix.
				canvas[msg.arg1].setState(showState(msg.arg2) + " " + (msg.arg2 == PLAYING ? canvas[msg.arg1].getPlayFrameRate() : ""));
				// 当前处在 窗口上
				if (index == msg.arg1) {
					sendStateMessage(msg.arg1,msg.arg2);

				}

			}

		};

	};

	/**
	 * Pushes every status of one canvas to stateChangeListener, which must be set through
	 * setStateChangeListener before the first state arrives.
	 */
	public void sendStateMessage(int msgId, int msgArg){
		Log.i("handleMessage",msgId+"画面"+canvas[msgId].Name+"状态是："+msgArg);
		stateChangeListener.stateChange(msgId, msgArg, msgArg == PlayBackLayout.PLAYING ? canvas[msgId].getPlayFrameRate() : "",canvas[msgId].Name,onePageNums);
		stateChangeListener.isTalk(msgId,canvas[msgId].IsPPt());
		stateChangeListener.isPlaying(msgId,msgArg == PlayBackLayout.PLAYING);
		stateChangeListener.isRecord(msgId,canvas[msgId].getVideoRecordState());
		stateChangeListener.isAudio(msgId,canvas[msgId].IsAudio());
		//是否为主码流
		stateChangeListener.isMainStream(msgId,canvas[msgId].stream);
		//回放时更新进度条
		if (seekTimeBar!= null) {
			// The seek bar follows the player's current playback time on every state message,
			// which is how the progress bar advances during playback.
			long fCurrent=canvas[msgId].player.GetCurrentTime_Int();
			seekTimeBar.setTime(fCurrent);
		}
	}

	/**
	 * Stops every prepared canvas and ends the polling thread. Canvases stopped by the user stay
	 * STOP; the rest become RECONNECT, so reconnect restarts them once polling runs again.
	 */
	class StopRunable implements Runnable {

		@Override
		public void run() {
			// Cleared first so the polling loop in startGetState leaves its while loop.
			isRun = false;
			for (int i = 0; i < canvas.length; i++) {
				if (canvas[i].isPrepared()) {
					LogOut.e("isShow","第0画面停止");
					try {
						stateChangeListener.stateChange(i, STOP, "",canvas[i].Name,onePageNums);
						// Only canvases not stopped by the user are marked RECONNECT, so a later
						// poll's reconnect call restarts them.
						if (iPlayFlowState[i]!=STOP) {
							iPlayFlowState[i]=RECONNECT;
						}

						canvas[i].Stop();
					} catch (Exception e) {
						e.printStackTrace();
						isRun = false;
					}
				}
			}
		}

	}

	/**
	 * stopHandler delays StopRunable through stopDelayed; clickHandler posts the double-tap reset.
	 */
	public Handler stopHandler = new Handler();
	StopRunable stopRunble = new StopRunable();
	public Handler clickHandler = new Handler();




	/**
	 * Page size remembered before switching to one window per page, passed by the touch listener
	 * to isDoubleClick so a second double tap can restore it.
	 */
	private int preOnePageNums=1;
	public final static int ADD_TO_PLAYBACK_MULTI=3;
	public final static int ADD_TO_PLAYBACK_SINGLE=5;
	int pageNums = 0;
	/**
	 * Starts as an empty array (pageNums is 0), so the loops over canvas do nothing before
	 * initeData builds it.
	 */
	public VideoCanvas[] canvas = new VideoCanvas[pageNums];
	/**
	 * 每页有几个窗口
	 */
	int onePageNums = 4;
	/**
	 * 当前选择了第几个Item
	 */
	public int index = 0;
	/**
	 * 当前第几页
	 */
	int currentPage = 0;
	/**
	 * -1 when idle, 1 while a two-finger pinch is being measured from oldDist.
	 */
	int mode = -1;
	boolean isScroll = false;

	PlayViewPagerAdapter playViewPagerAdapter;
	private float oldDist;
	private float newDist;
	/**
	 * True while the polling thread runs; startGetState checks it so only one poller starts.
	 */
	private boolean isRun = false;
	/**
	 * Tap counter and first-tap time used by isDoubleClick; run resets count.
	 */
	private int count = 0;
	private long fTime = 0;

	private boolean isSinglePlayView=false;

	private int currentOnePageNums=0;


	public interface ShowStopLayoutListener {
		public void isMoveVisibleListener(boolean move);

		public void isStop(boolean stop);

		public void showStateListener(boolean show);
	}

	public void showDialog(String text) {

	}

	/**
	 * Prepares the selected canvas with stream -1 and the node's name, device id and route,
	 * without playback times.
	 */
	public void initeData(PlayNode node) {

		canvas[index].Prepare(node.getName(),node.getDeviceId(), node.getRoute(),-1,true);

	}
	/**
	 * 单个通道回放时，直接初始化数据
	 * @param node 设备名、id、通道号
	 * @param tDateTime 开始回放时间
	 * @param tDateTime2 结束回放时间
	 * @param seekTimeBar  seekbar
	 * @param stream  码流
	 * @param datecount 当前日期的录像数据
	 */
	public void initeData(PlayNode node, TDateTime tDateTime, TDateTime tDateTime2, SeekTimeBar seekTimeBar, int stream, VideoListResult datecount) {

		// datecount must not be null, since its multiData is passed to the seek bar.
		canvas[index].Prepare(node.getName(),node.getDeviceId(), node.getRoute(),stream,true);
		canvas[index].initePlayBackTime(tDateTime, tDateTime2);
		canvas[index].vediodData = datecount;
		this.seekTimeBar = seekTimeBar;
		this.seekTimeBar.setDate(TDateTimeToDate(tDateTime));
		this.seekTimeBar.setPlayCoreAndParameters(canvas[index].player, tDateTime, tDateTime2, 0);
		this.seekTimeBar.setTimeArea(datecount.multiData);

	}
	List<PlayNode> nodeList;
	/**
	 * 多个通道回放时,先停止之前数据，开启新数据
	 * @param nodeList 节点列表，包括设备名、id、通道号
	 * @param tDateTime 开始回放时间
	 * @param tDateTime2 结束回放时间
	 * @param seekTimeBar 进度条
	 * @param tmpStreamType 码流
	 * @param videoListResults 某天某个通道的录像数据
	 * @param stopLisenter 异步停止监听
	 */
	public void initeData(final List<PlayNode>  nodeList, final TDateTime tDateTime, final TDateTime tDateTime2, final SeekTimeBar seekTimeBar, final int tmpStreamType,final List<VideoListResult> videoListResults, final StopLisenter stopLisenter){

		// This Handler binds to the calling thread's looper, so the caller needs a looper and the
		// preparation below runs on that thread after StopAll's background stop finishes.
		Handler handler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				for (int i = 0; i < canvas.length; i++) {
					// Slots with a node are prepared for the new time span; videoListResults must
					// have at least as many entries as nodeList, because entry i goes to canvas i.
					if (i < nodeList.size()) {
						PlayNode node = nodeList.get(i);
						canvas[i].Prepare(nodeList.get(i).getName(),node.getDeviceId(), node.getRoute(), tmpStreamType,true);
						canvas[i].initePlayBackTime(tDateTime, tDateTime2);
						canvas[i].vediodData = videoListResults.get(i);
					} else {
						try {
							// Slots beyond the node list are stopped and cleared so they show no
							// stale picture.
							canvas[i].SetbCleanLastView(true);
							canvas[i].stopAndClearData();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				PlayBackLayout.this.seekTimeBar = seekTimeBar;
				seekTimeBar.setDate(TDateTimeToDate(tDateTime));
				seekTimeBar.setPlayCoreAndParameters(canvas[index].player, tDateTime, tDateTime2, 0);
				// The selected canvas may have no video data, so the time area is set only when it
				// exists.
				if (canvas[index].vediodData != null) {
					seekTimeBar.setTimeArea(canvas[index].vediodData.multiData);
				}


				// Signals the caller that the old playback is stopped and the new channels are
				// prepared.
				stopLisenter.complete(null);
				return true;
			}
		});
		// Stopping happens first on a worker thread; the message it sends triggers the preparation
		// above.
		StopAll(handler);

	}
	/**
	 * 多通道回放时，设置录像具体的时间段
	 * @param vediodDatas 某一天的所有信息
	 */
	public void setTimeArea(List<VideoListResult> vediodDatas) {
		// Assigns result i to canvas i; a null list leaves the existing data untouched.
		if (vediodDatas != null) {
			for (int i = 0; i < vediodDatas.size(); i++) {
				canvas[i].vediodData = vediodDatas.get(i);
			}    			
		}
	}
	/**
	 * Stops prepared canvases off the UI thread, then sends an empty message with what 0 to
	 * handler.
	 */
	public void StopAll(final Handler handler){
		new Thread(){

			@Override
			public void run() {
				for (int i = 0; i < canvas.length; i++) {
					if (canvas[i].isPrepared()) {
						try {
							// Setting STOP before stopping keeps reconnect from restarting the
							// canvas.
							iPlayFlowState[i]=STOP;
							canvas[i].SetbCleanLastView(true);
							canvas[i].stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// Sent after every canvas has been attempted, even when some stop calls threw.
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Joins year, month and day with hyphens and no zero padding, the form passed to
	 * SeekTimeBar.setDate.
	 */
	public String TDateTimeToDate(TDateTime tDateTime) {

		return tDateTime.iYear+"-"+tDateTime.iMonth+"-"+tDateTime.iDay;
	}
	/**
	 * Builds the whole grid: canvases, state arrays and pages. It must run before any other
	 * method, since they all index canvas and read con.
	 */
	public void initeData(Activity con, List<PlayNode> nodeList,boolean isScreenScale) {
		this.isScreenScale = isScreenScale;
		this.con = con;
		// Without nodes there is nothing to play, so the hosting activity is closed.
		if (nodeList == null) {
			Log.i("initeData","nodeList 为空");
			con.finish();
			return;
		}

		this.nodeList=nodeList;
		total = nodeList.size();
		// One node gives a single full window; an empty list becomes 4 windows; any other count
		// uses 4 per page.
		if (total != 1) {
			if (total == 0) {
				total = 4;
			}
			onePageNums = 4;
		} else {
			onePageNums = 1;
		}
		// Ceiling division: 9 nodes at 4 per page gives (9-1)/4+1 = 3 pages and 12 slots, so the
		// last page has three empty windows.
		pageNums = (total-1) / onePageNums+1;
		currentPage = 0;
		index=0;
		contentViews = new RelativeLayout[pageNums];

		// The arrays are replaced under the layout's lock, the same lock the poller takes before
		// reading a slot.
		synchronized (this) {
			canvas = new VideoCanvas[pageNums*onePageNums];

			iPlayFlowState = new int[pageNums*onePageNums];
			//均置0
			reconnectTime = new long[pageNums*onePageNums];
		}

		// Every slot gets a canvas, including empty ones, so the add button can fill any window.
		for (int i = 0; i < pageNums*onePageNums; i++) {
			canvas[i] = new VideoCanvas(0, 0, con,isScreenScale);
			canvas[i].btnAdd.setOnClickListener(new AddOnClick(i));
		}
		// Null entries in the list leave their canvas unprepared.
		for (int i = 0; i < nodeList.size(); i++) {
			PlayNode node= nodeList.get(i);
			if (node!=null) {
				canvas[i].Prepare(nodeList.get(i).getName(),node.getDeviceId(), node.getRoute(),-1,true);
			}
		}

		// initeCanvas ends in setLand, whose pre-draw listener calls initeViewPagerContents again
		// once a size is known.
		initeCanvas(total);
		initeViewPagerContents();
	}

	/**
	 * 根据onePageNums pageNums 初始化 contentViews
	 */
	private void initeViewPagerContents() {


		// Canvas views are reattached to new page layouts below, and an Android view can have only
		// one parent, so the old pages are emptied first.
		if (contentViews != null) {
			for (int i = 0; i < contentViews.length; i++) {
				if (contentViews[i] != null) {
					contentViews[i].removeAllViews();
				}
			}
		}
		// The arrays grow to pageNums*onePageNums; existing slots keep their canvas, state and
		// reconnect time.
		VideoCanvas[]	newCanvas =  new VideoCanvas[onePageNums * pageNums];
		int[] temp = new int[pageNums * onePageNums];
		long[] reconnect = new long[pageNums * onePageNums];

		for (int i = 0; i < newCanvas.length; i++) {
			if (i < canvas.length) {
				newCanvas[i] = canvas[i];
				temp[i] = iPlayFlowState[i];
				reconnect[i] = reconnectTime[i];
			} else {
				// A new slot starts READY with the current time as reconnect time, so after 6 s
				// the poller's reconnect call posts a PlayRunnble for it, which acts only if the
				// canvas is prepared.
				newCanvas[i] = new VideoCanvas(0, 0, con,isScreenScale);
				temp[i] = READY;
				reconnect[i] = System.currentTimeMillis();
				newCanvas[i].btnAdd.setOnClickListener(new AddOnClick(i));
			}
		}
		// Swapped together under the lock the poller holds while it reads one slot.
		synchronized (this) {
			iPlayFlowState = temp;
			reconnectTime = reconnect;
			canvas = newCanvas;
		}

		// One RelativeLayout per page, created at each page's first index: with 4 per page, at
		// indices 0, 4, 8.
		for (int i = 0; i < canvas.length; i++) {
			int index = i / onePageNums;
			if (i % onePageNums == 0) {
				RelativeLayout contentView = new RelativeLayout(con);
				canvas(contentView, index, onePageNums);
				contentView.setOnTouchListener(new ParentViewListener());
				contentViews[index] = contentView;
			}
		}

		playViewPagerAdapter = new PlayViewPagerAdapter(contentViews);
		setAdapter(playViewPagerAdapter);

		// Keeps the selected canvas visible: with 4 per page and index 6, page 1 is shown.
		currentPage = index / onePageNums;
		for (int i = 0; i < canvas.length; i++) {
			if (i < total) {
				// Canvases off the current page are paused; those on it resume unless already
				// played, in state 10, unprepared or cleared.
				if (i < currentPage * onePageNums || i >= currentPage * onePageNums + onePageNums) {
					if (canvas[i].isPlayed()) {
						try{
							canvas[i].SetbCleanLastView(false);
							canvas[i].Pause();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else {

					if (!canvas[i].isPlayed()&&canvas[i].getState()!=10&&canvas[i].isPrepared()&&!canvas[i].tempbCleanLastView) {
						canvas[i].Resume();
					}
				}
			}

		}
		// setAdapter resets the pager position, so the page is set again after the rebuild.
		setCurrentItem(currentPage);
	}
	/**
	 * Changes the windows per page and rebuilds the pages; the same count returns at once. With
	 * total 4 and onePageNum 4 this gives (4-1)/4+1 = 1 page.
	 */
	public void setOnePageNum(int onePageNum) {

		if (onePageNum == onePageNums) {
			return;
		}
		onePageNums = onePageNum;
		pageNums = (total- 1) / onePageNums +1;
		isShowPtz=false;
		stateChangeListener.showControlBtn(index,isShowPtz);
		// The old pages are emptied before the array is replaced, so the canvases can join new
		// parents.
		for (int i = 0; i < contentViews.length; i++) {
			contentViews[i].removeAllViews();
		}
		contentViews = new RelativeLayout[pageNums];
		initeViewPagerContents();
		selectCanvas(index);//单画屏回来
	}
	//设置一画面为一画屏
	private void setOnePageOneNum(int selectIndex) {
		// Switches to one window per page while keeping the slot count: 1 page of 4 becomes 4
		// pages of 1.
		preOnePageNums=onePageNums;
		onePageNums=1;
		pageNums = pageNums*preOnePageNums;
		index=selectIndex;

		for (int i = 0; i < contentViews.length; i++) {
			contentViews[i].removeAllViews();
		}
		contentViews = new RelativeLayout[pageNums];
		// index is set before the rebuild, so initeViewPagerContents shows the page of the chosen
		// canvas.
		initeViewPagerContents();
		Log.d("setOnePageOneNum", "canvas length="+canvas.length+",onePageNums="+onePageNums+",pageNums="+pageNums+",currentPage="+currentPage+",index="+selectIndex);
		selectCanvas(selectIndex);//选中这个窗口
	}

	/**
	 * Per-canvas flow state, kept the same length as canvas and read by reconnect.
	 */
	int[] iPlayFlowState;

	/**
	 * Per slot, 0 means no pending failure; otherwise the time of the first failure seen by
	 * reconnect.
	 */
	long[] reconnectTime;

	/**
	 * Called by the poller for each visible slot with its current state. It decides whether to
	 * post a PlayRunnble to restart the canvas on the main thread.
	 */
	private void reconnect(int index, int state) {
		if (index>=iPlayFlowState.length) {
			return;
		}

		if (iPlayFlowState[index]==STOP) {// 停止状态不自动重连
			return;
		}
		//如果为用户名、密码或Reject Access错误，则不需重连
		if (state==NPC_D_MPI_MON_ERROR_USERID_ERROR || state ==NPC_D_MPI_MON_ERROR_USERPWD_ERROR||state==NPC_D_MPI_MON_ERROR_REJECT_ACCESS) {
			// The error code is stored as the slot's flow state, so it is kept for this slot.
			iPlayFlowState[index]=state;
			return;
		}

		// RECONNECT is set by StopRunable; it restarts on the next poll without waiting for the
		// failure delay.
		if (iPlayFlowState[index] ==RECONNECT) {// 重连设置
			Log.e("playState", "重连设备44444.");
			handler.post(new PlayRunnble(index));
		}

		long currentTime = System.currentTimeMillis();
		// The first failing poll records the time; later failures leave it, so the delay counts
		// from the first failure.
		if (state < 0||state == CONNECTTING_FAIL) {// 需要重连
			if (reconnectTime[index] == 0) {
				reconnectTime[index] = currentTime;
			}
		}
		// Once a nonzero time is more than 6000 ms old, the time is cleared and a restart is
		// posted: a failure at 0 ms first retries on the poll after 6000 ms.
		if (currentTime - reconnectTime[index] > 6000 && reconnectTime[index] != 0) {

			reconnectTime[index] = 0;

			handler.post(new PlayRunnble(index));

			Log.e("playState", "连接失败，重连设备1111111111.");
			iPlayFlowState[index] = CONNECTTING;

		}
	}

	/**
	 * Restarts one canvas on the handler's thread.
	 */
	class PlayRunnble implements Runnable{
		int index ;
		public PlayRunnble(int index) {
			super();
			this.index = index;
		}

		@Override
		public void run() {
			Reconnect(index);
		}
		/**
		 * A canvas that is still played is only stopped here; it is started again by a later
		 * PlayRunnble.
		 */
		public synchronized  void Reconnect(int selectIndex){
			if (canvas[selectIndex].isPrepared()) {
				if (canvas[selectIndex].isPlayed()) {
					canvas[selectIndex].stop();

				} else {
					// Marks the slot as connecting and clears its failure time before
					// PlaybackReconnect, so reconnect does not count the old failure again.
					iPlayFlowState[selectIndex] =CONNECTTING ;//需要重连
					reconnectTime[selectIndex] = 0;

					canvas[selectIndex].PlaybackReconnect();
				}
			}
		}
	};




	public boolean isLand() {
		return isLand;
	}

	/**
	 * Sizes the pager for the orientation once Android has measured it. Zeroing playWidth and
	 * playHeight forces the next pre-draw pass to lay out.
	 */
	public void setLand(boolean isLand) {
		this.isLand = isLand;
		playHeight=0;
		playWidth=0;
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Until a measured size differs from both stored values the pass returns early;
				// while playWidth is 0 the listener stays registered for a later pass.
				int getH = getMeasuredHeight();
				int getW = getMeasuredWidth();
				//宽高都与上次测量不同时才重新布局

				if (getW == playWidth || playHeight==getH) {
					// Once laid out since the last setLand (playWidth set), this listener is done;
					// the next setLand adds its own.
					if (playWidth != 0)
						getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
				// The cell grid uses the screen width, not the measured width, as the pager width.
				WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
				int screenwidth= wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				playWidth = screenwidth;

				Log.w("setLand", "isLand 播放:" + PlayBackLayout.this.isLand + ",getMeasuredHeight=" + getH + ",getMeasuredWidth=" + getW+",screenwidth="+screenwidth+",height="+height);
				// The cast requires the pager's parent to be a FrameLayout.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
				if (PlayBackLayout.this.isLand) {
					layoutParams.height = height;
					playHeight=layoutParams.height;
				} else {
					// Portrait height is four fifths of the screen width: 1080 wide gives 864
					// high; landscape uses the full display height.
					layoutParams.height = screenwidth *4 / 5;
					playHeight=layoutParams.height;
				}
				layoutParams.width = screenwidth;
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				setLayoutParams(layoutParams);

				playWidth=screenwidth;
				// The canvases are laid out again with the new size and the previous selection
				// restored.
				initeViewPagerContents();
				selectCanvas(index);//原画面选中恢复 重新setAdapter 之后播放恢复了
				return true;
			}
		});

	}

	public int gettotal() {
		return total;
	}

	public void settotal(int total) {
		this.total = total;
	}

	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	/**
	 * 停止当前选中画面的播放
	 */
	public void stopRun() {
		// Marks the selected canvas STOP before stopping it, so it is not reconnected.
		stop(
				index);
	}

	/**
	 * 卸载
	 */
	public void release() {
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i].isPrepared()) {
				canvas[i].release();
			}
		}
	}

	/**
	 * 云台控制
	 * @param com 方向
	 * @param ParamX
	 */
	public void setPTZ(int com,int ParamX) {
		if (canvas[index].isPlayed() ) {
			canvas[index].player.SetPtz(com, ParamX);
		}
	}

	/**
	 * 获取当前选中的ID
	 */
	public String getCurrentSelectId() {
		return canvas[index].DevId;
	}
	/**
	 * On a worker thread, walks the first onePageNums slots (from index 0, not the current page).
	 * The first played one found is stopped and the walk ends; slots before it get a PlayBackRun
	 * posted to the main thread.
	 */
	public void playCurrentPage() {

		new Thread() {

			@Override
			public void run() {
				for (int i = 0; i < onePageNums; i++) {
					if (i < total) {
						if (canvas[i].isPlayed()) {
							canvas[i].stop();
							return;
						}
						handler.post(new PlayBackRun(i));
					}
				}
				super.run();
			}

		}.start();
	}

	public void playBack(){
		if (canvas[index].isPrepared()) {
			playBack(index);
		}
	}

	/**
	 * Runs playBack for one slot on the handler's thread, skipping unprepared canvases.
	 */
	class PlayBackRun implements Runnable {

		int index;

		public PlayBackRun(int index) {
			super();
			this.index = index;
		}

		@Override
		public void run() {
			if (canvas[index].isPrepared()) {
				playBack(index);
			}
		}

	}
	/**
	  * 进行回放操作
	 * 相应不停止录音等操作
	 * @param index
	 */
	public void playBack(int index) {
		// A paused canvas is resumed only; any other state starts playback afresh.
		if (canvas[index].getState()!= PAUSE) {
			canvas[index].SetbCleanLastView(false);
			// CONNECTTING with a cleared failure time lets reconnect start counting any new
			// failure from scratch.
			iPlayFlowState[index] = CONNECTTING;//进入准备状态
			reconnectTime[index] = 0;//时间清相应的
			canvas[index].PlayBack();
			// Starts the poller if it is not running, so state messages begin once any canvas
			// plays.
			startGetState();
		}else {
			// Resume keeps the position, and the poller, if running, keeps polling.
			canvas[index].Resume();
		}
	}

	int playState;
	/**
	 * Starts the background poller that drives both state display and reconnection; it runs until
	 * isRun is cleared by setRun or StopRunable.
	 */
	public void startGetState() {
		if (isRun) {
			return;
		}
		isRun = true;

		new Thread() {
			@Override
			public void run() {
				try {
					// Locks the array object present at start; later swaps of canvas do not change
					// this monitor, so slot reads use the layout lock below.
					synchronized (canvas) {
						while (isRun) {

							if (ApplicationUtils.netOK) {
								if (canvas != null) {
									// Only the current page is polled: page 2 at 4 per page polls
									// slots 8 to 11.
									int start = currentPage * onePageNums;//页中 0,4,8,12
									for (int i = start; i < start+onePageNums; i++) {
										// Each slot waits 500 ms with one window and 100 ms
										// otherwise, so a 4-window page is swept about every 400
										// ms.
										if (onePageNums == 1) {
											Thread.sleep(500);
										} else if (onePageNums == 4) {
											Thread.sleep(100);
										} else {
											Thread.sleep(100);
										}

										int state;
										// Reading the state and calling reconnect under the
										// layout's lock keeps them on the same arrays that
										// initeViewPagerContents swaps.
										synchronized (PlayBackLayout.this) {
											// The sweep ends at the first slot past both the array
											// and total, or at a missing canvas.
											if (i >= canvas.length && i>=total) {
												break;
											}
											if (canvas[i] == null) {
												break;
											}

											state = canvas[i].getState();
											// reconnect runs on this polling thread, while UI changes
											// go through handler.
											reconnect(i, state);
										}
										// The state is sent to handler outside the lock, so the UI
										// is updated on the main thread.
										Message msg = new Message();
										msg.what = 0;
										msg.arg1 = i;
										msg.arg2 = state;
										handler.sendMessage(msg);
									}
								}
							}

						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}.start();
	}
	//播放暂停
	public void playAndStop() {
		// Toggles the selected canvas: PAUSE resumes it through playBack and PLAYING pauses it;
		// other states are left alone.
		if (canvas[index].getState()== PAUSE) {
			if (canvas[index].isPrepared()) {
				playBack(index);
			}
		}else if (canvas[index].getState()==PLAYING) {
			try {
				canvas[index].Pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * Switches the selected canvas's stream and returns the canvas's result.
	 */
	public int setStream() {
		if (canvas[index].getState() == PLAYING) {
			// STOP keeps reconnect from restarting the old stream during the switch.
			iPlayFlowState[index] = STOP;
			canvas[index].stop();
		}
		// The slot is marked connecting with a cleared failure time, so the new stream gets the
		// full 6 s before a retry.
		iPlayFlowState[index] = CONNECTTING;//进入准备状态
		reconnectTime[index] = 0;//清相应的时间
		return	canvas[index].setStream();
	}

	boolean isMoved = false;

	/**
	 * 抓拍
	 * @param path
	 */
	public void snap(String path) throws Exception {
		// Snapshots happen only on a prepared, played canvas; otherwise the call does nothing.
		if (canvas[index].isPrepared()) {
			if (canvas[index].isPlayed()) {
				canvas[index].setSnap(path);
			}
		}
	}
	public boolean GetIsSnapPicture(int index){
		if (canvas[index].isPrepared()) {
			if (canvas[index].isPlayed()) {
				return canvas[index].GetIsSnapPicture();
			}
		}
		return false;
	}

	/**
	 * 抓拍
	 * @throws Exception
	 */
	public void snap() throws Exception {
		// Like the path form, but tells the user with a toast when the canvas is prepared and not
		// playing.
		if (canvas[index].isPrepared()) {
			if (canvas[index].isPlayed()) {
				canvas[index].setSnap();
			} else {
				Toast.makeText(con, R.string.only_play_snap, Toast.LENGTH_SHORT).show();;
			}
		}
	}
	/**
	 * 录像
	 * @throws Exception
	 */
	public boolean record() throws Exception {
		// Returns true only when a prepared canvas is playing and setVideo was called; otherwise
		// it shows a toast or returns false.
		if (canvas[index].isPrepared()) {
			if (canvas[index].isPlayed()) {
				canvas[index].setVideo();
				return true;
			} else {
				Toast.makeText(con, R.string.only_play_record, Toast.LENGTH_SHORT).show();;
			}
		}
		return false;
	}

	/**
	 * Stops one canvas without blocking the caller: the flag is set now, the stop runs on a worker
	 * thread.
	 */
	public void stop(final int index) {
		// Set before the thread starts so a poll in between cannot reconnect the canvas.
		iPlayFlowState[index] = STOP;//停止

		new Thread() {
			public void run() {

				if (canvas[index].isPrepared()) {
					try {
						Log.e("Stop()", "Stop()---->");
						canvas[index].Stop();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
		// The listener hears STOP at once, before the worker thread finishes.
		sendStateMessage(index,iPlayFlowState[index]);
	}

	public void RefreshAll(){
	    // Restarts every window of the current page through RefreshChannel.
	    for (int i = currentPage * onePageNums; i < currentPage * onePageNums + onePageNums; i++) {
		     RefreshChannel(i);
	    }
	}

	public void RefreshChannel(int i){
		// Canvases still connecting are left alone; others are stopped and played again from their
		// playback times.
		if (canvas[i].isPrepared()&& canvas[i].getState()!= CONNECTTING) {
			try {
				if (canvas[i].isPrepared()) {
					canvas[i].stop();
					playBack(i);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	int row;
	public int total;
	/**
	 * 初始化可视区域
	 * 
	 * @param total
	 */
	public void initeCanvas(int total) {
		// Sets the grid row count for a known window count and starts the layout.
		viewsNum=total;
		// Examples: 4 windows give 2 rows, 9 give 3; only 1 marks the view as single.
		switch (total) {
		case ROW_TOTAL_1: // 1
			row = 1;
			this.total = 1;
			isSinglePlayView=true;
			break;
		case ROW_TOTAL_4: // 4
			row = 2;
			this.total = 4;
			break;
		case ROW_TOTAL_8: // 8
			row = 2;
			this.total = 8;
			break;
		case ROW_TOTAL_9: // 9
			row = 3;
			this.total = 9;
			break;
		case ROW_TOTAL_12: // 12
			row = 3;
			this.total = 12;
			break;
		case ROW_TOTAL_16: // 16
			row = 4;
			this.total = 16;
			break;
		// Unlisted counts keep the previous row and total.
		default:
			break;
		}

		// 横竖屏
		setLand(isLand);
		// Cancels any pending delayed stop, since the grid is being shown again.
		stopDelayed(false,0);
	}



	public boolean fragmentIsStop = false;

	/**
	 * With isStop true, schedules StopRunable after time ms; any earlier pending stop is removed
	 * first, so only the latest call applies.
	 */
	public void stopDelayed(boolean isStop, int time) {
		this.fragmentIsStop = isStop;
		stopHandler.removeCallbacks(stopRunble);
		if (isStop) {
			stopHandler.postDelayed(stopRunble, time);
		}
	}

	/**
	 * Rebuilds the grid through initeCanvas, treating the argument as the window count.
	 */
	public void playCanvas(int stream) {
		initeCanvas(stream);
	}

	int playWidth = 0;
	int playHeight = 0;

	/**
	 * Adds one page's canvases to contentView as a square grid sized from playWidth and
	 * playHeight.
	 */
	public void canvas(RelativeLayout contentView, int index, int onePageNums) {

		int w = playWidth;
		int h =playHeight;
		int row;// 行
		int single_width;
		int single_height;
		if (isLand()) {
			// The row count is the floor of the square root of the page size: 4 gives 2, 1 gives
			// 1, so each cell is w/row by h/row.
			row = (int) Math.sqrt(onePageNums);
			single_width = w / row;
			single_height = h / row;
			Log.d("hmaaaa", "land , w:" + w + ",h" + h + ",rows:" + row);
		} else {
			row = (int) Math.sqrt(onePageNums);
			single_width = w / row;
			single_height = h / row;
			Log.d("hmaaaa", "potrat , w:" + w + ",h" + h + ",rows:" + row);
		}
		// Page index 1 at 4 per page covers slots 4 to 7.
		int start = index * onePageNums;
		int end = start + onePageNums;
		// Rows wrap on the absolute index; page starts are multiples of the row count, so each
		// page begins in its own top-left cell.
		for (int i = start, widthIndex = 0, heightIndex = 0; i < end; i++, widthIndex++) {
			if (i >= canvas.length) {
				break;
			}
			// The first missing canvas ends this page's layout.
			if (canvas[i] == null) {// 中间有可能某个空的
				break;
			}
			VideoCanvas c=canvas[i];
			contentView.addView(layout(c, widthIndex * single_width, heightIndex * single_height, single_width, single_height).getView());
			// 一行排满后换到下一行
			if ((i + 1) % row == 0) {
				heightIndex++;
				// Set to -1 because the loop's increment brings it to 0 for the first cell of the
				// next row: slots 4,5,6,7 land at (0,0),(1,0),(0,1),(1,1).
				widthIndex = -1;
			}
		}
	}

	/** 设置canvas 位置大小
	 * @param canvas
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 */
	private VideoCanvas layout(VideoCanvas canvas, int x, int y, int width, int height) {
		canvas.setPosition(x, y);
		canvas.setSize(width, height);
		// The bounds in ci are what getCanvasIndex hit-tests against.
		canvas.ci.left = x;
		canvas.ci.right = x + width;
		canvas.ci.top = y;
		canvas.ci.bottom = y + height;
		Log.d("VideoCanvas", "" + canvas.ci.toString());
		return canvas;
	}

	/**
	 * Hit-tests page-local coordinates against the current page's canvases and returns the slot
	 * index, or -1 when no cell contains the point.
	 */
	public int getCanvasIndex(float x, float y) {
		Log.d("VideoCanvas", "currentPage:" + currentPage + ",pageNums:" + pageNums + ",currentPage * pageNums=" + (currentPage * pageNums + onePageNums));
		for (int i = 0; i < canvas.length; i++) {
			if (i < currentPage * onePageNums || i >= currentPage * onePageNums + onePageNums) {
				continue;
			}
			CanvasInfo ci = canvas[i].ci;
			// Edges are inclusive, so a point on a shared border goes to the lower index.
			if (x >= ci.left && x <= ci.right && y >= ci.top && y <= ci.bottom) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Distance between the first two pointers; callers use it only when two or more pointers are
	 * down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Toggled by tapping the selected window in single view; setOnePageNum hides the controls
	 * again.
	 */
	boolean isShowPtz=false;//正常一画屏或在横屏下 才显示
	float cx = 0, cy = 0;
	boolean isMoveStop = false;
	StateChangeListener stateChangeListener;

	public void setStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}
	/**
	 * 父视图监听
	 */
	class ParentViewListener implements OnTouchListener {

		public ParentViewListener() {
			super();

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				// A touch outside every cell is consumed with no effect.
				int selectIndex =getCanvasIndex(event.getX(), event.getY());
				if (selectIndex == -1) {
					return true;
				}

				if (total != 1) {
					// Double taps are checked only with more than one channel, passing the page
					// size from before the last zoom-in so it can be restored.
					isDoubleClick(selectIndex,preOnePageNums);//双击判断
				}

				if (PlayBackLayout.this.index != selectIndex) {// 非当前选中项
					selectCanvas(selectIndex);//	 选中这个窗口 设置背景高亮显示
				} else {

					// Tapping the selected window again in single view toggles the control
					// buttons.
					if (onePageNums==1) {
						if (isShowPtz) {// 点击屏幕
							isShowPtz=false;
						}else {
							isShowPtz=true;
						}
						stateChangeListener.showControlBtn(index, isShowPtz);
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:// 移动
				if (mode == 1) {
					// A spread of more than 100 px from four windows switches to the selected
					// window alone; mode is reset in either case.
					if (event.getPointerCount() > 1) {
						newDist = spacing(event);
						// 放大
						if (newDist > oldDist && (newDist - oldDist > 100)) {
							if (onePageNums==4) {
								setOnePageOneNum(index);
								isSinglePlayView=true;
							}
							mode = -1;
							break;
						}
						// 缩小
						if (newDist < oldDist && (oldDist - newDist > 100)) {
							// A pinch of more than 100 px only ends the gesture; this code does
							// not go back to four windows.
							mode = -1;
						}

					}

				} else {
					mode = -1;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() > 1) {
					// A second finger on the selected, playing canvas in single view enables pan
					// and zoom; a second finger anywhere else starts a pinch measurement.
					if (getCanvasIndex(event.getX(1), event.getY(1)) == index) {
						if (canvas[index].getState() == PLAYING) {
							// 图片缩放和移动
							if (onePageNums==1) {
								canvas[index].imgVideo.setScaleType(ImageView.ScaleType.MATRIX);
							}
							
						}
					} else {
						// 放大缩小
						oldDist = spacing(event);
						mode = 1;
					}
				}
				break;
			}

			// In MATRIX mode, touch events go to deal. It returns true when the fingers lift, and
			// the view goes back to the screen-scale type (FIT_CENTER or FIT_XY).
			if (canvas[index].imgVideo.getScaleType() == ImageView.ScaleType.MATRIX) {
				// deal.set returns true when the fingers lift, and the view then goes back to the
				// screen-scale type.
				boolean isSet = canvas[index].deal.set(canvas[index].imgVideo, event);
				if (isSet) {// 手指离开屏幕后
					// 可以切换
					canvas[index].setScreenScale(isScreenScale);
				}
			}

			return true;
		}

	}

	/**
	 * Makes a slot the selection: highlight, z-order, title and seek bar. tvTitle must be set
	 * through setTitleView before this runs.
	 */
	public void selectCanvas(int selectCanvasIndex) {

		index = selectCanvasIndex;

		// All highlights and scale types are reset first, so exactly one canvas stays highlighted.
		ResetCanvasBackground();
		canvas[index].setHightLight(true);
		//也要控制view 的遮挡 否则永远放大不了
		canvas[index].getView().bringToFront();

		//点击屏幕刷新标题
		if (!TextUtils.isEmpty(canvas[index].Name)) {
			Log.d("PlayBackLayout", "canvas[i].Name = " + canvas[index].Name);
			// A canvas without a name shows the default playback title.
			tvTitle.setText(canvas[index].Name + "");
		} else {
			tvTitle.setText(getResources().getString(R.string.main_category_playback));
		}
		if (seekTimeBar!=null) {
			// The seek bar is rebound to the new player and, when present, its recorded time
			// spans.
			seekTimeBar.setPlayCore(canvas[index].player);
			//加载相应的时间片段
			if (canvas[index]!=null&&canvas[index].vediodData!=null)
				seekTimeBar.setTimeArea(canvas[index].vediodData.multiData);
		}
	}

	/**
	 * Clears highlight and restores the configured scale on every existing canvas.
	 */
	public void ResetCanvasBackground() {
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i] != null) {
				canvas[i].setHightLight(false);
				canvas[i].setScreenScale(isScreenScale);
			}
		}
	}

	/**
	 * Counts taps on the already selected canvas. A second tap while count is still 1, within 500
	 * ms of the first, toggles between one window and the given page size; it returns false when
	 * it toggles.
	 */
	public boolean isDoubleClick(int selectIndex,int onePageNums) {
		boolean boo =true;

		// A tap on a different canvas does nothing here, because the caller selects it only after
		// this check.
		if (count == 0 && index == selectIndex) {
			count++;
			fTime = System.currentTimeMillis();
			// The layout itself is the posted Runnable; its run clears count 200 ms after the
			// first tap.
			clickHandler.postDelayed(this, 200);
		} else if (count == 1 && index == selectIndex) {
			if (System.currentTimeMillis() - fTime < 500) {
				Log.i("count", "click~~~~~~!!!count is " + count);


				// isSinglePlayView records which way the last toggle went, so the next double tap
				// goes back.
				if (!isSinglePlayView) {
					setOnePageOneNum(selectIndex);
					isSinglePlayView=true;
				} else {
					isSinglePlayView=false;
					setOnePageNum(onePageNums);
				}
				boo = false;

			} else {
				count = 0;
			}
		}
		return boo;
	}


	/**
	 * Run 查看是否双击屏幕
	 */
	@Override
	public void run() {
		// Posted by isDoubleClick; after it runs, the next tap counts as a first tap again.
		count = 0;//重置count 单击双击

	}

	/**
	 * 获取播放错误
	 * @param context
	 * @param res
	 * @return
	 */
	public static String GetDescription(Context context, int res) {
		// Static table separate from showState, so callers pass their own context; unlisted codes
		// keep the stop text and code 1 gives an empty string.
		String str = context.getString(R.string.stop);
		switch (res) {
		case 1:
			str = "";
			break;

		case 0:
			str = context.getString(R.string.ready);
			break;
		case 2:
			str = context.getString(R.string.stop);
			break;
		case 3:
			str = context.getString(R.string.connect_fail);
			break;
		case -13:
			str = context.getString(R.string.max_channel);
			break;
		case -12:
			str = context.getString(R.string.unsupport_device);
			break;
		case -11:
			str = context.getString(R.string.exception_error);
			break;
		case -10:
			str = context.getString(R.string.no_data);
			break;
		case -9:
			str = context.getString(R.string.net_error);
			break;
		}
		return str;
	}

	public void setScreenScale(boolean isScreenScale) {
		canvas[index].setScreenScale(isScreenScale);
	}
	/**
	 * 选中播放音频 选中后注意刷新状态栏 暂未刷新
	 */
	public void setAudio() {
		// Makes audio exclusive: every other canvas is muted and the selected one is toggled.
		for (int i = 0; i < canvas.length; i++) {
			if (index != i) {
				canvas[i].setIsAudio(false);
			}else {
				if (canvas[i].IsAudio()) {
					canvas[i].setIsAudio(false);
				}else {
					canvas[i].setIsAudio(true);
				}
			}
		}
	}
	/**
	 * 选中播放音频 选中后注意刷新状态栏显示 暂未刷新
	 * @param isAudio
	 */
	public void setIsAudio(boolean isAudio){

		if (canvas[index].isPrepared()) {
			canvas[index].setIsAudio(isAudio);
		}
	}

	public boolean IsAudio(){
		return canvas[index].IsAudio();
	}
	public boolean getAudio(){
		if (canvas[index].isPrepared()) {
			// Audio counts as on when the player's voice is not paused; unprepared canvases report
			// false.
			return !canvas[index].player.GetIsVoicePause();
		}
		return false;
	}
	/**
	 * 单画屏选中
	 */
	public void setPPT(){
		// Same exclusive toggle as setAudio, for talk on the selected canvas.
		for (int i = 0; i < canvas.length; i++) {
			if (index != i) {
				canvas[i].setPPT(false);
			}else {
				if (canvas[i].IsPPt()) {
					canvas[i].setPPT(false);
				}else {
					canvas[i].setPPT(true);
				}
			}
		}
	}
	/**
	 * 单画屏选中
	 * @param isPPT
	 */
	public void setPPT(boolean isPPT){

		if (canvas[index].isPrepared()) {
			canvas[index].setPPT(isPPT);
		}
	}
	public boolean isPPT(){
		return canvas[index].IsPPt();
	}
	public boolean isPrepared(){
		return canvas[index].isPrepared();
	}

	public int[] getPlayRate(){

		// Returns null unless the selected canvas is prepared and playing.
		if (canvas[index].isPrepared()&&canvas[index].isPlayed()) {
			return canvas[index].getPlayRate();
		}

		return null;
	}
	public long getDataCount(){
		return canvas[index].getDatacount();

	}

	SeekTimeBar seekTimeBar;

	private boolean isScreenScale;
	public boolean isLand = false;
	TextView tvTitle;

	/**
	 * Runs on the caller's thread; STOP keeps reconnect from restarting anything.
	 */
	public void StopAll() {
		Log.d("PlayBackLayout", "StopAll tvTitle = " + canvas[index].Name);
		// Runs on the caller's thread, so tvTitle must be set and the call made from the UI
		// thread.
		tvTitle.setText(canvas[index].Name + "");
		for (int i = 0; i < canvas.length; i++) {
			if (canvas[i].isPrepared()) {
				try {
					iPlayFlowState[i]=STOP;//在reconnect重连时，用于判断是否已经停止
					canvas[i].SetbCleanLastView(true);
					canvas[i].stopAndClearData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each window's add button remembers its slot, selects it and asks for one channel to play
	 * back.
	 */
	class AddOnClick implements OnClickListener {
		int index;

		public AddOnClick(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// con must be an Activity, as set by initeData; the result arrives with request code
			// ADD_TO_PLAYBACK_SINGLE.
			selectCanvas(index);//添加通道
			((Activity) con).startActivityForResult(new Intent(con, AcAddToPlay.class).putExtra("isSingleSelect", true).putExtra("isPlayBack", true), ADD_TO_PLAYBACK_SINGLE);

		}

	}

	/**
	 * Must be called before selectCanvas or StopAll, which both write to this view.
	 */
	public void setTitleView(TextView tvTitle) {

		this.tvTitle=tvTitle;
	}

}
