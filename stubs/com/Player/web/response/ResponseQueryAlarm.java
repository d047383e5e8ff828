// Stand-in for the vendor cloud SDK's alarm-list reply.
package com.Player.web.response;

public class ResponseQueryAlarm {
	public Header h = new Header();
	public Body b = new Body();

	public static class Body {
		public AlarmInfo[] alarms;
	}
}
