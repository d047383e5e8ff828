/*
 * Holds process-wide mutable static state for the app: server address and port, login details,
 * local config and favourites file paths, the current recording length, and a node being edited.
 * It also formats that recording length as minutes and seconds.
 */
package com.garlatia.utils;

import com.garlatia.entity.PlayNode;

public class StreamData {

	public static String UMID = "YOUR_UMID";
	public static String CustomName = ""; // 客户用户名
	public static int CustomID = 0; // 客户id
	public static String UserName = ""; // 用户id
	public static String Password = ""; // 密码
	public static boolean isRemenber = false; // 是否记住密码
	public static String ServerAddress = "cloud.example:8300"; // 服务器地址
	public static String defaultServerAddress = "cloud.example:8300";
	public static String payAddress = "";
	public static String WebAddress = "203.0.113.26"; // 网址
	public static int Port = 8300; // 端口
	public static String Caption = ""; // 节点名称
	public static String Version = ""; // 版本号
	/**
	 * Length of the current recording in milliseconds, as GetFileTimeFormatstring divides it by
	 * 60000 and 1000.
	 */
	public static int FileTime = 0;
	public static boolean isService = false; // 是否是本地服务
	public static boolean isAlarmCalling = false; // 是否正在报警呼叫中
	public static String ConfigXmlname = "//data//data//com.HkstreamNat//ConfigXml.xml"; // 配置文件路径
	public static String NodelistXmlname = "//data//data//com.HkstreamNat//NodelistXml.xml"; // 收藏文件路径

	public static String ConfigXmlname_1 = "ConfigXml.xml"; // 配置文件路径
	public static String NodelistXmlname_1 = "NodelistXml.xml"; // 收藏文件路径
	public static String Devicetype = ""; // 默认
	public static String imsi = "";

	public static PlayNode modifiNode = null;

	// 格式化录像显示时间
	public static String GetFileTimeFormatstring() {
		// 显示时长
		String str = "";
		int second = 0;
		int min = 0;
		// Example: FileTime 125500 gives min 2 and second (125500 % 60000) / 1000 = 5, so the
		// result is "2:5", since seconds are not zero-padded.
		min = FileTime / 60000;
		second = (FileTime % 60000) / 1000;
		str = min + ":" + second;
		return str;
	}
}
