package com.garlatia;

import android.os.Bundle;
import android.app.Activity;

public class AcVideoPlayback extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
