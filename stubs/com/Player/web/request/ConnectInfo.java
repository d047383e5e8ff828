// Stand-in for the vendor cloud SDK's parsed device connect string (VendorId=..,DevId=..,..,DevStreamNo=..).
package com.Player.web.request;

public class ConnectInfo {
	public int VendorId, DevPort, DevChNo, DevStreamNo;
	public String DevId = "", DevIp = "", DevUserName = "", DevUserPwd = "";

	public static ConnectInfo changetoConnectInfo(String s) {
		ConnectInfo c = new ConnectInfo();
		for (String kv : (s == null ? "" : s).split(",")) {
			int i = kv.indexOf('=');
			if (i < 0) continue;
			String k = kv.substring(0, i).trim(), v = kv.substring(i + 1);
			try {
				switch (k) {
				case "VendorId": c.VendorId = Integer.parseInt(v.trim()); break;
				case "DevId": c.DevId = v; break;
				case "DevIp": c.DevIp = v; break;
				case "DevPort": c.DevPort = Integer.parseInt(v.trim()); break;
				case "DevUserName": c.DevUserName = v; break;
				case "DevUserPwd": c.DevUserPwd = v; break;
				case "DevChNo": c.DevChNo = Integer.parseInt(v.trim()); break;
				case "DevStreamNo": c.DevStreamNo = Integer.parseInt(v.trim()); break;
				}
			} catch (NumberFormatException ignored) {
			}
		}
		return c;
	}
}
