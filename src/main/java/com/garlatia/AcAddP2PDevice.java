package com.garlatia;

import android.os.Bundle;
import android.app.Activity;

public class AcAddP2PDevice extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
