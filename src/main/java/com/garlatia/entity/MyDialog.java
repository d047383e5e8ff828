/*
 * Wraps AlertDialog with a small builder. The builder stores a message and up to two button labels
 * with their listeners, and create makes a new dialog each time it is called, applying only the
 * buttons whose label was set. Repeated setter calls overwrite earlier ones, so the last label and
 * listener win.
 */
package com.garlatia.entity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** Message dialog with a positive and a negative button; a click calls the listener, then closes the dialog. */
public class MyDialog extends AlertDialog {

	protected MyDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private CharSequence message, positiveText, negativeText;
		private DialogInterface.OnClickListener positive, negative;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Resolves the string resource through the builder's context, then delegates to the String
		 * overload.
		 */
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(textId), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positive = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(textId), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negative = listener;
			return this;
		}

		public MyDialog create() {
			MyDialog d = new MyDialog(context);
			d.setMessage(message);
			// A button is added only when its text was set; a listener given with a null text adds
			// no button.
			if (positiveText != null)
				d.setButton(BUTTON_POSITIVE, positiveText, positive);
			if (negativeText != null)
				d.setButton(BUTTON_NEGATIVE, negativeText, negative);
			return d;
		}
	}
}
