/*
 * Startup screen that prepares the streaming SDK and decides where the app goes next. onCreate
 * sets the customer name and web address, reads the saved theme and head type, and loads the saved
 * config XML into the shared StreamData fields. If ClientCore already reports a login, it opens
 * the main screen at once. Otherwise, on Android M and later, missing runtime permissions are
 * requested first, and PermissionHandler counts each answer until all seven arrive. Then push is
 * opened and authUstServerAtUserId asks for the best server. That server's callback leads to
 * actionToLogin, which after two seconds opens the main or login screen and closes this one.
 */
package com.garlatia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.ConfigXml;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.StreamData;
import com.garlatia.utils.Utility;
import com.garlatia.utils.Utils;
import com.qq.xgdemo.receiver.AlarmUtils;
import com.rview.R;
import com.stream.NewAllStreamParser;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * APP首页，完成SDK初始化工作
 *
 */
public class AcLogo extends Activity {

    /**
     * Log tag for failures of the best-server lookup in authUstServerAtUserId.
     */
    public final static String WebSdkApi_Error = "WebSdkApi_Error";

    public static final int LUNCH_FAILED = -1;
    public static final int LOGIN_FAILED = -3;
    public static final int LUNCH_SUCCESS_TO_LOGIN = 4;

    /**
     * Codes that PermissionHandler receives, one message per permission answered in
     * requestPermissions: granted, denied but askable again, or denied for good.
     */
    public static final int PERMISSION_OK = 10;
    public static final int PERMISSION_FAILED = 11;
    public static final int PERMISSION_NEVER = 12;
    ImageView anim;
    AnimationDrawable animDrawable;
    AppMain appMain;
    /**
     * Created on the main thread in onCreate. actionToLogin posts its delayed runnable through it,
     * so the screen switch runs on the main thread even though the post is made from a worker
     * thread.
     */
    private Handler handler;

    /*SDCARD WRITE Check*/
    private boolean sdCardWritePermission = false;
    private boolean phoneSatePermission = false;
    /**
     * All seven are requested together, and PermissionHandler waits for an answer to each of them.
     * Its count is therefore measured against this array's length, not against unPermissionList.
     */
    String permissions[] = {android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,};

