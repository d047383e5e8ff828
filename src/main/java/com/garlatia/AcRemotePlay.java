/*
 * Plays back a device's recordings for a time range chosen on the previous screen. onCreate reads
 * the device id and range from the intent, finds the device node, builds snapshot and recording
 * folders from its route, binds the player to the image view and starts a search on a background
 * thread. Search gathers copies of the found files into data and posts one of three outcomes to
 * the handler. On the main thread, the handler either starts playback and a 500 ms polling loop,
 * or shows a toast and stops. The isRun flag, shared by the handler, the polling thread and
 * onDestroy, ends that loop.
 */
package com.garlatia;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.garlatia.entity.Config;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.MyTimePickerDialog;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.CommonData;
import com.garlatia.utils.LocalFile;
import com.garlatia.utils.SeekTimeBar;
import com.garlatia.utils.Utility;
import com.rview.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen that handles its own clicks for back, record, play/pause and snapshot.
 */
public class AcRemotePlay extends Activity implements View.OnClickListener {
    ImageButton btnPlay, btnSnap;
    SeekTimeBar timeBar;
    private ImageView imgLive;
    private TextView tvTitle;
    private AppMain appMain;
    /**
     * Start of the requested range in epoch milliseconds, set by initeDate. Because it is static,
     * it is shared by all instances and keeps its value after the screen closes.
     */
    public static long timeMills;
    public static final byte READY = 0;
    public static final byte CONNECTTING = 1;
    public static final byte PLAYING = 2;
    public static final byte CONNECTTING_FAIL = 3;
    public static final byte STOP = 4;
    private TDateTime startTime;
    private TDateTime endTime;
    private MyTimePickerDialog endMtd;
    /**
     * Keeps the polling loop in viewUpdate running. The handler's failure branches and onDestroy
     * clear it.
     */
    private boolean isRun = true;
    private int fileTime;
    public static final int playType = 0;
    private ShowProgress showProgress;
    private String videoDir;
    private String imageDir;
    private static final int SEARCH_FINISH = 2;
    private static final int SEARCH_FAILED = 3;
    private static final int SEARCH_NODATA = 4;
    /**
     * Filled on the search thread and later handed to the seek bar as the list of recorded spans.
     */
    private List<TVideoFile> data;
    private String deviceId;
    private PlayerCore player;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_remote_play);
        appMain = (AppMain) getApplicationContext();
        timeBar = (SeekTimeBar) findViewById(R.id.seekbar);
        btnPlay = (ImageButton) findViewById(R.id.btn_play);
        btnSnap = (ImageButton) findViewById(R.id.btn_snap);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        deviceId = getIntent().getStringExtra("currentId");
        imgLive = (ImageView) findViewById(R.id.imgLive);
        btnPlay.setOnClickListener(this);
        btnSnap.setOnClickListener(this);
        findViewById(R.id.btn_record).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        // Must run before the search, because Search and Play both read startTime and endTime.
        initeDate();
        player = new PlayerCore(this);
        PlayNode node = CommonData.getNodeByID(appMain.getNodeList(), deviceId);
        // With no matching node there is no route to build folders from, so the screen closes
        // before any search starts.
        if (node == null) {
            finish();
            return;
        }
        // The route's "###" separators become path separators, so route "a###b" gives
        // Config.UserImageDir + "a/b/".
        imageDir = getCurrentImageDir(node.getRoute());
        videoDir = getCurrentVideoDir(node.getRoute());
        Log.w("getCurrentVideoDir", "getCurrentVideoDir:" + videoDir);
        // Binds the player to this device and makes imgLive the surface the frames are drawn into.
        player.InitParam(deviceId, 1, imgLive);
        startSearch();
    }

    /**
     * Resumes if the player state is 6. Otherwise it stops any camera state of 1 or 2, then starts
     * playback of the whole range only when GetPlayerState reports 2, 0, 3 or -10. In any other
     * state nothing is started.
     */
    public void Play() {
        // 暂停中则继续播放
        if (player.GetPlayerState() == 6) {
            player.Resume();
            btnPlay.setImageResource(R.drawable.playview_play);
            Log.d("btn_play", "重新开始播放");
            return;
        }
        // 正在播放
        if (player.PlayCoreGetCameraPlayerState() == 1 || player.PlayCoreGetCameraPlayerState() == 2) {
            Log.d("btn_play", "已经在播放中");
            // 停止播放
            player.Stop();
        }
        if (player.GetPlayerState() == 2 || player.GetPlayerState() == 0 || player.GetPlayerState() == 3 || player.GetPlayerState() == -10) {
            Log.d("TDateTime", "开始：" + startTime.toString());
            Log.d("TDateTime", "结束：" + endTime.toString());
            // The seek bar gets the unpadded "year-month-day" start date, the player and the range
            // before playback begins, so it can map positions onto this range.
            timeBar.setDate(TDateTimeToDate(startTime));
            timeBar.setPlayCoreAndParameters(player, startTime, endTime, 0);
            player.PlayTimeFile(startTime, endTime, 0);
            btnPlay.setImageResource(R.drawable.playview_play);
            System.out.println("-------------播放-----------------");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.title_layout).setVisibility(View.GONE);
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
            fullScreenChange(true);
            imgLive.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
            fullScreenChange(false);
            imgLive.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * FLAG_FULLSCREEN is changed through the window attributes, and FLAG_LAYOUT_NO_LIMITS is added
     * or cleared so the layout can extend past the system bars while full-screen.
     */
    public void fullScreenChange(boolean isFullScreen) {
        Window myWindow = getWindow();
        WindowManager.LayoutParams params = myWindow.getAttributes();

        if (isFullScreen == false) {
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            myWindow.setAttributes(params);
            myWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            myWindow.setAttributes(params);
            myWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_record:
                // Failures from recording or snapshots are only printed; the user sees no message
                // for them.
                try {
                    setVideo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_play:
                // 正在播放
                if (player.PlayCoreGetCameraPlayerState() == 2) {
                    player.Pause();
                    Log.d("btn_play", "暂停播放");
                    btnPlay.setImageResource(R.drawable.playview_puase);
                } else {
                    this.Play();
                }
                break;
            case R.id.btn_snap:
                try {
                    setSnap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Same mapping as the image folder, but under Config.UserVideoDir.
     */
    public String getCurrentVideoDir(String route) {
        String videoDir = Config.UserVideoDir + route.replace("###", "/") + "/";
        System.out.println("录像地址：" + videoDir);
        return videoDir;
    }

    public String getCurrentImageDir(String route) {
        String imageDir = Config.UserImageDir + route.replace("###", "/") + "/";
        System.out.println("图片地址：" + imageDir);
        return imageDir;
    }

    // 录像开始、停止
    public boolean setVideo() throws Exception {
        // SD卡是否可用
        if (!Utility.isSDCardAvaible()) {
            // Returns false without touching the player when storage or the folder is unavailable,
            // so the recording state stays as it was.
            Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
            return false;
        }
        // 创建视频存储的目录
        if (!LocalFile.CreateDirectory(videoDir)) {
            Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
            return false;
        }
        // 当前是否在录像，在录像则停止录像
        if (player.GetIsSnapVideo() == true) {
            // Stops recording and tells the user the folder the file went to.
            player.SetSnapVideo(false);
            Toast.makeText(this, getString(R.string.video_save_in) + videoDir, Toast.LENGTH_SHORT).show();
        } else// 未录像则开始录像
        {
            // The path is set before recording is switched on, so the new recording is written
            // under this device's folder.
            player.SetVideoPath(videoDir);
            player.SetSnapVideo(true);
        }
        return true;
    }

    // 抓拍
    public void setSnap() throws Exception {
        if (!Utility.isSDCardAvaible()) {
            Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
            return;
        }
        // The folder is created, if needed, before the player is asked to save into it.
        if (!LocalFile.CreateDirectory(imageDir)) {
            Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        player.SetAlbumPath(imageDir);
        player.SetSnapPicture(true);
        // The toast appears as soon as the snapshot is requested, not after any file is confirmed.
        Show.toast(this, getString(R.string.image_save_in) + imageDir);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing isRun first ends the polling thread at its next check, so no further ticks are
        // posted after the player is stopped.
        isRun = false;
        player.Stop();
        super.onDestroy();
    }

    /**
     * Takes the range from the opening screen's intent and converts its start into timeMills.
     * Seconds are forced to "00" and each field is zero-padded, so month 3 becomes "03". If
     * parsing fails, timeMills keeps its previous value.
     */
    void initeDate() {
        startTime = (TDateTime) getIntent().getSerializableExtra("startTime");
        endTime = (TDateTime) getIntent().getSerializableExtra("endTime");
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date parseDate = dateFormat.parse(startTime.iYear + String.format("%02d", startTime.iMonth) + String.format("%02d", startTime.iDay) + String.format("%02d", startTime.iHour) + String.format("%02d", startTime.iMinute) + "00");
            calendar.setTime(parseDate);
            timeMills = calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        appMain = (AppMain) getApplicationContext();
    }

    /**
     * Fields are joined with hyphens and no zero padding, so a single-digit month or day stays one
     * digit.
     */
    public String TDateTimeToDate(TDateTime tdt) {
        return tdt.iYear + "-" + tdt.iMonth + "-" + tdt.iDay;
    }

    /**
     * The progress dialog is created once and reused on later searches. The handler dismisses it
     * for every outcome.
     */
    public void startSearch() {
        if (showProgress == null) {
            showProgress = new ShowProgress(this);
            showProgress.setMessage(R.string.search_hint);
        }
        showProgress.show();
        new Thread() {
            public void run() {
                Search(deviceId);
            }
        }.start();
    }

    /**
     * Runs on a worker thread and only reports back through the handler, so it touches no views
     * itself.
     */
    public void Search(String remoteId) {
        // Clearing rather than replacing keeps the same list object across repeated searches.
        if (data == null) {
            data = new ArrayList<TVideoFile>();
        } else {
            data.clear();
        }
        CommonData.VideoDeviceId = remoteId;
        PlayerSearchCore d_search = new PlayerSearchCore(this);
        // The range is narrowed into the search API's date type; the end time is passed as given.
        Date_Time startTimes = changevalue(startTime);
        Date_Time endTimes = changevalue(endTime);
        Log.w("SearchRecFileEx", "查找设备号：" + remoteId + "(" + startTimes.hour + ":" + startTimes.minute + "--" + endTimes.hour + ":" + endTimes.minute + ")");
        int result = d_search.SearchRecFileEx(remoteId, startTimes, endTimes, 255);
        Log.w("SearchRecFileEx", "查找设备号：" + remoteId + "(" + startTimes.hour + ":" + startTimes.minute + "--" + endTimes.hour + ":" + endTimes.minute + ")" + ",ret=" + result);
        // A non-positive result skips the read loop, releases the search and reports failure,
        // which closes the screen.
        if (result > 0) {
            while (true) {
                // Files are read until GetNextRecFile returns null. Release is called then, and on
                // the failure path, before the outcome is posted.
                TVideoFile item = d_search.GetNextRecFile();
                if (item == null) {
                    System.out.println("查找结点结束");
                    d_search.Release();
                    if (data.size() == 0)
                        handler.sendEmptyMessage(SEARCH_NODATA);
                    else
                        handler.sendEmptyMessage(SEARCH_FINISH);
                    return;
                } else {
                    // Each entry is stored as a field-by-field copy made by Copy, not as the
                    // object returned by the search.
                    data.add(Copy(item));
                    String startTime = item.shour + ":" + item.sminute + ":" + item.ssecond;
                    String endTime = item.ehour + ":" + item.eminute + ":" + item.esecond;
                    System.out.println("videofilename is:" + item.FileName + " " + item.nFileSize + " " + startTime + "--" + endTime + "  时长：" + GetLen(item));
                }
            }
        } else {
            d_search.Release();
            handler.sendEmptyMessage(SEARCH_FAILED);
        }
    }

    /**
     * Created during construction on the main thread, so posted messages and runnables run on the
     * UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so the dialog closes whichever outcome arrives.
            showProgress.dismiss();
            switch (msg.what) {
                case SEARCH_FINISH:
                    // A search that ends after the screen is gone starts no playback or polling.
                    if (!isDestroyed())
                        viewUpdate();
                    break;
                case SEARCH_FAILED:
                    Show.toast(AcRemotePlay.this, R.string.not_found_record);
                    // The isRun check makes Stop run at most once across the failure paths.
                    // Failure then closes the screen, while "no data" keeps it open.
                    if (isRun) {
                        player.Stop();
                        isRun = false;
                    }
                    finish();
                    break;
                case SEARCH_NODATA:
                    Show.toast(AcRemotePlay.this, R.string.not_found_record);
                    if (isRun) {
                        player.Stop();
                        isRun = false;
                    }
                    break;
            }
        }
    };

    /**
     * Starts playback, gives the seek bar the found spans, then starts a thread that posts one
     * update every 500 ms until isRun is false.
     */
    public void viewUpdate() {
        this.Play();
        isRun = true;
        timeBar.setTimeArea(data);
        new Thread() {
            @Override
            public void run() {
                // isRun is set just before this thread starts, so the loop begins running.
                while (isRun) {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // Each tick moves the seek bar to the player's current time. Any
                                // exception in the tick is discarded, so one failed read does not
                                // stop later ticks.
                                long cur = player.GetCurrentTime_Int();
                                Log.d("GetCurrentTime_Int", "GetCurrentTime_Int:" + cur + ",," + System.currentTimeMillis());
                                timeBar.setTime(cur);
                                // While the camera state is 2, the sensor picks the orientation,
                                // so rotating the phone goes full-screen. Otherwise the screen is
                                // locked to portrait.
                                if (player.PlayCoreGetCameraPlayerState() == 2) {/*全屏*/
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                                } else {/*竖屏*/
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Year fits in a short and the other fields in a byte, so calendar values pass through
     * unchanged.
     */
    public Date_Time changevalue(TDateTime time) {
        Date_Time dt = new Date_Time();
        dt.year = (short) time.iYear;
        dt.month = (short) time.iMonth;
        dt.day = (byte) time.iDay;
        dt.hour = (byte) time.iHour;
        dt.minute = (byte) time.iMinute;
        dt.second = (byte) time.iSecond;
        return dt;
    }

    /**
     * Length in seconds from the day, hour, minute and second fields only. Start day 1 23:59:50
     * and end day 2 00:00:10 give 86400 - 82800 - 3540 - 40 = 20.
     */
    public int GetLen(TVideoFile vf) {
        int len = vf.eday - vf.sday;
        len = len * 24 * 3600 + (vf.ehour - vf.shour) * 3600 + (vf.eminute - vf.sminute) * 60 + (vf.esecond - vf.ssecond);
        return len;
    }

    /**
     * Builds a new TVideoFile and copies each start, end, name, size, type and parameter field
     * onto it.
     */
    public TVideoFile Copy(TVideoFile o) {
        TVideoFile tv = new TVideoFile();
        tv.Channel = o.Channel;
        tv.eday = o.eday;
        tv.ehour = o.ehour;
        tv.eminute = o.eminute;
        tv.emonth = o.emonth;
        tv.eminute = o.eminute;
        tv.esecond = o.esecond;
        tv.eyear = o.eyear;
        tv.FileName = o.FileName;
        tv.nFileSize = o.nFileSize;
        tv.nFileType = o.nFileType;
        tv.nParam1 = o.nParam1;
        tv.nParam2 = o.nParam2;
        tv.sday = o.sday;
        tv.shour = o.shour;
        tv.sminute = o.sminute;
        tv.smonth = o.smonth;
        tv.ssecond = o.ssecond;
        tv.syear = o.syear;
        return tv;
    }
}
