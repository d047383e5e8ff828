/*
 * Holds a reply whose only content is the public integer Result.
 */
package com.garlatia.entity.json;

public class DevVideoInfoRet {
	public int Result;
}
