/*
 * Holds one alarm time window as a start and end Time pair. The two factory methods return fixed
 * windows: 08:00 to 12:00 and 14:00 to 18:00.
 */
package com.garlatia.entity;

public class AlarmTimeInfo {
	public Time startTime, endTime;

	public AlarmTimeInfo(Time startTime, Time endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public Time getStartTime() {
		return startTime;
	}

	public Time getEndTime() {
		return endTime;
	}

	public static AlarmTimeInfo createAlarmTimeInfo1() {
		return new AlarmTimeInfo(new Time(8, 0, 0), new Time(12, 0, 0));
	}

	public static AlarmTimeInfo createAlarmTimeInfo2() {
		return new AlarmTimeInfo(new Time(14, 0, 0), new Time(18, 0, 0));
	}
}
