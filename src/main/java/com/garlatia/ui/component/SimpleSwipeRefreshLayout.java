/*
 * Lets a swipe-down refresh start only when the view group given to setViewGroup cannot scroll any
 * further up.
 */
package com.garlatia.ui.component;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * SwipeRefreshLayout that refreshes only while the given list is scrolled to its top.
 */
public class SimpleSwipeRefreshLayout extends SwipeRefreshLayout {
	private ViewGroup viewGroup;

	public SimpleSwipeRefreshLayout(Context context) {
		super(context);
	}

	public SimpleSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}

	@Override
	public boolean canChildScrollUp() {
		// True while the list can still scroll toward its top, so the gesture scrolls it instead;
		// with no view group the default child test applies.
		return viewGroup != null ? viewGroup.canScrollVertically(-1) : super.canChildScrollUp();
	}
}
