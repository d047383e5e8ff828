/*
 * Reply pairing a result code with the general settings value.
 */
package com.garlatia.entity.json;

public class DevGeneralInfoRet {
	public int Result;
	public DevGeneralInfo Value;
}
