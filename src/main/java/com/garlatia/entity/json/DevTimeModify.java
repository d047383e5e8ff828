/*
 * Request object holding an operation, a request type and a value with zone, timestamp, time type
 * and time server.
 */
package com.garlatia.entity.json;

/** Time setting request (Operation 12); written with Gson. */
public class DevTimeModify {
	public int Operation, Request_Type;
	public ValueBean Value;

	public void setOperation(int operation) { Operation = operation; }
	public void setRequest_Type(int type) { Request_Type = type; }
	public void setValue(ValueBean value) { Value = value; }

	public static class ValueBean {
		public String Time_zone, Time_stamp, Srv_addr;
		public int Time_type;
		/**
		 * Srv_port is a boxed Integer, so it stays null until setSrv_port runs; by default Gson
		 * skips null fields, which leaves the port out of the request.
		 */
		public Integer Srv_port;

		public void setTime_zone(String zone) { Time_zone = zone; }
		public void setTime_stamp(String stamp) { Time_stamp = stamp; }
		public void setTime_type(int type) { Time_type = type; }
		public void setSrv_addr(String addr) { Srv_addr = addr; }
		public void setSrv_port(int port) { Srv_port = port; }
	}
}
