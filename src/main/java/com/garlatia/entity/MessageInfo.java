/*
 * Models one alarm message for display. The constructor that takes an AlarmInfo copies the device
 * id, alarm id and time, uses the device id as the name, and looks up the localized text for the
 * alarm type through typeText. Every String setter passes its value through n, so the fields keep
 * the class rule that they are never null.
 */
package com.garlatia.entity;

import android.content.Context;

import com.Player.web.response.AlarmInfo;
import com.rview.R;

/** One alarm (or system) message of the list; strings are never null. */
public class MessageInfo {
	public String name = "", message = "", time = "", id = "", alarmId = "", title = "", link_img_id = "", alarm_small_image = "";
	public int type = -1;
	/**
	 * Starts true, so each message counts as new until setNew(false) is called.
	 */
	public boolean isNew = true;

	public MessageInfo() {
	}

	public MessageInfo(Context context, AlarmInfo a) {
		id = n(a.dev_id);
		alarmId = n(a.id);
		time = n(a.time);
		type = a.type;
		name = id;
		message = context.getString(typeText(type));
	}

	/** Text of an alarm type, as the alarm pop-up shows it. */
	public static int typeText(int type) {
		// Codes 6 to 9, 16 and above, negative codes and the -1 default all fall to the people
		// text; for example, type 7 gives alarminfo_people.
		switch (type) {
			case 1: return R.string.alarminfo_equipment;
			case 2: return R.string.alarminfo_move;
			case 3: return R.string.alarminfo_video_cover;
			case 4: return R.string.alarminfo_video_lose;
			case 5: return R.string.alarminfo_probe;
			case 10: return R.string.alarminfo_cross_line;
			case 11: return R.string.alarminfo_area_intrusion;
			case 12: return R.string.alarminfo_area_in;
			case 13: return R.string.alarminfo_area_out;
			case 14: return R.string.alarminfo_object_forget;
			case 15: return R.string.alarminfo_object_pickup;
			default: return R.string.alarminfo_people;
		}
	}

	/**
	 * Maps null to an empty string; the AlarmInfo constructor and every String setter go through
	 * it.
	 */
	private static String n(String s) {
		return s == null ? "" : s;
	}

	public String getName() { return name; }
	public void setName(String name) { this.name = n(name); }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = n(message); }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = n(time); }
	public String getId() { return id; }
	public void setId(String id) { this.id = n(id); }
	public String getAlarmId() { return alarmId; }
	public void setAlarmId(String alarmId) { this.alarmId = n(alarmId); }
	public boolean isNew() { return isNew; }
	public void setNew(boolean isNew) { this.isNew = isNew; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = n(title); }
	public String getLink_img_id() { return link_img_id; }
	public void setLink_img_id(String id) { link_img_id = n(id); }
	public String getAlarm_small_image() { return alarm_small_image; }
	public void setAlarm_small_image(String url) { alarm_small_image = n(url); }
}
