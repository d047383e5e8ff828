// Stands in for the vendor SDK's entry of the shared demo-device list.
package com.Player.Source;

public class TDemoDevInfo {
	public int iConnMode, iVendorId;
	public String sCameraId = "", sConnParam = "", sDevName = "", sShareName = "", sPicLink = "";
}
