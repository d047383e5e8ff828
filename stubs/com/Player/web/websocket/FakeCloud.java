// Stand-in for the vendor cloud service: static, resettable in-process state behind ClientCore (accounts, node trees, servers, alarms, push, demo list).
package com.Player.web.websocket;

import com.Player.Core.FakeDevices;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDemoSrvInfo;
import com.Player.Source.TNewVerInfo;
import com.Player.web.response.AlarmInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ServerListInfo;
import com.igexin.sdk.PushManager;

import java.io.*;
import java.net.*;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Keeps the simulated cloud as static in-process state guarded by the class lock: accounts with
 * node trees (directories, DVRs with generated channel nodes, cameras), alarms and push
 * subscriptions, plus servers, pictures and an outbox. reset() clears all of it and rebuilds two
 * demo devices whose pictures come from FakeDevices snapshots. Where the class can install its URL
 * handler, http and https URLs are answered from stored picture files, so opening them never
 * reaches a network. deviceAlarm records an alarm for each account that holds the matching channel
 * and gathers push payloads under the lock, then delivers them through PushManager only after
 * releasing it.
 */
public final class FakeCloud {
	public static final int DIR = 0, DVR = 1, CAMERA = 2;

	public static final class Account {
		public String user, pwd, email, phone, pushToken;
		public final List<Node> nodes = new ArrayList<>();
		public final List<AlarmInfo> alarms = new ArrayList<>();
		public final Map<String, Set<Integer>> subscriptions = new HashMap<>();
	}

	/** A channel node (CAMERA under a DVR) takes umid/addr/port/user/pwd/vendorId from its DVR. */
	public static final class Node {
		public String id, parent = "", name, umid = "", addr = "", user = "", pwd = "";
		public int type, idType, vendorId, port, ch, chNum = 1, stream = 1;
	}

	public static final class Mail {
		public final String to, user, password;

		Mail(String to, String user, String password) {
			this.to = to;
			this.user = user;
			this.password = password;
		}
	}

	public static volatile boolean pushEnabled = true;
	public static final List<TDemoDevInfo> demoDevices = new ArrayList<>();
	public static TDemoSrvInfo demoServer;
	public static TNewVerInfo publishedVersion;
	public static final Map<String, Account> accounts = new LinkedHashMap<>();
	public static final Account local = new Account();
	public static Account session;
	public static boolean localList;
	public static final Map<String, ServerListInfo> servers = new LinkedHashMap<>();
	public static String host, phoneToken;
	public static int hostPort;
	public static ServerListInfo best;
	public static final Map<String, String> pictures = new HashMap<>();
	public static final List<Mail> outbox = new ArrayList<>();
	private static int seq;

	/** The cloud's picture host: http(s) URLs on it read the stored alarm pictures; every other host fails (no network). */
	public static final String FILE_HOST = "files.cloud.example";

