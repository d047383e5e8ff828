// Stands in for the vendor SDK's chunk of a file download.
package com.Player.Source;

public class TDownFrame {
	public byte[] iData;
}
