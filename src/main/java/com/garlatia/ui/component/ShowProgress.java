package com.garlatia.ui.component;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Indeterminate progress dialog; the message may be given as a string resource.
 */
public class ShowProgress extends ProgressDialog {

	public ShowProgress(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}
}
