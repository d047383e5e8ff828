/*
 * Parcelable item of a single-choice list, carrying an int value, a string value and a display
 * text, so that a choice can hold either kind of value.
 */
package com.garlatia.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SingleSelectBean implements Parcelable {
	public int intValue;
	public String stringValue, text;

	public SingleSelectBean() {
	}

	/**
	 * Reads the int, then stringValue, then text, the exact order writeToParcel uses. Since both
	 * string fields have the same type, swapping them on only one side would mix them up without
	 * any error.
	 */
	protected SingleSelectBean(Parcel in) {
		intValue = in.readInt();
		stringValue = in.readString();
		text = in.readString();
	}

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(intValue);
		dest.writeString(stringValue);
		dest.writeString(text);
	}

	public static final Creator<SingleSelectBean> CREATOR = new Creator<SingleSelectBean>() {
		public SingleSelectBean createFromParcel(Parcel in) {
			return new SingleSelectBean(in);
		}

		public SingleSelectBean[] newArray(int size) {
			return new SingleSelectBean[size];
		}
	};
}
