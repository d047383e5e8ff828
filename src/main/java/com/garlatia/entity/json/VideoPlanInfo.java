/*
 * Models a channel's record plan as nested beans. ValueBean holds the channel, a weekly PlanBean
 * and per-stream SwtichBean switches, and PlanBean holds one WeekSectBean per day, each a list of
 * ScheduleBean time slots with enable flags. Every nested bean is Parcelable, and each
 * writeToParcel is paired with a CREATOR that reads the fields back in the same order. The outer
 * class itself is not Parcelable.
 */
package com.garlatia.entity.json;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** Record plan of one channel (Operation 106): read with fastjson, edited and written back whole with Gson. */
public class VideoPlanInfo {
	/**
	 * Operation and Request_Type are boxed, so they stay null on a reply that was read; by default
	 * Gson omits null fields, so they appear in the output only once their setters have run.
	 */
	public Integer Operation, Request_Type;
	/**
	 * Result is a primitive, so Gson always writes it, carrying back whatever value the read reply
	 * had.
	 */
	public int Result;
	public ValueBean Value;

	public void setOperation(int operation) { Operation = operation; }
	public void setRequest_Type(int type) { Request_Type = type; }
	public int getResult() { return Result; }
	public void setResult(int result) { Result = result; }
	public ValueBean getValue() { return Value; }
	public void setValue(ValueBean value) { Value = value; }

	public static class ValueBean implements Parcelable {
		public int Channel;
		public PlanBean Plan;
		public List<SwtichBean> Swtich;

		public ValueBean() {
		}

		public int getChannel() { return Channel; }
		public void setChannel(int channel) { Channel = channel; }
		public PlanBean getPlan() { return Plan; }
		public void setPlan(PlanBean plan) { Plan = plan; }
		public List<SwtichBean> getSwtich() { return Swtich; }
		public void setSwtich(List<SwtichBean> swtich) { Swtich = swtich; }

		public int describeContents() { return 0; }

		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(Channel);
			// writeParcelable stores Plan's class name before its fields, or a null marker, so a
			// null Plan reads back as null.
			dest.writeParcelable(Plan, flags);
			// writeTypedList writes the length, then each element; a null list is marked so that
			// createTypedArrayList returns null for it.
			dest.writeTypedList(Swtich);
		}

		public static final Creator<ValueBean> CREATOR = new Creator<ValueBean>() {
			public ValueBean createFromParcel(Parcel in) {
				ValueBean b = new ValueBean();
				b.Channel = in.readInt();
				// PlanBean's class loader resolves the class name that writeParcelable stored.
				b.Plan = in.readParcelable(PlanBean.class.getClassLoader());
				// Rebuilds each switch with SwtichBean.CREATOR, matching the writeTypedList call
				// above.
				b.Swtich = in.createTypedArrayList(SwtichBean.CREATOR);
				return b;
			}

			public ValueBean[] newArray(int size) { return new ValueBean[size]; }
		};

		/** Recording of one stream: Stream 0 main, 1 sub; Record_state 0 off, 1 manual, 2 by plan. */
		public static class SwtichBean implements Parcelable {
			public int Stream, Record_state;

			public SwtichBean() {
			}

			public int getStream() { return Stream; }
			public void setStream(int stream) { Stream = stream; }
			public int getRecord_state() { return Record_state; }
			public void setRecord_state(int state) { Record_state = state; }

			public int describeContents() { return 0; }

			public void writeToParcel(Parcel dest, int flags) {
				// Stream goes first, then Record_state; createFromParcel reads them back in the
				// same order.
				dest.writeInt(Stream);
				dest.writeInt(Record_state);
			}

			public static final Creator<SwtichBean> CREATOR = new Creator<SwtichBean>() {
				public SwtichBean createFromParcel(Parcel in) {
					SwtichBean b = new SwtichBean();
					b.Stream = in.readInt();
					b.Record_state = in.readInt();
					return b;
				}

				public SwtichBean[] newArray(int size) { return new SwtichBean[size]; }
			};
		}

		/** Week_sect: one entry per day, list position = Week (0 Sunday .. 6). */
		public static class PlanBean implements Parcelable {
			public List<WeekSectBean> Week_sect;

			public PlanBean() {
			}

			public List<WeekSectBean> getWeek_sect() { return Week_sect; }
			public void setWeek_sect(List<WeekSectBean> weekSect) { Week_sect = weekSect; }

			public int describeContents() { return 0; }

