/*
 * Takes the file to play from CommonData.VideoFile and the device from CommonData.VideoDeviceId,
 * both static fields. It binds a PlayerCore to the image view and plays the file's whole time
 * span. Every 500 ms it copies the player's current time into the SeekTimeBar until onDestroy
 * removes the poll and stops the player. The play button pauses or resumes depending on the
 * player's state, or replays the file.
 */
package com.garlatia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.garlatia.utils.CommonData;
import com.garlatia.utils.SeekTimeBar;
import com.rview.R;

import java.util.Collections;

/** Plays one recorded file (CommonData.VideoFile of CommonData.VideoDeviceId) with its time bar; title = extra "deviceName". */
public class AcVod extends Activity implements View.OnClickListener {
	private PlayerCore player;
	private SeekTimeBar timeBar;
	private ImageButton btnPlay;
	private TDateTime[] span;
	private final Handler handler = new Handler();
	/**
	 * The runnable reposts itself, so it runs until removeCallbacks in onDestroy.
	 */
	private final Runnable poll = new Runnable() {
		public void run() {
			timeBar.setTime(player.GetCurrentTime_Int());
			handler.postDelayed(this, 500);
		}
	};

	/** Start and end of a recorded file. */
	static TDateTime[] span(TVideoFile f) {
		// Copies field by field. A file from 10:00:00 to 10:05:30 gives a start of 10:00:00 and an
		// end of 10:05:30, each with its own date.
		TDateTime s = new TDateTime(), e = new TDateTime();
		s.iYear = f.syear; s.iMonth = f.smonth; s.iDay = f.sday; s.iHour = f.shour; s.iMinute = f.sminute; s.iSecond = f.ssecond;
		e.iYear = f.eyear; e.iMonth = f.emonth; e.iDay = f.eday; e.iHour = f.ehour; e.iMinute = f.eminute; e.iSecond = f.esecond;
		return new TDateTime[] { s, e };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_vod);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("deviceName"));
		findViewById(R.id.back_btn).setOnClickListener(this);
		btnPlay = (ImageButton) findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(this);
		timeBar = (SeekTimeBar) findViewById(R.id.seekbar);
		// The player is created before the null check, so onDestroy, which also runs after the
		// early finish, has a player to stop.
		player = new PlayerCore(this);
		TVideoFile f = CommonData.VideoFile;
		// With no file the screen closes before span is set.
		if (f == null) {
			finish();
			return;
		}
		span = span(f);
		player.InitParam(CommonData.VideoDeviceId, -1, (ImageView) findViewById(R.id.imgLive));
		// The date label is unpadded, so month 5 shows as 5.
		timeBar.setDate(span[0].iYear + "-" + span[0].iMonth + "-" + span[0].iDay);
		timeBar.setPlayCoreAndParameters(player, span[0], span[1], 0);
		timeBar.setTimeArea(Collections.singletonList(f));
		play();
		handler.post(poll);
	}

	private void play() {
		player.PlayTimeFile(span[0], span[1], 0);
		// playview_play is shown while playing and playview_puase while paused.
		btnPlay.setImageResource(R.drawable.playview_play);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_play:
			// Camera state 2 leads to Pause and player state 6 to Resume; any other state plays
			// the span again from its start.
			if (player.PlayCoreGetCameraPlayerState() == 2) {
				player.Pause();
				btnPlay.setImageResource(R.drawable.playview_puase);
			} else if (player.GetPlayerState() == 6) {
				player.Resume();
				btnPlay.setImageResource(R.drawable.playview_play);
			} else
				play();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(poll);
		player.Stop();
		super.onDestroy();
	}
}
