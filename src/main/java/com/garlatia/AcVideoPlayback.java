/*
 * Titles the screen with the file's name, then loads the path into a VideoView with a
 * MediaController and starts it. onDestroy stops playback, which releases the player when the
 * screen closes.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.rview.R;

import java.io.File;

/** Plays a local recording (extra "fileName", its path) with the platform's player and controls. */
public class AcVideoPlayback extends Activity implements View.OnClickListener {
	private VideoView video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_video_playback);
		String fileName = getIntent().getStringExtra("fileName");
		((TextView) findViewById(R.id.tv_title)).setText(new File(fileName).getName());
		findViewById(R.id.back_btn).setOnClickListener(this);
		video = (VideoView) findViewById(R.id.video_view);
		video.setMediaController(new MediaController(this));
		video.setVideoPath(fileName);
		video.start();
	}

	/**
	 * Only the back button uses this listener.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		video.stopPlayback();
		super.onDestroy();
	}
}
