// Stand-in for the vendor cloud SDK's device-state reply.
package com.Player.web.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseDevState {
	public Header h = new Header();
	public Body b = new Body();

	public static class Body {
		public List<DevState> devs = new ArrayList<>();
	}
}
