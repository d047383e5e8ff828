/*
 * Draws a centred row of dots for a pager, the current page white and the others grey; setData
 * stores page and count, then redraws.
 */
package com.garlatia.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page, the current page's dot filled; nothing is drawn for a single page.
 */
public class PageIndicatorView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int current, count;

	public PageIndicatorView(Context context) {
		this(context, null);
	}

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(int currentPage, int pageCount) {
		current = currentPage;
		count = pageCount;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 16 dp of height; the width comes from the parent's spec.
		int h = (int) (16 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (count <= 1) return;
		// Radius is a quarter of the height and centres sit two diameters apart: height 16 px with
		// 3 pages gives r 4, step 16, first centre at (width - 32) / 2. A current outside
		// 0..count-1 fills no dot.
		float r = getHeight() / 4f, step = r * 4, x = (getWidth() - step * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, r, paint);
		}
	}
}
