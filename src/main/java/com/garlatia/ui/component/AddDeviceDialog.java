package com.garlatia.ui.component;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain Dialog subclass that adds nothing beyond the base constructor.
 */
public class AddDeviceDialog extends Dialog {

	public AddDeviceDialog(Context context) {
		super(context);
	}
}
