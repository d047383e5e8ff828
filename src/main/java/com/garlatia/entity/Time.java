package com.garlatia.entity;

/**
 * Plain hour, minute and second triple with no range checks or normalization.
 */
public class Time {
	public int hour, minute, second;

	public Time(int hour, int minute, int second) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}
}
