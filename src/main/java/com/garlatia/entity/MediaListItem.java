/*
 * One media list row: thumbnail, file name, text, and video, selection and delete flags.
 */
package com.garlatia.entity;

import android.graphics.Bitmap;

public class MediaListItem {
	public Bitmap bmp;
	public String fileName;
	public String description;
	public boolean isVideo, isSelected, isShowDelete;

	public String getFileName() {
		return fileName;
	}
}
