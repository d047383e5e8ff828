// Stand-in for the vendor cloud SDK's alarm-push settings reply.
package com.Player.web.response;

public class ResponseQueryAlarmSettings {
	public Header h = new Header();
	public Body b = new Body();

	public static class Body {
		public AlarmSettingInfo[] devs = new AlarmSettingInfo[0];
	}
}
