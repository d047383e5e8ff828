/*
 * Lets the user enter a Wi-Fi name and password and passes both to AcWifiScanQr as the "ssid" and
 * "pass" extras. On creation it starts a background task that switches Wi-Fi on when WifiAdmin
 * reports no network and waits for enabling to finish. The task then reads the current connection
 * and puts its SSID into the name field, where the user can confirm or edit it.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.garlatia.utils.WifiAdmin;
import com.rview.R;

public class AcWifiTool extends Activity {

	public static Context context;
	EditText etSsid,etPass;
	WifiAdmin wifiAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_tool);
		context = this;
		etSsid=(EditText) findViewById(R.id.txt_wifi_ssid);
		etPass=(EditText) findViewById(R.id.txt_wifi_pass);
		findViewById(R.id.wifi_tool_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String ssid=etSsid.getText().toString(),pass=etPass.getText().toString();
				// Both fields are required; if either is empty the tap does nothing and shows no
				// message.
				if(TextUtils.isEmpty(ssid)||TextUtils.isEmpty(pass))return;
				startActivity(new Intent(AcWifiTool.this, AcWifiScanQr.class).putExtra("ssid", ssid).putExtra("pass",pass));
			}
		});
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		new WifiThread().execute();
	}
	
	class WifiThread extends AsyncTask<Void, Integer, Void>{
		/**
		 * Stays empty when no connection info is returned, which clears the name field in
		 * onPostExecute.
		 */
		String ssid="";
		@Override
		protected Void doInBackground(Void... params) {
			if(!wifiAdmin.checkNetWorkState()){
				publishProgress(0);			
				// Each poll sleeps 500 ms, so the limit of 30 polls caps the wait near 15 seconds;
				// if OpenWifi returns false there is no wait at all.
				int timeOut = 0;
				if (wifiAdmin.OpenWifi()) {
					// wait up to 30 polls for wifi to finish enabling
					while ((wifiAdmin.getWifiState() == WifiManager.WIFI_STATE_ENABLING) &&(timeOut < 30))
					{
						try {
							Log.i("getWifiState", "wifiAdmin.getWifiState():"+wifiAdmin.getWifiState());
							Thread.currentThread().sleep(500);
							timeOut++;
						} catch (InterruptedException e) {
						}
					}
				} 
			}
			WifiInfo winfo = wifiAdmin.getConnectInfo();
			wifiAdmin.getScanResult();
			if(winfo != null)
				ssid = winfo.getSSID();
			return null;
		}
		
		protected void onPostExecute(Void result) {
			etSsid.setText(ssid+"");
			super.onPostExecute(result);		
		}
		
		@Override
		protected void onPreExecute() {
			// Created on the UI thread before doInBackground runs, which uses it from its first
			// line.
			wifiAdmin = new WifiAdmin(AcWifiTool.this);
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			values[0].intValue();
		
			super.onProgressUpdate(values);
		}
	}
}
