// Stands in for the vendor SDK's device connect record parsed from the device id string.
package com.Player.Source;

import java.util.HashMap;
import java.util.Map;

public class TDevNodeInfor {
	static final String[] KEYS = {"VendorId", "DevId", "DevIp", "DevPort", "DevUserName", "DevUserPwd", "DevChNo", "DevStreamNo"};
	public int iConnMode, dwVendorId;
	public String pAddress = "";
	public int devport;
	public String pDevId = "", pDevUser = "", pDevPwd = "", sNodeName = "";
	public int iChNo, streamtype;

	/** null when the string lacks a key or a number does not parse; a comma inside a value stays in it. */
	public static TDevNodeInfor changeToTDevNodeInfor(String deviceId, int connMode) {
		if (deviceId == null) return null;
		Map<String, String> m = new HashMap<>();
		String last = null;
		for (String part : deviceId.split(",", -1)) {
			int i = part.indexOf('=');
			String k = i < 0 ? null : part.substring(0, i);
			if (k != null && java.util.Arrays.asList(KEYS).contains(k) && !m.containsKey(k)) m.put(last = k, part.substring(i + 1));
			else if (last != null) m.put(last, m.get(last) + "," + part);
			else return null;
		}
		if (m.size() != KEYS.length) return null;
		try {
			TDevNodeInfor t = new TDevNodeInfor();
			t.iConnMode = connMode;
			t.dwVendorId = Integer.parseInt(m.get("VendorId").trim());
			t.pDevId = m.get("DevId");
			t.pAddress = m.get("DevIp");
			t.devport = Integer.parseInt(m.get("DevPort").trim());
			t.pDevUser = m.get("DevUserName");
			t.pDevPwd = m.get("DevUserPwd");
			t.iChNo = Integer.parseInt(m.get("DevChNo").trim());
			t.streamtype = Integer.parseInt(m.get("DevStreamNo").trim());
			return t;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
