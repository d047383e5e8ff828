package com.garlatia.entity.json;

/** General settings (Operation 3); values are list positions. Public fields only: fastjson writes them by these exact names. */
public class DevGeneralInfo {
	public int DateFormat, Separator, TimeFormat, Language, VideoFormat, Harddisk, BootWizard;
	public DevGeneralSysTimeInfo SystemTime;
}