			public void writeToParcel(Parcel dest, int flags) {
				dest.writeTypedList(Week_sect);
			}

			public static final Creator<PlanBean> CREATOR = new Creator<PlanBean>() {
				public PlanBean createFromParcel(Parcel in) {
					PlanBean b = new PlanBean();
					// Rebuilds the day list with WeekSectBean.CREATOR, mirroring writeTypedList in
					// writeToParcel.
					b.Week_sect = in.createTypedArrayList(WeekSectBean.CREATOR);
					return b;
				}

				public PlanBean[] newArray(int size) { return new PlanBean[size]; }
			};

			public static class WeekSectBean implements Parcelable {
				public int Week;
				public List<ScheduleBean> Schedule;

				public WeekSectBean() {
				}

				public int getWeek() { return Week; }
				public void setWeek(int week) { Week = week; }
				public List<ScheduleBean> getSchedule() { return Schedule; }
				public void setSchedule(List<ScheduleBean> schedule) { Schedule = schedule; }

				public int describeContents() { return 0; }

				public void writeToParcel(Parcel dest, int flags) {
					// Week is written before Schedule, and createFromParcel reads them in that
					// order.
					dest.writeInt(Week);
					dest.writeTypedList(Schedule);
				}

				public static final Creator<WeekSectBean> CREATOR = new Creator<WeekSectBean>() {
					public WeekSectBean createFromParcel(Parcel in) {
						WeekSectBean b = new WeekSectBean();
						b.Week = in.readInt();
						b.Schedule = in.createTypedArrayList(ScheduleBean.CREATOR);
						return b;
					}

					public WeekSectBean[] newArray(int size) { return new WeekSectBean[size]; }
				};

				/** Start_time/End_time: seconds of the day; Ena_*: 1 on, 0 off, -1 not supported. */
				public static class ScheduleBean implements Parcelable {
					/**
					 * Times are seconds from midnight; for example, 08:00 is 28800 and 18:30 is
					 * 66600.
					 */
					public int Start_time, End_time, Ena_general, Ena_motion, Ena_inputalarm, Ena_analyalarm;

					public ScheduleBean() {
					}

					public int getStart_time() { return Start_time; }
					public void setStart_time(int t) { Start_time = t; }
					public int getEnd_time() { return End_time; }
					public void setEnd_time(int t) { End_time = t; }
					public int getEna_general() { return Ena_general; }
					public void setEna_general(int v) { Ena_general = v; }
					public int getEna_motion() { return Ena_motion; }
					public void setEna_motion(int v) { Ena_motion = v; }
					public int getEna_inputalarm() { return Ena_inputalarm; }
					public void setEna_inputalarm(int v) { Ena_inputalarm = v; }
					public int getEna_analyalarm() { return Ena_analyalarm; }
					public void setEna_analyalarm(int v) { Ena_analyalarm = v; }

					/**
					 * Returns a field-by-field copy, so a slot can be edited without changing the
					 * original; all six fields are ints, so nothing is shared between the two.
					 */
					public ScheduleBean copy() {
						ScheduleBean b = new ScheduleBean();
						b.Start_time = Start_time; b.End_time = End_time; b.Ena_general = Ena_general;
						b.Ena_motion = Ena_motion; b.Ena_inputalarm = Ena_inputalarm; b.Ena_analyalarm = Ena_analyalarm;
						return b;
					}

					public int describeContents() { return 0; }

					public void writeToParcel(Parcel dest, int flags) {
						// Packs the six ints into one array in field order. createFromParcel reads
						// indexes 0 to 5 in that same order; for example, Start_time 3600 and
						// End_time 7200 come back as v[0] = 3600 and v[1] = 7200.
						dest.writeIntArray(new int[]{Start_time, End_time, Ena_general, Ena_motion, Ena_inputalarm, Ena_analyalarm});
					}

					public static final Creator<ScheduleBean> CREATOR = new Creator<ScheduleBean>() {
						public ScheduleBean createFromParcel(Parcel in) {
							// writeToParcel always writes a six-element array, so v has six
							// entries for any data it produced.
							int[] v = in.createIntArray();
							ScheduleBean b = new ScheduleBean();
							b.Start_time = v[0];
							b.End_time = v[1];
							b.Ena_general = v[2];
							b.Ena_motion = v[3];
							b.Ena_inputalarm = v[4];
							b.Ena_analyalarm = v[5];
							return b;
						}

						public ScheduleBean[] newArray(int size) { return new ScheduleBean[size]; }
					};
				}
			}
		}
	}
}
