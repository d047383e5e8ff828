/*
 * Runs the app from its splash activity in a simulated phone, prints the visible texts of
 * whichever screen ends up shown, and saves that screen as a PNG. The test grants the splash's
 * permissions, drives the main looper until the splash finishes, builds the activity it started
 * with that same intent, then lays out and draws the window at a fixed 480×800 size.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The start command (README): runs the launcher activity as a phone would, past the splash, and shows the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new AcLogo().permissions);
		Activity shown = Robolectric.buildActivity(AcLogo.class).setup().get();
		// At most 100 rounds, each running 3 s of looper time; from the second round on, a 10 ms
		// real pause first lets a background thread post before the next idle.
		for (int i = 0; i < 100 && !shown.isFinishing(); i++) {
			if (i > 0) java.util.concurrent.locks.LockSupport.parkNanos(10_000_000);
			ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		}
		Intent next = shadowOf(shown).getNextStartedActivity();
		if (next != null) {
			// Built with the started intent so its extras reach the new screen; asSubclass throws
			// if the class is not an Activity. If the splash started nothing, the splash itself is
			// printed and drawn.
			shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			ShadowLooper.idleMainLooper();
		}
		System.out.println("Activity shown: " + shown.getClass().getName());
		View root = shown.getWindow().getDecorView();
		printTexts(root);
		// Exact specs make the size independent of the simulated display; native graphics mode
		// makes the draw produce real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Resolved against the working directory; opening the stream fails if target does not
		// exist.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + png.getAbsolutePath());
	}

	private static void printTexts(View v) {
		// A hidden or gone view ends the walk for its whole subtree, even for children that are
		// visible themselves.
		if (v.getVisibility() != View.VISIBLE) return;
		// Buttons and EditTexts are TextViews too, so their texts print; empty texts are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("  text: " + ((TextView) v).getText());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
	}
}
