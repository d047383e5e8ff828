/*
 * Maps the time settings reply: a result code and a value holding the zone, time mode, timestamp
 * string and a list of time servers. Only the innermost server entry is Parcelable, so server
 * entries can be put into a Parcel on their own, while the outer objects cannot.
 */
package com.garlatia.entity.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** Time settings reply (Operation 12). */
public class DevTimeRep {
	public int Result;
	public ValueBean Value;

	public int getResult() { return Result; }
	public void setResult(int result) { Result = result; }
	public ValueBean getValue() { return Value; }
	public void setValue(ValueBean value) { Value = value; }

	public static class ValueBean {
		/** GMT+08:00 form */
		public String Time_zone;
		/** 1 manual, 2 NTP */
		public int Time_type;
		/** epoch seconds */
		public String Time_stamp;
		public List<SrvListBean> Srv_list;

		public String getTime_zone() { return Time_zone; }
		public void setTime_zone(String zone) { Time_zone = zone; }
		public int getTime_type() { return Time_type; }
		public void setTime_type(int type) { Time_type = type; }
		public String getTime_stamp() { return Time_stamp; }
		public void setTime_stamp(String stamp) { Time_stamp = stamp; }
		public List<SrvListBean> getSrv_list() { return Srv_list; }
		public void setSrv_list(List<SrvListBean> list) { Srv_list = list; }

		public static class SrvListBean implements Parcelable {
			public String Srv_addr;
			public int Srv_port;

			/**
			 * The no-argument constructor lets JSON mapping and CREATOR build an empty entry and
			 * fill it field by field.
			 */
			public SrvListBean() {
			}

			public String getSrv_addr() { return Srv_addr; }
			public void setSrv_addr(String addr) { Srv_addr = addr; }
			public int getSrv_port() { return Srv_port; }
			public void setSrv_port(int port) { Srv_port = port; }

			public int describeContents() { return 0; }

			/**
			 * Writes the address, then the port; createFromParcel reads them back in that order,
			 * so the two methods must change together.
			 */
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(Srv_addr);
				dest.writeInt(Srv_port);
			}

			public static final Creator<SrvListBean> CREATOR = new Creator<SrvListBean>() {
				public SrvListBean createFromParcel(Parcel in) {
					SrvListBean b = new SrvListBean();
					b.Srv_addr = in.readString();
					b.Srv_port = in.readInt();
					return b;
				}

				public SrvListBean[] newArray(int size) { return new SrvListBean[size]; }
			};
		}
	}
}
