// Stand-in for the vendor cloud SDK client: answers from FakeCloud; Handler replies posted (what 0 + response, or what -1 + null when the host is no cloud server).
package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.Player.Core.FakeDevices;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.*;
import com.Player.web.websocket.FakeCloud.Account;
import com.Player.web.websocket.FakeCloud.Node;

import java.util.*;
import java.util.regex.Pattern;

import static com.Player.web.websocket.FakeCloud.*;

public class ClientCore {
	public static boolean isSuportLocalAlarmPush;
	private static final ClientCore INSTANCE = new ClientCore();
	private static final Pattern HOST = Pattern.compile("[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");

	public static ClientCore getInstance() {
		return INSTANCE;
	}

	private interface Op {
		Object run();
	}

	private static void call(Handler h, Op op) {
		Object r;
		synchronized (FakeCloud.class) {
			r = reachable() ? op.run() : null;
		}
		if (r instanceof ResponseDevList) for (DevItemInfo i : ((ResponseDevList) r).b.nodes) FakeCloud.state(i);
		if (r instanceof ResponseDevState) for (DevState d : ((ResponseDevState) r).b.devs) d.state = FakeDevices.isOnline(d.dev_id) ? 1 : 0;
		post(h, r);
	}

	private static void post(Handler h, Object r) {
		if (h != null) h.obtainMessage(r == null ? -1 : 0, r).sendToTarget();
	}

	private static ResponseCommon commonResponse(int e) {
		ResponseCommon r = new ResponseCommon();
		r.h.e = e;
		return r;
	}

	private static Account cloud() {
		return session == local ? null : session;
	}

	private static boolean hasChannel(Account a, String sDevId) {
		for (Node n : a.nodes) if (n.type == CAMERA && !sDevId.isEmpty() && devId(device(a, n).umid, n.ch).equals(sDevId)) return true;
		return false;
	}

	public boolean IsLogin() {
		synchronized (FakeCloud.class) {
			return session != null;
		}
	}

	public void setupHost(Context c, String host, int port, String imsi, int lang, String customName, String appVersion, String s1, String s2) {
		synchronized (FakeCloud.class) {
			FakeCloud.host = host == null ? null : host.trim();
			hostPort = port;
			if (FakeCloud.host != null && HOST.matcher(FakeCloud.host).matches() && !servers.containsKey(FakeCloud.host))
				addServer(FakeCloud.host, port > 0 ? port : 8300, FakeCloud.host, 443);
		}
	}

	public void getCurrentBestServer(Context c, Handler h) {
		ResponseServer r = new ResponseServer();
		synchronized (FakeCloud.class) {
			ServerListInfo s = best != null ? best : host == null ? null : servers.get(host);
			r.h.e = s == null ? 404 : 200;
			if (s != null) {
				best = s;
				r.b.pay_ip = s.pay_ip;
				r.b.pay_port = s.pay_port;
			}
		}
		post(h, r);
	}

	public void setCurrentBestServer(Context c, String ip, int port, String payIp, int payPort, String s, int i) {
		synchronized (FakeCloud.class) {
			if (TextUtils.isEmpty(ip)) best = null;
			else {
				best = new ServerListInfo();
				best.ip = ip;
				best.port = port;
				best.pay_ip = payIp;
				best.pay_port = payPort;
			}
		}
	}

	public String[] getCurrentServer() {
		synchronized (FakeCloud.class) {
			ServerListInfo s = best != null ? best : host == null ? null : servers.get(host);
			return s != null ? new String[] { s.ip, String.valueOf(s.port) } : host == null ? null : new String[] { host, String.valueOf(hostPort) };
		}
	}

	public void RelaseClient() {
		synchronized (FakeCloud.class) {
			session = null;
		}
	}

	public void CLTRestart() {
	}

	public void preConnectDev(List<DevItemInfo> nodes, int n) {
	}

	public void setLocalList(boolean b) {
		synchronized (FakeCloud.class) {
			localList = b;
		}
	}

	public void loginServerAtUserId(Context c, String user, String pwd, Handler h) {
		call(h, () -> {
			ResponseCommon r = commonResponse(200);
			if (localList) {
				session = local;
				r.isLocalLogin = true;
				return r;
			}
			Account a = accounts.get(user);
			r.h.e = a == null ? 406 : !a.pwd.equals(pwd) ? 512 : 200;
			if (r.h.e == 200) session = a;
			return r;
		});
	}

	private static ResponseDevList nodes(Account a, String parentId) {
		ResponseDevList r = new ResponseDevList();
		r.h.e = a == null ? 401 : 200;
		if (a != null) for (Node n : a.nodes) if (TextUtils.isEmpty(parentId) || under(a, n, parentId)) r.b.nodes.add(item(a, n));
		return r;
	}

