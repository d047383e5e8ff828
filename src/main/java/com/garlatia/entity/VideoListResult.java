package com.garlatia.entity;

import com.Player.Source.TVideoFile;

import java.io.Serializable;
import java.util.List;

/** Record files of one channel in the searched range. */
public class VideoListResult implements Serializable {
	public List<TVideoFile> multiData;
}
