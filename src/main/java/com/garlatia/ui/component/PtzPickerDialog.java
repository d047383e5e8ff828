/*
 * Builds a NumberPicker of steps 1..count, shows it through MyTimePickerDialog.build, and on OK
 * converts the picked step to a 0-based index for the listener.
 */
package com.garlatia.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.NumberPicker;

/**
 * Bottom sheet picking a PTZ step 1..count; OK reports the 0-based index.
 */
public class PtzPickerDialog extends Dialog {
	private final NumberPicker picker;

	public interface OnPTZSetListener {
		void onDateTimeSet(int index);
	}

	public PtzPickerDialog(Context context, int themeResId, String title, int current,
			final OnPTZSetListener listener, int count) {
		super(context, themeResId);
		picker = new NumberPicker(context);
		picker.setMinValue(1);
		picker.setMaxValue(count);
		setPtz(current);
		MyTimePickerDialog.build(this, title, picker, new Runnable() {
			public void run() {
				// Step 3 on the wheel is reported as index 2.
				if (listener != null)
					listener.onDateTimeSet(picker.getValue() - 1);
			}
		});
	}

	/** current is 1-based. */
	public void setPtz(int current) {
		// NumberPicker clamps values outside 1..count.
		picker.setValue(current);
	}
}
