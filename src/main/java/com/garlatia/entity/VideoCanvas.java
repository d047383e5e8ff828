/*
 * Runs one video tile: a RelativeLayout with a bottom status bar and, above it, an inner layout
 * holding the video ImageView, a red REC label, a centred spinner and a centred add button, all
 * driven by a PlayerCore that renders into the ImageView. Prepare or memoryPrepare gives the
 * player a connect string and snapshot/recording folders, and Play or PlayBack then starts live or
 * time-range playback. Most calls do nothing unless isPrepared() sees a non-empty player.DeviceNo.
 * The stop variants run on background threads that claim the shared isStoping flag under the
 * instance lock, call the synchronized stop(), then post a code to the handler, which clears the
 * picture or restarts play on the handler's thread.
 */
package com.garlatia.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.web.request.ConnectInfo;
import com.Player.web.response.DevItemInfo;
import com.garlatia.AcNativeSetting;
import com.garlatia.entity.json.CanvasInfo;
import com.garlatia.fragment.FgImageList;
import com.garlatia.utils.Imagedeal;
import com.garlatia.utils.LocalFile;
import com.garlatia.utils.Utility;
import com.rview.R;

import java.io.File;
import java.util.Date;

public class VideoCanvas {

	/**
	 * Set true only by initePlayBackTime, and setStartTime acts only while it is true.
	 */
	private boolean isPlayBack;
	/**
	 * Range for PlayBack(); initePlayBackTime stores copies, PlayBack(range) stores the caller's
	 * objects, and setStartTime rewrites startTime's hour, minute and second in place.
	 */
	public TDateTime startTime, endTime;
	/**
	 * deleteSameThumb compares the part of a file name before the first "-" with a time string.
	 */
	private static final String SEPERATER = "-";
	
	/**
	 * setImgBtnVisible walks all eight slots, so each slot must be filled before that call.
	 */
	public ImageButton[] imgBtn = new ImageButton[8];
	
	/**
	 * Message codes posted to handler: STATE after Stop(), RECONENT after Reconnect,
	 * PlayBack_RECONENT after PlaybackReconnect, RESET after stopAndClearData.
	 */
	protected static final int STATE = 0;
	protected static final int RECONENT = 1;
	protected static final int SNAP = 2;
	protected static final int PlayBack_RECONENT = 3;
	protected static final int RESET=4;
	
	public String DevId;
	public String Name;
	
	private RelativeLayout rlBackground;
	public Button btnAdd;
	public ImageView imgVideo;
	private TextView tvState;
	ProgressBar progressBar;
	public PlayerCore player;
	public boolean isShow = false;
	public boolean hasPrepare = false;
	
	/**
	 * Reset to 0 by Prepare (not by memoryPrepare) and exposed through getReconnectCount.
	 */
	private int ReconnectCount = 0;
	public final static int MAX_RECONNECT_COUNT = 10;
	private boolean isFullScreen = false;
	private boolean isAutoPlay = false;
	public boolean IsOpenSound = false;//区别全屏和非全屏时是否开启声音 
	/**
	 * Busy flag shared by the stop threads: each claims it inside synchronized(this) and clears it
	 * after stop() returns, and PlayBack returns early while it is set.
	 */
	volatile boolean isStoping = false;
	
	private String imageDir;
	private String videoDir;
	private boolean IsAudio;
	
	boolean isScale = false;
	
	/**
	 * Sum of player.getDataCount() taken at every stop(); while it is still 0, getDatacount
	 * reports the player's live count instead.
	 */
	long datacount = 0;
	Handler refreshListhandler;
	
	public int MediaStreamType;
	public int StreamParserType;

	public VideoListResult vediodData;
	public int tag;
	public Imagedeal deal;
	public PlayNode node;
	CanvasInfo ci = new CanvasInfo();

	public Handler getRefreshListhandler() {
		return refreshListhandler;
	}

	public void setRefreshListhandler(Handler refreshListhandler) {
		this.refreshListhandler = refreshListhandler;
	}

