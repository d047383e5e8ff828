/*
 * Date and time of the general settings, one int per unit.
 */
package com.garlatia.entity.json;

public class DevGeneralSysTimeInfo {
	public int Year, Month, Day, Hour, Minute, Second;
}
