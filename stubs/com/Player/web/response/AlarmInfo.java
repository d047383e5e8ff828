// Stand-in for the vendor cloud SDK's alarm record: dev_id = device-channel id, time yyyy-MM-dd HH:mm:ss, type 1..15, channel 0-based.
package com.Player.web.response;

public class AlarmInfo implements java.io.Serializable {
	public String id, dev_id, time, link_img_id = "";
	public int type, channel, file_source_type;

	@Override
	public String toString() {
		return "AlarmInfo{id=" + id + ", dev_id=" + dev_id + ", time=" + time + ", type=" + type + ", channel=" + channel
				+ ", link_img_id=" + link_img_id + ", file_source_type=" + file_source_type + "}";
	}
}
