package com.garlatia;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garlatia.entity.PlayNode;

/**
 * The main screen after login.
 */
public class AcMain extends FragmentActivity {
	public static Context mContext;
	public static boolean isChooseToPlay;
	public static boolean isResume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	public void fragmentTransaction(int index) {
	}

	public void toPlay(PlayNode node) {
	}
}
