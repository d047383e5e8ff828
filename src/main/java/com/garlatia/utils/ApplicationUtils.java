package com.garlatia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ApplicationUtils {
	/** Whether the network is up; players poll their states only while true. */
	public static boolean netOK = true;

	public static boolean netState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return netOK = info != null && info.isConnected();
	}
}
