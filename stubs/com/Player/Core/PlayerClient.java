// Stands in for the vendor SDK's blocking device client: settings JSON, clock, picture, password, demo list, update query, RTS client; all on FakeDevices.
package com.Player.Core;

import com.Player.Core.FakeDevices.Channel;
import com.Player.Core.FakeDevices.Device;
import com.Player.Source.TCameraParam;
import com.Player.Source.TDateTime;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TNewVerInfo;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.FakeCloud;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class PlayerClient {
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_DER = 1, NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 2;
	public static final int CMD_CUSTOM = 66051, CMD_CUSTOM_DEF = 2306867;
	public static final int OP_NET = 1, OP_CODE = 2, OP_GENERAL = 3, OP_HARD = 7, OP_REBOOT = 11, OP_TIME = 12,
			OP_PLAN = 106, OP_COVER = 107, OP_VIDEO_LOSS = 108, OP_WIFI = 109;
	private static final String IPV4 = "((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)";
	private static final AtomicLong ids = new AtomicLong();
	private static final java.util.concurrent.atomic.AtomicInteger RTS_OPEN = new java.util.concurrent.atomic.AtomicInteger();
	private static final Map<Long, List<TDemoDevInfo>> demoLists = new HashMap<>();
	private static final Map<Long, Integer> demoPos = new HashMap<>();
	private volatile int lastError;
	private long rts;
	private int rtsPolls;

	public boolean IsLogin() {
		ClientCore c = ClientCore.getInstance();
		return c != null && c.IsLogin();
	}

	public int GetLastErrorEx() { return lastError; }

	public void RealseClient() { PlayerClient_RTS_DestroyClient(); }

	public void SetClientPush(boolean receive) { FakeCloud.pushEnabled = receive; }

	// ---- settings JSON ----

	public byte[] CallCustomFunc(String deviceId, int cmd, byte[] json) {
		TDevNodeInfor i = TDevNodeInfor.changeToTDevNodeInfor(deviceId, 0);
		return i == null ? fail(-112) : call(FakeDevices.find(deviceId), i.pDevUser, i.pDevPwd, i.iChNo, cmd, json);
	}

	public byte[] CallCustomFunc(String umid, String user, String pwd, int cmd, byte[] json) {
		return call(FakeDevices.byUmid(umid), user, pwd, 0, cmd, json);
	}

	public byte[] CallCustomFunc(int vendorId, String addr, int port, String user, String pwd, int cmd, byte[] json) {
		return call(FakeDevices.byAddr(addr, port), user, pwd, 0, cmd, json);
	}

	private byte[] fail(int e) {
		lastError = e;
		return null;
	}

	private byte[] call(Device d, String user, String pwd, int defCh, int cmd, byte[] json) {
		if (cmd != CMD_CUSTOM && cmd != CMD_CUSTOM_DEF || json == null) return fail(-1);
		JSONObject r = new JSONObject(true);
		synchronized (FakeDevices.class) {
			int e = FakeDevices.check(d, user, pwd);
			if (e != 0) return fail(e);
			try {
				JSONObject q = (JSONObject) keysIgnoringCase(JSON.parseObject(new String(json, StandardCharsets.UTF_8).trim()));
				Object v = q.get("Value");
				r.put("Result", op(d, q.getIntValue("Operation"), q.getIntValue("Request_Type"),
						v instanceof JSONObject ? (JSONObject) v : (JSONObject) keysIgnoringCase(new JSONObject()), defCh, r));
			} catch (RuntimeException ex) {
				r.clear();
				r.put("Result", 0);
			}
		}
		lastError = 0;
		return r.toJSONString().getBytes(StandardCharsets.UTF_8);
	}

	/** Keys match ignoring case and '_' (Gson beans may spell them their own way). */
	private static Object keysIgnoringCase(Object o) {
		if (o instanceof JSONObject) {
			JSONObject m = new JSONObject(new TreeMap<>(Comparator.comparing((String k) -> k.replace("_", "").toLowerCase())));
			for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) m.put(e.getKey(), keysIgnoringCase(e.getValue()));
			return m;
		}
		if (o instanceof JSONArray) {
			JSONArray a = new JSONArray();
			for (Object x : (JSONArray) o) a.add(keysIgnoringCase(x));
			return a;
		}
		return o;
	}

	private static int intOf(JSONObject o, String k, int def) {
		Object v = o.get(k);
		return v == null ? def : TypeUtils.castToInt(v);
	}

	private static String stringOf(JSONObject o, String k, String def) {
		Object v = o.get(k);
		return v == null ? def : v.toString().trim();
	}

	private static boolean boolOf(JSONObject o, String k, boolean def) {
		Object v = o.get(k);
		return v == null ? def : TypeUtils.castToBoolean(v);
	}

	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int k = 0; k < kv.length; k += 2) o.put((String) kv[k], kv[k + 1]);
		return o;
	}

	/** Returns Result (1 ok, 0 refused/invalid, -1 not supported) and puts any Value into r. */
	private static int op(Device d, int op, int type, JSONObject v, int defCh, JSONObject r) {
		boolean get = type == 0;
		if (type != 0 && type != 1 || d.unsupported.contains(op)) return -1;
		int ch = intOf(v, "Channel", defCh);
		Channel c = ch >= 0 && ch < d.channels.size() ? d.channels.get(ch) : null;
		switch (op) {
		case OP_NET:
			if (!get) {
				String[] a = {stringOf(v, "Net_IPAddr", d.lanIp), stringOf(v, "Net_Netmask", d.netmask), stringOf(v, "Net_Gateway", d.gateway),
						stringOf(v, "Net_PreferredDNS", d.dns1), stringOf(v, "Net_SpareDNS", d.dns2)};
				int[] p = {intOf(v, "Net_TCPPort", d.tcpPort), intOf(v, "Net_HTTPPort", d.httpPort), intOf(v, "Net_ClientPort", d.clientPort), intOf(v, "Net_MTU", d.mtu)};
				for (int k = 0; k < 5; k++) if (!(a[k].matches(IPV4) || k > 2 && a[k].isEmpty())) return 0;
				for (int k = 0; k < 3; k++) if (p[k] < 1 || p[k] > 65535) return 0;
				int dh = intOf(v, "Net_DHCP", d.dhcp) == 1 ? 1 : 0;
				if (p[3] < 576 || p[3] > 1500) return 0;
				d.dhcp = dh;
				d.lanIp = a[0]; d.netmask = a[1]; d.gateway = a[2]; d.dns1 = a[3]; d.dns2 = a[4];
				d.tcpPort = p[0]; d.httpPort = p[1]; d.clientPort = p[2]; d.mtu = p[3];
				return 1;
			}
			r.put("Value", obj("Net_DHCP", d.dhcp, "Net_IPAddr", d.lanIp, "Net_Netmask", d.netmask, "Net_Gateway", d.gateway,
					"Net_PreferredDNS", d.dns1, "Net_SpareDNS", d.dns2, "Net_TCPPort", d.tcpPort, "Net_HTTPPort", d.httpPort,
					"Net_ClientPort", d.clientPort, "Net_MTU", d.mtu));
			return 1;
		case OP_CODE:
			if (c == null) return 0;
			if (!get) {
				int mr = intOf(v, "M_Video_Resolution", c.mainRes), sr = intOf(v, "S_Video_Resolution", c.subRes);
				int mf = intOf(v, "M_Video_FrameRate", c.mainFps), sf = intOf(v, "S_Video_FrameRate", c.subFps);
				int mq = intOf(v, "M_Video_Quality", c.mainQuality), sq = intOf(v, "S_Video_Quality", c.subQuality);
				boolean ma = boolOf(v, "M_Audio_Enable", c.mainAudio), sa = boolOf(v, "S_Audio_Enable", c.subAudio);
				if (!has(c.mainResList, mr) || !has(c.subResList, sr) || mf < 1 || mf > 25 || sf < 1 || sf > 25
						|| mq < 1 || mq > 6 || sq < 1 || sq > 6) return 0;
				c.mainRes = mr; c.mainW = FakeDevices.RES[mr - 1][0]; c.mainH = FakeDevices.RES[mr - 1][1]; c.mainFps = mf; c.mainQuality = mq;
				c.subRes = sr; c.subW = FakeDevices.RES[sr - 1][0]; c.subH = FakeDevices.RES[sr - 1][1]; c.subFps = sf; c.subQuality = sq;
				c.mainAudio = ma;
				c.subAudio = sa;
				return 1;
			}
			r.put("Value", obj("Channel", c.index, "M_Audio_Enable", c.mainAudio, "M_Video_FrameRate", c.mainFps,
					"M_Video_Quality", c.mainQuality, "M_Video_Resolution", c.mainRes, "M_Resolution_List", c.mainResList,
					"S_Audio_Enable", c.subAudio, "S_Video_FrameRate", c.subFps, "S_Video_Quality", c.subQuality,
					"S_Video_Resolution", c.subRes, "S_Resolution_List", c.subResList));
			return 1;
		case OP_GENERAL: {
			Calendar cal = Calendar.getInstance(d.zone());
			if (!get) {
				JSONObject t = v.getJSONObject("SystemTime");
				long off = d.clockOffset;
				if (t != null) {
					cal.clear();
					cal.setLenient(false);
					cal.set(intOf(t, "Year", 0), intOf(t, "Month", 0) - 1, intOf(t, "Day", 0), intOf(t, "Hour", 0), intOf(t, "Minute", 0), intOf(t, "Second", 0));
					off = cal.getTimeInMillis() - System.currentTimeMillis();
				}
				d.dateFormat = intOf(v, "DateFormat", d.dateFormat); d.separator = intOf(v, "Separator", d.separator);
				d.timeFormat = intOf(v, "TimeFormat", d.timeFormat); d.language = intOf(v, "Language", d.language);
				d.videoFormat = intOf(v, "VideoFormat", d.videoFormat); d.harddisk = intOf(v, "Harddisk", d.harddisk);
				d.bootWizard = intOf(v, "BootWizard", d.bootWizard); d.clockOffset = off;
				return 1;
			}
			cal.setTimeInMillis(d.now());
			r.put("Value", obj("DateFormat", d.dateFormat, "Separator", d.separator, "TimeFormat", d.timeFormat, "Language", d.language,
					"VideoFormat", d.videoFormat, "Harddisk", d.harddisk, "BootWizard", d.bootWizard,
					"SystemTime", obj("Year", cal.get(Calendar.YEAR), "Month", cal.get(Calendar.MONTH) + 1, "Day", cal.get(Calendar.DAY_OF_MONTH),
							"Hour", cal.get(Calendar.HOUR_OF_DAY), "Minute", cal.get(Calendar.MINUTE), "Second", cal.get(Calendar.SECOND))));
			return 1;
		}
		case OP_HARD:
			if (!get) return -1;
			r.put("Value", obj("Dev_Name", d.name, "Dev_Model", d.model, "SYS_Version", d.sysVersion, "Extern_Version", d.externVersion,
					"Publish_Date", d.publishDate, "P2P_Version", d.p2pVersion, "P2p_Serial", d.serial(), "HDChannel_num", d.channels.size(),
					"IPChannel_num", 0, "Cloud_State", d.cloudState, "Cloud_Fail", d.cloudFail, "SYS_Build", d.build));
			return 1;
		case OP_REBOOT:
			if (get) return -1;
			FakeDevices.reboot(d);
			return 1;
		case OP_TIME:
			if (!get) {
				int tt = intOf(v, "Time_type", d.timeType);
				String tz = stringOf(v, "Time_zone", ""), ts = stringOf(v, "Time_stamp", ""), sa = stringOf(v, "Srv_addr", "");
				if (!tz.isEmpty() && !tz.matches("GMT[+-]\\d\\d:\\d\\d")) return 0;
				long off = tt == 1 && !ts.isEmpty() ? Long.parseLong(ts) * 1000 - System.currentTimeMillis() : tt == 2 ? 0 : d.clockOffset;
				int port = intOf(v, "Srv_port", 123);
				if (!tz.isEmpty()) d.timeZone = tz;
				d.timeType = tt;
				if (!sa.isEmpty()) {
					String srv = sa + ":" + port;
					d.ntpServers.remove(srv);
					d.ntpServers.add(0, srv);
				}
				d.clockOffset = off;
				return 1;
			}
			JSONArray srv = new JSONArray();
			for (String x : d.ntpServers) {
				int k = x.lastIndexOf(':');
				srv.add(obj("Srv_addr", x.substring(0, k), "Srv_port", Integer.parseInt(x.substring(k + 1))));
			}
			r.put("Value", obj("Time_zone", d.timeZone, "Time_type", d.timeType, "Time_stamp", String.valueOf(d.now() / 1000), "Srv_list", srv));
			return 1;
		case OP_PLAN:
			if (c == null) return 0;
			if (!get) {
				JSONObject plan = v.getJSONObject("Plan");
				JSONArray weeks = plan == null ? null : plan.getJSONArray("Week_sect");
				int[][][] np = c.plan.clone();
				if (weeks != null) for (Object o : weeks) {
					JSONObject w = (JSONObject) o;
					int wk = intOf(w, "Week", -1);
					JSONArray sch = w.getJSONArray("Schedule");
					if (wk < 0 || wk > 6 || sch == null) return 0;
					int[][] segs = new int[sch.size()][];
					for (int k = 0; k < segs.length; k++) {
						JSONObject g = sch.getJSONObject(k);
						int st = intOf(g, "Start_time", 0), en = intOf(g, "End_time", 0);
						if (st < 0 || en < st || en > 86400) return 0;
						segs[k] = new int[]{st, en, intOf(g, "Ena_general", 0), intOf(g, "Ena_inputalarm", 0), intOf(g, "Ena_motion", 0), intOf(g, "Ena_analyalarm", -1)};
					}
					np[wk] = segs;
				}
				int[] rec = c.record.clone();
				JSONArray sw = v.getJSONArray("Swtich");
				if (sw != null) for (Object o : sw) {
					int st = intOf((JSONObject) o, "Stream", -1), rs = intOf((JSONObject) o, "Record_state", -1);
					if (st < 0 || st > 1 || rs < 0 || rs > 2) return 0;
					rec[st] = rs;
				}
				c.plan = np;
				c.record = rec;
				return 1;
			}
			JSONArray weeks = new JSONArray(), sw = new JSONArray();
			for (int w = 0; w < 7; w++) {
				JSONArray sch = new JSONArray();
				for (int[] g : c.plan[w])
					sch.add(obj("Start_time", g[0], "End_time", g[1], "Ena_general", g[2], "Ena_inputalarm", g[3], "Ena_motion", g[4], "Ena_analyalarm", g[5]));
				weeks.add(obj("Week", w, "Schedule", sch));
			}
			for (int k = 0; k < 2; k++) sw.add(obj("Stream", k, "Record_state", c.record[k]));
			r.put("Value", obj("Channel", c.index, "Plan", obj("Week_sect", weeks), "Swtich", sw));
			return 1;
		case OP_COVER:
		case OP_VIDEO_LOSS:
			if (!get) {
				if (c == null || !v.containsKey("Enable")) return 0;
				boolean on = intOf(v, "Enable", 0) == 1;
				if (op == OP_COVER) c.cover = on; else c.videoLoss = on;
				return 1;
			}
			JSONArray list = new JSONArray();
			for (Channel x : d.channels) list.add(obj("Channel", x.index, "Enable", (op == OP_COVER ? x.cover : x.videoLoss) ? 1 : 0));
			r.put("Value", list);
			return 1;
		case OP_WIFI:
			if (!get) {
				String ssid = stringOf(v, "Ssid", ""), pwd = stringOf(v, "Password", "");
				for (FakeDevices.Wifi w : d.wifi)
					if (w.ssid.equals(ssid)) {
						if (!w.pwd.equals(pwd)) return 0;
						d.wifiJoined = ssid;
						return 1;
					}
				return 0;
			}
			JSONArray nets = new JSONArray();
			for (FakeDevices.Wifi w : d.wifi) nets.add(obj("Ssid", w.ssid, "Signal", w.signal, "Encrypt", w.pwd.isEmpty() ? 0 : 1));
			r.put("Value", obj("Connected", d.wifiJoined, "Wifi_List", nets));
			return 1;
		default:
			return -1;
		}
	}

	private static boolean has(int[] a, int x) {
		for (int y : a) if (y == x) return true;
		return false;
	}

	// ---- clock, picture, password ----

	/** The device when its id string logs in, else null with lastError set; call while holding FakeDevices.class. */
	private Device dev(String deviceId) {
		int e = FakeDevices.login(deviceId);
		lastError = e;
		return e == 0 ? FakeDevices.find(deviceId) : null;
	}

	public TDateTime CameraGetDevTime(String deviceId) {
		synchronized (FakeDevices.class) {
			Device d = dev(deviceId);
			if (d == null) return null;
			Calendar c = Calendar.getInstance(d.zone());
			c.setTimeInMillis(d.now());
			TDateTime t = new TDateTime();
			t.iYear = c.get(Calendar.YEAR); t.iMonth = c.get(Calendar.MONTH) + 1; t.iDay = c.get(Calendar.DAY_OF_MONTH);
			t.iHour = c.get(Calendar.HOUR_OF_DAY); t.iMinute = c.get(Calendar.MINUTE); t.iSecond = c.get(Calendar.SECOND);
			return t;
		}
	}

	public int CameraSetDevTime(String deviceId, TDateTime t) {
		synchronized (FakeDevices.class) {
			Device d = dev(deviceId);
			if (d == null || t == null) return lastError;
			Calendar c = Calendar.getInstance(d.zone());
			c.clear();
			c.setLenient(false);
			c.set(t.iYear, t.iMonth - 1, t.iDay, t.iHour, t.iMinute, t.iSecond);
			try {
				d.clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
			} catch (IllegalArgumentException e) {
				return lastError = -1;
			}
			return 1;
		}
	}

	public int CameraGetCameraParam(String deviceId, TCameraParam out) {
		synchronized (FakeDevices.class) {
			Channel c = dev(deviceId) == null ? null : FakeDevices.channel(deviceId);
			if (c == null || out == null) return lastError != 0 ? lastError : (lastError = -1);
			out.iIfPictureFlip = c.flip ? 1 : 0;
			return 0;
		}
	}

	public int CameraSetCameraParam(String deviceId, TCameraParam p) {
		synchronized (FakeDevices.class) {
			Channel c = dev(deviceId) == null ? null : FakeDevices.channel(deviceId);
			if (c == null || p == null) return lastError != 0 ? lastError : (lastError = -1);
			c.flip = p.iIfPictureFlip == 1;
			return 0;
		}
	}

	/** 1 changed; 111 user or old password refused; -112 device offline or unknown. */
	public int CameraSetPassword(String deviceId, String devUser, String oldPwd, String newPwd) {
		synchronized (FakeDevices.class) {
			Device d = FakeDevices.find(deviceId);
			if (d == null || !d.online) return lastError = -112;
			if (!d.user.equals(devUser) || !d.pwd.equals(oldPwd == null ? "" : oldPwd) || newPwd == null) return lastError = 111;
			d.pwd = newPwd;
			return 1;
		}
	}

	// ---- cloud node edit of a direct camera ----

	/** Stores name, address, port and credentials into the node on the cloud tree; 1 ok, 0 refused, -1 no answer. */
	public int UMEye_ModifyDirectCamera(TFileListNode node, String name, int vendorId, String addr, int port, String user,
			String pwd, int chNo, int unused, int streamType) {
		if (node == null) return -1;
		Integer e = ClientCore.modifyNow(node.dwNodeId, name, vendorId, "", addr, port, user, pwd, streamType);
		return e == null ? -1 : e == 200 ? 1 : 0;
	}

	// ---- demo list, update query, RTS client ----

	public long Client_DLQueryVideodemoList(String ip, int port, TDemoSrvInfo out, int lang, String customName) {
		TDemoSrvInfo srv;
		List<TDemoDevInfo> l;
		synchronized (FakeCloud.class) {
			srv = FakeCloud.demoServer;
			l = new ArrayList<>(FakeCloud.demoDevices);
		}
		if (srv == null) return 0;
		if (out != null) {
			out.iDevNum = l.size();
			out.sStreamSrvIpaddr = srv.sStreamSrvIpaddr;
			out.iStreamSrvPort = srv.iStreamSrvPort;
		}
		long h = ids.incrementAndGet();
		synchronized (demoLists) {
			demoLists.put(h, l);
			demoPos.put(h, 0);
		}
		return h;
	}

	public void Client_DLMoveFirstDev(long h) {
		synchronized (demoLists) {
			if (demoLists.containsKey(h)) demoPos.put(h, 0);
		}
	}

	public TDemoDevInfo Client_DLGetNextDev(long h) {
		synchronized (demoLists) {
			List<TDemoDevInfo> l = demoLists.get(h);
			int p = l == null ? 0 : demoPos.get(h);
			if (l == null || p >= l.size()) return null;
			demoPos.put(h, p + 1);
			return l.get(p);
		}
	}

	public void Client_DLReleaseList(long h) {
		synchronized (demoLists) {
			demoLists.remove(h);
			demoPos.remove(h);
		}
	}

	/** null when nothing is published; iUpRequire 0 when curVer is not older than the published one. */
	public TNewVerInfo QueryNewVerInfoEx(String addr, int port, int clientType, String curVer, String customName) {
		TNewVerInfo p = FakeCloud.publishedVersion;
		if (p == null) return null;
		TNewVerInfo r = new TNewVerInfo();
		if (compareVersions(p.sNewVerNo, curVer) <= 0) {
			r.sNewVerNo = curVer == null ? "" : curVer;
			return r;
		}
		r.iUpRequire = p.iUpRequire; r.sNewVerNo = p.sNewVerNo; r.sUpPromptMsg = p.sUpPromptMsg;
		r.sUpDownLinkAddr = p.sUpDownLinkAddr; r.sFileName = p.sFileName;
		return r;
	}

	static int compareVersions(String a, String b) {
		String[] x = String.valueOf(a).replaceAll("[^0-9.]", "").split("\\."), y = String.valueOf(b).replaceAll("[^0-9.]", "").split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int c = Long.compare(num(x, k), num(y, k));
			if (c != 0) return c;
		}
		return 0;
	}

	private static long num(String[] a, int k) {
		return k < a.length && !a[k].isEmpty() ? Long.parseLong(a[k]) : 0;
	}

	public synchronized long PlayerClient_RTS_CreateClient(String ip, int port) {
		if (ip == null || ip.isEmpty() || port <= 0) return 0;
		rtsPolls = 0;
		if (rts == 0) RTS_OPEN.incrementAndGet();
		return rts = ids.incrementAndGet();
	}

	/** RTS clients created and not yet destroyed, over all PlayerClient objects. */
	public static int rtsOpen() {
		return RTS_OPEN.get();
	}

	/** 0 no client, 1 connecting, 2 connected (from the second poll on). */
	public synchronized int QueryP2pServerConnState() {
		return rts == 0 ? 0 : ++rtsPolls >= 2 ? 2 : 1;
	}

	public synchronized void PlayerClient_RTS_DestroyClient() {
		if (rts != 0) RTS_OPEN.decrementAndGet();
		rts = 0;
		rtsPolls = 0;
	}
}
