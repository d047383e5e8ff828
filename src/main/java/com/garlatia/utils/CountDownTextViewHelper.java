/*
 * Counts down in a TextView on a main-thread Handler and calls the finish listener once the count
 * runs out.
 */
package com.garlatia.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/** Shows max, max-1 … 1 (followed by text), one per interval seconds, then calls finish(). */
public class CountDownTextViewHelper {
	public interface OnFinishListener {
		void finish();
	}

	private final TextView view;
	private final String text;
	private final int max, interval;
	private int count;
	private OnFinishListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (count <= 0) {
				if (listener != null)
					listener.finish();
				return;
			}
			// Shows the count before decrementing: max 3, interval 1 shows 3, 2 and 1 a second
			// apart, then finishes a second after 1.
			view.setText(count-- + text);
			handler.postDelayed(this, interval * 1000L);
		}
	};

	public CountDownTextViewHelper(TextView view, String text, int max, int interval) {
		this.view = view;
		this.text = text;
		this.max = max;
		this.interval = interval;
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public void start() {
		// Drops a pending tick so a restart does not run two countdowns; max 0 finishes at once.
		handler.removeCallbacks(tick);
		count = max;
		tick.run();
	}
}
