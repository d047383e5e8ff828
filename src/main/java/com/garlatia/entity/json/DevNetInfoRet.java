/*
 * Reply pairing a result code with the network settings.
 */
package com.garlatia.entity.json;

public class DevNetInfoRet {
	public int Result;
	public DevIpInfo Value;
}