	public void getNodeList(boolean isLocal, String parentId, int i1, int i2, Handler h) {
		call(h, () -> nodes(isLocal ? local : cloud(), parentId));
	}

	public void getNodeList(String parentId, int i1, int i2, Handler h) {
		call(h, () -> nodes(session, parentId));
	}

	/** Adds a directory, DVR (with chNum channel nodes) or camera under parentId ("" = root). */
	public void addNodeInfo(String parentId, String name, int iNodeType, int id_type, int vendorId, String umid, String addr, int port,
			String devUser, String devPwd, int chNum, int streamType, Handler h) {
		call(h, () -> {
			if (session == null) return commonResponse(401);
			Node n = addNode(session, parentId, name, iNodeType, vendorId, umid, addr, port, devUser, devPwd, chNum, streamType);
			if (n != null) n.idType = id_type;
			return commonResponse(n == null ? 404 : 200);
		});
	}

	public void modifyNodeName(String nodeId, String name, Handler h) {
		call(h, () -> {
			Node n = session == null ? null : find(session, nodeId);
			if (n != null && !TextUtils.isEmpty(name)) n.name = name;
			return commonResponse(session == null ? 401 : n == null ? 404 : TextUtils.isEmpty(name) ? 400 : 200);
		});
	}

	public void modifyNodeInfo(String nodeId, String name, int iNodeType, int id_type, int vendorId, String umid, String addr, int port,
			String devUser, String devPwd, int i1, int streamType, String s, int i2, Handler h) {
		call(h, () -> commonResponse(modify(nodeId, name, vendorId, umid, addr, port, devUser, devPwd, streamType)));
	}

	/** modifyNodeInfo answered at once (for blocking SDK calls): its code, or null when the host is no cloud server. */
	public static Integer modifyNow(String nodeId, String name, int vendorId, String umid, String addr, int port, String devUser,
			String devPwd, int streamType) {
		synchronized (FakeCloud.class) {
			return reachable() ? modify(nodeId, name, vendorId, umid, addr, port, devUser, devPwd, streamType) : null;
		}
	}

	private static boolean reachable() {
		return host == null || servers.containsKey(host) || localList;
	}

	private static int modify(String nodeId, String name, int vendorId, String umid, String addr, int port, String devUser, String devPwd,
			int streamType) {
		Node n = session == null ? null : find(session, nodeId);
		if (n == null) return session == null ? 401 : 404;
		if (!TextUtils.isEmpty(name)) n.name = name;
		if (n.type != DIR) {
			Node d = device(session, n);
			d.vendorId = vendorId;
			d.umid = orEmpty(umid);
			d.addr = orEmpty(addr);
			d.port = port;
			d.user = orEmpty(devUser);
			d.pwd = orEmpty(devPwd);
			n.stream = streamType;
		}
		return 200;
	}

	public void deleteNodeInfo(String nodeId, int iNodeType, int id_type, Handler h) {
		call(h, () -> {
			Node n = session == null ? null : find(session, nodeId);
			if (n != null) delete(session, n);
			return commonResponse(session == null ? 401 : n == null ? 404 : 200);
		});
	}

	public void getDevState(List<String> umids, Handler h) {
		call(h, () -> {
			ResponseDevState r = new ResponseDevState();
			r.h.e = 200;
			for (String u : umids) {
				DevState d = new DevState();
				d.dev_id = u;
				r.b.devs.add(d);
			}
			return r;
		});
	}

	public void setPushToken(String token) {
		synchronized (FakeCloud.class) {
			phoneToken = token;
		}
	}

	public void setUserPush(int on, int lang, String token, int clientType, int i, Handler h) {
		call(h, () -> {
			if (session != null) session.pushToken = on == 1 ? token : null;
			return commonResponse(session == null ? 401 : 200);
		});
	}

	public void logoutServer(int i, Handler h) {
		synchronized (FakeCloud.class) {
			session = null;
			localList = false;
		}
		post(h, commonResponse(200));
	}

