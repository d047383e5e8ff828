// Stand-in for the vendor cloud SDK's stored-file entry.
package com.Player.web.response;

public class CloudFiles {
	public String file_id, url;
}
