/*
 * Plays demo cameras one per ViewPager page. It copies AcTest's static list, builds one ImageView
 * per entry as the render target, and opens on the position passed in the intent. If the
 * application's player client is not logged in, it switches to LAN mode: a background thread
 * creates a separate RTS client and polls its connection state, and the handler then starts the
 * first playback on the main thread. Otherwise playback starts at once. Paging and the play/stop
 * button both call play, which starts the public or P2P demo stream for that page from
 * AcTest.SrvInfo. onDestroy stops playback and tears down the RTS client off the main thread.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.StreamData;
import com.rview.R;

import java.util.ArrayList;

public class AcTestPlay extends Activity implements View.OnClickListener {
    private ViewPager viewPager;
    String title;
    PlayerCore playCore;
    ShowProgress showProgress;
    private ArrayList<ImageView> pageViews;
    private ArrayList<TDemoDevInfo> list;
    Button btnStop;
    private TextView tvTitle;
    /**
     * True after the stop button halted playback; play sets it back to false.
     */
    boolean isStop;
    private AppMain appMain;
    TDemoSrvInfo SrvInfo;
    /**
     * playerclient is the application's shared client. rtsClient is created only in LAN mode and
     * destroyed in onDestroy.
     */
    PlayerClient playerclient, rtsClient;

    /**
     * One index shared by list and pageViews, set first from the intent and then by each page
     * selection.
     */
    int currentPage=0;
    int connectingMode=0;  //0 公网   1 局域网
    public ShowProgress pd;

    /**
     * Created on the main thread, so handleMessage runs there. It fires once the LAN client is
     * connected, then starts the first playback, unless the screen has been destroyed by then.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isDestroyed()) return;
            // showProgress was created in localModeCreateClient before its thread started, so it
            // is not null here.
            showProgress.dismiss();
            tvTitle.setText(play(currentPage));
            viewPager.setCurrentItem(currentPage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appMain = ((AppMain) getApplicationContext());
        setContentView(R.layout.ac_test_play);
        btnStop = (Button) findViewById(R.id.demo_play);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        // A copy, so a new search in AcTest does not change the pages already built.
        list=new ArrayList<TDemoDevInfo>(AcTest.list);
        pageViews=new ArrayList<ImageView>(list.size());

        viewPager=(ViewPager)findViewById(R.id.guidePages);
        // Every page image shares this one LayoutParams instance, with a 10-pixel margin on each
        // side.
        LinearLayout.LayoutParams imageParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageParam.setMargins(10, 10, 10, 10);
        // One placeholder ImageView per entry, so pageViews and list share indices. Each view is
        // the one passed to InitParam when its page plays.
        for(int i=0;i<list.size();i++){
            ImageView img=new ImageView(this);
            img.setId(i);
            img.setLayoutParams(imageParam);
            img.setImageResource(R.drawable.loding_demo);
            pageViews.add(img);
        }
        viewPager.setAdapter(new GuidePageAdapter());
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
        // Defaults to the first entry when no position is passed.
        currentPage=getIntent().getIntExtra("position", 0); //根据传递过来的参数来进行初始化
        findViewById(R.id.back_btn).setOnClickListener(this);
        btnStop.setOnClickListener(this);
        playCore = new PlayerCore(this);

        playerclient=appMain.getPlayerclient();
        // A client that is not logged in selects LAN mode, and playback waits for the RTS client
        // instead of starting here.
        if(!playerclient.IsLogin()){ //局域网
            connectingMode=1;
        }
        if(connectingMode==1){ //局域网
            localModeCreateClient();
        }else{  //公网
            tvTitle.setText(play(currentPage));
            viewPager.setCurrentItem(currentPage);
        }
    }



    /**
     * num must be a valid index into both list and pageViews. The branch picks PlayDemo in public
     * mode and PlayP2PDemo in LAN mode, both aimed at the stream address and port in
     * AcTest.SrvInfo. After starting, the page image is reset to the loading picture, and the
     * device name is returned for the title.
     */
    String play(int num) {
        isStop = false;
        if (pageViews==null) return "";
        playCore.InitParam("", 1, pageViews.get(num));
        TDemoDevInfo info = list.get(num);
        if(connectingMode==0){//公网
            playCore.PlayDemo(AcTest.SrvInfo.sStreamSrvIpaddr, AcTest.SrvInfo.iStreamSrvPort,
                    info.sCameraId, info.iVendorId, info.iConnMode, info.sConnParam);
        }else{//局域网
            playCore.PlayP2PDemo(AcTest.SrvInfo.sStreamSrvIpaddr, AcTest.SrvInfo.iStreamSrvPort,
                    info.sCameraId, info.iVendorId, info.iConnMode, info.sConnParam);
        }
        pageViews.get(num).setImageResource(R.drawable.loding_demo);
        return info.sDevName;
    }

    /**
     *连接局域网
     */
    public void localModeCreateClient(){
        if(showProgress==null){
            showProgress=new ShowProgress(this);
        }
        showProgress.show();
        new Thread() {
            @Override
            public void run() {
                long ret;
                // 局域网客户端
                PlayerClient client = rtsClient = new PlayerClient();
                // Same host:port format as in AcTest; a missing colon or a non-numeric port throws
                // on this thread.
                String url = StreamData.ServerAddress;
                String[] addrAndPort = url.split(":");
                String ip = addrAndPort[0];
                int port = Integer.parseInt(addrAndPort[1]);

                ret = client.PlayerClient_RTS_CreateClient(ip, port);
                // A return of 0 leads to exactly one more attempt.
                if (ret == 0) {
                    client.PlayerClient_RTS_CreateClient(ip, port);
                }

                try {
                    // Polls once a second until the connection state is 2 or the screen is
                    // destroyed. An interrupt ends the wait, and the handler message is still sent.
                    while (!isDestroyed()) {
                        if (client.QueryP2pServerConnState() == 2) {
                            break;
                        } else {
                            Thread.sleep(1000);
                        }
                    }
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.demo_play) {
            // Resuming restarts the current page through play and shows the pause icon.
            if (isStop) {
                isStop = false;
                play(currentPage);
                btnStop.setBackgroundResource(R.drawable.demo_pause);
            } else {
                playCore.Stop();
                isStop = true;
                btnStop.setBackgroundResource(R.drawable.demo_play);
                //需要延迟让界面变化后，再替换成默认的背景图片
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // currentPage is read when the runnable fires, so if the user pages within
                        // that second, the newly shown page's image is reset instead.
                        ImageView imageView = pageViews.get(currentPage);
                        imageView.setImageResource(R.drawable.loding_demo);
                    }
                }, 1000);
            }
        }
    }

    public void showProgressDialog(String msg) {
        if (null == pd) {
            pd = new ShowProgress(this);
            pd.setCanceledOnTouchOutside(false);
        }
        pd.setMessage(msg);
        pd.show();
    }



    /**
     * Serves the pre-built ImageViews instead of inflating pages. instantiateItem returns the view
     * itself, which is why isViewFromObject compares by identity.
     */
    class GuidePageAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View v, int position, Object arg2) {
            ((ViewPager) v).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View v, int position) {
            ((ViewPager) v).addView(pageViews.get(position));
            return pageViews.get(position);
        }



        @Override
        public boolean isViewFromObject(View v, Object arg1) {
            return v==arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.i("viewPager", "currentPage:" + position+","+viewPager.getCurrentItem());
            return super.getPageTitle(position);
        }

        @Override public void startUpdate(View arg0) { }

        @Override public void finishUpdate(View arg0) { }

        @Override public void restoreState(Parcelable arg0, ClassLoader arg1) { }

        /**
         * Returning null here and ignoring restoreState means the pager keeps no saved state of
         * its own.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int arg0) { }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) { }

        @Override
        public void onPageSelected(int arg0) {
            Log.i("viewPager", "currentPage:" + arg0);
            // Each selection records the page, starts its playback and sets the title to the
            // device name.
            currentPage=arg0;
            tvTitle.setText(play(arg0));
        }

    }


    @Override
    protected void onDestroy() {
        // Stopping the core and destroying the RTS client run on a new thread, off the main
        // thread. rtsClient is created only in LAN mode, hence the check.
        new Thread() {
            @Override
            public void run() {
                playCore.Stop();
                if (connectingMode==1) {
                    rtsClient.PlayerClient_RTS_DestroyClient();
                }
            }
        }.start();
        super.onDestroy();
    }
}
