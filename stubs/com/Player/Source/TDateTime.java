// Stands in for the vendor SDK's date-time record (1-based month).
package com.Player.Source;

public class TDateTime implements java.io.Serializable {
	public int iYear, iMonth, iDay, iHour, iMinute, iSecond;

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", iYear, iMonth, iDay, iHour, iMinute, iSecond);
	}
}
