// Stands in for the vendor SDK's motion-detection setting of a channel.
package com.Player.Source;

public class TAlarmMotionDetect {
	public int bIfEnable, iLevel;
}
