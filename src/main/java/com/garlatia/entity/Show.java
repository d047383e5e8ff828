/*
 * Shows short toasts from any thread. Each public method hands its work to onMain, which runs it
 * at once on the main thread or posts it there. The arrow variant places a TextView toast at a
 * point on the screen.
 */
package com.garlatia.entity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class Show {

	public static void toast(Context context, int resId) {
		toast(context, context.getString(resId));
	}

	public static void toast(final Context context, final String text) {
		onMain(new Runnable() {
			public void run() {
				Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** PTZ swipe feedback: an arrow for the direction code (9 up, 10 down, 11 left, 12 right, 35-38 diagonals) at the centre of area (screen coordinates). */
	public static void toast(final Context context, final Rect area, int direction, boolean isLand) {
		final String[] arrows = {"\u2191", "\u2193", "\u2190", "\u2192", "\u2196", "\u2197", "\u2199", "\u2198"};
		// The position of the direction code in this list picks the arrow; for example, 11 gives
		// index 2, so arrows[2] is shown. Codes not in the list show nothing.
		final int k = java.util.Arrays.asList(9, 10, 11, 12, 35, 36, 37, 38).indexOf(direction);
		if (k < 0)
			return;
		onMain(new Runnable() {
			public void run() {
				TextView tv = new TextView(context);
				tv.setText(arrows[k]);
				tv.setTextSize(48);
				Toast t = new Toast(context.getApplicationContext());
				t.setView(tv);
				t.setDuration(Toast.LENGTH_SHORT);
				// With TOP and LEFT gravity the offsets count from the top-left corner, so the
				// toast's corner sits at the centre of the area.
				t.setGravity(Gravity.TOP | Gravity.LEFT, area.centerX(), area.centerY());
				t.show();
			}
		});
	}

	private static void onMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}
}
