// Stands in for the cameras and DVRs behind the vendor SDK: a static, thread-safe, in-process simulation of their state.
package com.Player.Core;

import android.graphics.Bitmap;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.websocket.FakeCloud;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class FakeDevices {
	/** Op 2 resolution codes (index = code - 1): 1080P 720P D1 HD1 BCIF CIF QCIF VGA QVGA SVCD QQVGA SXVGA UXGA 960H, 16:9 sensor. */
	public static final int[][] RES = {{1920, 1080}, {1280, 720}, {704, 576}, {704, 288}, {528, 288}, {352, 288}, {176, 144},
			{640, 360}, {320, 180}, {480, 480}, {160, 90}, {1280, 960}, {1600, 1200}, {960, 576}};
	public static volatile long rebootMillis = 3000;
	public static volatile File snapshotDir = new File(System.getProperty("java.io.tmpdir"), "fake-devices");
	private static final List<Device> devices = new ArrayList<>();

	public static final class Channel {
		public int index;
		public int mainW = 1280, mainH = 720, mainFps = 25, subW = 640, subH = 360, subFps = 15;
		public boolean motion; public int motionLevel = 2; public boolean flip;
		public int mainRes = 2, subRes = 8, mainQuality = 2, subQuality = 3;
		public boolean mainAudio = true, subAudio;
		public int[] mainResList = {1, 2, 3, 14}, subResList = {3, 6, 8, 9};
		public boolean cover, videoLoss;
		/** Op 106: plan[week 0..6][segment] = {start s, end s, general, inputalarm, motion, analyalarm (-1 unsupported)}. */
		public int[][][] plan = new int[7][][];
		/** Op 106 record switch per stream (0 main, 1 sub): 0 off, 1 manual, 2 by plan. */
		public int[] record = {2, 0};

		Channel(int i) {
			index = i;
			for (int w = 0; w < 7; w++) plan[w] = new int[][]{{0, 86340, 1, 0, 0, -1}, {0, 0, 0, 0, 0, -1}, {0, 0, 0, 0, 0, -1}, {0, 0, 0, 0, 0, -1}};
		}
	}

	public static final class Wifi {
		public String ssid, pwd; public int signal;
		public Wifi(String ssid, String pwd, int signal) { this.ssid = ssid; this.pwd = pwd; this.signal = signal; }
	}

	public static final class Device {
		public String umid = ""; public String ip = ""; public int port; public int vendorId;
		public String user; public String pwd; public volatile boolean online = true; public String name;
		public final List<Channel> channels = new ArrayList<>();
		/** device clock = phone clock + clockOffset (ms); Op 3, Op 12 and CameraGet/SetDevTime share it */
		public long clockOffset;
		public String timeZone = zoneName(TimeZone.getDefault()); public int timeType = 1;
		public final List<String> ntpServers = new ArrayList<>(List.of("pool.ntp.org:123", "time.nist.gov:123", "time.windows.com:123"));
		public int dateFormat, separator = 1, timeFormat, language, videoFormat, harddisk, bootWizard = 1;
		public int dhcp; public String lanIp, netmask = "255.255.255.0", gateway, dns1, dns2 = "8.8.8.8";
		public int tcpPort, httpPort = 80, clientPort, mtu = 1500;
		public String model, sysVersion = "V4.02.R11.00011", externVersion = "V1.0.3", publishDate = "2019-06-18",
				p2pVersion = "V2.1.6", build = "2019-06-18";
		public int cloudState, cloudFail;
		public final List<Wifi> wifi = new ArrayList<>(List.of(new Wifi("Home-2.4G", "12345678", 86),
				new Wifi("Office", "office2024", 61), new Wifi("Guest", "", 40)));
		public String wifiJoined = "";
		/** Operations this device answers with Result -1 (not supported). */
		public final java.util.Set<Integer> unsupported = new java.util.HashSet<>();

		public long now() { return System.currentTimeMillis() + clockOffset; }

		public TimeZone zone() { return TimeZone.getTimeZone(timeZone.isEmpty() ? "GMT" : timeZone); }

		public String serial() { return umid.isEmpty() ? "D" + Integer.toHexString((ip + ":" + port).hashCode()).toUpperCase() : umid; }
	}

	/** "GMT+08:00" form used by the time-zone picker. */
	public static String zoneName(TimeZone z) {
		int m = z.getOffset(System.currentTimeMillis()) / 60000;
		return String.format("GMT%s%02d:%02d", m < 0 ? "-" : "+", Math.abs(m) / 60, Math.abs(m) % 60);
	}

	private static Device make(String umid, String ip, int port, String user, String pwd, int channels) {
		Device d = new Device();
		d.umid = umid == null ? "" : umid; d.ip = ip == null ? "" : ip; d.port = port; d.user = user; d.pwd = pwd;
		d.name = d.umid.isEmpty() ? d.ip : d.umid;
		for (int i = 0; i < Math.max(1, channels); i++) d.channels.add(new Channel(i));
		int h = Math.abs((d.umid + d.ip + port).hashCode());
		d.lanIp = d.ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") ? d.ip : "192.168.1." + (100 + h % 150);
		d.gateway = d.lanIp.substring(0, d.lanIp.lastIndexOf('.')) + ".1"; d.dns1 = d.gateway;
		d.tcpPort = port > 0 ? port : 34567; d.clientPort = d.tcpPort + 1;
		d.model = channels > 1 ? "DVR-" + channels + "CH" : "IPC-1080P";
		d.cloudState = d.umid.isEmpty() ? 0 : 2;
		devices.add(d);
		return d;
	}

	public static synchronized Device add(String umid, String user, String pwd, int channels) {
		return make(umid, "", 0, user, pwd, channels);
	}

	public static synchronized Device addDirect(String ip, int port, String user, String pwd, int channels) {
		return make("", ip, port, user, pwd, channels);
	}

	public static synchronized Device find(String deviceIdString) {
		TDevNodeInfor i = TDevNodeInfor.changeToTDevNodeInfor(deviceIdString, 0);
		return i == null ? null : i.pDevId.isEmpty() ? byAddr(i.pAddress, i.devport) : byUmid(i.pDevId);
	}

	public static synchronized Device byUmid(String umid) {
		for (Device d : devices) if (!d.umid.isEmpty() && d.umid.equals(umid)) return d;
		return null;
	}

	public static synchronized Device byAddr(String ip, int port) {
		for (Device d : devices) if (!d.ip.isEmpty() && d.ip.equals(ip) && d.port == port) return d;
		return null;
	}

	/** 0 ok; -101 unknown user; -102 wrong password; -112 offline or unknown device. */
	public static int check(Device d, String user, String pwd) {
		if (d == null || !d.online) return -112;
		if (!d.user.equals(user)) return -101;
		return d.pwd.equals(pwd == null ? "" : pwd) ? 0 : -102;
	}

	public static int login(String deviceIdString) {
		TDevNodeInfor i = TDevNodeInfor.changeToTDevNodeInfor(deviceIdString, 0);
		return i == null ? -112 : check(find(deviceIdString), i.pDevUser, i.pDevPwd);
	}

	public static boolean isOnline(String umid) {
		Device d = byUmid(umid);
		return d != null && d.online;
	}

	public static synchronized Channel channel(String deviceIdString) {
		Device d = find(deviceIdString);
		TDevNodeInfor i = TDevNodeInfor.changeToTDevNodeInfor(deviceIdString, 0);
		return d == null || i.iChNo < 0 || i.iChNo >= d.channels.size() ? null : d.channels.get(i.iChNo);
	}

	public static synchronized void reset() {
		devices.clear();
	}

	/** Goes offline now and comes back after rebootMillis. */
	public static void reboot(Device d) {
		d.online = false;
		Thread t = new Thread(() -> {
			try { Thread.sleep(rebootMillis); } catch (InterruptedException ignored) { }
			d.online = true;
		}, "fake-reboot");
		t.setDaemon(true);
		t.start();
	}

	/** An online device takes a snapshot of the channel and reports the alarm to the cloud. */
	public static void raiseAlarm(String umid, int channelIndex, int alarmType) {
		Device d = byUmid(umid);
		if (d == null || !d.online || channelIndex < 0 || channelIndex >= d.channels.size()) return;
		FakeCloud.deviceAlarm(umid, channelIndex, alarmType, snapshot(d, channelIndex, umid + "_" + channelIndex + "_" + System.nanoTime() + ".jpg"));
	}

	/** The channel's sub-stream picture now as a JPEG named name in snapshotDir; its path, or null when it cannot be written. */
	public static String snapshot(Device d, int channelIndex, String name) {
		Channel c = d.channels.get(channelIndex);
		Bitmap b = FrameMaker.frame(d, channelIndex, c.subW, c.subH, d.now());
		File dir = snapshotDir, f = new File(dir, name);
		if (dir.isDirectory() || dir.mkdirs()) {
			try (FileOutputStream out = new FileOutputStream(f)) {
				if (b.compress(Bitmap.CompressFormat.JPEG, 80, out)) return f.getAbsolutePath();
			} catch (java.io.IOException ignored) { }
		}
		return null;
	}
}
