package com.garlatia.entity.json;

/** Request for a per-channel switch (Operation 106 record plan, 107 cover alarm, 108 video-loss alarm); written with Gson. */
public class ChannelInfoReq {
	public int Operation, Request_Type;
	public ValueBean Value;

	public void setOperation(int operation) { Operation = operation; }
	public void setRequest_Type(int type) { Request_Type = type; }
	public void setValue(ValueBean value) { Value = value; }

	public static class ValueBean {
		public int Channel;
		public Integer Enable;

		public void setChannel(int channel) { Channel = channel; }
		public void setEnable(int enable) { Enable = enable; }
	}
}
