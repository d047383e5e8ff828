// Stands in for the vendor SDK's record-file entry returned by device searches.
package com.Player.Source;

public class TVideoFile implements java.io.Serializable {
	public short syear, eyear, smonth, emonth;
	public byte sday, eday, shour, ehour, sminute, eminute, ssecond, esecond;
	public int Channel;
	public String FileName = "";
	public int nFileSize, nFileType, nParam1, nParam2, iCreateMode, iAlarmEvent;
}
