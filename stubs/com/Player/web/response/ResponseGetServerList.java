// Stand-in for the vendor cloud SDK's server-list reply.
package com.Player.web.response;

public class ResponseGetServerList {
	public Header h = new Header();
	public Body b = new Body();

	public static class Body {
		public ServerListInfo[] srvs;
	}
}