	static {
		reset();
		try {
			URL.setURLStreamHandlerFactory(p -> p.equals("http") || p.equals("https") ? new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) {
					return new HttpURLConnection(u) {
						@Override
						public void connect() throws IOException {
							if (served(url) == null) throw new FileNotFoundException(url.toString());
							connected = true;
						}

						@Override
						public InputStream getInputStream() throws IOException {
							connect();
							return new FileInputStream(served(url));
						}

						@Override
						public int getResponseCode() throws IOException {
							connect();
							return HTTP_OK;
						}

						@Override
						public void disconnect() {
						}

						@Override
						public boolean usingProxy() {
							return false;
						}
					};
				}
			} : null);
		} catch (Error factoryAlreadySet) {
		}
	}

	/** The handler is set once per JVM, but Robolectric loads this class once per sandbox: the caller's sandbox answers. */
	static String served(URL u) throws IOException {
		try {
			return (String) Class.forName(FakeCloud.class.getName(), true, Thread.currentThread().getContextClassLoader())
					.getMethod("picture", URL.class).invoke(null, u);
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
	}

	public static synchronized String picture(URL u) {
		return FILE_HOST.equals(u.getHost()) ? pictures.get(u.getPath().substring(1)) : null;
	}

	public static void reset() {
		synchronized (FakeCloud.class) {
			accounts.clear();
			local.nodes.clear();
			local.alarms.clear();
			local.subscriptions.clear();
			session = null;
			localList = false;
			servers.clear();
			host = phoneToken = null;
			hostPort = 0;
			best = null;
			pictures.clear();
			outbox.clear();
			pushEnabled = true;
			publishedVersion = null;
			demoDevices.clear();
		}
		PushManager.getInstance().reset();
		for (int i = 1; i <= 2; i++) {
			String umid = "DEMO000" + i, conn = DevItemInfo.toConnectParams(1009, umid, "", 0, "demo", "demo", 1, 0, 1);
			FakeDevices.Device dev = FakeDevices.find(conn);
			if (dev == null) (dev = FakeDevices.add(umid, "demo", "demo", 1)).name = "Demo " + i;
			pictures.put(umid, FakeDevices.snapshot(dev, 0, umid + ".jpg"));
			TDemoDevInfo d = new TDemoDevInfo();
			d.iConnMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
			d.iVendorId = 1009;
			d.sCameraId = umid;
			d.sConnParam = conn;
			d.sDevName = d.sShareName = "Demo " + i;
			d.sPicLink = "http://" + FILE_HOST + "/" + umid;
			demoDevices.add(d);
		}
		demoServer = new TDemoSrvInfo();
		demoServer.sStreamSrvIpaddr = "demo.cloud.example";
		demoServer.iStreamSrvPort = 8800;
		demoServer.iDevNum = demoDevices.size();
	}

	public static synchronized Account addAccount(String user, String pwd, String email, String phone) {
		Account a = new Account();
		a.user = user;
		a.pwd = pwd;
		a.email = email;
		a.phone = phone;
		accounts.put(user, a);
		return a;
	}

	public static synchronized Account account(String user) {
		return accounts.get(user);
	}

	public static synchronized ServerListInfo addServer(String ip, int port, String payIp, int payPort) {
		ServerListInfo s = new ServerListInfo();
		s.ip = ip;
		s.port = port;
		s.pay_ip = payIp;
		s.pay_port = payPort;
		servers.put(ip, s);
		return s;
	}

	/** Adds a node under parentId ("" = root; must be a directory); a DVR gets chNum channel nodes "CH1".. . null if the parent is not a directory. */
	public static synchronized Node addNode(Account a, String parentId, String name, int type, int vendorId, String umid, String addr,
			int port, String user, String pwd, int chNum, int stream) {
		parentId = parentId == null ? "" : parentId;
		Node p = find(a, parentId);
		if (!parentId.isEmpty() && (p == null || p.type != DIR)) return null;
		Node n = node(a, parentId, name, type, stream);
		n.vendorId = vendorId;
		n.umid = orEmpty(umid);
		n.addr = orEmpty(addr);
		n.port = port;
		n.user = orEmpty(user);
		n.pwd = orEmpty(pwd);
		if (type == DVR) {
			n.chNum = Math.max(chNum, 1);
			for (int c = 0; c < n.chNum; c++) node(a, n.id, "CH" + (c + 1), CAMERA, stream).ch = c;
		}
		return n;
	}

	private static Node node(Account a, String parent, String name, int type, int stream) {
		Node n = new Node();
		n.id = String.valueOf(++seq).intern();
		n.parent = parent.intern();
		n.name = orEmpty(name);
		n.type = type;
		n.stream = stream;
		a.nodes.add(n);
		return n;
	}

	public static synchronized Node find(Account a, String id) {
		for (Node n : a.nodes) if (n.id.equals(id)) return n;
		return null;
	}

	/** The node that holds the device fields: the parent DVR for a channel node, else the node itself. */
	public static synchronized Node device(Account a, Node n) {
		Node p = find(a, n.parent);
		return p != null && p.type == DVR ? p : n;
	}

	static boolean under(Account a, Node n, String ancestor) {
		for (int i = 0; n != null && !n.parent.isEmpty() && i < 64; i++, n = find(a, n.parent))
			if (n.parent.equals(ancestor)) return true;
		return false;
	}

	static void delete(Account a, Node n) {
		List<Node> gone = new ArrayList<>();
		for (Node k : a.nodes) if (k == n || under(a, k, n.id)) gone.add(k);
		a.nodes.removeAll(gone);
	}

	public static String devId(String umid, int ch) {
		return umid == null || umid.isEmpty() ? "" : umid + "-" + ch;
	}

	public static synchronized DevItemInfo item(Account a, Node n) {
		DevItemInfo i = new DevItemInfo();
		i.dwNodeId = n.id;
		i.dwParentNodeId = n.parent;
		i.sNodeName = n.name;
		i.iNodeType = n.type;
		i.id_type = n.idType;
		if (n.type == DIR) return i;
		Node d = device(a, n);
		i.umid = d.umid;
		i.dev_addr = d.addr;
		i.dev_port = d.port;
		i.dev_user = d.user;
		i.dev_passwd = d.pwd;
		i.usVendorId = d.vendorId;
		i.iConnMode = d.umid.isEmpty() ? PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER : PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		i.dev_ch_no = n.ch;
		i.dev_ch_num = d.chNum;
		i.dev_stream_no = n.stream;
		if (n.type == CAMERA) {
			i.sDevId = devId(d.umid, n.ch);
			i.ucIfArming = a.subscriptions.containsKey(i.sDevId) ? 1 : 0;
		}
		return i;
	}

	/** Fills ucDevState (1 online, 0 offline) from the simulated device; call without holding the FakeCloud lock. */
	public static DevItemInfo state(DevItemInfo i) {
		if (i.iNodeType == DIR) return i;
		FakeDevices.Device d = FakeDevices.find(DevItemInfo.toConnectParams(i.usVendorId, i.umid, i.dev_addr, i.dev_port, i.dev_user,
				i.dev_passwd, 1, i.dev_ch_no, i.dev_stream_no));
		i.ucDevState = d != null && d.online ? 1 : 0;
		return i;
	}

	/** An alarm of a device channel: stored (with its picture, if the file exists) for every account owning that channel, pushed where subscribed. */
	public static void deviceAlarm(String umid, int channelIndex, int alarmType, String picturePath) {
		String sDevId = devId(umid, channelIndex);
		if (sDevId.isEmpty()) return;
		List<String[]> pushes = new ArrayList<>();
		synchronized (FakeCloud.class) {
			String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), img = "";
			if (picturePath != null && new File(picturePath).isFile()) pictures.put(img = "img" + (++seq), picturePath);
			for (Account a : accounts.values()) {
				Node cam = null;
				for (Node n : a.nodes)
					if (n.type == CAMERA && n.ch == channelIndex && umid.equals(device(a, n).umid)) {
						cam = n;
						break;
					}
				if (cam == null) continue;
				AlarmInfo al = new AlarmInfo();
				al.id = String.valueOf(++seq);
				al.dev_id = sDevId;
				al.time = time;
				al.type = alarmType;
				al.channel = channelIndex;
				al.link_img_id = img;
				al.file_source_type = img.isEmpty() ? 0 : 1;
				a.alarms.add(0, al);
				Set<Integer> types = a.subscriptions.get(sDevId);
				if (pushEnabled && types != null && types.contains(alarmType) && a.pushToken != null) {
					Map<String, Object> m = new LinkedHashMap<>();
					m.put("DevId", sDevId);
					m.put("DevName", device(a, cam).name);
					m.put("Channel", channelIndex);
					m.put("Time", time);
					m.put("Type", alarmType);
					pushes.add(new String[] { a.pushToken, new com.google.gson.Gson().toJson(m) });
				}
			}
		}
		for (String[] p : pushes) PushManager.getInstance().deliver(p[0], p[1]);
	}

	/** A system message from the cloud to an account: pushed (Title, Text, Time) to its phone when push is on. */
	public static void systemMessage(Account a, String title, String text) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Title", title);
		m.put("Text", text);
		m.put("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		String token;
		synchronized (FakeCloud.class) {
			token = pushEnabled ? a.pushToken : null;
		}
		if (token != null) PushManager.getInstance().deliver(token, new com.google.gson.Gson().toJson(m));
	}

	static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
