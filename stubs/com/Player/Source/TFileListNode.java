// Stands in for the vendor SDK's device-tree node (one directory, DVR or camera entry of the cloud list).
package com.Player.Source;

public class TFileListNode implements java.io.Serializable {
	public String dwNodeId = "", dwParentNodeId = "";
	public int iNodeType, id_type, usVendorId, iConnMode;
	public String sDevId = "", sNodeName = "";
	public int ucDevState, ucIfArming;
}
