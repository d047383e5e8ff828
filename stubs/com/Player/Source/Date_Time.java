// Stands in for the vendor SDK's compact date-time used by record searches.
package com.Player.Source;

public class Date_Time {
	public short year, month;
	public byte day, hour, minute, second;
}
