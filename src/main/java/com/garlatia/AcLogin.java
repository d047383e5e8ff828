/*
 * Runs the sign-in screen: it fills the form from values held in StreamData, may log in on its own
 * at startup, and lets the user edit the server address in a bottom popup. LoginServer checks the
 * form and shows a progress dialog, then sendLoginRequest hands the credentials to the ClientCore
 * singleton and saves them at once. The reply arrives on LoginUihandler and goes to loginResult.
 * On success that asks for the device list, which GetDevListhandler passes to getDevList.
 * getDevList stores the nodes and user info in AppMain and opens the main screen. The progress
 * dialog is shared across these steps and closes on whichever path ends the attempt.
 */
package com.garlatia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.igexin.sdk.PushManager;
import com.garlatia.entity.Config;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.entity.UserInfo;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.ApplicationUtils;
import com.garlatia.utils.CommonData;
import com.garlatia.utils.ReadXML;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.StreamData;
import com.garlatia.utils.UpdataNewVision;
import com.garlatia.utils.Utility;
import com.garlatia.utils.Utils;
import com.qq.xgdemo.receiver.AlarmUtils;
import com.rview.R;
import com.stream.NewAllStreamParser;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AcLogin extends Activity implements View.OnClickListener {


    protected static final int UPDATA = 0x00;//升级

    protected static final int PUSHSERVICE_ISRUN = 1;//推送判断

    protected static final int OK = -555;

    /**
     * Static, so it outlives a recreated activity; onCreate uses it to start the AppMain
     * log-writer thread only on the first login screen of the process.
     */
    static boolean isFirstLogin = true;

    private AppMain appMain;

    /**
     * Per-user file path; the default value is replaced with a user-prefixed name when a network
     * login is sent.
     */
    public static String memorypath = Config.ROOT + "memory.dat";

    public TextView textForget;// 忘记密码
    public CheckBox cbRemeber;// 记住密码


    private ShowProgress progressDialog;// 登录进度条对话框

    protected Dialog dialog;

    protected String imsi;


    View textRegister;// 注册
    private View server_btn;// 本地连接指定设备
    private static final String LOGININFO = "loginInfo";
    /**
     * Local login sends these fixed credentials instead of the form fields.
     */
    private static final String LOCALUSER = "nologinuser";

    private static final String LOCALPASSWORD = "nologinuser";

    private String mUserID;//保存d的账号
    private String mPassword;//保存的密码

    /**
     * SharedPreferences key recording whether the last login attempt was local.
     */
    public static final String LOGIN_isLocal = "LOGIN_isLocal";


    // 服务器地址弹出窗口
    private PopupWindow pw;
    private Button viewCancel;
    private Button viewSure;
    private EditText txtAddress;

    @SuppressLint("HandlerLeak")
    private Handler LoginUihandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            loginResult(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler GetDevListhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            Log.d("Test", "AcLogin GetDevListHandler ----- ");
            getDevList(msg);
        }
    };

    /**
     * Set on each sendLoginRequest; getDevList later stores it in UserInfo.
     */
    private boolean isLocalMode = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_login);
        appMain = (AppMain) getApplicationContext();
        // Kept true while the login screen is up and reset in getDevList just before the main
        // screen starts.
        AcShowAlarm.isAlaramOnShowing = true;

        editUser = (EditText) findViewById(R.id.et_user);
        editPassword = (EditText) findViewById(R.id.et_password);

        // Setting the password variation switches the field to a monospace font, so the default
        // typeface is restored and copied to the user field to match.
        editPassword.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editPassword.setTypeface(Typeface.DEFAULT);
        editUser.setTypeface(editPassword.getTypeface());

        textRegister = findViewById(R.id.txt_register);


        textForget = (TextView) findViewById(R.id.txt_forget);

        cbRemeber = (CheckBox) findViewById(R.id.ck_login_remenber);
        textRegister.setOnClickListener(this);
        textForget.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_local_login).setOnClickListener(this);
        findViewById(R.id.log_btn).setOnClickListener(this);
        server_btn = findViewById(R.id.server_btn);
        server_btn.setOnClickListener(this);

        // 获取底部PopupWindow视图
        View view = LayoutInflater.from(this).inflate(R.layout.popup, null);
        view.setBackgroundResource(R.drawable.popup_bg);
        // 获取控件
        viewSure = (Button) view.findViewById(R.id.button1_sure);
        viewCancel = (Button) view.findViewById(R.id.button2_cancel);
        txtAddress=(EditText) view.findViewById(R.id.server_id);
        viewCancel.setOnClickListener(this);
        viewSure.setOnClickListener(this);

        // 实例化PopupWindow并设置宽度和高度
        pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // This background is replaced a few lines below; only the last setBackgroundDrawable call
        // takes effect.
        pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_bg));
        pw.setFocusable(true);
        // 设置点击弹出Popup Window 窗体之外的地方，Popup Window窗体消失。
        pw.setBackgroundDrawable(new BitmapDrawable());
        // 设置可以通过Touch事件关闭弹出Popup Window 窗体
        pw.setOutsideTouchable(true);

        // Must run after every view field is bound, because it writes to them and may start a
        // login at once.
        initeDate();

        Utility.isDayOrMonthFirstStart(this);

        // Pre-fills the popup with the current address so an unchanged confirm can be detected and
        // ignored.
        txtAddress.setText(StreamData.WebAddress);

        if (isFirstLogin) {
            isFirstLogin = false;//第一次登录
            // Starting an already started thread throws IllegalThreadStateException; the catch
            // keeps that from ending onCreate.
            try {
                appMain.getWriteLogThread().start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 准备数据
     */
    @SuppressLint("CheckResult")
    void initeDate() {
        mUserID = StreamData.UserName;
        mPassword = StreamData.Password;
        // The username always comes back, but the password does so only when the remember box is
        // ticked. At this point its state still comes from the layout, because auto-login ticks it
        // later.
        editUser.setText(mUserID);
        CharSequence text = editUser.getText();
        // Moves the cursor to the end of the restored username.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        if (cbRemeber.isChecked()) {
            editPassword.setText(mPassword);
        }

        // Permission is asked only while no IMSI is cached. The Rx request is asynchronous, so
        // Utils.getImsi below runs before the user answers.
        if(StreamData.imsi == null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.d("PermissionResult", "App have no permission to write files.");
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    Show.toast(this, "App have no permission to write files.");
                } else {
                    new RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE).subscribe(new
                            Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if (aBoolean) {
                                        // yes
                                        Log.d("PermissionResult", "2131558764");
                                    } else {
                                        // no
                                        Show.toast(AcLogin.this, R.string.permission_storage_note_2);
                                        Log.d("PermissionResult", "2131558765");
                                    }
                                }
                            });
                }
            }
        }

        // Read even without the permission; the value is cached in StreamData so later calls skip
        // the request.
        imsi = Utils.getImsi(this);
        StreamData.imsi = imsi ;

        try {
            StreamData.Version = Utils.getVersionName(this);
            String info = "versionName:" + StreamData.Version + ",imsi:" + imsi;
            Log.i(LOGININFO,info);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Defaults to 1; loginResult switches the stream parser only when this is 2.
        AcNativeSetting.specialHead = SharedPrefsUtil.getValue(
                this, "head_type", 1);

        boolean isAutoLoginFromLogout = getIntent().getBooleanExtra("isFromLogout", false);// 判断是否是从退出界面跳转过来

        String isLocal = getString(R.string.local_mode);

        // A build whose local_mode string is "true" skips the form and logs in locally right away.
        if("true".equals(isLocal)){
            LoginServer(true) ;
        }else {
            // 自动登录
            if (!isAutoLoginFromLogout) {

                SharedPreferences sharedPreferences = getSharedPreferences(
                        AcAccountManage.class.getSimpleName(),
                        Context.MODE_PRIVATE);

                // The "auto" flag is written by SaveLoginInfotoXml from the remember box, so
                // ticking "remember" also turns on auto-login next time.
                int judge_autoLogin = sharedPreferences.getInt("auto", 0);// 从xml中获得自动登录的保存状态
                if (judge_autoLogin == 1) {//保存的自动登录
                    isAutoLogin = true;
                    cbRemeber.setChecked(true);
                    editPassword.setText(mPassword);
                    LoginServer(false) ;//开始登录
                }
            }
        }

    }

    @Override
    protected void onResume() {

        super.onResume();


    }

    // 换用户名回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the register screen started from onClick; its result puts the new name
        // into the form.
        if (requestCode == 1 && data != null) {
            String name = data.getStringExtra("name");
            editUser.setText(name + "");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public int getLanguage() {
        // Returns 1 by default, 2 for Chinese and 4 for German. German is tested last, so it wins
        // if both checks were true.
        int language = 1;// 其他語言
        if (Utility.isZh(this)) {
            language = 2;
        }
        if (Utility.isDe(this)) {
            language = 4;
        }
        return language;
    }

    //按钮点击
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_register:// 注册
                startActivityForResult(new Intent(this, AcRegister.class), 1);
                break;
            case R.id.txt_forget:// 忘记密码
                String user = editUser.getText().toString();
                startActivity(new Intent(this, AcForgetPassword.class)
                        .putExtra("user", user));
                break;
            case R.id.btn_login://网络登录
                LoginServer(false);
                break;
            case R.id.btn_local_login://本地登录
                LoginServer(true);
                break;
            case R.id.server_btn:// Ap模式连接（本地模式，隐藏）
                startActivity(new Intent(this, AcApWifiSetting.class));
                break;
            case R.id.log_btn:
                pw.showAtLocation(v, android.view.Gravity.BOTTOM, 0, 0);
                break;

            /**
             * 对话框
             */
            case R.id.button1_sure:
                pw.dismiss();
                // An empty entry or the current address leaves the connection untouched; the popup
                // has already been dismissed either way.
                String str = txtAddress.getText().toString().trim();
                if (TextUtils.isEmpty(str))
                    return;
                if(str.equals(StreamData.WebAddress))
                    return ;
                StreamData.WebAddress = str;
                StreamData.isRemenber = cbRemeber.isChecked();
                ClientCore client = ClientCore.getInstance();
                // The old client is released and its best-server data cleared before setupHost
                // points it at the new address; getCurrentBestServer then runs with a handler that
                // ignores the reply.
                client.RelaseClient();
                client.setCurrentBestServer(this, "", 0, "", 0, "", 0);
                client.setupHost(this,
                        StreamData.WebAddress, 0, StreamData.imsi,
                        getLanguage(), StreamData.CustomName,
                        Utils.getVersionName(this), "", "");
                client.getCurrentBestServer(this, new Handler());//设置主机
                // Saves the new address with the current credentials so it persists across
                // restarts.
                writeToXML();
                appMain.setClientCore(client);
                break;
            case R.id.button2_cancel:
                pw.dismiss();

                break;
        }
    }


    // 登录服务器
    public void LoginServer(boolean isLocal) {
        if (CheckInput(isLocal)) {
            if(!isLocal){
                // Only network login needs connectivity; local login goes ahead offline.
                if(!ApplicationUtils.netState(this)){
                    Show.toast(this, R.string.net_error);
                    return;
                }
            }

            // Created lazily once and reused by every later attempt; it cannot be cancelled by
            // touching outside, so it stays until a result path dismisses it.
            if (progressDialog == null) { // 进度条对话框
                progressDialog = new ShowProgress(this);
                progressDialog.setMessage(R.string.loging);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.show();
            final String[] serverNames = StreamData.ServerAddress.split(":");

            final String server = serverNames[0];
            final int port = Integer.parseInt(serverNames[1]);

            final String userId = isLocal ? LOCALUSER : editUser.getText()
                    .toString();
            final String password = isLocal ? LOCALPASSWORD : editPassword
                    .getText().toString();

            // Kept for getDevList, which builds UserInfo and the user directory from it.
            mUserID = userId;
            sendLoginRequest(server, port, userId, password, isLocal);
        }

    }

    void sendLoginRequest(final String server, final int port, final String userId, final String password, final boolean isLocal) {

        ClientCore client = ClientCore.getInstance();


        isLocalMode = isLocal;

        //设置好主机信息后才能发出相关的命令
        if (isLocalMode){
            client.setLocalList(true);
            client.loginServerAtUserId(AcLogin.this, userId, password,
                    LoginUihandler);
        }else{
            client.loginServerAtUserId(AcLogin.this, userId, password,
                    LoginUihandler);
            // For user "alice" this becomes Config.ROOT + "alicememory.dat".
            memorypath = Config.ROOT + userId +
                    "memory.dat";
        }

        // Saved as soon as the request is sent, before the server answers, so failed credentials
        // are stored too.
        SaveLoginInfotoXml(isLocal);//保存配置信息到文件
    }


    /**
     * 检查输入內容是否合法
     *
     * @return
     */
    public boolean CheckInput(boolean isLocal) {

        // Local login uses the fixed credentials, so empty form fields are accepted.
        if(!isLocal){
            if (TextUtils.isEmpty(editUser.getText().toString())) {
                Show.toast(this, R.string.enter_user_name);
                return false;
            }
            if (TextUtils.isEmpty(editPassword.getText().toString())) {
                Show.toast(this, R.string.enter_password);
                return false;
            }
        }

        return true;
    }

    public EditText editUser;
    public EditText editPassword;
    boolean isAutoLogin;

    /**
     * 保存用户信息
     * <p/>
     * 保存账号密码到xml
     */
    private void SaveLoginInfotoXml(boolean isLocal) {

        // Copies the form fields, not the fixed local credentials, even when the login is local.
        StreamData.UserName = editUser.getText().toString();
        StreamData.Password = editPassword.getText().toString();
        StreamData.isRemenber = cbRemeber.isChecked();

        SharedPreferences.Editor editor = getSharedPreferences(AcAccountManage.class.getSimpleName(), 0).edit();
        // The remember box doubles as the auto-login flag read back in initeDate.
        int isAuto = cbRemeber.isChecked()?1:0;
        editor.putInt("auto", isAuto);

        if(isLocal){
            editor.putBoolean(LOGIN_isLocal,true);
        }else{
            editor.putBoolean(LOGIN_isLocal,false);
        }

        // commit writes synchronously, so the flags are on disk before writeToXML runs.
        editor.commit();

        writeToXML();

    }

    //保存到配置文件
    public static void writeToXML() {
        // Builds a one-item XML document by hand from the StreamData values; they are inserted
        // as-is with no escaping.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("<root>");
        strBuilder.append("\n");
        strBuilder.append("<Item server=\"");
        strBuilder.append(StreamData.WebAddress);
        strBuilder.append("\" username=\"");
        strBuilder.append(StreamData.UserName);
        strBuilder.append("\" password=\"");
        strBuilder.append(StreamData.Password);
        strBuilder.append("\" imsi=\"");
        strBuilder.append(StreamData.imsi);
        strBuilder.append("\" remember=\"");
        strBuilder.append(StreamData.isRemenber);
        strBuilder.append("\"/>");
        strBuilder.append("\n");
        strBuilder.append("</root>");

        try {
            // Deleting and recreating the file replaces earlier content fully instead of
            // overwriting it in place.
            File file = new File(StreamData.ConfigXmlname);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            // The file holds the password: only the app may read or write it.
            file.setReadable(false, false);
            file.setReadable(true, true);
            file.setWritable(false, false);
            file.setWritable(true, true);
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            // getBytes uses the platform default charset.
            byte byteArray[] = strBuilder.toString().getBytes();
            raf.write(byteArray, 0, byteArray.length);
            raf.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }


    @SuppressLint("HandlerLeak")
    public void loginResult(Message msg){



        Log.d("AcNativeSetting", "OnLogin------- special head type = " + AcNativeSetting.specialHead);
        // Head type 2 is applied to the stream parser before the login result is handled, with a
        // toast to confirm it.
        if(AcNativeSetting.specialHead == 2) {
            Show.toast(getApplicationContext(), "change to Special Head type 2");
            NewAllStreamParser.setHeadType(AcNativeSetting.specialHead);
        }
        ClientCore client = ClientCore.getInstance();
        ResponseCommon response = (ResponseCommon) msg.obj;
        // A missing response or header counts as a call failure, handled in the final else.
        if (response != null && response.h != null) {
            int code = response.h.e;
           if (code == 200) {
                // On success the progress dialog stays open until GetDevListhandler closes it when
                // the device list arrives.
                client.getNodeList(response.isLocalLogin, "",0,0, GetDevListhandler);

                // The push client id is stored for AlarmUtils and sent to the server so alarms can
                // reach this device.
                String client_token = PushManager.getInstance().getClientid(this);
                AlarmUtils.GETUI_CID = client_token;
                Log.d("AcLogin", "UserPush client_token = " + client_token);

                //设置后台的推送
                client.setPushToken(client_token);
                // The push-setting result is only logged; login goes on whether it succeeds or
                // not.
                client.setUserPush(1,getLanguage(), client_token, 2, 0, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ResponseCommon responseSetUser = (ResponseCommon) msg.obj;
                        if (responseSetUser != null) {

                            if (responseSetUser.h != null
                                    && responseSetUser.h.e == 200) {
                                Log.i("setUserPush",
                                        "设置用户推送成功");
                                return;
                            }
                        }
                        Log.i("setUserPush", "设置用户推送失败");
                    }
                });
                return;
            }else if(code == 406){	//用户ID错误
                progressDialog.dismiss();
                Log.e("loginServerAtUserId", "登录失败! 用户名错误");
                Show.toast(this, R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR);
            }else if(code == 512){	//用户密码错误
                progressDialog.dismiss();
                Log.e("loginServerAtUserId", "密码错误");
                Show.toast(this, R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR);
            }else {    //登录失败
                progressDialog.dismiss();
                Log.e("loginServerAtUserId", "登录失败!code=" + response.h.e);
                Show.toast(AcLogin.this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
            }
        } else {
            // msg.what is logged because there is no response code to show.
            progressDialog.dismiss();
            Log.e("loginServerAtUserId", "登录失败! error=" + msg.what);
            Show.toast(this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
        }
    }

    void getDevList(Message msg){

        // A defaultServerAddress value in the app meta-data overrides StreamData's default; an
        // empty value leaves it unchanged.
        String defaultServerAddress = ReadXML.ReadAppMetaData(this, "defaultServerAddress");
        if(!TextUtils.isEmpty(defaultServerAddress)){
            StreamData.defaultServerAddress = defaultServerAddress ;
        }

        ResponseDevList response = (ResponseDevList) msg.obj;
        Log.d("Test", "AcLogin ResponseDevList" + (response != null ? response.toJsonString() : null) );
        if (response != null && response.h != null) {
            int code = response.h.e;
            // Only code 200 moves on to the main screen; any other result is just logged and
            // leaves the user on the login form.
            if (code == 200) {
                List<DevItemInfo> dataList = response.b.nodes;
                List<PlayNode> nodeList = new ArrayList<PlayNode>() ;

                PlayNode node ;
                DevItemInfo itemInfo ;
                for (int i = 0; i < dataList.size(); i++ ) {
                    itemInfo = dataList.get(i) ;
                    // Null entries are skipped, so the node list can be shorter than the reply and
                    // its indexes no longer match dataList.
                    if(itemInfo==null)continue;
                    node = PlayNode.ChangeData(itemInfo) ;
                    Log.d("Test", "nodeList[" + i + "] = "+ node.getName());
                    nodeList.add(node);
                }

                // Links child nodes to their parents in the new list before it is shared through
                // AppMain.
                CommonData.GetChildrenRoute(nodeList);//获取子列表

                appMain.setNodeList(nodeList);

                // Passes the raw reply list, not the converted nodes, to ClientCore.
                ClientCore.getInstance().preConnectDev(dataList, 10);

                // Built from the server address, the user ID kept in LoginServer, the IMSI and the
                // local flag; the password slot is left empty.
                UserInfo mUserInfo = new UserInfo(StreamData.defaultServerAddress,mUserID, "", imsi, 8300, isLocalMode);
                appMain.setUserInfo(mUserInfo);

                Config.InitUserDir(StreamData.defaultServerAddress, mUserID, "" );

                // Theme style 1 opens AcMainStyle; any other value opens AcMain.
                Intent intent = new Intent(AcLogin.this, appMain.getThemeStyle() == 1 ? AcMainStyle.class : AcMain.class);
                AcShowAlarm.isAlaramOnShowing = false;

                startActivity(intent);
                // Finishing removes the login screen from the back stack, so Back from the main
                // screen does not return here.
                finish();
            } else {
                Log.e("getNodeList", "获取设备列表失败!code=" + response.h.e);

            }
        } else {
            Log.e("getNodeList", "获取设备列表失败! error=" + msg.what);
        }
    }

}
