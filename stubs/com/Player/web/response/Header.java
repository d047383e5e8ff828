// Stand-in for the vendor cloud SDK's response header (h): e = result code, 200 OK.
package com.Player.web.response;

public class Header implements java.io.Serializable {
	public int e;
}
