/*
 * Parcelable item of a multi-choice list, holding an int value, a label and a checked flag so that
 * it can be written to and rebuilt from a Parcel.
 */
package com.garlatia.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MultipleSelectBean implements Parcelable {
	public int intValue;
	public String text;
	public boolean check;

	public MultipleSelectBean() {
	}

	/**
	 * Reads in the order writeToParcel writes: the int, the string, then the flag as an int.
	 * Changing one order without the other breaks unmarshalling.
	 */
	protected MultipleSelectBean(Parcel in) {
		intValue = in.readInt();
		text = in.readString();
		check = in.readInt() != 0;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(intValue);
		dest.writeString(text);
		// The flag is stored as the int 1 or 0, and the reading constructor treats any nonzero
		// value as true.
		dest.writeInt(check ? 1 : 0);
	}

	public static final Creator<MultipleSelectBean> CREATOR = new Creator<MultipleSelectBean>() {
		public MultipleSelectBean createFromParcel(Parcel in) {
			return new MultipleSelectBean(in);
		}

		public MultipleSelectBean[] newArray(int size) {
			return new MultipleSelectBean[size];
		}
	};
}
