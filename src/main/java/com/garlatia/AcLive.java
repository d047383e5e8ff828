/*
 * Builds a one-item play list from the intent's node, hands it to PlayLayout and starts playback.
 * The activity's lifecycle then drives PlayLayout's delayed stops and state polling.
 * AcMain.isResume is shared with the main screen and is true while this screen is in front. The
 * StateChangeListener callbacks do nothing here.
 */
package com.garlatia;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.garlatia.entity.PlayLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.StateChangeListener;
import com.garlatia.ui.component.PageIndicatorView;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Live view of the camera in extra "node". A node that carries only sDevId and sNodeName (from an
 * alarm) stands for the app's camera with that sDevId; with no such camera the screen closes.
 */
public class AcLive extends FragmentActivity implements StateChangeListener {
	private PlayLayout playLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_live);
		PlayNode node = (PlayNode) getIntent().getSerializableExtra("node");
		// A node with no device id is replaced by the first node in the app's full child list with
		// the same sDevId.
		if (node.getDeviceId() == null)
			for (PlayNode n : ((AppMain) getApplication()).getAllChildNodeList())
				if (n.node.sDevId.equals(node.node.sDevId)) {
					node = n;
					break;
				}
		// The list stays null when no node matched; PlayLayout then gets null and play is skipped.
		List<PlayNode> list = null;
		if (node.getDeviceId() != null) {
			list = new ArrayList<PlayNode>();
			list.add(node);
		}
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		playLayout = (PlayLayout) findViewById(R.id.play_layout);
		playLayout.setPageIndicatorView(new PageIndicatorView(this));
		playLayout.setTitleView((TextView) findViewById(R.id.tv_title));
		playLayout.setStateChangeListener(this);
		playLayout.initeData(this, list, -1, false);
		if (list != null)
			playLayout.play();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AcMain.isResume = true;
		// onPause asks for a stop after 5000 ms; resuming calls stopDelayed with false and 0
		// before polling starts again.
		playLayout.stopDelayed(false, 0);
		playLayout.startGetState();
	}

	@Override
	protected void onPause() {
		AcMain.isResume = false;
		// The stop here is delayed by 5000 ms, while onDestroy asks for one with no delay.
		playLayout.stopDelayed(true, 5000);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		playLayout.stopDelayed(true, 0);
		super.onDestroy();
	}

	public void stateChange(int index, int state, String frameRate, String name, int onePageNums) {
	}

	public void isTalk(int index, boolean isTalk) {
	}

	public void isPlaying(int index, boolean isPlaying) {
	}

	public void isRecord(int index, boolean isRecord) {
	}

	public void isAudio(int index, boolean isAudio) {
	}

	public void isMainStream(int index, int stream) {
	}

	public void showControlBtn(int index, boolean show) {
	}
}
