/*
 * Extends ViewPager with a flag checked before each touch intercept and each touch event. When the
 * flag is false, both methods return false without calling the pager's own code, so swipes do not
 * change pages.
 */
package com.garlatia.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging by touch can be switched off; touches then go to the pages.
 */
public class CustomViewPager extends ViewPager {
	private boolean canScroll = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes effect from the next touch event; changing pages through setCurrentItem is not
	 * affected by this flag.
	 */
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public boolean isCanScroll() {
		return canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
