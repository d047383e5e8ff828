/*
 * Shows the SSID of the current Wi-Fi connection and lets the user refresh it, open the system
 * Wi-Fi settings, or go on to AcWifiTool. On create it records the Wi-Fi permission state, checks
 * both location permissions, and on Android M or newer asks for the missing ones, sometimes after
 * a dialog. The two static permission states are shared by every instance. They are written by
 * checkPermissionState and onRequestPermissionsResult and read by the "set up" link's click
 * handler. onResume reads the connection again, so the label is current after the user comes back
 * from system settings.
 */
package com.garlatia;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlatia.entity.MyDialog;
import com.garlatia.entity.Show;
import com.garlatia.utils.Utility;
import com.rview.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the SSID of the current Wi-Fi connection. It can refresh that label and open the system
 * Wi-Fi settings. It moves on to the Wi-Fi tool (AcWifiTool) only when both permission states are 1 and the
 * active network is Wi-Fi.
 */
public class AcApWifiSetting extends FragmentActivity {

    /**
     * Short names of location permissions that are not granted and for which the platform gives no
     * rationale; it is rebuilt on each permission check and joined into the dialog message.
     */
    List<String> permissionsNeeded;
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 100;
    FragmentTransaction transaction;
    private TextView tv_current_wifi ;
    private Button btnRefresh;
    private Button btnToSysWifi,back;
    private TextView toSetAp;
    private WifiManager wifiManager;
    //定义WifiInfo对象

