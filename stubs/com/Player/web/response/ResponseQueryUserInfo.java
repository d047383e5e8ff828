// Stand-in for the vendor cloud SDK's user-info reply.
package com.Player.web.response;

public class ResponseQueryUserInfo {
	public Header h = new Header();
	public Body b = new Body();

	public static class Body {
		public String user_name, email, user_phone;
	}
}
