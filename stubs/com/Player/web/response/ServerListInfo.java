// Stand-in for the vendor cloud SDK's server entry (cloud address and its pay address).
package com.Player.web.response;

public class ServerListInfo {
	public String ip, pay_ip;
	public int port, pay_port;
}
