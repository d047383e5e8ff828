package com.garlatia.entity;

/**
 * Callbacks reporting state for each play index: status with frame rate and name, plus talk,
 * playing, record, audio, stream and control-button changes.
 */
public interface StateChangeListener {
	void stateChange(int index, int state, String frameRate, String name, int onePageNums);

	void isTalk(int index, boolean isTalk);

	void isPlaying(int index, boolean isPlaying);

	void isRecord(int index, boolean isRecord);

	void isAudio(int index, boolean isAudio);

	void isMainStream(int index, int stream);

	void showControlBtn(int index, boolean show);
}
