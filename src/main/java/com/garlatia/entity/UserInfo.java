/*
 * Holds one login's server, credentials, imsi, port and local-mode flag; the constructor sets
 * every field, and only the password has a setter.
 */
package com.garlatia.entity;

public class UserInfo {
	public String server, userName, password, imsi;
	public int port;
	public boolean isLocalMode;

	public UserInfo(String server, String userName, String password, String imsi, int port, boolean isLocalMode) {
		this.server = server;
		this.userName = userName;
		this.password = password;
		this.imsi = imsi;
		this.port = port;
		this.isLocalMode = isLocalMode;
	}

	public String getUserName() {
		return userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isLocalMode() {
		return isLocalMode;
	}
}
