// Stand-in for the vendor cloud SDK's alarm-push setting of one device channel (types joined by ",").
package com.Player.web.response;

public class AlarmSettingInfo {
	public String dev_id;
	public int bIfSetAlarm;
	public String sAlarmTypeTable = "";
}
