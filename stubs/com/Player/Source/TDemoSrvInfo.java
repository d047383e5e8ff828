// Stands in for the vendor SDK's demo stream-server record.
package com.Player.Source;

public class TDemoSrvInfo {
	public int iDevNum, iStreamSrvPort;
	public String sStreamSrvIpaddr = "";
}
