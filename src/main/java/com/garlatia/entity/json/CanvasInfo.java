package com.garlatia.entity.json;

/** Box of one play cell in page coordinates. */
public class CanvasInfo {
	public int left, top, right, bottom;
}
