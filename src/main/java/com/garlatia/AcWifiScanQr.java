package com.garlatia;

import android.os.Bundle;
import android.app.Activity;

public class AcWifiScanQr extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
