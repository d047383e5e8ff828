// Stand-in for the vendor cloud SDK's device state entry: state 1 online, 0 offline.
package com.Player.web.response;

public class DevState {
	public String dev_id;
	public int state;
}
