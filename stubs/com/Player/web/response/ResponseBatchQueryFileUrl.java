// Stand-in for the vendor cloud SDK's file-URL reply.
package com.Player.web.response;

public class ResponseBatchQueryFileUrl {
	public Header h = new Header();
	public Body b = new Body();

	public static class Body {
		public CloudFiles[] file_list = new CloudFiles[0];
	}
}
