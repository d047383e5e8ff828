/*
 * Reply pairing a result code with the hardware information.
 */
package com.garlatia.entity.json;

import com.garlatia.entity.DevHardInfo;

public class DevHardInfoRet {
	public int Result;
	public DevHardInfo Value;
}
