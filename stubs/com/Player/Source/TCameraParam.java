// Stands in for the vendor SDK's camera picture parameters.
package com.Player.Source;

public class TCameraParam {
	public int iIfPictureFlip;
}
