/*
 * Five NumberPickers in a row hold year, month, day, hour and minute, starting at the current
 * time. Changing year or month re-caps the day wheel to that month's length before any callback
 * runs, and getValues reads all five wheels for the owning dialog.
 */
package com.garlatia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Inline year/month/day/hour/minute wheels starting at the current time. Every change is reported
 * to the callback with a 1-based month.
 */
public class TimePickerView extends LinearLayout implements NumberPicker.OnValueChangeListener {
	private final NumberPicker[] wheels = new NumberPicker[5];
	private MyDateTimePickerDialog.OnDateTimeSetListener mCallBack;

	public TimePickerView(Context context) {
		this(context, null);
	}

	public TimePickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 2000, 2037);
	}

	public TimePickerView(Context context, AttributeSet attrs, int startYear, int endYear) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// The upper year bound is raised to the current year when that is later, so today's year
		// fits on the wheel.
		int[][] ranges = {{startYear, Math.max(endYear, year)}, {1, 12}, {1, 31}, {0, 23}, {0, 59}};
		// The year starts at startYear when the current year is earlier.
		int[] now = {Math.max(year, startYear), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
		for (int i = 0; i < 5; i++) {
			NumberPicker p = wheels[i] = new NumberPicker(context);
			p.setMinValue(ranges[i][0]);
			p.setMaxValue(ranges[i][1]);
			p.setValue(now[i]);
			p.setOnValueChangedListener(this);
			addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, i == 0 ? 1.4f : 1));
		}
		fitDays();
	}

	public void setmCallBack(MyDateTimePickerDialog.OnDateTimeSetListener callBack) {
		mCallBack = callBack;
	}

	/** year, month (1-12), day, hour, minute */
	int[] getValues() {
		int[] v = new int[5];
		for (int i = 0; i < 5; i++) v[i] = wheels[i].getValue();
		return v;
	}

	private void fitDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		// clear() drops the current time so only year, month (0-based here) and day 1 are set;
		// 2024 with month 2 gives a 29-day maximum.
		c.set(wheels[0].getValue(), wheels[1].getValue() - 1, 1);
		wheels[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Days are refitted first so the reported day is valid: 31 becomes 30 on moving to April.
		if (picker == wheels[0] || picker == wheels[1]) fitDays();
		if (mCallBack != null) {
			int[] v = getValues();
			mCallBack.onDateTimeSet(v[0], v[1], v[2], v[3], v[4]);
		}
	}
}
