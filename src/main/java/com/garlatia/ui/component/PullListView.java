package com.garlatia.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.rview.R;

/**
 * ListView with a pull-down header at position 0: pulling the list down from its top past the
 * threshold and releasing starts a refresh, which lasts until onRefreshComplete.
 */
public class PullListView extends ListView {
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private final TextView header;
	private final int threshold;
	private OnRefreshListener refreshListener;
	private int state = DONE;
	private float startY = -1;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullListView(Context context) {
		this(context, null);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (56 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		addHeaderView(header, null, false);
		setState(DONE, 0);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		setState(DONE, 0);
	}

	private void setState(int s, int height) {
		state = s;
		header.setText(s == PULL ? R.string.pull_list_pull : s == RELEASE ? R.string.pull_list_release : R.string.pull_list_refreshing);
		// The list measures its header by content: the header's own height (min and max) sets it,
		// 0 at rest so that it takes no room.
		header.setHeight(height);
	}

	/** At rest the header takes no room, so the list may start its layout at the first row. */
	private boolean atTop() {
		return getFirstVisiblePosition() <= 1 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != REFRESHING) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && atTop())
					startY = ev.getY();
				int h = startY < 0 ? 0 : (int) ((ev.getY() - startY) / 2);
				if (h > 0)
					setState(h >= threshold ? RELEASE : PULL, h);
				else if (state != DONE)
					setState(DONE, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					setState(REFRESHING, threshold);
					if (refreshListener != null)
						refreshListener.onRefresh();
				} else if (state != DONE) {
					setState(DONE, 0);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