	public void registeredUser(String name, String pwd, String email, String title, String phone, String remark, Handler h) {
		call(h, () -> {
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) return commonResponse(400);
			if (accounts.containsKey(name)) return commonResponse(409);
			addAccount(name, pwd, email, phone);
			return commonResponse(200);
		});
	}

	public void resetUserPassword(String user, int lang, Handler h) {
		call(h, () -> {
			Account a = accounts.get(user);
			if (a == null) return commonResponse(406);
			a.pwd = String.format(Locale.US, "%08d", new Random().nextInt(100000000));
			outbox.add(new Mail(a.email, a.user, a.pwd));
			return commonResponse(200);
		});
	}

	public void modifyUserPassword(String oldPwd, String newPwd, Handler h) {
		call(h, () -> {
			Account a = cloud();
			ResponseCommon r = commonResponse(a == null ? 401 : !a.pwd.equals(oldPwd) ? 512 : TextUtils.isEmpty(newPwd) ? 400 : 200);
			if (r.h.e == 200) a.pwd = newPwd;
			return r;
		});
	}

	public void queryUserInfo(Context c, String user, Handler h) {
		call(h, () -> {
			Account a = accounts.get(user);
			ResponseQueryUserInfo r = new ResponseQueryUserInfo();
			r.h.e = a == null ? 406 : 200;
			if (a != null) {
				r.b.user_name = a.user;
				r.b.email = a.email;
				r.b.user_phone = a.phone;
			}
			return r;
		});
	}

	public void getServerList(Handler h) {
		call(h, () -> {
			ResponseGetServerList r = new ResponseGetServerList();
			r.h.e = 200;
			r.b.srvs = servers.values().toArray(new ServerListInfo[0]);
			return r;
		});
	}

	public void queryAlarmList(Handler h) {
		call(h, () -> {
			ResponseQueryAlarm r = new ResponseQueryAlarm();
			Account a = cloud();
			r.h.e = a == null ? 401 : 200;
			if (a != null) r.b.alarms = a.alarms.toArray(new AlarmInfo[0]);
			return r;
		});
	}

	public void batchCloudQueryFileURL(String customName, String user, String[] fileIds, int i1, int i2, Handler h) {
		call(h, () -> {
			ResponseBatchQueryFileUrl r = new ResponseBatchQueryFileUrl();
			Account a = cloud();
			r.h.e = a == null ? 401 : 200;
			List<CloudFiles> l = new ArrayList<>();
			if (a != null) for (String id : fileIds)
				for (AlarmInfo al : a.alarms)
					if (pictures.containsKey(id) && id.equals(al.link_img_id)) {
						CloudFiles f = new CloudFiles();
						f.file_id = id;
						f.url = "http://" + FILE_HOST + "/" + id;
						l.add(f);
						break;
					}
			r.b.file_list = l.toArray(new CloudFiles[0]);
			return r;
		});
	}

	public void deleteAlarm(String alarmId, Handler h) {
		call(h, () -> {
			Account a = cloud();
			return commonResponse(a == null ? 401 : a.alarms.removeIf(al -> al.id.equals(alarmId)) ? 200 : 404);
		});
	}

	public void deleteAllAlarm(Handler h) {
		call(h, () -> {
			Account a = cloud();
			if (a != null) a.alarms.clear();
			return commonResponse(a == null ? 401 : 200);
		});
	}

	public void queryAlarmSettings(String sDevId, Handler h) {
		call(h, () -> {
			ResponseQueryAlarmSettings r = new ResponseQueryAlarmSettings();
			Account a = cloud();
			r.h.e = a == null ? 401 : hasChannel(a, orEmpty(sDevId)) ? 200 : 404;
			if (r.h.e == 200) {
				AlarmSettingInfo i = new AlarmSettingInfo();
				i.dev_id = sDevId;
				Set<Integer> types = a.subscriptions.get(sDevId);
				i.bIfSetAlarm = types == null ? 0 : 1;
				if (types != null) i.sAlarmTypeTable = TextUtils.join(",", new TreeSet<>(types));
				r.b.devs = new AlarmSettingInfo[] { i };
			}
			return r;
		});
	}

	/** Registers the devices whose alarms the cloud should watch; returns how many belong to the session's tree. */
	public int alarmSettings(P2pConnectInfo[] infos) {
		int k = 0;
		synchronized (FakeCloud.class) {
			if (session != null && infos != null) for (P2pConnectInfo i : infos) if (i != null && hasChannel(session, orEmpty(i.dev_id))) k++;
		}
		return k;
	}

	/** opcode 1 subscribe devIds to the alarm types (parameters = push token), 2 unsubscribe devIds, 4 unsubscribe all. */
	public void alarmSettings(int opcode, String parameters, int[] subopcodes, Handler h, String[] devIds) {
		call(h, () -> {
			Account a = cloud();
			if (a == null) return commonResponse(401);
			if (opcode == 4) a.subscriptions.clear();
			else if (opcode == 1 || opcode == 2) for (String id : devIds) {
				if (opcode == 2) a.subscriptions.remove(id);
				else if (hasChannel(a, orEmpty(id))) {
					Set<Integer> s = new HashSet<>();
					for (int t : subopcodes) s.add(t);
					a.subscriptions.put(id, s);
				} else return commonResponse(404);
			}
			else return commonResponse(400);
			if (opcode == 1 && !TextUtils.isEmpty(parameters)) a.pushToken = parameters;
			return commonResponse(200);
		});
	}

	public String encryptDevId(String nodeId, String umid, int ch) {
		return devId(umid, ch);
	}
}
