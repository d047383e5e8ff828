/*
 * Shows a grid of live video canvases, one per play node, spread over the pages of a swipeable
 * pager, and keeps playback in step with the page on screen. initeData builds the per-slot arrays
 * (canvas, iPlayFlowState, reconnectTime), initeViewPagerContents lays each page out as a
 * RelativeLayout grid, and setOnePageNum or setOnePageOneNum rebuild that layout at a new
 * slots-per-page count. Once play starts, startGetState runs a background poller that reads each
 * visible slot, lets reconnect schedule retries, and posts the state to handler, which updates the
 * canvas text and forwards the selected slot's state to the StateChangeListener. Touch handling
 * selects slots, toggles single view on double tap, changes the grid on pinch and sends PTZ
 * commands on swipes. setPageIndicatorView, setTitleView and setStateChangeListener must be called
 * before initeData, because layout, selection and state reporting use them.
 */
package com.garlatia.entity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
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

import com.garlatia.AcAddToPlay;
import com.garlatia.AcMain;
import com.garlatia.adapter.PlayViewPagerAdapter;
import com.garlatia.entity.json.CanvasInfo;
import com.garlatia.fragment.FgPlay;
import com.garlatia.ui.component.CustomViewPager;
import com.garlatia.ui.component.PageIndicatorView;
import com.garlatia.utils.ApplicationUtils;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PlayLayout extends CustomViewPager implements Runnable {
    /**
     * Message.what for the per-slot state messages that the poller posts and handler consumes.
     */
    public static final int STATE = 0;
    /**
     * Slot states as returned by VideoCanvas.getState and kept in iPlayFlowState; reconnect treats
     * negative states as failures and showState names some of them.
     */
    public static final byte READY = 0;
    public static final byte CONNECTTING = 1;
    public static final byte CONNECTTING_FAIL = 3;
    public static final byte PLAYING = 2;
    public static final byte STOP = 4;
    /**
     * Only ever stored in iPlayFlowState, by StopRunable. reconnect turns it into an immediate
     * reconnect.
     */
    public static final byte RECONNECT = 12;
    public static final int ROW_TOTAL_1 = 1;
    public static final int ROW_TOTAL_4 = 4;
    public static final int ROW_TOTAL_9 = 9;
    public static final int ROW_TOTAL_16 = 16;
    public static final int ROW_TOTAL_25 = 25;
    public static final int ROW_TOTAL_8 = 8;
    public static final int ROW_TOTAL_12 = 12;
    /**
     * Minimum finger travel in pixels, on either axis, before a move on a non-scrolling pager
     * becomes a PTZ swipe direction.
     */
    public final int OFFSET_VAULE = 120;
    public int viewsNum;
    /**
     * Slots per page; a square count gives a square grid in canvas(). initeData forces it to 1 for
     * exactly one node and otherwise keeps the current value, so the default 4 applies to a first
     * multi-node load.
     */
    public int onePageNums = 4;
    /**
     * Starts empty so loops over canvas do nothing before initeData. Once initeData has run,
     * canvas, iPlayFlowState and reconnectTime share one length and are replaced together under
     * the PlayLayout lock.
     */
    public VideoCanvas[] canvas = new VideoCanvas[0];
    /**
     * Selected slot: the one highlighted and titled, and the target of play, stop, snap, record,
     * audio, talk and PTZ calls.
     */
    public int index;
    public boolean isSinglePlayView;
    public boolean isLand;
    /**
     * Both handlers bind to the looper of the thread that builds the view; stopHandler runs
     * StopRunable and clickHandler runs this object's run to reset the tap count.
     */
    public Handler stopHandler = new Handler();
    public Handler clickHandler = new Handler();
    /**
     * Number of slots that may hold a node: the node count, or 16 when the list was empty. Slots
     * at or past it are not started automatically.
     */
    public int total;
    /**
     * Last isStop value passed to stopDelayed.
     */
    public boolean fragmentIsStop;
    /**
     * One container per page. Its length must equal pageNums when initeViewPagerContents runs, so
     * every caller that changes pageNums reallocates it first.
     */
    public RelativeLayout[] contentViews;
    /**
     * True while the poller thread should keep looping; it also keeps a second poller from
     * starting.
     */
    private boolean isRun;
    /**
     * Taps counted by isDoubleClick; reset by run() 200 ms after the first tap and by any swipe.
     */
    private int count;
    StateChangeListener stateChangeListener;
    /**
     * Page shown by the pager; slots from currentPage*onePageNums up to the next page start are
     * the visible ones.
     */
    int currentPage;
    int pageNums;
    StopRunable stopRunble = new StopRunable();
    boolean isMoved;
    boolean isMoveStop = false;
    boolean isShowPtz = false;
    int playState;
    /**
     * Pixel size of the whole pager, computed in setLand's pre-draw pass and split into cells by
     * canvas(); both are 0 until that pass has run.
     */
    int playWidth;
    int playHight;
    /**
     * Per slot, the time in ms at which reconnect first saw a continuing failure, or 0 when none
     * is pending.
     */
    long[] reconnectTime;
    PageIndicatorView pageIndicatorView;
    PlayViewPagerAdapter playViewPagerAdapter;
    /**
     * Per slot, the flow state last set by play, stop, reconnect or StopRunable; reconnect leaves
     * STOP slots alone, so STOP marks a stop the user asked for.
     */
    int[] iPlayFlowState;
    Handler refreshListhandler;
    private Context con;
    private MyDialog dialog;
    /**
     * Turns poller messages (arg1 slot, arg2 state, obj the AcMain.isResume value) into the slot's
     * progress, add button and state text, on the looper of the thread that built the view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == STATE) {
                // A message can outlive a layout change that shrinks canvas, so out-of-range slots
                // are dropped.
                if (msg.arg1 >= canvas.length)
                    return;
                // Any state but CONNECTTING ends the progress indicator; the add button shows only
                // for STOP or READY, so an idle slot offers to pick a device.
                if (msg.arg2 != CONNECTTING) {
                    canvas[msg.arg1].setProgressVisible(false);
                    if (msg.arg2 == STOP || msg.arg2 == READY)
                        canvas[msg.arg1].setBtnAddVisible(true);
                    else
                        canvas[msg.arg1].setBtnAddVisible(false);
                }
                // Negative states are errors. While AcMain.isResume is false the error is shown as
                // connecting text. The cast needs a Boolean in obj, which the poller supplies; the
                // empty message from StopAll() has arg2 0 and never reaches it.
                if (msg.arg2 < READY) {
                    boolean isResume = (Boolean) msg.obj;
                    Log.i("playCoreGetState", "isRseume :" + msg.obj);
                    if (!isResume)
                        canvas[msg.arg1].setState(showState(CONNECTTING));
                    else
                        canvas[msg.arg1].setState(showState(msg.arg2));
                } else {
                    if (msg.arg2 == CONNECTTING_FAIL)
                        canvas[msg.arg1].setState(showState(msg.arg2));
                    else {
                        // A playing slot gets its frame rate appended after the empty PLAYING
                        // label.
                        String msgContent = (msg.arg2 == PLAYING ? canvas[msg.arg1].getPlayFrameRate() : "");
                        canvas[msg.arg1].setState(showState(msg.arg2) + " " + msgContent);
                    }
                }
                // Only the selected slot's state is passed on to stateChangeListener.
                if (index == msg.arg1)
                    sendStateMessage(msg.arg1, msg.arg2);
            }
        }
    };
    /**
     * Passed to every VideoCanvas and reapplied to all of them on each selection.
     */
    private boolean isScreenScale;
    /**
     * Pointer spacing at pinch start and during the move.
     */
    private float oldDist;
    private float newDist;
    FgPlay fgPlay;
    List<PlayNode> nodeList;
    /**
     * Grid size to return to from single view, saved by setOnePageOneNum.
     */
    private int preOnePageNums = 1;
    /**
     * Set by initeData to the result of getNodeList.
     */
    List<PlayNode> memoryNodeList;
    boolean isStopMemory = false;
    /**
     * 1 while a pinch is tracked after a second finger lands, -1 otherwise.
     */
    int mode = -1;
    private boolean isShow;
    TextView tvTitle;

    /**
     * Each constructor installs the page listener that plays the page shown and stops slots on the
     * others.
     */
    public PlayLayout(Context context) {
        super(context);
        this.setOnPageChangeListener(new ViewOnPageListener());
    }

    public PlayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnPageChangeListener(new ViewOnPageListener());
    }

    public FgPlay getFgPlay() {
        return fgPlay;
    }

    public void setFgPlay(FgPlay fgPlay) {
        this.fgPlay = fgPlay;
    }

    public Handler getRefreshListhandler() {
        return refreshListhandler;
    }

    public PageIndicatorView getPageIndicatorView() {
        return pageIndicatorView;
    }

    public void setPageIndicatorView(PageIndicatorView pageIndicatorView) {
        this.pageIndicatorView = pageIndicatorView;
    }

    public void setRefreshListhandler(Handler refreshListhandler) {
        this.refreshListhandler = refreshListhandler;
    }

    /**
     * Maps a state code to display text; PLAYING gives an empty string, and any code not listed
     * falls back to the generic connect-fail text.
     */
    String showState(int state) {
        String ret = "";
        if (state == CONNECTTING) {
            ret = con.getString(R.string.connecting);
        } else if (state == PLAYING) {
            ret = "";
        } else if (state == CONNECTTING_FAIL) {
            ret = con.getString(R.string.net_connect_fail);
        } else if (state == STOP) {
            ret = con.getString(R.string.stop);
        } else if (state == NPC_D_MPI_MON_ERROR_USERPWD_ERROR) {
            ret = con.getString(R.string.passworderro);
        } else if (state == NPC_D_MPI_MON_ERROR_USERID_ERROR) {
            ret = con.getString(R.string.usererro);
        } else if (state == NPC_D_MPI_MON_ERROR_REJECT_ACCESS) {
            ret = con.getString(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS);
        } else if (state == -112) {
            ret = con.getString(R.string.camera_offline);
        } else if (state == READY) {
            ret = con.getString(R.string.ready);
        } else if (state == 10)
        {
            ret = con.getString(R.string.buffering);
        } else if (state == 7)
        {
            ret = con.getString(R.string.stop);
        } else {
            ret = con.getString(R.string.connect_fail);
        }
        return ret;
    }

    /**
     * Pushes the whole status of one slot to stateChangeListener: the state, with frame rate when
     * playing, and its talk, playing, record, audio and stream flags. The listener must be set and
     * index must be a valid slot.
     */
    public void sendStateMessage(int index, int which) {
        Log.i("handleMessage", index + "画面" + canvas[index].Name + "状态是：" + which);
        stateChangeListener.stateChange(index, which, (which == PLAYING ? canvas[index].getPlayFrameRate() : ""), canvas[index].Name, onePageNums);
        stateChangeListener.isTalk(index, canvas[index].IsPPt());
        stateChangeListener.isPlaying(index, (which == PLAYING ? true : false));
        stateChangeListener.isRecord(index, canvas[index].getVideoRecordState());
        stateChangeListener.isAudio(index, canvas[index].IsAudio());
        stateChangeListener.isMainStream(index, canvas[index].stream);
    }

    /**
     * Binds a node to the selected slot and prepares it with the given stream type; it does not
     * start playback.
     */
    public void initeData(PlayNode node, int streamType) {
        canvas[index].setNode(node);
        canvas[index].Prepare(node.getName(), node.getDeviceId(), node.getRoute(), streamType, true);
    }

    /**
     * Stops every prepared slot on a worker thread, then rebuilds the layout for the new list in
     * the callback and calls stopLisenter.complete(null). The callback Handler is created on the
     * calling thread, so that thread needs a Looper.
     */
    public void initeData(final Activity con, final List<PlayNode> nodeList, final boolean isScreenScale, final int tmpMediaStreamType, final StopLisenter stopLisenter) {
        StopAll(new Handler() {
            public void handleMessage(android.os.Message msg) {
                initeData(con, nodeList, tmpMediaStreamType, isScreenScale);
                stopLisenter.complete(null);
                super.handleMessage(msg);
            }
        });
    }

    /**
     * Rebuilds all slots for a node list: sizes the pages, creates a prepared VideoCanvas per node
     * and lays out the pages without starting playback. Example: 6 nodes with onePageNums 4 give
     * pageNums (6-1)/4+1 = 2 and 8 slots, slots 6 and 7 without a node.
     */
    public void initeData(Activity con, List<PlayNode> nodeList, int streamType, boolean isScreenScale) {
        this.isScreenScale = isScreenScale;
        this.con = con;
        // A null list closes the hosting activity instead of showing an empty grid.
        if (nodeList == null) {
            Log.i("initeData", "nodeList 为空");
            con.finish();
            return;
        }

        this.nodeList = nodeList;
        total = nodeList.size();
        // A single node forces single view; an empty list still builds 16 slots so devices can be
        // added to them.
        if (total == 1)
            onePageNums = 1;
        else if (total == 0)
            this.total = 16;
        pageNums = (total - 1) / onePageNums + 1;
        currentPage = 0;
        index = 0;
        contentViews = new RelativeLayout[pageNums];
        // Replaced under the lock the poller takes for each slot, so a poll cannot read arrays of
        // different lengths.
        synchronized (this) {
            canvas = new VideoCanvas[pageNums * onePageNums];
            iPlayFlowState = new int[pageNums * onePageNums];
            reconnectTime = new long[pageNums * onePageNums];
        }

        for (int i = 0; i < pageNums * onePageNums; i++) {
            // Each slot gets its own AddOnClick bound to its index, which opens the device picker
            // for that slot.
            canvas[i] = new VideoCanvas(0, 0, con, isScreenScale);
            canvas[i].setRefreshListhandler(refreshListhandler);
            canvas[i].btnAdd.setOnClickListener(new AddOnClick(i));
        }

        // Node i goes to slot i; null entries leave their slot without a node.
        for (int i = 0; i < nodeList.size(); i++) {
            PlayNode node = nodeList.get(i);
            if (node != null) {
                canvas[i].setNode(node);
                canvas[i].Prepare(node.getName(), node.getDeviceId(), node.getRoute(), streamType, true);
            }
        }

        // getNodeList clears and refills this.nodeList, the list passed in, from slots whose state
        // is not STOP, so memoryNodeList is that same list object.
        memoryNodeList = getNodeList();
        // initeCanvas applies the orientation sizing through setLand and cancels any pending
        // delayed stop.
        initeCanvas(total);
        initeViewPagerContents(false);
    }

    /**
     * Resizes the slot arrays to pageNums*onePageNums, keeping existing slots by index and
     * creating new ones beyond, then builds one grid container per page and installs a fresh
     * adapter. With playVisible it also starts the visible slots and stops played slots on other
     * pages.
     */
    private void initeViewPagerContents(boolean playVisible) {
        // The same canvas views are added to new containers below, and an Android view can have
        // only one parent, so the old containers are emptied first.
        if (contentViews != null)
            for (int i = 0; i < contentViews.length; i++) {
                if (contentViews[i] != null)
                    contentViews[i].removeAllViews();
            }

        VideoCanvas[] tempCanvas = new VideoCanvas[onePageNums * pageNums];
        int[] tempiPlayFlowState = new int[pageNums * onePageNums];
        long[] tempReconnectTime = new long[pageNums * onePageNums];
        // Slots past the new size are dropped and missing ones created; e.g. 8 slots moved to 9
        // per page with total 6 give pageNums 1 and 9 slots, of which only the last is new.
        for (int i = 0; i < tempCanvas.length; i++) {
            if (i < canvas.length) {
                tempCanvas[i] = canvas[i];
                tempiPlayFlowState[i] = iPlayFlowState[i];
                tempReconnectTime[i] = reconnectTime[i];
            } else {
                // New slots start without a node; only their add button is wired.
                tempCanvas[i] = new VideoCanvas(0, 0, con, isScreenScale);
                tempiPlayFlowState[i] = 0;
                tempReconnectTime[i] = 0;
                tempCanvas[i].btnAdd.setOnClickListener(new AddOnClick(i));
            }
        }

        // Swapped together under the lock the poller holds while it reads one slot.
        synchronized (this) {
            iPlayFlowState = tempiPlayFlowState;
            reconnectTime = tempReconnectTime;
            canvas = tempCanvas;
        }

        // A new page container is created each time i reaches a page start.
        for (int i = 0; i < canvas.length; i++) {
            int page = i / onePageNums;
            if (i % onePageNums == 0) {
                RelativeLayout rl = new RelativeLayout(con);
                canvas(rl, page, onePageNums);
                rl.setOnTouchListener(new ParentViewListener());
                contentViews[page] = rl;
            }
        }


        playViewPagerAdapter = new PlayViewPagerAdapter(contentViews);
        this.setAdapter(playViewPagerAdapter);
        // The selection may fall outside a shrunken array and then resets to slot 0. currentPage
        // follows from it, so the pager opens on the page holding the selection.
        if (canvas.length <= index)
            index = 0;
        currentPage = index / onePageNums;
        if (playVisible)
            for (int i = 0; i < canvas.length; i++) {
                if (i >= total)
                    continue;
                if (i >= currentPage * onePageNums && i < currentPage * onePageNums + onePageNums) {
                    Log.e("TEST", "canvas[index].isPlayed() = " + canvas[i].isPlayed());
                    Log.e("TEST", "canvas[index].getState() = " + canvas[i].getState());
                    Log.e("TEST", "canvas[index].isPrepared() = " + canvas[i].isPrepared());
                    Log.e("TEST", "canvas[index].tempbCleanLastView = " + canvas[i].tempbCleanLastView);
                    // A visible slot is started only if it is prepared, not already played, not in
                    // state 10 and not flagged by tempbCleanLastView.
                    if (!canvas[i].isPlayed() && canvas[i].getState() != 10
                            && canvas[i].isPrepared() && !canvas[i].tempbCleanLastView) {
                        iPlayFlowState[i] = CONNECTTING;
                        canvas[i].Play();
                        canvas[i].getNode().nodeState = PLAYING;
                    }
                } else {
                    // Played slots off the current page are stopped, so only the page shown
                    // streams.
                    if (canvas[i].isPlayed()) {
                        try {
                            canvas[i].SetbCleanLastView(false);
                            canvas[i].Stop();
                            canvas[i].getNode().nodeState = STOP;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        this.setCurrentItem(currentPage);
        pageIndicatorView.setData(currentPage, pageNums);
    }

    /**
     * Switches to num slots per page with the same page rule as initeData: total 6 and num 9 give
     * pageNums (6-1)/9+1 = 1. It hides the PTZ controls, relayouts while playing the new current
     * page and reselects the same slot.
     */
    public void setOnePageNum(int num) {
        if (num == onePageNums)
            return;
        isSinglePlayView = false;
        fgPlay.setSelectPage(num);
        this.onePageNums = num;
        pageNums = (total - 1) / this.onePageNums + 1;
        isShowPtz = false;
        stateChangeListener.showControlBtn(index, isShowPtz);
        for (int i = 0; i < contentViews.length; i++)
            contentViews[i].removeAllViews();
        contentViews = new RelativeLayout[pageNums];
        initeViewPagerContents(true);
        selectCanvas(index);
    }

    /**
     * Enters single view on slot index. pageNums *= preOnePageNums keeps the slot count: 2 pages
     * of 4 become 8 pages of 1, and the pager then opens on page index.
     */
    public void setOnePageOneNum(int index) {
        isSinglePlayView = true;
        preOnePageNums = onePageNums;
        onePageNums = 1;
        pageNums *= preOnePageNums;
        this.index = index;
        for (int i = 0; i < contentViews.length; i++)
            contentViews[i].removeAllViews();
        contentViews = new RelativeLayout[pageNums];
        initeViewPagerContents(true);
        Log.d("setOnePageOneNum", "canvas length=" + canvas.length + ",onePageNums=" + onePageNums + ",pageNums=" + pageNums + ",currentPage=" + currentPage + ",index=" + index);
        selectCanvas(index);
    }

    /**
     * Called by the poller under the PlayLayout lock for each visible slot with its latest state;
     * decides whether to post a PlayRunnble to handler.
     */
    private void reconnect(int i, int iState) {
        if (i >= iPlayFlowState.length)
            return;

        // A slot the user stopped is not retried.
        if (iPlayFlowState[i] == STOP)
            return;

        // User ID and password errors are recorded and not retried; every poll returns here while
        // the device keeps reporting them.
        if (iState == NPC_D_MPI_MON_ERROR_USERID_ERROR || iState == NPC_D_MPI_MON_ERROR_USERPWD_ERROR) {
            iPlayFlowState[i] = iState;
            return;
        }

        // A slot that StopRunable marked is retried at once; the timed check below still runs.
        if (iPlayFlowState[i] == RECONNECT) {
            Log.e("playState", "重连设备44444.");
            handler.post(new PlayRunnble(i));
        }

        // remember when the failure started, retry once it has lasted over 6 seconds
        long curMillis = System.currentTimeMillis();
        // reconnectTime 0 means no failure is pending. It is cleared by a retry, play,
        // setStream, Reconnect or a poll that finds the canvas playing again. Example: a failure
        // first seen at 1000 ms and not recovered is retried by the first poll after 7000 ms.
        if ((iState < 0 || iState == CONNECTTING_FAIL) && reconnectTime[i] == 0) {
            reconnectTime[i] = curMillis;
        } else if (iState == PLAYING) {
            reconnectTime[i] = 0;
        }

        // The time is cleared before posting so the following polls do not post a second retry for
        // the same failure.
        if (curMillis - reconnectTime[i] > 6000 && reconnectTime[i] != 0) {
            reconnectTime[i] = 0;
            handler.post(new PlayRunnble(i));
            Log.e("playState", "连接失败，重连设备1111111111.");
            iPlayFlowState[i] = CONNECTTING;
        }
    }

    public boolean isLand() {
        return isLand;
    }

    /**
     * Records the orientation and registers a pre-draw listener that sizes the pager to the
     * screen: full display height in landscape, nine tenths of the width in portrait. Zeroing
     * playWidth and playHight makes the next pre-draw pass redo the sizing.
     */
    public void setLand(boolean isLand) {
        this.isLand = isLand;

        playWidth = 0;
        playHight = 0;
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int h = getMeasuredHeight(), w = getMeasuredWidth();
                // Returns early once the measured size matches the last computed one, so the pages
                // are not rebuilt on every frame.
                if (w == playWidth || playHight == h)
                    return true;

                WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
                // Example: a 1080-pixel-wide display gives playWidth 1075 and, in portrait, a
                // height of 1075*9/10 = 967 after integer division.
                int screenwidth = wm.getDefaultDisplay().getWidth() - 5;
                int height = wm.getDefaultDisplay().getHeight();
                playWidth = screenwidth;
                Log.w("setLand", "isLand 播放:" + PlayLayout.this.isLand + ",getMeasuredHeight=" + h + ",getMeasuredWidth=" + w + ",screenwidth=" + screenwidth + ",height=" + height);
                // The cast requires the parent to be a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                if (PlayLayout.this.isLand) {
                    params.height = height;
                    playHight = params.height;
                } else {
                    params.height = playWidth * 9 / 10;
                    playHight = params.height;
                }
                params.width = playWidth;
                params.gravity = Gravity.CENTER_VERTICAL;
                setLayoutParams(params);
                playWidth = screenwidth;
                // Pages are rebuilt so each cell picks up the new playWidth and playHight.
                initeViewPagerContents(false);
                selectCanvas(index);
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

    public void stopRun() {
        stop(index);
    }

    /**
     * Releases each prepared slot's player; the pages are left as they are.
     */
    public void release() {
        for (int i = 0; i < canvas.length; i++) {
            if (canvas[i].isPrepared()) {
                canvas[i].release();
            }
        }
    }

    /**
     * Sends the PTZ command only while the selected slot is playing.
     */
    public void setPTZ(int command, int speed) {
        if (canvas[index].isPlayed()) {
            canvas[index].player.SetPtz(command, speed);
        }
    }

    /**
     * Stops and replays the slots of the current page. CurrentStop replays each one on the UI
     * thread after its stop completes.
     */
    public void playCurrentPage() {
        for (int i = currentPage * onePageNums; i < currentPage * onePageNums + onePageNums; i++) {
            if (i >= total)
                continue;
            if (canvas[i].isPrepared()) {
                canvas[i].Stop(new CurrentStop(i));
            }
        }
    }

    public void play() {
        if (canvas[index].isPrepared()) {
            play(index);
        }
    }

    /**
     * Starts one slot: marks it CONNECTTING with no pending failure, so reconnect times it afresh,
     * and makes sure the poller is running.
     */
    public void play(int playIndex) {
        canvas[playIndex].SetbCleanLastView(false);
        iPlayFlowState[playIndex] = CONNECTTING;
        reconnectTime[playIndex] = 0;
        canvas[playIndex].Play();
        if (canvas[playIndex].getNode() != null) {
            canvas[playIndex].getNode().nodeState = PLAYING;
        }
        startGetState();
    }

    /**
     * Refills this.nodeList in place from slots that have a node and are not in STOP, and returns
     * that same list.
     */
    public List<PlayNode> getNodeList() {
        if (nodeList == null)
            nodeList = new ArrayList<PlayNode>();
        nodeList.clear();
        for (int i = 0; i < canvas.length; i++) {
            if (canvas[i] == null || canvas[i].node == null)
                continue;
            if (canvas[i].getState() != STOP)
                nodeList.add(canvas[i].getNode());
        }
        return nodeList;
    }

    public List<PlayNode> getMemoryNodeList() {
        return memoryNodeList;
    }

    /**
     * Rebinds nodes by position, skipping null nodes and slots that are stopping, and prepares
     * each with stream type -1. The list must not be longer than canvas.
     */
    public void setNodeList(List<PlayNode> nodeList) {
        if (nodeList == null)
            return;
        for (int i = 0; i < nodeList.size(); i++) {
            PlayNode node = nodeList.get(i);
            if (node == null || canvas[i].isStoping)
                continue;
            canvas[i].setNode(node);
            canvas[i].Prepare(node.getName(), node.getDeviceId(), node.getRoute(), -1, true);
        }
    }

    /**
     * Starts one polling thread; later calls return while isRun is true. Each pass reads the
     * visible slots, sleeping 500 ms per slot in single view and 100 ms otherwise, runs reconnect
     * and posts a STATE message. Slots are read only while ApplicationUtils.netOK is true, and the
     * thread ends once isRun turns false.
     */
    public void startGetState() {
        if (isRun)
            return;
        isRun = true;
        new Thread() {
            public void run() {
                try {
                    synchronized (canvas) {
                        while (isRun) {
                            if (ApplicationUtils.netOK && (canvas != null)) {
                                int start = currentPage * onePageNums;
                                for (int i = start; i < onePageNums + start; i++) {
                                    if (onePageNums == 1) {
                                        Thread.sleep(500);
                                    } else if (onePageNums == 4)
                                        Thread.sleep(100);
                                    else
                                        Thread.sleep(100);

                                    int iState;
                                    // Held per slot so initeViewPagerContents cannot swap the
                                    // arrays between reading the state and running reconnect.
                                    synchronized (PlayLayout.this) {
                                        // Ends this pass once i runs past the slots.
                                        if (i >= canvas.length && i >= total) {
                                            break;
                                        } else if (canvas[i] == null)
                                            break;

                                        iState = canvas[i].getState();
                                        reconnect(i, iState);
                                    }
                                    Message msg = new Message();
                                    msg.what = STATE;
                                    msg.arg1 = i;
                                    msg.arg2 = iState;
                                    // The resume flag travels with the message so handler can mask
                                    // errors while AcMain.isResume is false.
                                    msg.obj = AcMain.isResume;
                                    handler.sendMessage(msg);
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

    /**
     * Toggles the selected slot. A slot in any state but STOP or READY is stopped and marked STOP,
     * so reconnect leaves it alone; otherwise it is played and fgPlay.defualtstate() is called.
     */
    public void playAndStop() {
        if (canvas[index].getState() != STOP && canvas[index].getState() != READY) {
            try {
                iPlayFlowState[index] = STOP;
                canvas[index].Stop();
                canvas[index].SetbCleanLastView(true);
                canvas[index].getNode().nodeState = STOP;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            play(index);
            if (fgPlay != null)
                fgPlay.defualtstate();
        }
    }

    /**
     * Starts every slot of the current page below total and clears the clean-last-view flag on
     * every slot.
     */
    public void PlayAll() {
        for (int i = 0; i < canvas.length; i++) {
            if (i >= currentPage * onePageNums && i < (currentPage * onePageNums + onePageNums) && i < total) {
                iPlayFlowState[i] = CONNECTTING;
                canvas[i].Play();
                if (canvas[i].getNode() != null)
                    canvas[i].getNode().nodeState = PLAYING;
            }
            canvas[i].SetbCleanLastView(false);

        }
    }

    /**
     * Stops each prepared slot on a new thread, marking it STOP, then sends an empty message to
     * the given handler so the caller continues on that handler's looper.
     */
    public void StopAll(final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < canvas.length; i++) {
                    if (canvas[i].isPrepared()) {
                        try {
                            iPlayFlowState[i] = STOP;
                            canvas[i].SetbCleanLastView(true);
                            canvas[i].stop();
                            canvas[i].getNode().nodeState = STOP;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Same stop pass on the calling thread. The empty STATE message has arg1 and arg2 of 0, so
     * handler then shows slot 0 as READY and reports it if slot 0 is selected.
     */
    public void StopAll() {
        for (int i = 0; i < canvas.length; i++) {
            if (canvas[i].isPrepared()) {
                try {
                    iPlayFlowState[i] = STOP;
                    canvas[i].SetbCleanLastView(true);
                    canvas[i].Stop();
                    canvas[i].getNode().nodeState = STOP;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        handler.sendEmptyMessage(STATE);
    }

    /**
     * Restarts the selected slot on a switched stream, stopping it first if it is playing, and
     * returns the result of VideoCanvas.setStream.
     */
    public int setStream() {
        if (canvas[index].getState() == PLAYING) {
            iPlayFlowState[index] = STOP;
            canvas[index].stop();
            canvas[index].getNode().nodeState = STOP;
        }
        // CONNECTTING with a cleared failure time makes reconnect time the new stream afresh.
        iPlayFlowState[index] = CONNECTTING;
        reconnectTime[index] = 0;
        return canvas[index].setStream();
    }

    /**
     * Takes the snapshot only when the slot is prepared and playing; otherwise it does nothing.
     */
    public void snap(String filePath) throws Exception {
        if (canvas[index].isPrepared() && canvas[index].isPlayed()) {
            canvas[index].setSnap(filePath);
        }
    }

    public boolean GetIsSnapPicture(int idx) {
        if (canvas[idx].isPrepared() && canvas[idx].isPlayed()) {
            return canvas[idx].GetIsSnapPicture();
        } else {
            return false;
        }
    }


    /**
     * A prepared slot that is not playing gets a toast instead of a snapshot.
     */
    public void snap() throws Exception {
        if (canvas[index].isPrepared()) {
            if (canvas[index].isPlayed())
                canvas[index].setSnap();
            else
                Toast.makeText(con, R.string.only_play_snap, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true once the recording call has gone to the playing slot; otherwise returns false,
     * with a toast when the slot is prepared.
     */
    public boolean record() throws Exception {
        if (canvas[index].isPrepared()) {
            if (canvas[index].isPlayed()) {
                canvas[index].setVideo();
                return true;
            } else
                Show.toast(con, R.string.only_play_record);
        }
        return false;
    }

    public String getCurrentSelectId() {
        return canvas[index].DevId;
    }

    /**
     * Marks the slot STOP at once so the poller will not reconnect it, stops it on a worker thread
     * and reports STOP to the listener straight away, before the stop has finished.
     */
    public void stop(final int index) {
        iPlayFlowState[index] = STOP;
        new Thread() {
            public void run() {

                if (canvas[index].isPrepared()) {
                    try {
                        Log.e("Stop()", "Stop()---->");
                        canvas[index].Stop();
                        canvas[index].getNode().nodeState = STOP;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        sendStateMessage(index, iPlayFlowState[index]);
    }

    /**
     * Restarts every slot on the current page through RefreshChannel; the page's slots must all
     * lie within canvas.
     */
    public void RefreshAll() {
        int start = currentPage * onePageNums;
        for (int i = start; i < onePageNums + start; i++) {
            RefreshChannel(i);
        }
    }

    /**
     * Stops and replays one slot, skipping it while it is unprepared or still connecting.
     */
    public void RefreshChannel(int index) {

        if (!canvas[index].isPrepared() || canvas[index].getState() == CONNECTTING)
            return;
        try {
            if (canvas[index].isPrepared()) {
                canvas[index].stop();
            } else {
                return;
            }
            play(index);
            canvas[index].getNode().nodeState = PLAYING;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets row, and isSinglePlayView for a count of 1, from the slot count; counts not listed
     * leave row and total as they were. It then resizes through setLand and cancels any pending
     * delayed stop.
     */
    public void initeCanvas(int rowTotal) {
        this.viewsNum = rowTotal;
        switch (viewsNum) {
            case ROW_TOTAL_1:
                row = 1;
                total = 1;
                isSinglePlayView = true;
                break;
            case ROW_TOTAL_4:
                row = 2;
                total = 4;
                break;
            case ROW_TOTAL_8:
                row = 2;
                total = 8;
                break;
            case ROW_TOTAL_9:
                row = 3;
                total = 9;
                break;
            case ROW_TOTAL_12:
                row = 3;
                total = 12;
                break;
            case ROW_TOTAL_16:
                row = 4;
                total = 16;
                break;
        }
        setLand(isLand);
        stopDelayed(false, 0);
    }

    /**
     * Cancels any pending StopRunable. With isStop it also ends the poller at once and runs
     * StopRunable after waitingTimemill ms.
     */
    public void stopDelayed(boolean isStop, int waitingTimemill) {
        fragmentIsStop = isStop;
        stopHandler.removeCallbacks(stopRunble);
        if (isStop) {
            this.isRun = false;
            stopHandler.postDelayed(stopRunble, waitingTimemill);
        }
    }

    public void playCanvas(int canvasNumber) {
        initeCanvas(canvasNumber);
    }

    /**
     * Lays out one page as a grid of floor(sqrt(length)) columns, each cell playWidth/rows by
     * playHight/rows. The column wraps on the absolute index, which lines up because page starts
     * are multiples of length. Example: page 1 with length 4 places slots 4, 5, 6 and 7 at (0,0),
     * (w,0), (0,h) and (w,h).
     */
    public void canvas(RelativeLayout rl, int page, int length) {
        int w = playWidth;
        int h = playHight;
        int rows;
        if (isLand) {
            rows = (int) Math.sqrt(length);
            h = h / rows;
            w = w / rows;
            Log.d("hmaaaa", "land , w:" + playWidth + ",h" + playHight + ",rows:" + rows);
        } else {
            rows = (int) Math.sqrt(length);
            w = w / rows;
            h = h / rows;
            Log.d("hmaaaa", "potrat , w:" + playWidth + ",h" + playHight + ",rows:" + rows);
        }

        int r = 0;
        int c = 0;
        int start = page * length;
        // Layout stops at the first missing slot.
        for (int i = start; i < start + length && i < canvas.length; i++) {
            if (canvas[i] == null) {
                break;
            }
            rl.addView(layout(canvas[i], c * w, r * h, w, h).getView());

            c++;
            if ((i + 1) % rows == 0) {
                r++;
                c = 0;
            }
        }
    }

    /**
     * Positions one canvas and stores its rectangle in ci, which getCanvasIndex uses for hit
     * testing.
     */
    private VideoCanvas layout(VideoCanvas videoCanvas, int x, int y, int w, int h) {
        videoCanvas.setPosition(x, y);
        videoCanvas.setSize(w, h);
        videoCanvas.ci.left = x;
        videoCanvas.ci.right = x + w;
        videoCanvas.ci.top = y;
        videoCanvas.ci.bottom = y + h;
        return videoCanvas;
    }

    /**
     * Returns the visible slot whose rectangle contains the point, in the page container's
     * coordinates, or -1. Edges are inclusive, so a point on a shared border goes to the lower
     * index.
     */
    public int getCanvasIndex(float mX, float mY) {
        Log.d("VideoCanvas", "currentPage:" + currentPage + ",pageNums:" + pageNums
                + ",currentPage * pageNums=" + (currentPage * pageNums + onePageNums));
        for (int i = 0; i < canvas.length; i++) {
            if (i >= currentPage * onePageNums && i < (currentPage * onePageNums + onePageNums)) {
                CanvasInfo ci = canvas[i].ci;
                if (mX >= ci.left && mX <= ci.right && mY >= ci.top && mY <= ci.bottom)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Distance between the first two pointers; the event must carry at least two.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public ShowStopLayoutListener getShowListener() {
        return showListener;
    }

    public void setShowListener(ShowStopLayoutListener showListener) {
        this.showListener = showListener;
    }

    ShowStopLayoutListener showListener;

    public StateChangeListener getStateChangeListener() {
        return stateChangeListener;
    }

    public void setStateChangeListener(StateChangeListener stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    /**
     * Makes playerIndex the selected slot: clears all highlights, highlights it, brings its view
     * to the front and shows its name, or the live category text, in tvTitle.
     */
    public void selectCanvas(int playerIndex) {
        index = playerIndex;
        ResetCanvasBackground();
        canvas[playerIndex].setHightLight(true);
        canvas[playerIndex].getView().bringToFront();
        
        if (!TextUtils.isEmpty(canvas[playerIndex].Name)) {
            tvTitle.setText("" + canvas[playerIndex].Name);
        } else {
            tvTitle.setText(getResources().getString(R.string.main_category_live));
        }
    }

    /**
     * Also reapplies the current screen scale to every slot, which leaves any MATRIX zoom.
     */
    public void ResetCanvasBackground() {
        for (int i = 0; i < canvas.length; i++) {
            if (canvas[i] == null)
                continue;
            canvas[i].setHightLight(false);
            canvas[i].setScreenScale(isScreenScale);
        }
    }

    /**
     * Time of the first counted tap.
     */
    private long fTime = 0;

    /**
     * Counts taps on the slot already selected. The first sets count and schedules run() to reset
     * it after 200 ms; a second tap while count is still 1 and within 500 ms toggles between
     * single view and the preOnePageNums grid and returns false. Taps on another slot are not
     * counted, so the first tap there only selects it.
     */
    public boolean isDoubleClick(int which, int preOnePageNums) {
        if (count == 0 && index == which) {
            count++;
            fTime = System.currentTimeMillis();
            clickHandler.postDelayed(this, 200);
        } else if (count == 1 && index == which) {
            long secTime = System.currentTimeMillis();
            if (secTime - fTime < 500) {
                Log.i("count", "click~~~~~~!!!count is " + count);
                if (!isSinglePlayView) {
                    setOnePageOneNum(which);
                    isSinglePlayView = true;
                } else {
                    isSinglePlayView = false;
                    setOnePageNum(preOnePageNums);
                }
                return false;
            } else {
                count = 0;
            }
        }
        return true;
    }

    // resets the click counter once the double click window has passed
    @Override
    public void run() {
        count = 0;
    }

    float cx = 0, cy = 0;

    class ViewOnPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // isScroll is set on any scroll state change and cleared when a page is selected.
            isScroll = true;
        }

        /**
         * On a new page, starts its prepared slots below total that are not played and not flagged
         * by tempbCleanLastView, stops played or buffering slots elsewhere, and selects the page's
         * first slot.
         */
        @Override
        public void onPageSelected(int arg0) {
            isScroll = false;
            currentPage = arg0;
            for (int i = 0; i < canvas.length; i++) {
                if (i >= currentPage * onePageNums && i < (currentPage * onePageNums + onePageNums)) {
                    if (i < total && !canvas[i].isPlayed() &&
                            canvas[i].isPrepared() && !canvas[i].tempbCleanLastView) {
                        iPlayFlowState[i] = CONNECTTING;
                        canvas[i].Play();
                    }
                } else {
                    if (canvas[i].isPlayed() || canvas[i].isBuffing()) {
                        try {
                            canvas[i].SetbCleanLastView(false);
                            canvas[i].Stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            selectCanvas(currentPage * onePageNums);
            pageIndicatorView.setData(currentPage, pageNums);
        }
    }

    /**
     * Add button handler for one slot: selects it and opens AcAddToPlay for a single choice with
     * request code ADDTOPLAY_SINGLE; con must be an Activity.
     */
    class AddOnClick implements OnClickListener {
        int index;

        public AddOnClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            selectCanvas(index);
            ((Activity) con).startActivityForResult(new Intent(con, AcAddToPlay.class)
                    .putExtra("isSingleSelect", true), ADDTOPLAY_SINGLE);
        }
    }

    /**
     * Touch handling for a page container: tap to select or toggle PTZ controls, double tap for
     * single view, pinch to change the grid, and swipe for PTZ when the pager cannot scroll.
     */
    class ParentViewListener implements OnTouchListener {

        /**
         * Down position, the origin for swipe offsets.
         */
        private float x;
        private float y;
        /**
         * PTZ command chosen during a swipe, or -1 for none; it is sent on ACTION_UP.
         */
        private byte direction = -1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    x = event.getX();
                    y = event.getY();
                    int which = getCanvasIndex(x, y);
                    // A touch outside every cell is consumed and nothing else is done.
                    if (which != -1) {
                        if (total != 1) {
                            isDoubleClick(which, preOnePageNums);
                        }
                        // A tap on another slot selects it; a tap on the selected slot in single
                        // view toggles the PTZ controls.
                        if (index != which) {
                            selectCanvas(which);
                        } else if (onePageNums == 1) {
                            if (isShowPtz)
                                isShowPtz = false;
                            else
                                isShowPtz = true;
                            stateChangeListener.showControlBtn(index, isShowPtz);
                        }
                    } else {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // When isCanScroll() is false, the offset from the down point picks one of
                    // eight directions; vertical travel beyond OFFSET_VAULE is tested first and
                    // combined with horizontal travel for diagonals. Example: 150 px down and 30
                    // px right gives MD_DOWN. Resetting count keeps a swipe from counting as a
                    // tap.
                    if (!isCanScroll()) {
                        // swipe direction as PTZ command code
                        float mx = event.getX();
                        float my = event.getY();
                        if ((my - y) > OFFSET_VAULE) {
                            count = 0;
                            if ((mx - x) > OFFSET_VAULE)
                                direction = FgPlay.CORE_DOWN_RIGHT;
                            else if ((x - mx) > OFFSET_VAULE) {
                                direction = FgPlay.CORE_DOWN_LEFT;
                            } else direction = FgPlay.MD_DOWN;
                        } else if ((y - my) > OFFSET_VAULE) {
                            count = 0;
                            if ((mx - x) > OFFSET_VAULE) {
                                direction = FgPlay.CORE_UP_RIGHT;
                            } else if ((x - mx) > OFFSET_VAULE)
                                direction = FgPlay.CORE_UP_LEFT;
                            else direction = FgPlay.MD_UP;
                        } else if ((mx - x) > OFFSET_VAULE) {
                            count = 0;
                            direction = FgPlay.MD_RIGHT;
                        } else if ((x - mx) > OFFSET_VAULE) {
                            count = 0;
                            direction = FgPlay.MD_LEFT;
                        }
                    } else {
                        // A pinch started by ACTION_POINTER_DOWN changes the grid once the spacing
                        // changes by over 100 px: spreading goes 4 to single view, 16 to 9 and 9
                        // to 4; pinching goes 4 to 9 and 9 to 16. Resetting mode allows one step
                        // per gesture.
                        switch (mode) {
                            case 1:
                                if (event.getPointerCount() > 1) {
                                    newDist = spacing(event);
                                    if (newDist > oldDist && (newDist - oldDist) > 100) {
                                        if (onePageNums == 4) {
                                            setOnePageOneNum(index);
                                        } else if (onePageNums == 16) {
                                            isSinglePlayView = false;
                                            setOnePageNum(9);
                                        } else if (onePageNums == 9) {
                                            isSinglePlayView = false;
                                            setOnePageNum(4);
                                        }
                                        mode = -1;
                                    }
                                    else if (newDist < oldDist && (oldDist - newDist) > 100) {
                                        if (onePageNums == 4) {
                                            isSinglePlayView = false;
                                            setOnePageNum(9);

                                        } else if (onePageNums == 9) {
                                            isSinglePlayView = false;
                                            setOnePageNum(16);
                                        }
                                        mode = -1;
                                    }
                                }
                                break;
                            default:
                                mode = -1;
                                break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A swipe calls Show.toast with the pager's screen rectangle, sends its PTZ
                    // command at speed 3 and a stop command 1 s later.
                    if (direction != -1) {
                        int[] location = new int[2];
                        PlayLayout.this.getLocationOnScreen(location);
                        Rect rect = new Rect(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
                        Show.toast(con, rect, direction, isLand);
                        setPTZ(direction, 3);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setPTZ(FgPlay.MD_STOP, 0);
                            }
                        }, 1000);
                        direction = -1;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger inside the selected slot switches a playing single view to
                    // MATRIX so deal can zoom the picture; anywhere else it starts a pinch by
                    // recording the initial spacing.
                    if (event.getPointerCount() > 1) {
                        if (getCanvasIndex(event.getX(1), event.getY(1)) == index) {
                            if (canvas[index].getState() == PLAYING && onePageNums == 1)
                                canvas[index].imgVideo.setScaleType(ImageView.ScaleType.MATRIX);
                        } else {
                            oldDist = spacing(event);
                            mode = 1;
                        }
                    }
                    break;
            }

            // While in MATRIX mode, events go to deal. When deal returns true the image reverts to
            // the screen-scale type (FIT_CENTER or FIT_XY).
            if (canvas[index].imgVideo.getScaleType() == ImageView.ScaleType.MATRIX && canvas[index].deal.set(canvas[index].imgVideo, event))
                canvas[index].setScreenScale(isScreenScale);
            // Every touch is consumed.
            return true;
        }
    }

    /**
     * Static state-to-text map with its own numbering, separate from showState: 1 gives empty
     * text, 2 the stop text, and any code not listed the stop text.
     */
    public static String GetDescription(Context context, int which) {
        String description = context.getString(R.string.stop);
        switch (which) {
            case 0:
                description = context.getString(R.string.ready);
                break;
            case 1:
                description = "";
                break;
            case 2:
                description = context.getString(R.string.stop);
                break;
            case 3:
                description = context.getString(R.string.connect_fail);
                break;
            default:
                switch (which) {
                    case -13:
                        description = context.getString(R.string.max_channel);
                        break;
                    case -12:
                        description = context.getString(R.string.unsupport_device);
                        break;
                    case -11:
                        description = context.getString(R.string.exception_error);
                        break;
                    case -10:
                        description = context.getString(R.string.no_data);
                        break;
                    case -9:
                        description = context.getString(R.string.net_error);
                        break;
                }
                break;
        }
        return description;
    }

    public void setScreenScale(boolean isScale) {
        canvas[index].setScreenScale(isScale);
    }

    /**
     * Toggles sound on the selected slot and turns it off on all others, so after the call at most
     * one slot has sound on.
     */
    public void setAudio() {
        for (int i = 0; i < canvas.length; i++) {
            if (index != i) {
                canvas[i].setIsAudio(false);
            } else {
                if (canvas[i].IsAudio()) {
                    canvas[i].setIsAudio(false);
                } else {
                    canvas[i].setIsAudio(true);
                }
            }
        }
    }

    public void setIsAudio(boolean isAudio) {
        if (canvas[index].isPrepared()) {
            canvas[index].setIsAudio(isAudio);
        }
    }

    public boolean IsAudio() {
        return canvas[index].IsAudio();
    }

    /**
     * Sound counts as on when the prepared slot's player is not voice-paused.
     */
    public boolean getAudio() {
        if (canvas[index].isPrepared()) {
            return !canvas[index].player.GetIsVoicePause();
        } else {
            return false;
        }

    }

    /**
     * Same toggle as setAudio for talk: after the call only the selected slot can have it on.
     */
    public void setPPT() {
        for (int i = 0; i < canvas.length; i++) {
            if (index != i) {
                canvas[i].setPPT(false);
            } else {
                if (canvas[i].IsPPt()) {
                    canvas[i].setPPT(false);
                } else {
                    canvas[i].setPPT(true);
                }
            }
        }
    }

    public void setPPT(boolean isPPt) {
        if (canvas[index].isPrepared()) {
            canvas[index].setPPT(isPPt);
        }
    }

    public boolean isPPT() {
        return canvas[index].IsPPt();
    }

    public boolean isPrepared() {
        return canvas[index].isPrepared();
    }

    public boolean isPlayed() {
        return canvas[index].isPlayed();
    }

    /**
     * Null unless the selected slot is prepared and playing.
     */
    public int[] getPlayRate() {
        if (canvas[index].isPrepared() && canvas[index].isPlayed()) {
            return canvas[index].getPlayRate();
        } else
            return null;
    }

    public long getDataCount() {
        return canvas[index].getDatacount();
    }

    public interface ShowStopLayoutListener {

        public void showStateListener(boolean isVisible);

        public void isMoveVisibleListener(boolean isVisible);

        public void isStop(boolean isStop);
    }

    /**
     * Builds the dialog once and reuses it, replacing its message on each call; both buttons only
     * dismiss it.
     */
    public void showDialog(String msg) {
        if (dialog == null) {
            dialog = new MyDialog.Builder(con).setMessage(msg)
                    .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        dialog.setMessage(msg);
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Falls back to 1 when the selected slot is empty.
     */
    public int getStreamType() {
        if (canvas[index] != null) {
            return canvas[index].getStreamType();
        }
        return 1;
    }

    public void setMediaStreamType(int Stream) {
        if (canvas[index] != null) {
            canvas[index].setMediaStreamType(Stream);
        }
    }

    /**
     * The delayed stop. Every prepared canvas is reported as STOP, and any not stopped by the user
     * is marked RECONNECT for reconnect. An exception ends polling.
     */
    class StopRunable implements Runnable {
        @Override
        public void run() {
            for (int i = 0; i < canvas.length; i++) {
                if (canvas[i].isPrepared()) {
                    try {
                        // The listener hears STOP for each prepared slot before that slot is
                        // stopped.
                        stateChangeListener.stateChange(i, STOP, "", canvas[i].Name, onePageNums);
                        if (iPlayFlowState[i] != STOP) {
                            iPlayFlowState[i] = RECONNECT;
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
     * Posted by reconnect to handler; retries one slot if it is still prepared, resetting its flow
     * state and failure time first.
     */
    class PlayRunnble implements Runnable {
        int index;

        public PlayRunnble(int index) {
            this.index = index;
        }

        public void run() {
            Reconnect(index);
        }

        public synchronized void Reconnect(int which) {
            if (canvas[which].isPrepared()) {
                iPlayFlowState[which] = CONNECTTING;
                reconnectTime[which] = 0;
                canvas[which].Reconnect();
            }
        }
    }

    class ReconnectRun implements Runnable {

        int index;

        public ReconnectRun(int index) {
            this.index = index;
        }

        @Override
        public void run() {
        }
    }

    class CurrentStop implements StopLisenter {
        int index;

        public CurrentStop(int index) {
            this.index = index;
        }

        /**
         * The canvas argument is not used; the slot index captured at construction is the one
         * replayed.
         */
        @Override
        public void complete(VideoCanvas canvas) {
            post(new Runnable() {
                public void run() {
                    play(index);
                }
            });
        }
    }

    int row = 0;
    /**
     * Request code AddOnClick passes when opening AcAddToPlay for one slot.
     */
    public static final int ADDTOPLAY_SINGLE = 2;
    public static final int ADDTOPLAY_MULTI = 1;
    /**
     * Device error states named by showState; the user ID and password ones also keep reconnect
     * from retrying.
     */
    private static final int NPC_D_MPI_MON_ERROR_USERID_ERROR = -101;
    private static final int NPC_D_MPI_MON_ERROR_USERPWD_ERROR = -102;
    private static final int NPC_D_MPI_MON_ERROR_REJECT_ACCESS = -111;
    boolean isScroll = false;

    /**
     * Must be called before any selection, since selectCanvas writes to this view.
     */
    public void setTitleView(TextView tvTitle) {
        this.tvTitle = tvTitle;
    }
}
