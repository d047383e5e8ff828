// Stand-in for the vendor cloud SDK's device description sent with alarm-push settings.
package com.Player.web.request;

public class P2pConnectInfo {
	public String umid, user, passwd, dev_name, dev_id;
	public int channel;
}
