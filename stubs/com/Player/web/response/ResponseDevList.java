// Stand-in for the vendor cloud SDK's node-list reply.
package com.Player.web.response;

import java.util.ArrayList;
import java.util.List;

public class ResponseDevList {
	public Header h = new Header();
	public Body b = new Body();

	public static class Body {
		public List<DevItemInfo> nodes = new ArrayList<>();
	}

	public String toJsonString() {
		return new com.google.gson.Gson().toJson(this);
	}
}