    /**
     * Filled by PermissionChecker with the entries of permissions not yet granted; onCreate only
     * checks whether it is empty.
     */
    List<String> unPermissionList = new ArrayList<String>();
    /**
     * Number of permission answers handled so far; reset to 0 before each request batch.
     */
    int permissionsCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_logo);

        /*初始化SDK用户名*/
        StreamData.CustomName = "1000000040";

        /*初始化Web服务地址*/
        if ("v4.api.umeye.com" != null) {
            StreamData.WebAddress = "v4.api.umeye.com";
        } else {
            StreamData.WebAddress = "v4.api.umeye.com";
        }

        anim = (ImageView) findViewById(R.id.loading_img);
        anim.setVisibility(View.GONE);
        appMain = (AppMain) getApplicationContext();

        //判断加载的主界面，0 传统主页 1 新主页
        int themeStyle = SharedPrefsUtil.getValue(this, "theme", 0);

        // Head type defaults to 1 when nothing is saved. Only the value 2 is announced with a
        // toast and passed to NewAllStreamParser; other values leave the parser as it is.
        AcNativeSetting.specialHead = SharedPrefsUtil.getValue(this,
                "head_type", 1);
        Log.d("AcNativeSetting",
                "OnLogin------- special head type = "
                        + AcNativeSetting.specialHead);
        if (AcNativeSetting.specialHead == 2) {
            Show.toast(getApplicationContext(), "change to Special Head type 2");
            NewAllStreamParser.setHeadType(AcNativeSetting.specialHead);
        }

        //判断加载的主界面，0 传统主页 1 新主页
        appMain.setThemeStyle(themeStyle);

        // Both XML paths sit in the app's data directory, the parent of getFilesDir(), joined with
        // the short names kept in the _1 fields.
        StreamData.ConfigXmlname = getFilesDir().getParent() + "//"
                + StreamData.ConfigXmlname_1;
        StreamData.NodelistXmlname = getFilesDir().getParent() + "//"
                + StreamData.NodelistXmlname_1;

        ConfigXml tmpXml = new ConfigXml();
        try {
            File file = new File(StreamData.ConfigXmlname);

            // With no saved config, the credentials and address stay as set above. A parse error
            // is caught and printed, so startup continues.
            if (file.exists()) {
                tmpXml.parseXml(tmpXml.getXml(StreamData.ConfigXmlname));
                Log.d("tmpXml.username", tmpXml.username);
                // A saved server value containing a colon is ignored and the default web address
                // is kept, so only a value without a port replaces it.
                if (!tmpXml.server.contains(":"))
                    StreamData.WebAddress = tmpXml.server;

                StreamData.UserName = tmpXml.username;
                StreamData.Password = tmpXml.password;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler = new Handler();

        // Must run before the branch below, which reads unPermissionList and phoneSatePermission.
        PermissionChecker();

        ClientCore clientCore = ClientCore.getInstance();
        LogOut.IniteWriteLog(this, null);

        // An existing logged-in session skips permissions, push and server lookup and goes
        // straight to the main screen of the saved style.
        if (clientCore != null && clientCore.IsLogin()) {
            startActivity(new Intent(this, appMain.getThemeStyle() == 1 ? AcMainStyle.class : AcMain.class));
            finish();
        } else {
            // Before Android M, permissions are granted at install, so startup goes straight to
            // push and the server lookup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (unPermissionList.size() > 0) {
                    permissionsCount = 0;
                    // The full array is requested, not just the missing entries, so
                    // PermissionHandler gets one answer per permission and continues startup once
                    // all have arrived. onCreate then returns without contacting the server.
                    requestPermissions(permissions);
                } else {
                    // The IMSI is read only when none is stored yet and phone-state access was
                    // already granted at the check above.
                    if (null == StreamData.imsi || "".equals(StreamData.imsi)) {
                        if (phoneSatePermission) {
                            StreamData.imsi = Utils
                                    .getImsi(getApplicationContext());
                        }
                    }

                    AlarmUtils.openPush(this);
                    // With nothing left to ask, startup continues directly; PermissionHandler
                    // makes the same two calls after a request batch.
                    authUstServerAtUserId(clientCore);
                }
            } else {
                if (null == StreamData.imsi || "".equals(StreamData.imsi)) {
                    if (phoneSatePermission) {
                        StreamData.imsi = Utils
                                .getImsi(getApplicationContext());
                    }
                }

                AlarmUtils.openPush(this);
                authUstServerAtUserId(clientCore);
            }
        }
    }

    /*authUstServer -> Get Server IP*/
    @SuppressLint("HandlerLeak")
    public void authUstServerAtUserId(final ClientCore clientCore) {
        final int languageCode;
        // Stored on appMain before the lookup, so other code using appMain shares this ClientCore.
        appMain.setClientCore(clientCore);

        // Language code for setupHost: 2 when the device language is Chinese, 1 otherwise.
        languageCode = (Utility.isZh(this) ? 2 : 1);

        Log.d("TEST", "clientCore.setupHost imsi = " + StreamData.imsi);
        clientCore.setupHost(this, StreamData.WebAddress, 0,
                StreamData.imsi, languageCode, StreamData.CustomName,
                Utils.getVersionName(this), "", "");// host(地址:端口),类型,
        // UUID, 语言(1 for
        // english, 2 for Chinese),
        // 系列号,版本号,"",""
        clientCore.getCurrentBestServer(this, new Handler() {

                    @Override
                    public void handleMessage(Message msg) {
                        // The reply arrives as a ResponseServer in msg.obj. When it or its header
                        // is null, only msg.what is logged.
                        ResponseServer rs = (ResponseServer) msg.obj;
                        if (rs != null && rs.h != null) {
                            if (rs.h.e == 200) {
                                // Header code 200 means success; for example, pay_ip h with
                                // pay_port 8888 gives payAddress h:8888.
                                StreamData.payAddress = rs.b.pay_ip + ":"
                                        + rs.b.pay_port;
                            } else {
                                Log.e(WebSdkApi_Error, "获取服务器失败! code=" + rs.h.e);
                                Show.toast(AcLogo.this, R.string.connectserverfail);
                            }
                        } else {
                            Log.e(WebSdkApi_Error, "获取服务器失败! error=" + msg.what);
                        }

                        // Reached on success and on every failure alike, so the app always moves
                        // on to the login decision. A failed lookup only leaves payAddress
                        // unchanged.
                        actionToLogin();

                        super.handleMessage(msg);
                    }
                });
    }

    /**
     * Waits 2000 ms, then opens the main screen only if appMain already holds a logged-in
     * PlayerClient and a non-empty node list, otherwise AcLogin. It finishes this activity either
     * way.
     */
    private void actionToLogin() {

        // The worker thread only posts to handler; the delay and the screen switch happen on the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                handler.postDelayed(new Runnable() {

                    public void run() {
                        PlayerClient playerClient = appMain.getPlayerclient();

                        List<PlayNode> nodeList = appMain.getNodeList();

                        if (playerClient != null && playerClient.IsLogin()
                                && nodeList != null && nodeList.size() > 0) {
                            // Theme style 1 opens AcMainStyle; any other value opens AcMain.
                            if (appMain.getThemeStyle() == 1)
                                startActivity(new Intent(AcLogo.this,
                                        AcMainStyle.class));
                            else
                                startActivity(new Intent(AcLogo.this, AcMain.class));
                        } else {
                            startActivity(new Intent(AcLogo.this, AcLogin.class));
                        }

                        finish();
                    }
                }, 2000);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
        anim1.setInterpolator(new LinearInterpolator());
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void PermissionChecker() {
        PackageManager pm = getPackageManager();
        // These two flags use PackageManager.checkPermission for this package. phoneSatePermission
        // decides whether onCreate reads the IMSI without a request.
        sdCardWritePermission = pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getPackageName()) == PackageManager.PERMISSION_GRANTED;
        phoneSatePermission = pm.checkPermission(Manifest.permission.READ_PHONE_STATE,
                getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // Cleared first so that repeated calls do not duplicate entries.
        unPermissionList.clear();

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                unPermissionList.add(permissions[i]);
            }
        }
    }

    @SuppressLint("CheckResult")
    public void requestPermissions(String... permissions) {
        new RxPermissions(this)
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission p) throws Exception {
                        // requestEach emits one Permission per requested name, so each permission
                        // sends one message to PermissionHandler.
                        if (p.granted) {
                            Log.d("PermissionResult", p.name + " is granted.");
                            PermissionHandler.sendEmptyMessage(PERMISSION_OK);
                        } else if (p.shouldShowRequestPermissionRationale) {
                            Log.d("PermissionResult", p.name + AcLogo.this.getResources().getString(R.string.permission_note_1));
                            Message msg = new Message();
                            msg.what = PERMISSION_FAILED;
                            msg.obj = p.name;
                            PermissionHandler.sendMessage(msg);
                        } else {
                            Log.d("PermissionResult", p.name + AcLogo.this.getResources().getString(R.string.permission_note_2));
                            Message msg = new Message();
                            msg.what = PERMISSION_NEVER;
                            msg.obj = p.name;
                            PermissionHandler.sendMessage(msg);
                        }
                    }
                });
    }

    @SuppressLint("HandlerLeak")
    private Handler PermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Counted before the switch, so every answer, granted or not, moves startup forward.
            permissionsCount++;
            switch (msg.what) {
                case PERMISSION_OK:
                    // Any granted permission, not only phone state, triggers this IMSI read when
                    // none is stored. The first success fills it, and later ones skip the read.
                    if (null == StreamData.imsi || "".equals(StreamData.imsi)) {
                        StreamData.imsi = Utils.getImsi(getApplicationContext());
                    }
                    break;
                case PERMISSION_FAILED:
                    Show.toast(getApplicationContext(), msg.obj + AcLogo.this.getResources().getString(R.string.permission_note_1));
                    break;
                case PERMISSION_NEVER:
                    Show.toast(getApplicationContext(), msg.obj + AcLogo.this.getResources().getString(R.string.permission_note_2));
                    break;
            }

            // all requested permissions answered: continue startup
            if (permissionsCount >= permissions.length) {
                ClientCore clientCore = ClientCore.getInstance();
                AlarmUtils.openPush(AcLogo.this);
                authUstServerAtUserId(clientCore);
            }
        }
    };
}
