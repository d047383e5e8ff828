/*
 * Shows a date-time picker as a bottom sheet and hands the picked values to a listener. The
 * constructor builds a TimePickerView wheel set and passes it to build, which lays out the title,
 * the wheels and a cancel/OK row, then pins the window to the bottom at full width. Only OK reads
 * the wheels; cancel just dismisses. Other dialogs reuse build with their own body view.
 */
package com.garlatia.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet with a title, date/time wheels and cancel/OK; OK reports the picked time with a
 * 1-based month.
 */
public class MyTimePickerDialog extends Dialog {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int month, int dayOfMonth, int hour, int minute);
	}

	public MyTimePickerDialog(Context context, int themeResId, int startYear, int endYear, String title,
			final OnDateTimeSetListener listener) {
		super(context, themeResId);
		// Null attributes; the year wheel spans startYear to endYear, widened up to the current
		// year when that is later.
		final TimePickerView picker = new TimePickerView(context, null, startYear, endYear);
		build(this, title, picker, new Runnable() {
			public void run() {
				// Values are year, 1-based month, day, hour and minute, read at the moment OK is
				// pressed.
				int[] v = picker.getValues();
				if (listener != null)
					listener.onDateTimeSet(v[0], v[1], v[2], v[3], v[4]);
			}
		});
	}

	/** Lays out title, body and a cancel/OK row in the dialog; OK runs onOk, then dismisses. */
	static void build(final Dialog dialog, String title, View body, final Runnable onOk) {
		Context c = dialog.getContext();
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		TextView tv = new TextView(c);
		tv.setText(title);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 24, 0, 24);
		root.addView(tv);
		root.addView(body);
		LinearLayout row = new LinearLayout(c);
		Button cancel = new Button(c), ok = new Button(c);
		cancel.setText(android.R.string.cancel);
		ok.setText(android.R.string.ok);
		// Zero width with weight 1 on both buttons splits the row into equal halves.
		row.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(row);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onOk.run();
				dialog.dismiss();
			}
		});
		dialog.setContentView(root);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
