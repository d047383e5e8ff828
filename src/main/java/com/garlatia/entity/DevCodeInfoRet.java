/*
 * Reply wrapper pairing a result code with one channel's encoding settings.
 */
package com.garlatia.entity;

public class DevCodeInfoRet {
	public int Result;
	public DevCodeInfo Value;
}
