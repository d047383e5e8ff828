package com.garlatia.entity;

/**
 * Single callback that receives a VideoCanvas on completion.
 */
public interface StopLisenter {
	void complete(VideoCanvas vc);
}
