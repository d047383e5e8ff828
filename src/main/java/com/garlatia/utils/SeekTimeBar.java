/*
 * Maps epoch seconds to x around a cursor kept at the centre, window seconds across the width.
 * Recording spans come from setTimeArea, the bounds and end time from setPlayCoreAndParameters,
 * and playback progress from setTime. A drag moves the cursor within those bounds, and release
 * calls seek, which tells the player to play from the cursor to the end time. A seek mutes setTime
 * for two seconds so a stale position from the player does not snap the cursor back.
 */
package com.garlatia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Time ruler of the playback: the played time sits under the centre line, recorded spans are
 * filled, ten-minute ticks and hour labels. Dragging moves the time; on release the bound player
 * plays from there to the end of the range.
 */
public class SeekTimeBar extends View {
	/** Seconds shown across the width. */
	public int window = 2 * 3600;
	/**
	 * Each entry is a recorded file's start and end in epoch seconds.
	 */
	private final List<long[]> spans = new ArrayList<long[]>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PlayerCore player;
	private TDateTime endTime;
	/**
	 * min and max stay unbounded until parameters are set; seekAt is the uptime of the last seek.
	 */
	private long cursor, downCursor, min = Long.MIN_VALUE, max = Long.MAX_VALUE, seekAt;
	private String date = "";
	private boolean dragging;
	private float lastX;

	public SeekTimeBar(Context context) {
		this(context, null);
	}

	public SeekTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** Day shown, "yyyy-M-d". */
	public void setDate(String date) {
		this.date = date == null ? "" : date;
		invalidate();
	}

	public void setPlayCoreAndParameters(PlayerCore player, TDateTime start, TDateTime end, int type) {
		this.player = player;
		endTime = end;
		min = seconds(start.iYear, start.iMonth, start.iDay, start.iHour, start.iMinute, start.iSecond);
		max = seconds(end.iYear, end.iMonth, end.iDay, end.iHour, end.iMinute, end.iSecond);
		// The cursor restarts at the range start.
		cursor = min;
		invalidate();
	}

	public void setPlayCore(PlayerCore player) {
		this.player = player;
	}

	public void setTimeArea(List<TVideoFile> files) {
		spans.clear();
		if (files != null)
			for (TVideoFile f : files)
				spans.add(new long[] { seconds(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond),
						seconds(f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond) });
		invalidate();
	}

	/** Played time in epoch seconds; 0 (unknown) and updates while dragging or just after a seek are ignored. */
	public void setTime(long time) {
		if (time <= 0 || dragging || SystemClock.uptimeMillis() - seekAt < 2000)
			return;
		cursor = time;
		invalidate();
	}

	public long getTime() {
		return cursor;
	}

	/**
	 * Reads the fields as local time with a 1-based month; clear() zeroes the milliseconds.
	 */
	private static long seconds(int y, int mo, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		return c.getTimeInMillis() / 1000;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float perSec = (float) w / window;
		// Time at the left edge; window 7200 s on 720 px gives 0.1 px per second, and a cursor at
		// 12:00 puts 11:00 at x 0.
		long left = cursor - window / 2;
		canvas.drawColor(Color.rgb(40, 40, 40));
		paint.setColor(Color.rgb(70, 150, 230));
		for (long[] s : spans)
			if (s[1] > left && s[0] < left + window)
				canvas.drawRect((s[0] - left) * perSec, h / 3f, (s[1] - left) * perSec, h, paint);
		paint.setColor(Color.LTGRAY);
		Calendar c = Calendar.getInstance();
		// The first tick is the next multiple of 600 s after left: left 3700 gives 4200.
		for (long t = left - left % 600 + 600; t < left + window; t += 600) {
			float x = (t - left) * perSec;
			c.setTimeInMillis(t * 1000);
			boolean hour = c.get(Calendar.MINUTE) == 0;
			// On-the-hour ticks are a third of the height and labelled, the others a sixth.
			canvas.drawLine(x, h - (hour ? h / 3f : h / 6f), x, h, paint);
			if (hour)
				canvas.drawText(String.format(Locale.US, "%02d:00", c.get(Calendar.HOUR_OF_DAY)), x + 2, h / 2f, paint);
		}
		canvas.drawText(date, 4, paint.getTextSize(), paint);
		c.setTimeInMillis(cursor * 1000);
		String now = String.format(Locale.US, "%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		canvas.drawText(now, w / 2f + 4, paint.getTextSize(), paint);
		paint.setColor(Color.RED);
		canvas.drawRect(w / 2f - 1, 0, w / 2f + 1, h, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			downCursor = cursor;
			lastX = e.getX();
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging right moves back in time: +72 px at 720 px width and window 7200 subtracts
			// 720 s, clamped to min..max.
			cursor = Math.max(min, Math.min(max, cursor - (long) ((e.getX() - lastX) * window / Math.max(1, getWidth()))));
			lastX = e.getX();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			seek();
			return true;
		}
		return false;
	}

	private void seek() {
		// A tap that left the cursor unchanged does not seek.
		if (player == null || endTime == null || cursor == downCursor)
			return;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(cursor * 1000);
		TDateTime t = new TDateTime();
		t.iYear = c.get(Calendar.YEAR);
		// Calendar months are 0-based, TDateTime's 1-based.
		t.iMonth = c.get(Calendar.MONTH) + 1;
		t.iDay = c.get(Calendar.DAY_OF_MONTH);
		t.iHour = c.get(Calendar.HOUR_OF_DAY);
		t.iMinute = c.get(Calendar.MINUTE);
		t.iSecond = c.get(Calendar.SECOND);
		seekAt = SystemClock.uptimeMillis();
		player.PlayTimeFile(t, endTime, 0);
	}
}
