/*
 * Plain holder of device identity strings (names, versions, serial) and of channel and cloud
 * status counts.
 */
package com.garlatia.entity;

/** Hardware/firmware information (device Operation 7). */
public class DevHardInfo {
	public String Dev_Name, Dev_Model, SYS_Version, Extern_Version, Publish_Date, P2P_Version, P2p_Serial, SYS_Build;
	public int HDChannel_num, IPChannel_num, Cloud_State, Cloud_Fail;
}
