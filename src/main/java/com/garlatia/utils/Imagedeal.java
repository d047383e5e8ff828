package com.garlatia.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zoom and drag of the picture of an ImageView through its image matrix. Live video starts
 * from the stretched (FIT_XY) picture, stills from the centred one. set() reports true when the
 * fingers are lifted with the picture back at its base size.
 */
public class Imagedeal {
	public boolean isRealPlay = true;
	private final Matrix matrix = new Matrix(), saved = new Matrix(), base = new Matrix();
	private final PointF start = new PointF(), mid = new PointF();
	private float oldDist;
	private int mode;
	private boolean ready;

	public static Imagedeal getdeal(ImageView view) {
		return new Imagedeal();
	}

	public boolean set(View v, MotionEvent e) {
		ImageView iv = (ImageView) v;
		Drawable d = iv.getDrawable();
		if (d == null)
			return false;
		if (!ready) {
			base.reset();
			if (d.getIntrinsicWidth() > 0 && iv.getWidth() > 0)
				base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
						new RectF(0, 0, iv.getWidth(), iv.getHeight()), isRealPlay ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER);
			matrix.set(base);
			iv.setScaleType(ImageView.ScaleType.MATRIX);
			ready = true;
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			saved.set(matrix);
			start.set(e.getX(), e.getY());
			mode = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(e);
			if (oldDist > 10f) {
				saved.set(matrix);
				mid.set((e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2);
				mode = 2;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == 1) {
				matrix.set(saved);
				matrix.postTranslate(e.getX() - start.x, e.getY() - start.y);
			} else if (mode == 2 && e.getPointerCount() > 1) {
				float s = spacing(e) / oldDist;
				matrix.set(saved);
				matrix.postScale(s, s, mid.x, mid.y);
			}
			keepInView(iv, d);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = 0;
			if (scale(matrix) <= scale(base) * 1.01f) {
				iv.setImageMatrix(base);
				ready = false;
				return true;
			}
			break;
		}
		iv.setImageMatrix(matrix);
		return false;
	}

	public void stop() {
		mode = 0;
		ready = false;
	}

	private static float scale(Matrix m) {
		float[] v = new float[9];
		m.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	/** No smaller than the base picture, and no gap at an edge while the picture is larger than the view. */
	private void keepInView(ImageView iv, Drawable d) {
		if (scale(matrix) < scale(base))
			matrix.set(base);
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(shift(r.left, r.right, iv.getWidth()), shift(r.top, r.bottom, iv.getHeight()));
	}

	private static float shift(float lo, float hi, int size) {
		if (hi - lo <= size)
			return (size - hi - lo) / 2;
		return lo > 0 ? -lo : hi < size ? size - hi : 0;
	}

	private static float spacing(MotionEvent e) {
		return e.getPointerCount() < 2 ? 0 : (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
	}
}
