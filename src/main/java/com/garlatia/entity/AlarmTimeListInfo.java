/*
 * Describes an alarm schedule as seven day flags plus a list of time windows; the factory gives a
 * schedule that is on every day.
 */
package com.garlatia.entity;

import java.util.ArrayList;
import java.util.List;

public class AlarmTimeListInfo {
	/** 7 days, index 0..6 = week_1..week_7; 1 = day on. */
	public int[] weeks = new int[7];
	public List<AlarmTimeInfo> timeList = new ArrayList<AlarmTimeInfo>();

	public void setWeeks(int[] weeks) {
		this.weeks = weeks;
	}

	public void setTimeList(List<AlarmTimeInfo> timeList) {
		this.timeList = timeList;
	}

	public static AlarmTimeListInfo createAlarmTimeListInfo() {
		AlarmTimeListInfo info = new AlarmTimeListInfo();
		// Sets all seven flags to 1, then adds the 08:00 to 12:00 window as the only time slot.
		java.util.Arrays.fill(info.weeks, 1);
		info.timeList.add(AlarmTimeInfo.createAlarmTimeInfo1());
		return info;
	}
}
