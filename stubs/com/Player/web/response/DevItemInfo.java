// Stand-in for the vendor cloud SDK's node-list entry (directory, DVR or camera) and its connect-string builder.
package com.Player.web.response;

public class DevItemInfo implements java.io.Serializable {
	public String dwNodeId, dwParentNodeId = "", sNodeName, sDevId = "", umid = "", dev_addr = "", dev_user = "", dev_passwd = "";
	public int iNodeType, id_type, iConnMode, usVendorId, dev_port, dev_ch_no, dev_ch_num, dev_stream_no = 1, ucDevState, ucIfArming;

	public static String toConnectParams(int vendorId, String devId, String ip, int port, String user, String pwd, int unused, int chNo,
			int streamNo) {
		return "VendorId=" + vendorId + ",DevId=" + devId + ",DevIp=" + ip + ",DevPort=" + port + ",DevUserName=" + user + ",DevUserPwd="
				+ pwd + ",DevChNo=" + chNo + ",DevStreamNo=" + streamNo;
	}
}
