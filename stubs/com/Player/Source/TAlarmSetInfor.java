// Stands in for the vendor SDK's alarm-push setting of one device channel.
package com.Player.Source;

import com.alibaba.fastjson.JSON;

public class TAlarmSetInfor {
	public int bIfSetAlarm;
	public String sAlarmTypeTable = "";

	public static TAlarmSetInfor toTAlarmSetInfor(Object cloudEntry) {
		return cloudEntry == null ? null : JSON.parseObject(JSON.toJSONString(cloudEntry), TAlarmSetInfor.class);
	}
}
