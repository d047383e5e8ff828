package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.Player.Core.FakeDevices;
import com.Player.web.websocket.FakeCloud;
import com.garlatia.utils.ApplicationUtils;
import com.rview.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: a fresh simulated world, the app's start, login, and moving to the next screen. */
public final class AppTestSupport {
	private AppTestSupport() {
	}

	/** Empty cloud and devices, network up, SD card mounted, the start's permissions granted (a user who allows them); AsyncTasks run
	 * at once on the caller, so no step has to wait for them. */
	public static void freshWorld() {
		FakeDevices.reset();
		FakeCloud.reset();
		ApplicationUtils.netOK = true;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new AcLogo().permissions);
	}

	/** Runs the main looper for the given seconds (delayed posts, Handler replies). */
	public static void idle(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** Starts the next activity that {@code from} started, or returns null when it started none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) return null;
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			ShadowLooper.idleMainLooper();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The app's start: the splash, then the screen it opens after 2 s (scheduled from AcLogo's worker thread, hence the waits). */
	public static Activity start() {
		Activity logo = Robolectric.buildActivity(AcLogo.class).setup().get();
		for (int i = 0; i < 1000 && !logo.isFinishing(); i++) {
			if (i > 0) LockSupport.parkNanos(10_000_000);
			idle(3);
		}
		return next(logo);
	}

	/** Types into an EditText and clicks a view of the activity. */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** From the start through AcLogin with a registered account, "Remember password" ticked: returns the main screen. */
	public static Activity loginToMain(String user, String pwd) {
		if (FakeCloud.account(user) == null) FakeCloud.addAccount(user, pwd, user + "@example.com", "5550100");
		Activity login = start();
		type(login, R.id.et_user, user);
		type(login, R.id.et_password, pwd);
		((CheckBox) login.findViewById(R.id.ck_login_remenber)).setChecked(true);
		click(login, R.id.btn_login);
		idle(2);
		return next(login);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the condition holds (worker threads reply through it); fails after 10 s. */
	public static void until(java.util.function.BooleanSupplier c) {
		long end = System.currentTimeMillis() + 10000;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
