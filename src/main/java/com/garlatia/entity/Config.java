/*
 * Holds the storage root on external storage and the snapshot and video directories derived from
 * it; InitUserDir moves both under a per-user folder and creates them.
 */
package com.garlatia.entity;

import android.os.Environment;

import java.io.File;

public class Config {
	public static final String ROOT = Environment.getExternalStorageDirectory() + "/Yes-Original/";
	public static String UserImageDir = ROOT + "snapshot/";
	public static String UserVideoDir = ROOT + "videorecord/";

	/**
	 * Only user affects the paths; server and the third argument are not read.
	 */
	public static void InitUserDir(String server, String user, String unused) {
		UserImageDir = ROOT + user + "/snapshot/";
		UserVideoDir = ROOT + user + "/videorecord/";
		new File(UserImageDir).mkdirs();
		new File(UserVideoDir).mkdirs();
	}
}