    private WifiInfo wifiInfo;
    /**
     * Starts at -2, which checkPermissionState and onRequestPermissionsResult never assign; the
     * click handler treats any value other than 1 or 0 as the final "else" case.
     */
    private static boolean isSetByIp =false;
    private static int wifiPermissionState=-2,gpsPermissionState=-2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_ap_wifi_setting);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Runs before the connection info is read, so the permission dialog or request starts on
        // the first create.
        checkPermissionState();
        if (wifiManager != null)
        {

            /**
             * 获取wifi连接信息
             * */
            wifiInfo = wifiManager.getConnectionInfo();
            Log.i("wifiInfo",wifiInfo.toString());
            Log.i("SSID",wifiInfo.getSSID());	//获取SSID
            Log.i("AcApWifiSetting","wifiInfo.ipAddress = "+ intToIpAddress(wifiInfo.getIpAddress()));

        }

        // initEvent reads wifiInfo for the label, so it must run after the connection info is read
        // above.
        initView();
        initEvent();
    }


    private void initView(){
        tv_current_wifi= (TextView) findViewById(R.id.tv_current_wifi);
        btnRefresh=(Button)findViewById(R.id.btn_wifi_refresh);
        btnToSysWifi=(Button)findViewById(R.id.btn_to_sys_wifi_settings);
        toSetAp = (TextView)findViewById(R.id.steup_to_connect_wifi);
        back = (Button)findViewById(R.id.btn_wifi_back);
    }

    private void initEvent()
    {
        /**
         * 获取当前wifi状态
         * */
        String currentWifiState=getResources().getString(R.string.current_wifi) + wifiInfo.getSSID();
        tv_current_wifi.setText(currentWifiState);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshWifiState();
            }
        });

        //直接跳转到系统设置页面
        btnToSysWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // The platform's Wi-Fi settings action, which every device's Settings app exports.
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        // setFlags replaces all paint flags with the underline flag alone, so anti-aliasing is
        // turned back on in the next step.
        toSetAp.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        toSetAp.getPaint().setAntiAlias(true);
        toSetAp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branches are checked in order: both states 1, then Wi-Fi state 0, then
                // location state 0, otherwise the general note. With both at 1 the tool opens only
                // if the active network is Wi-Fi.
                if(wifiPermissionState== 1 && gpsPermissionState ==1) {
                    if(!isWifi(AcApWifiSetting.this)) {
                        Show.toast(AcApWifiSetting.this, R.string.open_wifi_please);
                        return;
                    }
                    Intent i = new Intent(AcApWifiSetting.this, AcWifiTool.class);
                    startActivity(i);
                }else if (wifiPermissionState == 0){
                    Show.toast(AcApWifiSetting.this, "WIFI" + getString(R.string.permission_note_1));

                }else if (gpsPermissionState == 0){
                    Show.toast(AcApWifiSetting.this, "LOCATION" + getString(R.string.permission_note_1));
                }else
                    Show.toast(AcApWifiSetting.this, getString(R.string.permission_note_4));
            }
        });
    }
    private void checkPermissionState()
    {
        // Only this line writes the Wi-Fi state; the permission result callback changes only the
        // location state.
        wifiPermissionState = Utility.PermissionCheck(this, Manifest.permission.ACCESS_WIFI_STATE);
        final List<String> permissionsList = new ArrayList<>();
        permissionsNeeded = new ArrayList<>();

        // addPermission returns false only when the permission is missing and no rationale is
        // offered. Such permissions go into permissionsNeeded and cause the dialog below.
        final boolean hasFine = addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
        final boolean hasCoarse = addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);

        if (!hasFine)
            permissionsNeeded.add("FINE_LOCATION");
        if (!hasCoarse)
            permissionsNeeded.add("COARSE_LOCATION");

        // The location state is set to 1 only when both permissions are already granted; otherwise
        // it keeps its earlier value until the request result arrives.
        if (permissionsList.isEmpty())
            gpsPermissionState = 1;

        // Runtime requests exist only from Android M; on older versions nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsList.size() > 0) {
                if (permissionsNeeded.size() > 0) {
                    // Need Rationale
                    String message = getResources().getString(R.string.permission_note_3) + permissionsNeeded.get(0);
                    for (int i = 1; i < permissionsNeeded.size(); i++)
                        message = message + ", " + permissionsNeeded.get(i);

                    // Cancel only dismisses the dialog, so no request is made and the location
                    // state stays as it was.
                    MyDialog dialog = new MyDialog.Builder(this)
                            .setMessage(message)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    ActivityCompat.requestPermissions(AcApWifiSetting.this, permissionsList.toArray(new String[permissionsList.size()]),
                                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();

                    if(!dialog.isShowing()){
                        dialog.show();
                    }
                    // Returning here keeps the request below from firing while the dialog is up;
                    // the OK button makes the request instead.
                    return;
                }
                ActivityCompat.requestPermissions(AcApWifiSetting.this, permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        }
    }

    /**
     * Adds the permission to the list whenever it is not granted. It returns true if the
     * permission is granted, or if it is missing but the platform would show a rationale for it.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(AcApWifiSetting.this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            Log.d("PermissionResult","current permissionList's size is " + permissionsList.size());
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(AcApWifiSetting.this, permission))
                return false;
        }
        return true;
    }

    /**
     * Gets WifiManager again and rewrites the label; when the manager is null, the label keeps its
     * old text.
     */
    public void refreshWifiState()
    {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null)
        {
            /**
             * 获取wifi连接信息
             * */
            wifiInfo = wifiManager.getConnectionInfo();
            /**
             * 获取当前wifi状态
             * */
            String currentWifiState=getResources().getString(R.string.current_wifi) + wifiInfo.getSSID();
            tv_current_wifi.setText(currentWifiState);

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the label changes after
        // a visit to system settings.
        refreshWifiState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // Every entry starts as granted, so a permission missing from the result arrays
                // counts as granted. Only the Wi-Fi state and fine location decide the outcome;
                // coarse location is recorded but not checked.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.ACCESS_WIFI_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                    && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        )
                {
                    // Only the location state changes here; wifiPermissionState keeps the value
                    // set in checkPermissionState.
                    gpsPermissionState = 1;
                    Show.toast(this, "WIFI" + getString(R.string.permission_note_0));
                }
                else
                {
                    gpsPermissionState = 0;
                    Show.toast(this,"WIFI" + getString(R.string.permission_note_1));
                }

            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Formats an IPv4 address whose lowest byte holds the first octet as dotted text.
     * */

    public static String intToIpAddress(long ipAddress)
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append(ipAddress & 0xFF).append(".");
        // The shift binds tighter than the mask, so this is 0xFF & (ipAddress >> 8). Masking also
        // drops the sign bits left when a negative int is widened to long.
        buffer.append(0xFF & ipAddress >> 8).append(".");
        buffer.append(0xFF & ipAddress >> 16).append(".");
        buffer.append(0xFF & ipAddress >> 24);
        return buffer.toString();
    }


    /**
     * Returns true only when there is an active network and its type is TYPE_WIFI; a missing
     * ConnectivityManager or no active network gives false.
     */
    private static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager==null){
            return false;
        }else{
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
        }

        return false;
    }



}
