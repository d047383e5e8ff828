/*
 * Reply holding a result code and a list of ValueBean entries, each pairing a channel number with
 * its enable value.
 */
package com.garlatia.entity.json;

import java.util.List;

/** Reply to Operation 107/108: one entry per channel. */
public class ChannelInfoRep {
	public int Result;
	public List<ValueBean> Value;

	public int getResult() { return Result; }
	public void setResult(int result) { Result = result; }
	public List<ValueBean> getValue() { return Value; }
	public void setValue(List<ValueBean> value) { Value = value; }

	public static class ValueBean {
		/**
		 * Enable is a plain int here, so it stays 0 when not set, unlike the boxed Enable of the
		 * request.
		 */
		public int Channel, Enable;

		public int getChannel() { return Channel; }
		public void setChannel(int channel) { Channel = channel; }
		public int getEnable() { return Enable; }
		public void setEnable(int enable) { Enable = enable; }
	}
}
