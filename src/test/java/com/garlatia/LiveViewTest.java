/*
 * Robolectric tests drive the live-view screens against fake cloud and device back ends. Each test
 * logs in as one account and reaches the live tab through the sliding menu. Channels are chosen in
 * AcAddToPlay, started for a result, whose result is passed back to AcMain by hand. The tests then
 * check the grid, the per-cell player state, the rendered frame sizes, and the files and
 * preferences left behind. Because the players run on worker threads, the helpers mix real sleeps
 * with main-looper idling. Every activity a test opens is paused in tearDown.
 */
package com.garlatia;

import android.app.Activity;
import android.Manifest;
import android.content.res.Configuration;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import com.Player.Core.PlayerCore;
import com.garlatia.entity.Config;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.FakeDevices;
import com.Player.web.websocket.FakeCloud;
import com.Player.Source.TFileListNode;
import com.garlatia.entity.PlayLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.fragment.FgMkListManager;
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
	/**
	 * Activities opened by the tests; tearDown pauses each one so their players stop before the
	 * next test.
	 */
	private final List<Activity> opened = new ArrayList<>();

	@Before
	public void setUp() {
		// Builds the shared world every test expects: account bob with a DVR node "Shop" on UMID1
		// (six channels) and a camera node "Door" on CAM1. Tests may add further devices and nodes
		// before logging in.
		AppTestSupport.freshWorld();
		FakeCloud.Account a = FakeCloud.addAccount("bob", "pw", "bob@example.com", "5550100");
		FakeDevices.add("UMID1", "admin", "123", 6);
		FakeCloud.addNode(a, "", "Shop", FakeCloud.DVR, 1009, "UMID1", "", 0, "admin", "123", 6, 1);
		FakeDevices.add("CAM1", "admin", "123", 1);
		FakeCloud.addNode(a, "", "Door", FakeCloud.CAMERA, 1009, "CAM1", "", 0, "admin", "123", 1, 1);
	}

	@After
	public void tearDown() {
		// Pausing before settling gives the worker threads time to wind down.
		for (Activity act : opened) getInstrumentation().callActivityOnPause(act);
		settle(1000);
	}

	/** Lets worker threads and the state poller run while the main looper moves on by ms. */
	static void settle(int ms) {
		// Each 100 ms of looper time costs 40 ms of real sleep. For example, settle(1000) runs 10
		// steps, about 400 ms real and 1000 ms on the looper.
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
		// Logs in through the login flow; restart() relies on this session still being live.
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
		// Row 0 is treated as the live entry; the click swaps R.id.main_content to an FgPlay,
		// which is read back after the looper runs.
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
		// menu_btn1 starts AcAddToPlay for a result, and open() builds it from the recorded
		// intent.
		tap(fg, R.id.menu_btn1);
		Started r = open(main);
		AcAddToPlay add = (AcAddToPlay) r.activity;
		// Clicking a collapsed DVR row expands it and inserts rows, which shifts indices. Setting
		// i to -1 restarts the scan from 0. The loop ends only when no collapsed DVR row is left.
		for (int i = 0; i < add.nodeList.size(); i++)
			if (add.nodeList.get(i).IsDvr() && !add.nodeList.get(i).isExanble) {
				clickRow(add, i);
				i = -1;
			}
		for (String name : names) {
			ListView lv = (ListView) add.findViewById(R.id.lvLive);
			int i = row(add, name);
			// A ListView only has child views for rows in its layout. Selecting the row and laying
			// out the window makes sure the row exists. getChildAt then needs the row's offset
			// from the first visible position.
			lv.setSelection(i);
			measure(add);
			lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(R.id.item_select).performClick();
		}
		add.findViewById(R.id.start_liveview).performClick();
		// start_liveview must finish AcAddToPlay, because deliver asserts it is finishing.
		r.deliver(main);
	}

	static int row(AcAddToPlay add, String name) {
		for (int i = 0; i < add.nodeList.size(); i++)
			if (add.nodeList.get(i).getName().equals(name)) return i;
		// Fails the test rather than returning -1, so a missing name is reported plainly.
		throw new AssertionError("no row " + name);
	}

	static void clickRow(AcAddToPlay add, int i) {
		ListView lv = (ListView) add.findViewById(R.id.lvLive);
		lv.performItemClick(null, i, i);
		// Expanding a DVR or selecting a row may take effect off the main thread, hence the
		// real-time settle.
		settle(300);
	}

	static void measure(Activity a) {
		View root = a.getWindow().getDecorView();
		// Fixed 480 by 2000 exact specs give a tall window, so rows scrolled into view by
		// setSelection are laid out.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 2000);
	}

	/** The activity {@code from} started for a result, and the way its result gets back. */
	static final class Started {
		Activity activity;
		Intent started;

		/**
		 * Hands the finished activity's result code and intent to the opener's onActivityResult.
		 * The original intent is used so its request code matches.
		 */
		void deliver(Activity to) {
			assertTrue(activity.isFinishing());
			shadowOf(to).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Consumes the next startActivityForResult recorded on the opener; asserting non-null makes a
	 * missing start fail here, not later. The activity class is resolved from the intent's
	 * component name.
	 */
	static Started open(Activity from) {
		org.robolectric.shadows.ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(i);
		Started r = new Started();
		r.started = i.intent;
		try {
			r.activity = Robolectric.buildActivity(Class.forName(i.intent.getComponent().getClassName()).asSubclass(Activity.class), i.intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		settle(500);
		return r;
	}

	static Bitmap frame(VideoCanvas c) {
		// Null when the canvas has no image yet; otherwise the drawable is assumed to be a
		// BitmapDrawable.
		return c.imgVideo.getDrawable() == null ? null : ((BitmapDrawable) c.imgVideo.getDrawable()).getBitmap();
	}

	static VideoCanvas cell(PlayLayout pl, String name) {
		for (VideoCanvas c : pl.canvas) if (name.equals(c.Name)) return c;
		throw new AssertionError("no cell " + name);
	}

	static String stateText(VideoCanvas c) {
		return ((TextView) c.getView().findViewById(R.id.canvas_state_id)).getText().toString();
	}

	/** Real time for the state poller and the 6 s retry rule, with the main looper kept running. */
	static void waitReal(int ms) {
		// Unlike settle, each 100 ms of looper time sleeps a full 100 ms. Logic timed on the wall
		// clock, such as the 6 s retry rule, therefore sees the same time as the looper.
		for (int t = 0; t < ms; t += 100) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	static void touch(View v, int action, float x, float y) {
		// A single-pointer event at (x, y) with zero down and event times. It is recycled after
		// dispatch.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * A cell counts as playing only if the player says so and the canvas shows a frame of exactly
	 * w by h.
	 */
	static void assertPlays(VideoCanvas c, int w, int h) {
		assertTrue(c.Name + " plays", c.isPlayed());
		Bitmap b = frame(c);
		assertNotNull(c.Name + " frame", b);
		assertEquals(w, b.getWidth());
		assertEquals(h, b.getHeight());
	}

	@Test
	public void liveTabShowsSavedGridAndSwitchesSize() {
		AcMain main = login();
		FgPlay fg = live(main);
		PlayLayout pl = fg.getPlayLayout();
		// The default grid is 4 cells per page over 16 canvases. Switching to nine must size each
		// cell to a third of the layout width. Choosing one is stored as ROW_TOTAL 1 in FgPlay's
		// preferences. The final sixteen must survive a restart.
		assertEquals(4, pl.onePageNums);
		assertEquals(16, pl.canvas.length);
		tap(fg, R.id.liveview_page_nine_img);
		settle(200);
		assertEquals(9, pl.onePageNums);
		assertEquals(pl.getWidth() / 3, pl.canvas[0].getWidth());
		tap(fg, R.id.liveview_page_one_img);
		settle(200);
		assertEquals(1, pl.onePageNums);
		assertEquals(1, main.getSharedPreferences(FgPlay.class.getName(), Context.MODE_PRIVATE).getInt("ROW_TOTAL", 0));
		tap(fg, R.id.liveview_page_sixteen_img);
		settle(200);
		assertEquals(16, pl.onePageNums);

		assertEquals(16, live(restart()).getPlayLayout().onePageNums);
	}

	@Test
	public void pickedChannelsPlayAndSwipeMovesPlayback() {
		AcMain main = login();
		FgPlay fg = live(main);
		// Six channels at 4 per page give two pages, so 8 canvases. Only page 0 plays at first, so
		// canvas 4 waits until page 1 is shown.
		pick(main, fg, "CH1", "CH2", "CH3", "CH4", "CH5", "Door");
		settle(2000);
		PlayLayout pl = fg.getPlayLayout();
		assertEquals(8, pl.canvas.length);
		for (int i = 0; i < 4; i++) assertPlays(pl.canvas[i], 640, 360);
		assertFalse(pl.canvas[4].isPlayed());
		pl.setCurrentItem(1);
		settle(2000);
		assertPlays(pl.canvas[4], 640, 360);
		assertPlays(pl.canvas[5], 640, 360);
		assertEquals("Door", pl.canvas[5].Name);
		// After the swipe, the page 0 cells report 4, the same value the stop button gives in
		// playStopSoundTalkAndPtzActOnTheSelectedCamera.
		for (int i = 0; i < 4; i++) assertEquals(4, pl.canvas[i].getState());
	}

	@Test
	public void cellAddButtonPlaysPickedCameraInThatCell() {
		AcMain main = login();
		FgPlay fg = live(main);
		PlayLayout pl = fg.getPlayLayout();
		pl.canvas[2].btnAdd.performClick();
		Started r = open(main);
		// The per-cell add button opens AcAddToPlay in single-select mode. There, clicking one row
		// is enough to finish it with a result.
		assertTrue(r.started.getBooleanExtra("isSingleSelect", false));
		AcAddToPlay add = (AcAddToPlay) r.activity;
		clickRow(add, row(add, "Door"));
		r.deliver(main);
		settle(1500);
		assertEquals("Door", pl.canvas[2].Name);
		assertPlays(pl.canvas[2], 640, 360);
		// The title follows the cell that just received the camera.
		assertEquals("Door", ((TextView) fg.getView().findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void cameraRowPlaysInLiveTabAndAlarmNodeOpensAcLive() {
		AcMain main = login();
		// After login the content area holds FgMkListManager; clicking a camera row there replaces
		// it with the live tab.
		FgMkListManager list = (FgMkListManager) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		settle(500);
		int door = -1;
		for (int i = 0; i < list.nodeList.size(); i++) if (list.nodeList.get(i).getName().equals("Door")) door = i;
		((ListView) list.getView().findViewById(R.id.lvLive)).performItemClick(null, door, door);
		settle(1500);
		FgPlay fg = (FgPlay) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		assertEquals("Door", fg.getPlayLayout().canvas[fg.getPlayLayout().index].Name);
		assertPlays(fg.getPlayLayout().canvas[fg.getPlayLayout().index], 640, 360);

		PlayNode fromAlarm = new PlayNode();
		fromAlarm.node = new TFileListNode();
		// Channel index 2 of UMID1 is expected to appear titled CH3, in a one-cell layout.
		fromAlarm.node.sDevId = FakeCloud.devId("UMID1", 2);
		fromAlarm.node.sNodeName = "Shop 3";
		AcLive acLive = Robolectric.buildActivity(AcLive.class, new Intent(main, AcLive.class).putExtra("node", fromAlarm)).setup().get();
		opened.add(acLive);
		settle(1500);
		PlayLayout pl = (PlayLayout) acLive.findViewById(R.id.play_layout);
		assertEquals(1, pl.canvas.length);
		assertEquals("CH3", ((TextView) acLive.findViewById(R.id.tv_title)).getText().toString());
		assertPlays(pl.canvas[0], 640, 360);

		// A device id with no matching device makes AcLive finish during setup.
		fromAlarm.node.sDevId = FakeCloud.devId("NONE", 0);
		AcLive none = Robolectric.buildActivity(AcLive.class, new Intent(main, AcLive.class).putExtra("node", fromAlarm)).setup().get();
		opened.add(none);
		assertTrue(none.isFinishing());
	}

	@Test
	public void cellStatesShowPlayerStatesAndRetryOnlyWhatMayRecover() {
		FakeCloud.Account a = FakeCloud.account("bob");
		FakeDevices.add("CAM2", "admin", "123", 1);
		// Gate's node password differs from CAM2's, Yard's camera is offline, and Hall logs in as
		// guest. DVR2 is added with one channel while the "Old" node lists two. The child with ch
		// 1 is renamed "Old 2" so it can be picked by name.
		FakeCloud.addNode(a, "", "Gate", FakeCloud.CAMERA, 1009, "CAM2", "", 0, "admin", "bad", 1, 1);
		FakeDevices.add("CAM3", "admin", "123", 1).online = false;
		FakeCloud.addNode(a, "", "Yard", FakeCloud.CAMERA, 1009, "CAM3", "", 0, "admin", "123", 1, 1);
		FakeDevices.add("CAM4", "admin", "123", 1);
		FakeCloud.addNode(a, "", "Hall", FakeCloud.CAMERA, 1009, "CAM4", "", 0, "guest", "123", 1, 1);
		FakeDevices.add("DVR2", "admin", "123", 1);
		FakeCloud.Node old = FakeCloud.addNode(a, "", "Old", FakeCloud.DVR, 1009, "DVR2", "", 0, "admin", "123", 2, 1);
		for (FakeCloud.Node n : a.nodes) if (old.id.equals(n.parent) && n.ch == 1) n.name = "Old 2";
		AcMain main = login();
		FgPlay fg = live(main);
		// The nine grid fits all five picks on one page, so each one starts.
		tap(fg, R.id.liveview_page_nine_img);
		pick(main, fg, "Gate", "Yard", "Hall", "Old 2", "Door");
		PlayLayout pl = fg.getPlayLayout();
		waitReal(1500);
		String ready = main.getString(R.string.ready), connecting = main.getString(R.string.connecting);
		// Waits until no cell still shows the ready or connecting text before checking the final
		// state strings.
		AppTestSupport.until(() -> List.of("Gate", "Yard", "Hall", "Old 2", "Door").stream().map(n -> stateText(cell(pl, n)))
				.noneMatch(t -> t.startsWith(ready) || t.startsWith(connecting)));
		assertEquals(main.getString(R.string.passworderro), stateText(cell(pl, "Gate")));
		assertEquals(main.getString(R.string.camera_offline), stateText(cell(pl, "Yard")));
		assertEquals(main.getString(R.string.usererro), stateText(cell(pl, "Hall")));
		assertEquals(main.getString(R.string.net_connect_fail), stateText(cell(pl, "Old 2")));
		// A playing cell shows frame rate, bit rate and the P2P link instead of an error.
		assertTrue(stateText(cell(pl, "Door")), stateText(cell(pl, "Door")).matches(" \\d+fps \\d+kbps P2P"));

		// Now CAM2's password matches Gate's node and CAM3 is online. Over 7.5 s of real time,
		// Yard is retried and plays. Gate stays at -102, so a password failure is not retried.
		FakeDevices.byUmid("CAM2").pwd = "bad";
		FakeDevices.byUmid("CAM3").online = true;
		waitReal(7500);
		AppTestSupport.until(() -> cell(pl, "Yard").isPlayed());
		assertEquals(-102, cell(pl, "Gate").getState());
		assertPlays(cell(pl, "Yard"), 640, 360);

		// Over 5.5 s of pause, Door goes to state 4; resuming makes it play again.
		getInstrumentation().callActivityOnPause(main);
		settle(5500);
		assertEquals(4, cell(pl, "Door").getState());
		getInstrumentation().callActivityOnResume(main);
		settle(2000);
		AppTestSupport.until(() -> cell(pl, "Door").isPlayed());
		assertPlays(cell(pl, "Door"), 640, 360);
	}

	/** A camera that failed and plays again within 6 s (here on a grid change) is not forced to reconnect later. */
	@Test
	public void cameraPlayingAgainSoonAfterAFailureIsNotReconnected() {
		FakeDevices.add("CAM3", "admin", "123", 1).online = false;
		FakeCloud.addNode(FakeCloud.account("bob"), "", "Yard", FakeCloud.CAMERA, 1009, "CAM3", "", 0, "admin", "123", 1, 1);
		AcMain main = login();
		FgPlay fg = live(main);
		pick(main, fg, "Yard", "Door");
		settle(1500);
		VideoCanvas yard = cell(fg.getPlayLayout(), "Yard");
		AppTestSupport.until(() -> main.getString(R.string.camera_offline).equals(stateText(yard)));
		FakeDevices.byUmid("CAM3").online = true;
		tap(fg, R.id.liveview_page_nine_img);
		// Changing the grid restarts playback, and Yard's camera is now online.
		waitReal(1000);
		assertPlays(yard, 640, 360);
		long last = 0;
		// The data count must never fall over 7 s, which runs past the 6 s retry window. A
		// reconnect would start a new stream.
		for (int t = 0; t < 7000; t += 100) {
			waitReal(100);
			assertTrue("not reconnected", yard.player.getDataCount() >= last);
			last = yard.player.getDataCount();
		}
	}

	@Test
	public void playStopSoundTalkAndPtzActOnTheSelectedCamera() {
		// Audio recording is denied first, so the talk button shows the denial toast and keeps the
		// talk view hidden. Once granted, it shows the other note and the view.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
		AcMain main = login();
		FgPlay fg = live(main);
		pick(main, fg, "CH1", "Door");
		settle(1500);
		PlayLayout pl = fg.getPlayLayout();
		VideoCanvas ch1 = cell(pl, "CH1"), door = cell(pl, "Door");
		// The first CH1 cell is selected after picking, so the stop button toggles CH1 alone and
		// leaves Door playing. The stop-all button toggles both cells.
		tap(fg, R.id.playview_cloud_stop);
		settle(500);
		assertEquals(4, ch1.getState());
		assertPlays(door, 640, 360);
		tap(fg, R.id.playview_cloud_stop);
		settle(1000);
		assertPlays(ch1, 640, 360);
		tap(fg, R.id.playview_cloud_stop_all);
		settle(500);
		assertEquals(4, ch1.getState());
		assertEquals(4, door.getState());
		tap(fg, R.id.playview_cloud_stop_all);
		settle(1000);
		assertPlays(ch1, 640, 360);
		assertPlays(door, 640, 360);

		// Sound starts unpaused on the first tap and pauses on the second.
		tap(fg, R.id.playview_cloud_sound);
		assertFalse(ch1.player.GetIsVoicePause());
		tap(fg, R.id.playview_cloud_sound);
		assertTrue(ch1.player.GetIsVoicePause());

		View talk = fg.getView().findViewById(R.id.talk);
		tap(fg, R.id.playview_cloud_talk);
		assertEquals(main.getString(R.string.permission_record_note_3), AppTestSupport.lastToast());
		assertEquals(View.GONE, talk.getVisibility());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		tap(fg, R.id.playview_cloud_talk);
		assertEquals(main.getString(R.string.permission_record_note_2), AppTestSupport.lastToast());
		assertEquals(View.VISIBLE, talk.getVisibility());
		// Holding the talk view sets push-to-talk on the selected player; lifting clears it.
		touch(talk, MotionEvent.ACTION_DOWN, 5, 5);
		assertTrue(ch1.player.GetIsPPT());
		touch(talk, MotionEvent.ACTION_UP, 5, 5);
		assertFalse(ch1.player.GetIsPPT());
		tap(fg, R.id.playview_cloud_talk);

		FakeDevices.Channel c = FakeDevices.byUmid("UMID1").channels.get(0);
		// Opening PTZ forces one cell per page and locks paging.
		tap(fg, R.id.playview_cloud_ptz);
		assertEquals(View.VISIBLE, fg.getView().findViewById(R.id.layoutPTZ).getVisibility());
		assertEquals(1, pl.onePageNums);
		assertFalse(pl.isCanScroll());
		tap(fg, R.id.ptz_focal_length);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.ptz_pop_focal_length_add).performClick();
		// The focal-length press puts 6 at index 5 of the channel's PTZ record, and it returns to
		// 0 within 1.1 s. Index 2 is then positive.
		assertEquals(6, PlayerCore.ptz(c)[5]);
		settle(1100);
		assertEquals(0, PlayerCore.ptz(c)[5]);
		assertTrue(PlayerCore.ptz(c)[2] > 0);
		pop.dismiss();
		tap(fg, R.id.ptz_auto);
		assertFalse(pl.isCanScroll());
		View page = pl.contentViews[pl.getCurrentItem()];
		// With auto on, a downward drag on the page puts 10 at index 5, which is cleared within
		// 1.1 s. Index 1 is then positive.
		touch(page, MotionEvent.ACTION_DOWN, 150, 40);
		touch(page, MotionEvent.ACTION_MOVE, 150, 200);
		touch(page, MotionEvent.ACTION_UP, 150, 200);
		assertEquals(10, PlayerCore.ptz(c)[5]);
		settle(1100);
		assertEquals(0, PlayerCore.ptz(c)[5]);
		assertTrue(PlayerCore.ptz(c)[1] > 0);
	}

	@Test
	public void snapshotAndRecordingWriteFilesOnlyWhilePlaying() throws Exception {
		AcMain main = login();
		FgPlay fg = live(main);
		pick(main, fg, "Door");
		settle(1500);
		// Snapshots and recordings go under a folder named after the cell.
		String dir = Config.UserImageDir + "Door/";
		tap(fg, R.id.btn_snap);
		assertEquals(main.getString(R.string.image_save_in) + dir, AppTestSupport.lastToast());
		File[] jpg = new File(dir).listFiles((d, n) -> n.endsWith(".jpg"));
		assertEquals(1, jpg.length);
		byte[] head = Arrays.copyOf(Files.readAllBytes(jpg[0].toPath()), 2);
		// FF D8 is the JPEG start-of-image marker, so the file holds real JPEG data.
		assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
		CheckBox record = (CheckBox) fg.getView().findViewById(R.id.btn_record);
		tap(fg, R.id.btn_record);
		assertTrue(record.isChecked());
		settle(1000);
		tap(fg, R.id.btn_record);
		assertEquals(main.getString(R.string.video_save_in) + dir, AppTestSupport.lastToast());
		File[] mp4 = new File(dir).listFiles((d, n) -> n.endsWith(".mp4"));
		assertEquals(1, mp4.length);
		assertTrue(mp4[0].length() > 0);

		// Once the cell is stopped, both buttons only toast. The record box is left unchecked, and
		// no second jpg is written.
		tap(fg, R.id.playview_cloud_stop);
		settle(500);
		tap(fg, R.id.btn_snap);
		assertEquals(main.getString(R.string.only_play_snap), AppTestSupport.lastToast());
		tap(fg, R.id.btn_record);
		assertEquals(main.getString(R.string.only_play_record), AppTestSupport.lastToast());
		assertFalse(record.isChecked());
		assertEquals(1, new File(dir).listFiles((d, n) -> n.endsWith(".jpg")).length);
	}

	@Test
	public void streamSwitchChangesFrameSizeAndLandscapeGoesFullScreen() {
		AcMain main = login();
		FgPlay fg = live(main);
		pick(main, fg, "Door");
		settle(1500);
		VideoCanvas door = fg.getPlayLayout().canvas[0];
		assertPlays(door, 640, 360);
		tap(fg, R.id.playview_cloud_stream);
		// The high choice gives 1280x720 frames and the clear choice gives 640x360.
		tap(fg, R.id.quality_high);
		settle(1000);
		assertPlays(door, 1280, 720);
		tap(fg, R.id.quality_clear);
		settle(1000);
		assertPlays(door, 640, 360);

		View title = fg.getView().findViewById(R.id.title_layout), menu = fg.getView().findViewById(R.id.menu_layout);
		View hide = fg.getView().findViewById(R.id.btn_hide_menu);
		// Landscape hides the title and menu bars, shows the hide toggle, sets full screen and
		// disables sliding. Portrait undoes each of these.
		rotate(main, "+land", Configuration.ORIENTATION_LANDSCAPE);
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.VISIBLE, hide.getVisibility());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertFalse(fg.getSm().isSlidingEnabled());
		tap(fg, R.id.btn_hide_menu);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(View.VISIBLE, menu.getVisibility());
		tap(fg, R.id.btn_hide_menu);
		assertEquals(View.GONE, title.getVisibility());
		rotate(main, "+port", Configuration.ORIENTATION_PORTRAIT);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(View.GONE, hide.getVisibility());
		assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(fg.getSm().isSlidingEnabled());
	}

	static void rotate(Activity a, String qualifiers, int orientation) {
		// The qualifiers make resources resolve for the new orientation. onConfigurationChanged is
		// then called directly with a copied configuration, so the activity is not recreated.
		RuntimeEnvironment.setQualifiers(qualifiers);
		Configuration c = new Configuration(a.getResources().getConfiguration());
		c.orientation = orientation;
		a.onConfigurationChanged(c);
		settle(200);
	}

	@Test
	public void liveListIsSavedOnStopAndReplayedWhenMemoryIsOn() {
		AcMain main = login();
		FgPlay fg = live(main);
		pick(main, fg, "CH2", "Door");
		settle(1500);
		((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, 9, 9);
		ShadowLooper.idleMainLooper();
		assertTrue(new File(AcLogin.memorypath).length() > 0);
		main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.rl_account).performClick();
		Activity account = AppTestSupport.next(main);
		// Turns the account's memory option on, so a restart replays the saved list in its saved
		// order.
		account.findViewById(R.id.ismemory).performClick();
		ShadowLooper.idleMainLooper();

		FgPlay again = live(restart());
		settle(2000);
		PlayLayout pl = again.getPlayLayout();
		assertEquals("CH2", pl.canvas[0].Name);
		assertEquals("Door", pl.canvas[1].Name);
		assertPlays(pl.canvas[0], 640, 360);
		assertPlays(pl.canvas[1], 640, 360);
	}
}
