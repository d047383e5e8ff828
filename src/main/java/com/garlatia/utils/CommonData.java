package com.garlatia.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.Player.Source.TVideoFile;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.garlatia.AppMain;
import com.garlatia.entity.PlayNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Shared search state and helpers over the device tree; the server calls block (worker threads only). */
public class CommonData {
	/** Device id string of the device last searched for recordings. */
	public static String VideoDeviceId;
	/** Record file chosen in the search result list. */
	public static TVideoFile VideoFile;
	private static HandlerThread replies;

	public static PlayNode getPlayNode(List<PlayNode> list, String dwNodeId) {
		for (PlayNode n : list)
			if (n.node != null && n.node.dwNodeId.equals(dwNodeId))
				return n;
		return null;
	}

	public static PlayNode getNode(List<PlayNode> list, String dwNodeId) {
		return getPlayNode(list, dwNodeId);
	}

	/** The channel with this device id string (a DVR shares its first channel's), else any node with it. */
	public static PlayNode getNodeByID(List<PlayNode> list, String deviceId) {
		PlayNode found = null;
		for (PlayNode n : list)
			if (n.getDeviceId() != null && n.getDeviceId().equals(deviceId)) {
				if (n.isCamera())
					return n;
				if (found == null)
					found = n;
			}
		return found;
	}

	/** null (= root) for a null id or an id not in the list. */
	public static PlayNode GetCurrentParent(String parentNodeId, List<PlayNode> list) {
		return parentNodeId == null ? null : getPlayNode(list, parentNodeId);
	}

	public static List<PlayNode> GetDevChildrenList(PlayNode parent, List<PlayNode> list) {
		List<PlayNode> children = new ArrayList<PlayNode>();
		for (PlayNode n : list)
			if (n.getParentId().equals(parent.node.dwNodeId))
				children.add(n);
		return children;
	}

	/** A new list of all cameras (channels), in order. */
	public static List<PlayNode> GetAllChildren(List<PlayNode> list) {
		List<PlayNode> cameras = new ArrayList<PlayNode>();
		for (PlayNode n : list)
			if (n.isCamera())
				cameras.add(n);
		return cameras;
	}

	/**
	 * Gives each node its route (names from the root down, joined by "###", each usable as a folder
	 * name) and its number of direct children.
	 */
	public static void GetChildrenRoute(List<PlayNode> list) {
		Map<String, PlayNode> byId = new HashMap<String, PlayNode>();
		Map<String, Integer> counts = new HashMap<String, Integer>();
		for (PlayNode n : list) {
			byId.put(n.node.dwNodeId, n);
			counts.merge(n.getParentId(), 1, Integer::sum);
		}
		for (PlayNode n : list) {
			StringBuilder route = new StringBuilder();
			PlayNode p = n;
			for (int depth = 0; p != null && depth < list.size(); depth++) {
				String seg = p.getName() == null ? "" : p.getName().replaceAll("[\\\\/:*?\"<>|#]+", "_");
				route.insert(0, depth == 0 ? "" : "###").insert(0, seg.isEmpty() || seg.matches("\\.+") ? p.node.dwNodeId : seg);
				p = p.getParentId().isEmpty() ? null : byId.get(p.getParentId());
			}
			n.setRoute(route.toString());
			Integer c = counts.get(n.node.dwNodeId);
			n.setChildrenCount(c == null ? 0 : c);
		}
	}

	public static boolean AddDirectory(PlayerClient client, TFileListNode parent, String name) {
		return ok(call(h -> ClientCore.getInstance().addNodeInfo(parent == null ? "" : parent.dwNodeId, name, PlayNode.TYPE_DIRECTORY, 0, 0,
				"", "", 0, "", "", 0, 0, h)));
	}

	public static boolean ModifyDeviceName(PlayerClient client, TFileListNode node, String name) {
		return ok(call(h -> ClientCore.getInstance().modifyNodeName(node.dwNodeId, name, h)));
	}

	/** Reloads the whole tree into appMain; the list stays as it was when the server fails. */
	public static void GetDataFromServer(PlayerClient client, AppMain appMain) {
		Object r = call(h -> ClientCore.getInstance().getNodeList("", 0, 0, h));
		if (!(r instanceof ResponseDevList) || ((ResponseDevList) r).h == null || ((ResponseDevList) r).h.e != 200)
			return;
		List<PlayNode> list = new ArrayList<PlayNode>();
		for (DevItemInfo item : ((ResponseDevList) r).b.nodes)
			if (item != null)
				list.add(PlayNode.ChangeData(item));
		GetChildrenRoute(list);
		appMain.setNodeList(list);
	}

	private static boolean ok(Object r) {
		return r instanceof ResponseCommon && ((ResponseCommon) r).h != null && ((ResponseCommon) r).h.e == 200;
	}

	/** Runs an async cloud call and waits (up to 20 s) for its reply object; null on failure. */
	private static Object call(Consumer<Handler> op) {
		synchronized (CommonData.class) {
			if (replies == null) {
				replies = new HandlerThread("CommonData");
				replies.start();
			}
		}
		final Object[] reply = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		op.accept(new Handler(replies.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.obj;
				done.countDown();
			}
		});
		try {
			done.await(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			return null;
		}
		return reply[0];
	}
}
