/*
 * Wraps a player-library TFileListNode with account and channel data for one device-tree entry.
 * ChangeData builds an instance from a DevItemInfo reply, turning null strings into empty ones,
 * and stores a connection string as the device id for every node except directories. The type and
 * state checks read node directly, so node must be set before they are called.
 */
package com.garlatia.entity;

import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;

import java.io.Serializable;

/** One node of the cloud device tree: a directory, a DVR or a camera (channel). */
public class PlayNode implements Serializable {
	/** node.iNodeType values */
	public static final int TYPE_DIRECTORY = 0, TYPE_DVR = 1, TYPE_CAMERA = 2;

	public TFileListNode node;
	public String umid = "", dev_user = "";
	public int dev_ch_no, dev_ch_num;
	public boolean isExanble, isSelectToPlay, isFavorite, parentIsDvr;
	/** 0 none, 1 selected (camera) or partly (DVR), 2 all channels (DVR) */
	public int selectState;
	public int nodeState;
	public String route = "";
	public int childrenCount;
	/**
	 * Assigned only inside ChangeData; a PlayNode created any other way keeps null here.
	 */
	private String deviceId;

	public TFileListNode getNode() {
		return node;
	}

	/**
	 * Throws NullPointerException when node is null, whereas getParentId guards against that case.
	 */
	public String getName() {
		return node.sNodeName;
	}

	/** Device id string of this channel, null for a directory. */
	public String getDeviceId() {
		return deviceId;
	}

	public String getParentId() {
		return node == null || node.dwParentNodeId == null ? "" : node.dwParentNodeId;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int count) {
		childrenCount = count;
	}

	public boolean IsDirectory() {
		return node.iNodeType == TYPE_DIRECTORY;
	}

	public boolean IsDvr() {
		return node.iNodeType == TYPE_DVR;
	}

	public boolean isCamera() {
		return node.iNodeType == TYPE_CAMERA;
	}

	public boolean isOnline() {
		// Online means ucDevState equals 1; any other state counts as offline.
		return node.ucDevState == 1;
	}

	public static PlayNode ChangeData(DevItemInfo d) {
		PlayNode p = new PlayNode();
		TFileListNode n = p.node = new TFileListNode();
		// Node ids are interned, so equal id strings across the tree share one instance.
		n.dwNodeId = d.dwNodeId == null ? "" : d.dwNodeId.intern();
		n.dwParentNodeId = d.dwParentNodeId == null ? "" : d.dwParentNodeId.intern();
		n.sNodeName = d.sNodeName == null ? "" : d.sNodeName;
		n.sDevId = d.sDevId == null ? "" : d.sDevId;
		n.iNodeType = d.iNodeType;
		n.id_type = d.id_type;
		n.iConnMode = d.iConnMode;
		n.usVendorId = d.usVendorId;
		n.ucDevState = d.ucDevState;
		n.ucIfArming = d.ucIfArming;
		p.umid = d.umid == null ? "" : d.umid;
		p.dev_user = d.dev_user == null ? "" : d.dev_user;
		p.dev_ch_no = d.dev_ch_no;
		p.dev_ch_num = d.dev_ch_num;
		// Directories get no device id. For DVRs and cameras, the address, port and password from
		// d are combined into the string with the null-cleaned umid and user.
		if (d.iNodeType != TYPE_DIRECTORY)
			p.deviceId = DevItemInfo.toConnectParams(d.usVendorId, p.umid, d.dev_addr, d.dev_port, p.dev_user, d.dev_passwd, 1, d.dev_ch_no, d.dev_stream_no);
		return p;
	}
}
