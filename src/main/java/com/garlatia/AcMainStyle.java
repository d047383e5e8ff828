package com.garlatia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class AcMainStyle extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
