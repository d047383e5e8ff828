/*
 * Thin wrapper around the system WifiManager, taken from the application context, for checking and
 * switching Wi-Fi, reading the current connection and scanning.
 */
package com.garlatia.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiAdmin {
	private final WifiManager wifi;

	public WifiAdmin(Context context) {
		wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** Whether Wi-Fi is switched on. */
	public boolean checkNetWorkState() {
		return wifi.isWifiEnabled();
	}

	public boolean OpenWifi() {
		// Short-circuits: when Wi-Fi is already on it returns true without asking the system to
		// enable it.
		return wifi.isWifiEnabled() || wifi.setWifiEnabled(true);
	}

	public int getWifiState() {
		return wifi.getWifiState();
	}

	public WifiInfo getConnectInfo() {
		return wifi.getConnectionInfo();
	}

	/** Starts a scan and returns the last results. */
	public List<ScanResult> getScanResult() {
		// startScan only requests a scan, so the list returned can be from an earlier scan.
		wifi.startScan();
		return wifi.getScanResults();
	}
}
