/*
 * Shared constants: byte message codes 0x11 to 0x15 for new data and for add and delete results,
 * default server host, port and login values, a UMID value, and the snapshot and video-record
 * directories.
 */
package com.garlatia.utils;

public class Constants {
	public static final byte NEW_DATA = 0x11;
	public static final byte DELETE_FAILED = 0x12;
	public static final byte DELETE_SUCCEED = 0x13;
	public static final byte ADD_FAILED = 0x14;
	public static final byte ADD_SUCCEED = 0x15;

	public static String server = "app.umeye.cn";
	public static int port = 8300;
	public static String user = "admin";
	public static String password = "";

	public static String UMID = "YOUR_UMID";

	public static String UserImageDir = "sdcard/snapshot";
	public static String UserVideoDir = "sdcard/videorecord";

}
