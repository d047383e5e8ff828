// Stand-in for the vendor cloud SDK's plain reply (result code, local-login flag).
package com.Player.web.response;

public class ResponseCommon {
	public Header h = new Header();
	public boolean isLocalLogin;
}
