// Stand-in for the vendor cloud SDK's best-server reply.
package com.Player.web.response;

public class ResponseServer {
	public Header h = new Header();
	public Body b = new Body();

	public static class Body {
		public String pay_ip;
		public int pay_port;
	}
}
