// Stand-in for the SlidingMenu library: a side menu panel behind a content view.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Side menu panel that reveals the menu by shifting the content view sideways by the menu width;
 * showMenu, showContent and toggle jump there at once, unlike the library, which scrolls smoothly.
 */
public class SlidingMenu extends ViewGroup {
	public static final int LEFT = 0, RIGHT = 1, SLIDING_WINDOW = 0, SLIDING_CONTENT = 1;
	private View menu, content;
	private boolean showing, slidingEnabled = true, dragging, closeTap;
	private int mode = LEFT, behindOffset, margin;
	private float downX, downY;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = context.getResources().getDisplayMetrics().density;
		behindOffset = (int) (60 * d);
		margin = (int) (48 * d);
	}

	/** Moves the activity's current content view into this panel and puts the panel in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored here: the children of the content view are always the ones moved,
		// while the library, given SLIDING_WINDOW, moves the window decor's child instead.
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		FrameLayout holder = new FrameLayout(activity);
		while (root.getChildCount() > 0) {
			View v = root.getChildAt(0);
			root.removeViewAt(0);
			holder.addView(v);
		}
		root.addView(this, new FrameLayout.LayoutParams(-1, -1));
		setContent(holder);
	}

	public void setMenu(View v) {
		if (menu != null) removeView(menu);
		addView(menu = v, 0);
		update();
	}

	public void setMenu(int layoutResId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
	}

	public View getMenu() {
		return menu;
	}

	public void setContent(View v) {
		if (content != null) removeView(content);
		addView(content = v);
		update();
	}

	public void setContent(int layoutResId) {
		setContent(LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
	}

	public View getContent() {
		return content;
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	/** Width of the content strip that stays visible while the menu is open, in px. */
	public void setBehindOffset(int px) {
		behindOffset = px;
		requestLayout();
	}

	public void showMenu() {
		showing = true;
		update();
	}

	public void showContent() {
		showing = false;
		update();
	}

	public void toggle() {
		showing = !showing;
		update();
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void setSlidingEnabled(boolean b) {
		slidingEnabled = b;
	}

	public boolean isSlidingEnabled() {
		return slidingEnabled;
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private void update() {
		if (menu != null) menu.setVisibility(showing ? VISIBLE : INVISIBLE);
		if (content != null) content.setTranslationX(showing ? (mode == LEFT ? menuWidth() : -menuWidth()) : 0);
	}

	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		int w = MeasureSpec.getSize(wSpec), h = MeasureSpec.getSize(hSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		if (content != null) content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
		if (menu != null) menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - behindOffset), MeasureSpec.EXACTLY), hs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t, mw = menu == null ? 0 : menu.getMeasuredWidth();
		if (content != null) content.layout(0, 0, w, h);
		if (menu != null) menu.layout(mode == LEFT ? 0 : w - mw, 0, mode == LEFT ? mw : w, h);
		update();
	}

	/** Open: a touch on the visible content strip closes. Closed: a horizontal drag from the menu side's edge opens. */
	private boolean track(MotionEvent e) {
		if (!slidingEnabled || menu == null || content == null) return false;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			dragging = false;
			closeTap = showing && (mode == LEFT ? downX > menuWidth() : downX < getWidth() - menuWidth());
			return closeTap;
		case MotionEvent.ACTION_MOVE:
			float dx = e.getX() - downX;
			if (!showing && !dragging && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& Math.abs(dx) > 2 * Math.abs(e.getY() - downY) && fromEdge())
				dragging = (mode == LEFT) == (dx > 0);
			return dragging || closeTap;
		}
		return closeTap || dragging;
	}

	private boolean fromEdge() {
		return mode == LEFT ? downX < margin : downX > getWidth() - margin;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return track(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean r = track(e);
		int a = e.getActionMasked();
		if (a == MotionEvent.ACTION_DOWN) return r || slidingEnabled && !showing && fromEdge();
		if (a == MotionEvent.ACTION_UP && slidingEnabled) {
			if (closeTap) showContent();
			else if (dragging) showMenu();
		}
		if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) dragging = closeTap = false;
		return true;
	}
}
