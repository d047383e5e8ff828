package com.garlatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.FakeDevices;
import com.Player.web.websocket.FakeCloud;
import com.garlatia.entity.PlayLayout;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.fragment.FgPlay;
import com.rview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	private final List<Activity> opened = new ArrayList<>();

	@Before
	public void setUp() {
		AppTestSupport.freshWorld();
		FakeCloud.Account a = FakeCloud.addAccount("bob", "pw", "bob@example.com", "5550100");
		FakeDevices.add("UMID1", "admin", "123", 6);
		FakeCloud.addNode(a, "", "Shop", FakeCloud.DVR, 1009, "UMID1", "", 0, "admin", "123", 6, 1);
		FakeDevices.add("CAM1", "admin", "123", 1);
		FakeCloud.addNode(a, "", "Door", FakeCloud.CAMERA, 1009, "CAM1", "", 0, "admin", "123", 1, 1);
	}

	@After
	public void tearDown() {
		for (Activity act : opened) getInstrumentation().callActivityOnPause(act);
		settle(6000);
	}

	/** Lets worker threads and the state poller run while the main looper moves on by ms. */
	static void settle(int ms) {
		for (int t = 0; t < ms; t += 100) {
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	private AcMain login() {
		AcMain main = (AcMain) AppTestSupport.loginToMain("bob", "pw");
		opened.add(main);
		return main;
	}

	/** The app started again while the session lasts: AcMain at once. */
	private AcMain restart() {
		AcMain main = (AcMain) AppTestSupport.start();
		opened.add(main);
		return main;
	}

	/** The live tab, from the sliding menu's first row. */
	private static FgPlay live(AcMain main) {
		ListView menu = (ListView) main.findViewById(R.id.lv_menu);
		menu.performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		return (FgPlay) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	private static void tap(FgPlay fg, int id) {
		fg.getView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** AcAddToPlay from the live tab's channel button: expands the DVRs, ticks the named rows, starts; the result goes back to AcMain. */
	private static void pick(AcMain main, FgPlay fg, String... names) {
		tap(fg, R.id.menu_btn1);
		ShadowActivityResult r = open(main);
		AcAddToPlay add = (AcAddToPlay) r.activity;
		for (int i = 0; i < add.nodeList.size(); i++)
			if (add.nodeList.get(i).IsDvr() && !add.nodeList.get(i).isExanble) {
				clickRow(add, i);
				i = -1;
			}
		for (String name : names) {
			ListView lv = (ListView) add.findViewById(R.id.lvLive);
			int i = row(add, name);
			lv.setSelection(i);
			measure(add);
			lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(R.id.item_select).performClick();
		}
		add.findViewById(R.id.start_liveview).performClick();
		r.deliver(main);
	}

	static int row(AcAddToPlay add, String name) {
		for (int i = 0; i < add.nodeList.size(); i++)
			if (add.nodeList.get(i).getName().equals(name)) return i;
		throw new AssertionError("no row " + name);
	}

	static void clickRow(AcAddToPlay add, int i) {
		ListView lv = (ListView) add.findViewById(R.id.lvLive);
		lv.performItemClick(null, i, i);
		settle(300);
	}

	static void measure(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 2000);
	}

	/** The activity {@code from} started for a result, and the way its result gets back. */
	static final class ShadowActivityResult {
		Activity activity;
		int requestCode;

		void deliver(Activity to) {
			assertTrue(activity.isFinishing());
			shadowOf(to).receiveResult(shadowOf(activity).getResultIntent() == null ? new Intent() : shadowOf(activity).getResultIntent(),
					shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			ShadowLooper.idleMainLooper();
		}
	}

	static ShadowActivityResult open(Activity from) {
		org.robolectric.shadows.ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(i);
		ShadowActivityResult r = new ShadowActivityResult();
		r.requestCode = i.requestCode;
		try {
			r.activity = Robolectric.buildActivity(Class.forName(i.intent.getComponent().getClassName()).asSubclass(Activity.class), i.intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		settle(500);
		return r;
	}

	static Bitmap frame(VideoCanvas c) {
		return c.imgVideo.getDrawable() == null ? null : ((BitmapDrawable) c.imgVideo.getDrawable()).getBitmap();
	}

	static String stateText(VideoCanvas c) {
		return ((TextView) c.getView().findViewById(R.id.canvas_state_id)).getText().toString();
	}

	@Test
	public void liveTabShowsSavedGridAndSwitchesSize() {
		AcMain main = login();
		FgPlay fg = live(main);
		PlayLayout pl = fg.getPlayLayout();
		assertEquals(4, pl.onePageNums);
		assertEquals(16, pl.canvas.length);
		tap(fg, R.id.liveview_page_nine_img);
		settle(200);
		assertEquals(9, pl.onePageNums);
		assertEquals(9, main.getSharedPreferences(FgPlay.class.getName(), Context.MODE_PRIVATE).getInt("ROW_TOTAL", 0));
		assertEquals(pl.canvas[0].getWidth() * 3, pl.getWidth(), 3);
		tap(fg, R.id.liveview_page_one_img);
		settle(200);
		assertEquals(1, pl.onePageNums);
		assertEquals(1, main.getSharedPreferences(FgPlay.class.getName(), Context.MODE_PRIVATE).getInt("ROW_TOTAL", 0));

		FgPlay again = live(restart());
		assertEquals(1, again.getPlayLayout().onePageNums);
	}

	@Test
	public void pickedChannelsPlayAndSwipeMovesPlayback() {
		AcMain main = login();
		FgPlay fg = live(main);
		pick(main, fg, "CH1", "CH2", "CH3", "CH4", "CH5", "Door");
		settle(2000);
		PlayLayout pl = fg.getPlayLayout();
		assertEquals(8, pl.canvas.length);
		for (int i = 0; i < 4; i++) {
			assertTrue("cell " + i, pl.canvas[i].isPlayed());
			Bitmap b = frame(pl.canvas[i]);
			assertEquals(640, b.getWidth());
			assertEquals(360, b.getHeight());
		}
		assertFalse(pl.canvas[4].isPlayed());
		pl.setCurrentItem(1);
		settle(2000);
		assertTrue(pl.canvas[4].isPlayed());
		assertTrue(pl.canvas[5].isPlayed());
		assertEquals("Door", pl.canvas[5].Name);
		for (int i = 0; i < 4; i++) assertEquals(4, pl.canvas[i].getState());
	}
}