	/**
	 * Same rule as the constructor: true keeps the aspect ratio with FIT_CENTER, false stretches
	 * the frame to the view with FIT_XY.
	 */
	public void setScreenScale(boolean isScreenScale) {
		imgVideo.setScaleType(isScreenScale?ScaleType.FIT_CENTER:ScaleType.FIT_XY);
		Log.i("isScreenScale", "isScreenScale : "+isScreenScale);
	}
	
	public boolean isIsOpenSound() {
		return IsOpenSound;
	}
	
	public void setIsOpenSound(boolean isOpenSound) {
		IsOpenSound = isOpenSound;
	}

	private Context context;
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it, so the canvas must
	 * be built on the UI thread for these view updates and restarts to run there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == STATE) {
				// After Stop() the last frame is wiped only when tempbCleanLastView is true;
				// Prepare sets it false, so a prepared tile keeps its final image.
				if (tempbCleanLastView){
					imgVideo.setImageBitmap(null);
				}
			} else if (msg.what == RECONENT) {
				Play();
			}else if (msg.what == RESET) {
				// RESET always wipes the picture, then hands the current clean flag back to the
				// player.
				imgVideo.setImageBitmap(null);
				SetbCleanLastView(tempbCleanLastView);
			}else if (msg.what == PlayBack_RECONENT) {
				// Re-applies the clean flag before resuming playback over the stored
				// startTime/endTime.
				SetbCleanLastView(tempbCleanLastView);
				PlayBack();
			}
		}
	};

	/**
	 * width and height become the tile's own layout size, and isScreenScale picks the image scale
	 * type; the spinner and REC label start hidden and the player gets this context.
	 */
	public VideoCanvas(int width, int height, Context context,boolean isScreenScale) {
		this.context = context;
		this.isScale  = isScreenScale;
		rlBackground  = new RelativeLayout(context);
		rlBackground.setLayoutParams(new LayoutParams(width, height));		
		rlBackground.setPadding(2, 2, 2, 2);
		
		tvState = new TextView(context);
		// The id is needed so layoutParams3 can place the inner layout ABOVE the status bar.
		tvState.setId(R.id.canvas_state_id);
		tvState.setBackgroundResource(R.color.front_state_n);
		tvState.setTextSize(10);
		tvState.setText(context.getResources().getString(R.string.ready));
		tvState.setSingleLine();
		tvState.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rlBackground.addView(tvState, layoutParams);
		
		RelativeLayout relativeLayout = new RelativeLayout(context);
		
		imgVideo = new ImageView(context);
		// On API 11 to 13 the video view is drawn with a software layer.
		if (getSDKVersionIsTabalets()) {
	          imgVideo.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    }
		imgVideo.setScaleType(isScale?ScaleType.FIT_CENTER:ScaleType.FIT_XY);
		RelativeLayout.LayoutParams layoutParams3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams3.addRule(RelativeLayout.ABOVE, R.id.canvas_state_id);

		imgVideo.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		btnAdd = new Button(context);
		btnAdd.setBackgroundResource(R.drawable.view_add_btn_dis);
		RelativeLayout.LayoutParams layoutParams4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams4.addRule(RelativeLayout.CENTER_IN_PARENT);
		tvisRecordingStatus = new TextView(context);
		tvisRecordingStatus.setTextColor(ColorStateList.valueOf(Color.RED));
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvisRecordingStatus.setPadding(0, 2, 7, 0);
		tvisRecordingStatus.setText("●REC");
		tvisRecordingStatus.setTextSize(15);
		tvisRecordingStatus.setLayoutParams(layoutParams);
		setRecordingState(false);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_large));
		RelativeLayout.LayoutParams layoutParams5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams5.addRule(RelativeLayout.CENTER_IN_PARENT);
		relativeLayout.addView(imgVideo);
		relativeLayout.addView(tvisRecordingStatus);
		relativeLayout.addView(progressBar, layoutParams5);
		relativeLayout.addView(btnAdd, layoutParams4);
		rlBackground.addView(relativeLayout, layoutParams3);
		// The spinner stays hidden until Play or PlayBack shows it.
		setProgressVisible(false);
		
		player = new PlayerCore(this.context);
		player.isQueryDevInfo = true;
	}
	
	/**
	 * setVisibility is called only when the state actually changes.
	 */
	public void setProgressVisible(boolean isPrepare){
		if(isPrepare){
			if(progressBar.getVisibility() != View.VISIBLE)
				progressBar.setVisibility(View.VISIBLE);
		}else {
			if(progressBar.getVisibility() != View.GONE)
				progressBar.setVisibility(View.GONE);
		}
	}
	
	public void setBtnAddVisible(boolean isVisible){
		if(isVisible){
				btnAdd.setVisibility(View.VISIBLE);
		}else {
			if(btnAdd.getVisibility() != View.GONE)
				btnAdd.setVisibility(View.GONE);
		}
	}
	
	public void setState(String name){
		tvState.setText(name);
	}
	
	/**
	 * Must run before any playback: it turns PPT mode on, closes audio, sets album and video paths
	 * from userid, binds the player to imgVideo and turns off clearing of the last frame. DevId
	 * keeps the devid as passed, even when a rebuilt string goes to the player.
	 */
	public void Prepare(String name,String devid,String userid,int streamNo,boolean ispptmode){
		Log.d("playcoreinit", "playcoreinit");
			
			Name = name;
			player.SetPPtMode(true);
			player.SetOpenLog(false);
			player.CloseAudio();
			IsAudio = false;
			this.imageDir = getCurrentImageDir(userid);
			this.videoDir = getCurrentVideoDir(userid);
			player.SetAlbumPath(imageDir);
			player.SetVideoPath(videoDir);
			DevId = devid;
			
			// -1 keeps devid as given. Any other value rebuilds the connect string with streamNo as
			// the stream number.
			if(streamNo!=-1){
				// Example: streamNo 0 parses devid, sets DevStreamNo to 0 and rebuilds the string
				// with the parsed fields, passing 1 as the seventh argument whatever was parsed.
				ConnectInfo info = ConnectInfo.changetoConnectInfo(devid);
				info.DevStreamNo = streamNo;
				devid = DevItemInfo.toConnectParams(info.VendorId, info.DevId, info.DevIp, info.DevPort, info.DevUserName, info.DevUserPwd, 1, info.DevChNo, info.DevStreamNo);
			}
			player.InitParam(devid, streamNo, imgVideo);
			SetbCleanLastView(false);
			hasPrepare = true;

		this.ReconnectCount = 0;
	}
	
	/**
	 * Same setup as Prepare, but the connect string is never rebuilt, the stream number passed is
	 * always -1 and ReconnectCount is left as it is.
	 */
	public void memoryPrepare(String name,String devid,String userid,boolean ispptmode){
		Log.d("playcoreinit", "playcoreinit");
		Name = name;
		player.SetPPtMode(true);
		player.SetOpenLog(false);
		player.CloseAudio();
		IsAudio = false;
		this.imageDir = getCurrentImageDir(userid);
		this.videoDir = getCurrentVideoDir(userid);
		player.SetAlbumPath(imageDir);
		player.SetVideoPath(videoDir);
		DevId = devid;
		player.InitParam(devid, -1, imgVideo);
		SetbCleanLastView(false);
		hasPrepare = true;
	}
	
	/**
	 * Current stream number, 1 at start; setStream flips it, and CameraSwitchChannel first
	 * refreshes it from getStreamType.
	 */
	public int stream = 1;
	// toggles between stream 1 and stream 0
	int setStream(){
		if(stream == 1)
			stream = 0;
		else 
			stream = 1;
		// Re-initialises from DevId, the unmodified connect string, with the new stream number,
		// keeps the last frame and starts live play again.
		player.InitParam(DevId, stream, imgVideo);
		SetbCleanLastView(false);
		Play();
		return stream;
	}
	
	/**
	 * Example: uid "a###b" gives Config.UserImageDir + "a/b/", since every "###" becomes a folder
	 * separator.
	 */
	public String getCurrentImageDir(String uid) {
		String path = Config.UserImageDir+ uid.replace("###", "/") + "/" ;
		System.out.println("图片地址：" + path);
		return path;
	}

	/**
	 * Built from the same Config.UserImageDir as getCurrentImageDir, so recordings and snapshots
	 * land in one folder.
	 */
	public String getCurrentVideoDir(String uid) {
		String path = Config.UserImageDir + uid.replace("###", "/") + "/" ;
		System.out.println("录像地址：" + path);
		return path;
	}
	
	/**
	 * Stores the wish; when prepared it opens or closes audio and returns the player's voice-pause
	 * flag after the change, otherwise it returns true.
	 */
	public boolean setIsAudio(boolean isAudio){
		IsAudio = isAudio;
		if(isPrepared()){
			if(isAudio)
				player.OpenAudio();
			else 
				player.CloseAudio();
			return player.GetIsVoicePause();
		}
		return true;
	}
	
	/**
	 * Reports audio as on when the player's voice-pause flag is false, and off whenever the player
	 * is not prepared.
	 */
	public boolean IsAudio(){
		if(isPrepared())
			return !player.GetIsVoicePause();
		return false;
	}
	
	public boolean IsPPt(){
		if(isPrepared())
			return player.GetIsPPT();
		return false;
	}
	
	/**
	 * Does nothing when the player is not prepared.
	 */
	public void setPPT(boolean isPpt){
		if(isPrepared())
			if(isPpt)
				player.StartPPTAudio();
			else 
				player.StopPPTAudio();
	}
	
	// player state 2: playing
	public boolean isPlayed(){
		if(isPrepared())
			return player.PlayCoreGetCameraPlayerState() == PlayLayout.PLAYING;
		else 
			return false;
	}
	
	// player state 10: buffering
	public boolean isBuffing(){
		if(isPrepared())
		return player.PlayCoreGetCameraPlayerState() == 10;
	else 
		return false;
	}
	
	public boolean getHasPrepare(){
		return hasPrepare;
	}
	
	/**
	 * Example: 25 fps at 512 kbps yields "25fps 512kbps " followed by the connected type; an empty
	 * string when not playing.
	 */
	public String getPlayFrameRate(){
		if(isPrepared() && isPlayed()){
			return player.GetPlayFrameRate() + "fps " + player.GetFrameBitRate() + "kbps " + player.GetConnectedType();
		}else 
			return "";
	}
	
	/**
	 * Returns null rather than zeros when not playing, so callers must null-check.
	 */
	public int[] getPlayRate(){
		int[] playRate = new int[2];
		if(isPrepared() && isPlayed()){
			playRate[0] = player.GetPlayFrameRate();
			playRate[1] = player.GetFrameBitRate();
			return playRate;
		}else 
			return null;
	}

	/**
	 * As a side effect the REC label is shown or hidden to match the player's recording flag.
	 */
	public boolean getVideoRecordState() {
		if (isPrepared()) {
			boolean isRecord = player.GetIsSnapVideo();
			setRecordingState(isRecord);
			return isRecord;
		} else
			return false;

	}
	
	/**
	 * 0 stands for "not prepared" here.
	 */
	public int getState(){
		if(isPrepared())
			return player.PlayCoreGetCameraPlayerState();
		else
			return 0;
	}

	
	/**
	 * Readiness depends on the player's DeviceNo, not on hasPrepare, so hasPrepare can be true
	 * while this is false.
	 */
	public boolean isPrepared(){
		return player!= null && !TextUtils.isEmpty(player.DeviceNo);
	}
	
	/**
	 * Shows the spinner, hides the add button and applies the play model from
	 * AcNativeSetting.fluent before starting live play.
	 */
	public void Play(){
		if(isPrepared()){
			setProgressVisible(true);
			btnAdd.setVisibility(View.GONE);
			player.SetPlayModel(AcNativeSetting.fluent);
			player.Play();
			isShot = false;
		}
	}

	/**
	 * Copies every field into new TDateTime objects, so setStartTime's later edits do not touch
	 * the caller's values.
	 */
	public void initePlayBackTime(TDateTime iStartTime,TDateTime iEndTime){
		isPlayBack = true;
		TDateTime tdStartTime =new TDateTime();
		tdStartTime.iDay=iStartTime.iDay;
		tdStartTime.iYear=iStartTime.iYear;
		tdStartTime.iHour=iStartTime.iHour;
		tdStartTime.iMonth=iStartTime.iMonth;
		tdStartTime.iMinute=iStartTime.iMinute;
		tdStartTime.iSecond=iStartTime.iSecond;
		
		TDateTime tdEndTime =new TDateTime();
		tdEndTime.iDay=iEndTime.iDay;
		tdEndTime.iYear=iEndTime.iYear;
		tdEndTime.iHour=iEndTime.iHour;
		tdEndTime.iMonth=iEndTime.iMonth;
		tdEndTime.iMinute=iEndTime.iMinute;
		tdEndTime.iSecond=iEndTime.iSecond;
		this.startTime = tdStartTime;
		this.endTime = tdEndTime;
	}
	
	
	
	
	/**
	 * Uses the stored range, so initePlayBackTime or PlayBack(range) must have run first:
	 * startTime.toString() is called on it before playback starts.
	 */
	public void PlayBack(){
		if(isPrepared()){
			if(isStoping) return;
			setProgressVisible(true);
			btnAdd.setVisibility(View.GONE);
			Log.d("PlayTimeFile", "PlayBack 不带参数---------->"+startTime.toString()+"\n"+endTime.toString());
			player.PlayTimeFile(startTime, endTime,0);
			isShot = false;
		}
	}
	
	// player state 6: paused
	public void Resume(){
		if(isPrepared() && getState() == 6)
			player.Resume();
	}
	
	public void Pause(){
		if(isPrepared() && isPlayed())
			player.Pause();
	}
	
	/**
	 * Unlike initePlayBackTime this keeps the caller's objects, so setStartTime later edits them
	 * directly.
	 */
	public void PlayBack(TDateTime iStartTime,TDateTime iEndTime){
		if(isPrepared()){
			if (isStoping)
				return;
			setProgressVisible(true);
			btnAdd.setVisibility(View.GONE);
			
			startTime = iStartTime;
			endTime = iEndTime;
			
			Log.d("PlayTimeFile", "PlayBack 带参数---------->"+iStartTime.toString()+"\n"+iEndTime.toString());
			
			player.PlayTimeFile(iStartTime, iEndTime, 0);
			isShot = false;
		}
	}
	
	/**
	 * If a stop is already running the thread returns and no reconnect happens; otherwise the stop
	 * runs off the caller's thread and Play is posted back to the handler.
	 */
	public void Reconnect() {
		new Thread() {
			@Override
			public void run() {
				synchronized (VideoCanvas.this) {
					if (isStoping) {
						return;
					} else
						isStoping = true;
				}
				VideoCanvas.this.stop();
				isStoping = false;
				handler.sendEmptyMessage(RECONENT);
			};
		}.start();
	}
	
	/**
	 * Cleared each time Play or PlayBack starts.
	 */
	boolean isShot = false;
	/**
	 * Same as Reconnect, except the handler resumes time-range playback instead of live play.
	 */
	public void PlaybackReconnect() {
		new Thread() {
			@Override
			public void run() {
				synchronized (VideoCanvas.this) {
					if (isStoping) {
						return;
					} else
						isStoping = true;
				}
				VideoCanvas.this.stop();
				isStoping = false;
				handler.sendEmptyMessage(PlayBack_RECONENT);
			};
		}.start();
	}
	
	/**
	 * Moves the playback start to the player's current position. Example: a time of 3661 seconds
	 * becomes 3,661,000 ms, giving hour 1, minute 1, second 1 in a UTC default zone. Date parts
	 * stay unchanged, and a time of 0 leaves startTime alone.
	 */
	void setStartTime(){
		if(isPlayBack && isPrepared() && startTime!= null){
			long time = player.GetCurrentTime_Int();
			if(time != 0){
				Date date = new Date(time *1000);
				Log.d("GetCurrentTimeStartTime", "GetCurrentTime_Int" + time);
				startTime.iHour = date.getHours();
				startTime.iMinute = date.getMinutes();
				startTime.iSecond = date.getSeconds();
				Log.d("GetCurrentTimeStartTime", "startTime.iHour :" + startTime.iHour);
			}
		}
	}
	
	public int getReconnectCount(){
		return ReconnectCount;
	}
	
	/**
	 * Shares the instance monitor with the blocks that claim isStoping, and adds the bytes counted
	 * so far before the player stops.
	 */
	public synchronized void stop(){
		datacount += player.getDataCount();
		player.Stop();
	}
	
	/**
	 * The REC label is hidden at once on the caller's thread; recording, PPT and audio end on the
	 * background thread, and isLoadData asks the image list to reload. The listener runs on that
	 * background thread, and is never called if another stop already holds the flag.
	 */
	public void Stop(final StopLisenter stoplistener) {
		setRecordingState(false);
		new Thread() {
			@Override
			public void run() {
				synchronized (VideoCanvas.this) {
					if (isStoping) {
						return;
					} else
						isStoping = true;
				}
				if (player.GetIsSnapVideo()) {
					FgImageList.isLoadData = true;
					player.SetSnapVideo(false);
				}
				if (player.GetIsPPT()) {
					player.StopPPTAudio();
				}
				if (!player.GetIsVoicePause()) {
					player.CloseAudio();
				}
				VideoCanvas.this.stop();
				isStoping = false;
				stoplistener.complete(VideoCanvas.this);
			};
		}.start();
	}
	
	
	/**
	 * Same teardown as Stop(listener) but finishes by posting STATE, so the handler decides
	 * whether to wipe the last frame.
	 */
	public void Stop() throws Exception {
		setRecordingState(false);
		new Thread() {
			@Override
			public void run() {
				synchronized (VideoCanvas.this) {
					if (isStoping) {
						return;
					} else
						isStoping = true;
				}
				if (player.GetIsSnapVideo()) {
					FgImageList.isLoadData = true;
					player.SetSnapVideo(false);
				}
				if (player.GetIsPPT()) {
					player.StopPPTAudio();
				}
				if (!player.GetIsVoicePause()) {
					player.CloseAudio();
				}
				VideoCanvas.this.stop();
				isStoping = false;
				handler.sendEmptyMessage(STATE);
			};
		}.start();
	}
	

	/**
	 * Recording, PPT and audio end on the caller's thread; the stop thread sets isStoping without
	 * checking it, and RESET then always wipes the picture.
	 */
	public void stopAndClearData(){
		Name = "";
		if (player.GetIsSnapVideo()) {
			FgImageList.isLoadData = true;
			player.SetSnapVideo(false);
			setRecordingState(false);
		}
		if (player.GetIsPPT()) {
			player.StopPPTAudio();
		}
		if (!player.GetIsVoicePause()) {
			player.CloseAudio();
		}
		new Thread(){
			@Override
			public void run() {
				isStoping = true;
				VideoCanvas.this.stop();
				isStoping = false;
				handler.sendEmptyMessage(RESET);
			}
		}.start();
	}
	
	public void release() {
	}

	public RelativeLayout getView(){
		return rlBackground;
	}
	/**
	 * Example: a tile 300 wide gets rightMargin -600; the large negative right and bottom margins
	 * let the tile keep its full size near the parent's edges.
	 */
	public void setPosition(int x, int y){
		LayoutParams lp = (LayoutParams) rlBackground.getLayoutParams();
	    lp.leftMargin = x;
	    lp.topMargin = y;
	    lp.setMargins(x, y, lp.width*-2, lp.height*-2);
	    rlBackground.setLayoutParams(lp);
	}
	
	public int getLeft(){
		return ((LayoutParams)rlBackground.getLayoutParams()).leftMargin;
	}
	
	public int getTop(){
		return ((LayoutParams)rlBackground.getLayoutParams()).topMargin;		
	}
	
	public int getWidth(){
		return ((LayoutParams)rlBackground.getLayoutParams()).width;
	}
	
	public int getHeight(){
		return ((LayoutParams)rlBackground.getLayoutParams()).height;
	}
	
	/**
	 * Fetches the Imagedeal for imgVideo, then sets the size with the same negative-margin rule as
	 * setPosition.
	 */
	public void setSize(int w, int h){
		deal = Imagedeal.getdeal(imgVideo);
		LayoutParams lp = (LayoutParams) rlBackground.getLayoutParams();
	    lp.width = w;
	    lp.height = h;
	    lp.rightMargin = w*-2;
	    lp.bottomMargin = h*-2;
	    rlBackground.setLayoutParams(lp);
	}
	
	public void setVisibility(int visiable){
		rlBackground.setVisibility(visiable);
		imgVideo.setVisibility(visiable);
	}
	
	/**
	 * Blue frame and highlight colour mark the selected tile; gray and the normal colour mark the
	 * rest.
	 */
	public void setHightLight(boolean ishigh){
		if(ishigh){
			rlBackground.setBackgroundResource(R.drawable.video_blue_bg);
			tvState.setBackgroundResource(R.color.front_state_h);
		}else {
			rlBackground.setBackgroundResource(R.drawable.video_gray_bg);
			tvState.setBackgroundResource(R.color.front_state_n);
		}
	}
	
	public void setImgBtnVisible(int visible){
			for (int i = 0; i < 8; i++) {
				imgBtn[i].setVisibility(visible);
			}
	}
	
	/**
	 * A tile counts as enabled exactly when its root layout is VISIBLE.
	 */
	public boolean isEnable(){
		return rlBackground.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Full screen drops the padding to 0; otherwise 1, not the 2 set by the constructor.
	 */
	public void setFullScreen(boolean isfull){
		this.isFullScreen = isfull;
		if(this.isFullScreen)
			rlBackground.setPadding(0, 0, 0, 0);
		else 
			rlBackground.setPadding(1, 1, 1, 1);
	}
	
	public boolean IsFullScreen(){
		return isFullScreen;
	}
	
	public void setAutoPlay(boolean isAutoPlay){
		this.isAutoPlay = isAutoPlay;
	}
	
	public boolean IsAutoPlay(){
		return isAutoPlay;
	}
	
	public TextView tvisRecordingStatus;
	
	public void setRecordingState(boolean isRecordering) {
		if (isRecordering) {
			tvisRecordingStatus.setVisibility(View.VISIBLE);
		} else {
			tvisRecordingStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * Once any stop has added to datacount, the stored sum is returned instead of the player's
	 * live count.
	 */
	public long getDatacount() {
		if (datacount == 0)
			return player.getDataCount();
		else
			return datacount;
	}

	public void setDatacount(long datacount) {
		this.datacount = datacount;
	}
	// sleeps until the thread is interrupted
	public int firstLogin(){
		// The only return value is -1, so the calling thread stays blocked until it is
		// interrupted.
		try {
			while (true) {
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return -1;
		}
	}
	/**
	 * Shows a Toast on each outcome, so it must run on a thread with a Looper; on success it only
	 * asks the player for a picture in imageDir and flags the image list for reload.
	 */
	public void setSnap() throws Exception{
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(context, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!LocalFile.CreateDirectory(imageDir)) {
			Toast.makeText(context, R.string.snap_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		FgImageList.isLoadData = true;
		player.SetAlbumPath(imageDir);
		player.SetSnapPicture(true);
		Toast.makeText(context, getString(R.string.image_save_in)+imageDir, Toast.LENGTH_SHORT).show();
	}
	
	public boolean GetIsSnapPicture(){
		return player.GetIsSnapPicture();
	}
	
	/**
	 * Silent variant: the picture goes into path, named after the player's DeviceNo plus ".jpg",
	 * and failures just return.
	 */
	public void setSnap(String path) throws Exception{
		if (!Utility.isSDCardAvaible()) {
			return;
		}
		if (!LocalFile.CreateDirectory(path)) {
			return;
		}
		FgImageList.isLoadData = true;
		player.SetAlbumPath(path,player.DeviceNo+".jpg");
		player.SetSnapPicture(true);
	}
	//删除相同的截图，避免混乱
	void deleteSameThumb(String path ,String time){
		// Example: with time "1200", a file named "1200-cam.jpg" is deleted; only the first match
		// goes, because the loop breaks.
		File file = new File(path);	
		File[] listFiles = file.listFiles();
		for (int i = 0; i < listFiles.length; i++) {
			File listFile = listFiles[i];
			Log.w("listFile", "listFile:"+listFile.getName());
			if(listFile.getName().contains(SEPERATER) && time.equals(listFile.getName().split(SEPERATER)[0])){
				listFile.delete();
				break;
			}
		}
	}
	
	/**
	 * Toggles recording: false means only that the SD card or the folder failed; true means
	 * recording was started (REC shown) or stopped (REC hidden, save path toasted).
	 */
	public boolean setVideo() throws Exception {
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(context, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!LocalFile.CreateDirectory(videoDir)) {
			Toast.makeText(context, R.string.snap_fail, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (player.GetIsSnapVideo()) {
			FgImageList.isLoadData = true;
			player.SetSnapVideo(false);
			setRecordingState(false);
			Toast.makeText(context, getString(R.string.video_save_in)+videoDir, Toast.LENGTH_SHORT).show();
		} else {
			player.SetSnapVideo(true);
			setRecordingState(true);
		}
		return true;
	}

	
	String getString(int id){
		return context.getString(id);
	}
	
	public void setClickListenser(OnClickListener onclicklistenser) {
		rlBackground.setOnClickListener(onclicklistenser);
	}
	
	public void setOnTouchListener(OnTouchListener onTouchListener){
		rlBackground.setOnTouchListener(onTouchListener);
	}
	
	/**
	 * Returns -1 when not playing, 0 when the device already reports the requested stream,
	 * otherwise the player's own result. Example: current stream 1 and request 0 sets stream to 0
	 * and calls player.CameraSwitchChannel(0).
	 */
	public int CameraSwitchChannel(int stream){
		int isSuccess = -1;
		if (isPlayed()) {

			this.stream = getStreamType();
			if (this.stream == stream) {
				Log.w("CameraSwitchChannel", "重复调用----");
				isSuccess = 0;
			} else {
				this.stream = stream;
				Log.d("CameraSwitchChannel", "CameraSwitchChannel:"
						+ this.stream);
				isSuccess = player.CameraSwitchChannel(this.stream);
			}

		}else {
			isSuccess = -1;
		}
		return isSuccess;
	}
	/**
	 * Allows one stream switch at a time; setMediaStreamType drops requests that arrive while one
	 * is running.
	 */
	volatile boolean isSetStream = false;
	
	/**
	 * While playing, the switch runs on a background thread; when not playing, the type is handed
	 * to the player and live play starts.
	 */
	public void setMediaStreamType(int stream){
		if (isPlayed()) {
			if(!isSetStream){
				isSetStream = true;
				new Thread(){
					public void run() {
						CameraSwitchChannel(stream);
						isSetStream = false;
						super.run();
					};
				}.start();
			}
		} else {
			player.setMediaStreamType(stream);
			Play();
		}
	}
	
	/**
	 * Prefers the stream type reported in the player's device node info and falls back to the
	 * local stream field when that is absent.
	 */
	public int getStreamType(){
		int streamType = stream;
		if(player != null && player.tDevNodeInfor != null){
			streamType = player.tDevNodeInfor.streamtype;
		}
		return streamType;
	}
	/**
	 * Mirror of the flag last given to the player; starts true, and the handler reads it to decide
	 * whether STATE wipes the picture.
	 */
	public boolean tempbCleanLastView = true;
	public void SetbCleanLastView(boolean cleanLastView){
		tempbCleanLastView = cleanLastView;
		player.SetbCleanLastView(tempbCleanLastView);
	}
	/**------------------------------获取系统版本，判断是不是平板--------------------------------*/
	public boolean getSDKVersionIsTabalets(){
        // True only for API levels 11 to 13, which is when the constructor switches imgVideo to a
        // software layer.
        boolean result = false;
        try {
             //获取系统版本并判断
             int version = Build.VERSION.SDK_INT;
             if(version >= 11 && version <= 13){
                    result = true;
             }

         } catch (NumberFormatException localNumberFormatException) {
         }
        
         return result;  
  }
	public void SetStreamParserType(int streamParserType){
	}

	public PlayNode getNode() {
		return node;
	}

	public void setNode(PlayNode node) {
		this.node = node;
	}

}
