package com.garlatia.ui.component;

/**
 * Holds the listener type of {@link TimePickerView}.
 */
public class MyDateTimePickerDialog {

	public interface OnDateTimeSetListener {
		/** monthOfYear is 1-12. */
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
	}
}
