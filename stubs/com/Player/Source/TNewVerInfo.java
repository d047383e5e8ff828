// Stands in for the vendor SDK's app-update record (iUpRequire 0 none, 1 optional, 2 forced).
package com.Player.Source;

public class TNewVerInfo {
	public int iUpRequire;
	public String sNewVerNo = "", sUpPromptMsg = "", sUpDownLinkAddr = "", sFileName = "";
}
