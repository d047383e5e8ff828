package com.garlatia.entity;

/** Encoding settings of one channel (device Operation 2); codes are 1-based. */
public class DevCodeInfo {
	public int Channel;
	public boolean M_Audio_Enable, S_Audio_Enable;
	public int M_Video_FrameRate, S_Video_FrameRate;
	public int M_Video_Quality, S_Video_Quality;
	public int M_Video_Resolution, S_Video_Resolution;
	public int[] M_Resolution_List, S_Resolution_List;
}
