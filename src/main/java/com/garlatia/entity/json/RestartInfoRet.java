package com.garlatia.entity.json;

/** Reboot reply: 1 done, -1 not supported. */
public class RestartInfoRet {
	public int Result;
}
