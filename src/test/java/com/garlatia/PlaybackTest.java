/*
 * Robolectric tests drive the playback tab, the record search tab and the remote search and play
 * screens against simulated devices and a simulated cloud account. setUp creates that account with
 * a four-channel DVR named Shop, a one-channel camera named Door and a camera named Late whose
 * clock is three days behind, then logs in to AcMain. Each test walks the user's path by clicking
 * views, turns each started intent into a real activity through startedBy or addToPlay, and lets
 * background work run with settle or until. Expected values come from recorded(), which queries
 * the SDK search directly, so the UI's results can be checked against the device's own file list.
 */
package com.garlatia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.Player.Core.FakeDevices;
import com.Player.Core.PlayerDownFileCore;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.Player.web.websocket.FakeCloud;
import com.garlatia.adapter.DeviceManagerAdapterNew;
import com.garlatia.adapter.RemoteDevAdapter;
import com.garlatia.entity.Config;
import com.garlatia.entity.PlayBackLayout;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.VideoCanvas;
import com.garlatia.entity.VideoListResult;
import com.garlatia.fragment.FgMkListManager;
import com.garlatia.fragment.FgPlayBack;
import com.garlatia.fragment.FgRemoteSearch;
import com.garlatia.ui.component.TimePickerView;
import com.garlatia.utils.CommonData;
import com.garlatia.utils.SeekTimeBar;
import com.rview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.garlatia.AppTestSupport.lastToast;
import static com.garlatia.AppTestSupport.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Playback tab, record search tab, AcRemoteSearch / AcRemotePlay / AcRemoteSearchList / AcSearchRecordResult / AcVod on simulated recordings. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	/**
	 * Holds every controller made by build, so tearDown can pause, stop and destroy each one.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * Tests shift dvr's clock to move its recordings; late is the device the tests expect to have
	 * no recordings in range.
	 */
	private FakeDevices.Device dvr, late;
	private AcMain main;

	@Before
	public void setUp() {
		// Starts each test from AppTestSupport's fresh state before any account or device is
		// added.
		AppTestSupport.freshWorld();
		FakeCloud.Account a = FakeCloud.addAccount("pat", "pw", "pat@example.com", "5550100");
		// Four channels; the tests reach them by the names CH1 to CH4.
		dvr = FakeDevices.add("DVR5", "admin", "123", 4);
		FakeCloud.addNode(a, "", "Shop", FakeCloud.DVR, 1009, "DVR5", "", 0, "admin", "123", 4, 1);
		FakeDevices.add("CAM5", "admin", "123", 1);
		FakeCloud.addNode(a, "", "Door", FakeCloud.CAMERA, 1009, "CAM5", "", 0, "admin", "123", 1, 1);
		late = FakeDevices.add("LATE5", "admin", "123", 1);
		// Three days in milliseconds, 3 × 86 400 000, put behind the real clock.
		late.clockOffset = -3 * 86400_000L;
		FakeCloud.addNode(a, "", "Late", FakeCloud.CAMERA, 1009, "LATE5", "", 0, "admin", "123", 1, 1);
		// These static fields outlive a test, so they are cleared here to stop one test's search
		// range or file list from reaching the next.
		FgRemoteSearch.startTime = FgRemoteSearch.endTime = null;
		AcRemoteSearch.data = null;
		CommonData.VideoFile = null;
		// Every test starts from the main screen of this logged-in account.
		main = (AcMain) AppTestSupport.loginToMain("pat", "pw");
	}

	@After
	public void tearDown() {
		// Walks backwards so that activities started later are torn down before the ones that
		// started them.
		for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
		getInstrumentation().callActivityOnPause(main);
		// After main is paused, 6000 ms of looper time lets work posted by the pause and by worker
		// threads run before the next test.
		settle(6000);
	}

	// ---- helpers ----

	/** Lets worker threads and pollers run while the main looper moves on by ms. */
	static void settle(int ms) {
		// Each step sleeps 20 ms of real time and advances the main looper by 100 ms, so
		// settle(6000) makes 60 steps, about 1.2 s of real time for 6 s of looper time.
		for (int t = 0; t < ms; t += 100) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupted sleep becomes a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	private <T extends Activity> T build(Class<T> c, Intent i) {
		// setup() takes the activity through create, start and resume, so its views exist when it
		// is returned.
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		opened.add(ac);
		// Runs the work the activity posted while starting up.
		ShadowLooper.idleMainLooper();
		return ac.get();
	}

	private Activity startedBy(Activity from) {
		// Takes the next started intent off the queue; the assertion fails the test if nothing was
		// started.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(i);
		try {
			// Builds the activity class named in the intent's component, with that same intent, so
			// its extras reach it.
			return build(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Taps a row of the side menu and returns the fragment then shown in main_content; the tests
	 * use row 2 for the playback tab and row 3 for the record search tab.
	 */
	private Object tab(int row) {
		((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, row, row);
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	/** AcAddToPlay as AcMain was asked to start it for a result, with the request code. */
	private AcAddToPlay addToPlay(int requestCode) {
		// The request code tells which button opened the screen: 3 for the channel button, 5 for a
		// cell's add button.
		org.robolectric.shadows.ShadowActivity.IntentForResult i = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(requestCode, i.requestCode);
		AcAddToPlay add = build(AcAddToPlay.class, i.intent);
		settle(300);
		return add;
	}

	/** Waits for AcAddToPlay to finish with its result and hands the result to AcMain. */
	private void deliver(AcAddToPlay add, int requestCode) {
		// The selection screen searches in the background, so this waits for it to finish.
		until(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Passes the result to AcMain as if the system had returned it; settle then gives the
		// players 2 s to start.
		shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
		settle(2000);
	}

	/**
	 * Returns the index in nodeList of the first node with that name; throws AssertionError if
	 * there is none.
	 */
	private static int row(AcAddToPlay add, String name) {
		for (int i = 0; i < add.nodeList.size(); i++)
			if (add.nodeList.get(i).getName().equals(name)) return i;
		throw new AssertionError("no row " + name);
	}

	/** Expands every DVR of the list, then ticks the named channels. */
	private static void tick(AcAddToPlay add, String... names) {
		// Expanding a DVR inserts its channels into nodeList and shifts later rows.
		ListView lv = (ListView) add.findViewById(R.id.lvLive);
		for (int i = 0; i < add.nodeList.size(); i++)
			if (add.nodeList.get(i).IsDvr() && !add.nodeList.get(i).isExanble) {
				lv.performItemClick(null, i, i);
				settle(300);
				// The scan restarts from row 0 after each expansion, because the rows have moved;
				// it stops once no collapsed DVR is left.
				i = -1;
			}
		for (String n : names) {
			int i = row(add, n);
			// Scrolls the row into view, and the forced layout below creates its child views;
			// getChildAt needs the index relative to the first visible position.
			lv.setSelection(i);
			measure(add);
			lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(R.id.item_select).performClick();
		}
	}

	private static void measure(Activity a) {
		View root = a.getWindow().getDecorView();
		// Lays out the window at exactly 480 × 2000 px, so the list creates child views that can
		// be clicked.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 2000);
	}

	/** Turns the wheels of a date/time picker as a user would. */
	private static void turn(TimePickerView t, Calendar c) {
		// Calendar months count from 0 and the month wheel from 1, hence the +1; only year, month,
		// day, hour and minute are set, and the seconds are left alone.
		int[] v = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
		for (int i = 0; i < 5; i++) {
			NumberPicker p = (NumberPicker) t.getChildAt(i);
			int old = p.getValue();
			p.setValue(v[i]);
			// NumberPicker.setValue does not notify its listener, so the picker's change handler
			// is called by hand, as a swipe would call it.
			t.onValueChange(p, old, v[i]);
		}
	}

	/** AcAddToPlay's start or end box, then the inline picker. */
	private static void pick(AcAddToPlay add, int box, Calendar c) {
		((CheckBox) add.findViewById(box)).setChecked(true);
		// The wheels are turned while the box is checked, and the box is unchecked again
		// afterwards.
		turn((TimePickerView) add.findViewById(R.id.time_picker), c);
		((CheckBox) add.findViewById(box)).setChecked(false);
	}

	/** A tap on a start/end field opens the picker dialog; the wheels are turned and OK pressed. */
	/** On the record search tab: picks the range s..e, searches, and returns the result list it opens. */
	private AcSearchRecordResult searchOnTab(View v, Calendar s, Calendar e) {
		pickDialog(v.findViewById(R.id.et_start), s);
		pickDialog(v.findViewById(R.id.et_end), e);
		while (shadowOf(main).getNextStartedActivity() != null) ;
		// The queue of started intents is drained just above, so the peek below sees only the
		// activity that this search starts.
		v.findViewById(R.id.search_btn).performClick();
		// The search runs off the main thread, so this waits until it has started the result
		// screen.
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		return (AcSearchRecordResult) startedBy(main);
	}

	private static void pickDialog(View field, Calendar c) {
		field.performClick();
		// Relies on the dialog's layout: child 1 of the body is the picker, and child 2 is the
		// button row whose second button is OK.
		Dialog d = ShadowDialog.getLatestDialog();
		ViewGroup root = (ViewGroup) d.findViewById(android.R.id.content);
		ViewGroup body = (ViewGroup) root.getChildAt(0);
		turn((TimePickerView) body.getChildAt(1), c);
		((ViewGroup) body.getChildAt(2)).getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Today shifted by whole days at the given hour and minute, with seconds and milliseconds
	 * zeroed; day(-1, 6, 0) is yesterday at 06:00:00.000.
	 */
	private static Calendar day(int daysFromToday, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * Seconds since the epoch in the default time zone; clear() drops the current time's fields,
	 * and the month argument counts from 1.
	 */
	private static long sec(int y, int mo, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * The start of a file as epoch seconds, built from its s-prefixed fields; end() does the same
	 * with the e-prefixed ones.
	 */
	private static long start(TVideoFile f) {
		return sec(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond);
	}

	private static long end(TVideoFile f) {
		return sec(f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond);
	}

	/**
	 * True when t lies in any file, with both the start and the end counted as inside.
	 */
	private static boolean inAFile(List<TVideoFile> files, long t) {
		for (TVideoFile f : files) if (t >= start(f) && t <= end(f)) return true;
		return false;
	}

	/**
	 * Walks dir recursively and adds files whose names end with ext; a directory that cannot be
	 * listed gives null and is skipped.
	 */
	private static Set<File> files(File dir, String ext, Set<File> into) {
		File[] l = dir.listFiles();
		if (l != null) for (File f : l) if (f.isDirectory()) files(f, ext, into); else if (f.getName().endsWith(ext)) into.add(f);
		return into;
	}

	/**
	 * Scans the parent of the image directory and removes the earlier snapshot, leaving only files
	 * created since that snapshot.
	 */
	private static Set<File> newFiles(Set<File> before, String ext) {
		Set<File> now = files(new File(Config.UserImageDir).getParentFile(), ext, new HashSet<>());
		now.removeAll(before);
		return now;
	}

	/**
	 * Looks up a node by name in the application's node list, so device ids match what the screens
	 * use.
	 */
	private PlayNode node(String name) {
		for (PlayNode n : ((AppMain) main.getApplication()).getNodeList())
			if (n.getName().equals(name)) return n;
		throw new AssertionError("no node " + name);
	}

	/** Files the simulated device holds for the channel in [s, e), through the SDK search (≤ 256). */
	private List<TVideoFile> recorded(String name, Calendar s, Calendar e) {
		PlayerSearchCore sc = new PlayerSearchCore(main);
		List<TVideoFile> r = new ArrayList<>();
		// A positive return from SearchRecFile means files were found; GetNextRecFile then yields
		// them one at a time until it returns null.
		if (sc.SearchRecFile(node(name).getDeviceId(), dt(s), dt(e), 0, 0, 0) > 0)
			for (TVideoFile f; (f = sc.GetNextRecFile()) != null; ) r.add(f);
		return r;
	}

	/** The first window of the given hours from yesterday 06:00 in which the channel holds at least min files. */
	private Calendar[] window(String name, int hours, int min) {
		// Tries one-hour steps from yesterday 06:00: window("CH1", 2, 2) checks 06:00–08:00, then
		// 07:00–09:00 and so on, until the range holds at least 2 files.
		int h = 6;
		while (recorded(name, day(-1, h, 0), day(-1, h + hours, 0)).size() < min) h++;
		return new Calendar[] { day(-1, h, 0), day(-1, h + hours, 0) };
	}

	/**
	 * Converts a Calendar into the SDK's date type, with the month counted from 1 and each field
	 * narrowed to short or byte.
	 */
	private static Date_Time dt(Calendar c) {
		Date_Time d = new Date_Time();
		d.year = (short) c.get(Calendar.YEAR);
		d.month = (short) (c.get(Calendar.MONTH) + 1);
		d.day = (byte) c.get(Calendar.DAY_OF_MONTH);
		d.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
		d.minute = (byte) c.get(Calendar.MINUTE);
		d.second = (byte) c.get(Calendar.SECOND);
		return d;
	}

	/** Playback tab → channel button → range from yesterday 00:00 → the named cameras → their grid. */
	private FgPlayBack playChosen(String... names) {
		// Row 2 of the menu is the playback tab; its channel button opens the selection screen
		// with request code 3.
		FgPlayBack fg = (FgPlayBack) tab(2);
		fg.getView().findViewById(R.id.menu_btn1).performClick();
		AcAddToPlay add = addToPlay(3);
		pick(add, R.id.cbox_time_start, day(-1, 0, 0));
		tick(add, names);
		add.findViewById(R.id.start_liveview).performClick();
		deliver(add, 3);
		return fg;
	}

	private static void tap(FgPlayBack fg, int id) {
		fg.getView().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A DOWN and an UP at the same point with zero times form a single tap.
	 */
	private static void touch(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	// ---- job 1: playback tab ----

	@Test
	public void playbackTabPlaysChosenCamerasPausesAndSwipes() {
		FgPlayBack fg = (FgPlayBack) tab(2);
		PlayBackLayout pl = fg.playLayout;
		// Before anything plays the playback layout has four cells and the screen is held in
		// portrait.
		assertEquals(4, pl.canvas.length);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

		fg.getView().findViewById(R.id.menu_btn1).performClick();
		AcAddToPlay add = addToPlay(3);
		tick(add, "CH1", "CH3", "Door");
		// A start of tomorrow 00:00 is refused with the start_big_end toast, and the selection
		// screen stays open.
		pick(add, R.id.cbox_time_start, day(1, 0, 0));
		add.findViewById(R.id.start_liveview).performClick();
		assertEquals(main.getString(R.string.start_big_end), lastToast());
		assertFalse(add.isFinishing());
		pick(add, R.id.cbox_time_start, day(-1, 0, 0));
		add.findViewById(R.id.start_liveview).performClick();
		deliver(add, 3);

		pl = fg.playLayout;
		assertEquals("CH1", ((TextView) fg.getView().findViewById(R.id.tv_title)).getText().toString());
		// Yesterday at 00:00 as epoch seconds, the earliest time any cell may be playing.
		long from = day(-1, 0, 0).getTimeInMillis() / 1000;
		for (int i = 0; i < 3; i++) {
			VideoCanvas c = pl.canvas[i];
			assertTrue("cell " + i, c.isPlayed());
			assertNotNull(c.imgVideo.getDrawable());
			long t = c.player.GetCurrentTime_Int();
			// Each of the three ticked channels must be playing at a time that falls inside one of
			// the files handed to its cell.
			assertTrue(t >= from && inAFile(c.vediodData.multiData, t));
		}
		// Only three channels were ticked, so the fourth cell has no name, and once playback
		// starts the orientation follows the sensor.
		assertEquals("", pl.canvas[3].Name);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
		settle(2000);
		PlayBackLayout p = pl;
		SeekTimeBar bar = (SeekTimeBar) fg.getView().findViewById(R.id.seekbar);
		// The seek bar follows the player of the first cell once it has caught up.
		until(() -> bar.getTime() == p.canvas[0].player.GetCurrentTime_Int());
		assertTrue(bar.getTime() > from);

		tap(fg, R.id.playview_cloud_stop);
		// Pausing puts the cell in state 6 and stops its clock, as the two readings 1 s apart
		// show.
		assertEquals(6, pl.canvas[0].getState());
		settle(1000);
		long paused = pl.canvas[0].player.GetCurrentTime_Int();
		settle(1000);
		assertEquals(paused, pl.canvas[0].player.GetCurrentTime_Int());
		tap(fg, R.id.btn_record);
		// Recording is refused with the only_play_record toast while the cell is paused.
		assertEquals(main.getString(R.string.only_play_record), lastToast());
		tap(fg, R.id.playview_cloud_stop);
		settle(1000);
		// Resuming puts the cell in state 2 and its time moves past the paused value.
		assertEquals(2, pl.canvas[0].getState());
		assertTrue(pl.canvas[0].player.GetCurrentTime_Int() > paused);

		View page = pl.contentViews[0];
		// Two taps on the first page give four pages, one per cell; the cell on the page not shown
		// stays paused in state 6.
		touch(page, 5, 5);
		touch(page, 5, 5);
		settle(300);
		assertEquals(4, pl.contentViews.length);
		assertEquals(6, pl.canvas[1].getState());
		// Swiping to page 1 pauses cell 0 and plays cell 1, and the title switches to CH3, the
		// second channel ticked.
		pl.setCurrentItem(1);
		settle(1000);
		assertEquals(6, pl.canvas[0].getState());
		assertEquals(2, pl.canvas[1].getState());
		assertEquals("CH3", ((TextView) fg.getView().findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void playbackSnapshotRecordSoundFullScreenAndStopAll() {
		FgPlayBack fg = playChosen("CH2", "Door");
		PlayBackLayout pl = fg.playLayout;
		// Snapshots of the existing .jpg and .mp4 files, so the files made by the snapshot and
		// record buttons can be told apart.
		Set<File> jpg = files(new File(Config.UserImageDir).getParentFile(), ".jpg", new HashSet<>());
		Set<File> mp4 = files(new File(Config.UserImageDir).getParentFile(), ".mp4", new HashSet<>());
		tap(fg, R.id.btn_snap);
		assertTrue(lastToast().startsWith(main.getString(R.string.image_save_in)));
		assertEquals(1, newFiles(jpg, ".jpg").size());
		tap(fg, R.id.btn_record);
		settle(1000);
		// The first tap on record starts recording; the second stops it, shows the video_save_in
		// toast and leaves one non-empty .mp4.
		assertTrue(pl.canvas[0].player.GetIsSnapVideo());
		tap(fg, R.id.btn_record);
		assertTrue(lastToast().startsWith(main.getString(R.string.video_save_in)));
		Set<File> rec = newFiles(mp4, ".mp4");
		assertEquals(1, rec.size());
		assertTrue(rec.iterator().next().length() > 0);
		tap(fg, R.id.playview_cloud_sound);
		assertFalse(pl.canvas[0].player.GetIsVoicePause());

		// Calls onConfigurationChanged directly with a landscape copy of the configuration; the
		// title and menu bars hide and the window goes full screen.
		Configuration land = new Configuration(main.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		main.onConfigurationChanged(land);
		assertEquals(View.GONE, fg.getView().findViewById(R.id.title_layout).getVisibility());
		assertEquals(View.GONE, fg.getView().findViewById(R.id.menu_layout).getVisibility());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		Configuration port = new Configuration(land);
		port.orientation = Configuration.ORIENTATION_PORTRAIT;
		main.onConfigurationChanged(port);
		assertEquals(View.VISIBLE, fg.getView().findViewById(R.id.title_layout).getVisibility());

		// Stop-all empties every cell that was in use and leaves each player in state 4.
		tap(fg, R.id.playview_cloud_stop_all);
		settle(500);
		for (int i = 0; i < 2; i++) {
			assertEquals("", pl.canvas[i].Name);
			assertEquals(4, pl.canvas[i].player.PlayCoreGetCameraPlayerState());
		}
	}

	@Test
	public void cellAddButtonPlaysOneCamera() {
		FgPlayBack fg = (FgPlayBack) tab(2);
		PlayBackLayout pl = fg.playLayout;
		// A cell's own add button opens the selection screen with request code 5, and tapping a
		// row returns at once with that channel only.
		pl.canvas[2].btnAdd.performClick();
		AcAddToPlay add = addToPlay(5);
		pick(add, R.id.cbox_time_start, day(-1, 0, 0));
		((ListView) add.findViewById(R.id.lvLive)).performItemClick(null, row(add, "Door"), 0);
		deliver(add, 5);
		assertEquals("Door", pl.canvas[2].Name);
		assertTrue(pl.canvas[2].isPlayed());
		assertEquals("Door", ((TextView) fg.getView().findViewById(R.id.tv_title)).getText().toString());
		assertTrue(inAFile(pl.canvas[2].vediodData.multiData, pl.canvas[2].player.GetCurrentTime_Int()));
		// Only the tapped cell is filled; cell 0 remains unprepared.
		assertFalse(pl.canvas[0].isPrepared());
	}

	// ---- search rules of AcAddToPlay ----

	@Test
	public void singleSearchPagesPastTheFirst256Files() {
		// The first day of the current month; the range runs from four days before it to four days
		// after, both at 00:00.
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		Calendar s = (Calendar) first.clone(), e = (Calendar) first.clone();
		s.add(Calendar.DAY_OF_MONTH, -4);
		s.set(Calendar.HOUR_OF_DAY, 0);
		s.set(Calendar.MINUTE, 0);
		s.set(Calendar.SECOND, 0);
		e.add(Calendar.DAY_OF_MONTH, 4);
		e.set(Calendar.HOUR_OF_DAY, 0);
		e.set(Calendar.MINUTE, 0);
		e.set(Calendar.SECOND, 0);
		// Sets the DVR's clock to one hour past e, so the whole range lies in the device's past.
		dvr.clockOffset = e.getTimeInMillis() + 3600_000 - System.currentTimeMillis();
		List<TVideoFile> got = searchCH4(s, e);
		assertTrue(got.size() > 256);
		Set<String> names = new HashSet<>();
		for (int i = 0; i < got.size(); i++) {
			// Each file name appears once and each file starts no earlier than the previous one
			// ends, so the pages neither repeat nor go back in time.
			assertTrue(names.add(got.get(i).FileName));
			if (i > 0) assertTrue(start(got.get(i)) >= end(got.get(i - 1)));
		}
		// The first file must reach past s and start within 4 h of it, and the last must start
		// before e and end within 4 h of it, so the search covers the whole range.
		assertTrue(end(got.get(0)) > s.getTimeInMillis() / 1000 && start(got.get(0)) < s.getTimeInMillis() / 1000 + 4 * 3600);
		assertTrue(start(got.get(got.size() - 1)) < e.getTimeInMillis() / 1000 && end(got.get(got.size() - 1)) > e.getTimeInMillis() / 1000 - 4 * 3600);
	}

	@Test
	public void singleSearchKeepsExactlyTwoFullPages() {
		Calendar s = Calendar.getInstance();
		s.set(Calendar.DAY_OF_MONTH, 1);
		s.add(Calendar.DAY_OF_MONTH, -4);
		s.set(Calendar.HOUR_OF_DAY, 0);
		s.set(Calendar.MINUTE, 0);
		s.set(Calendar.SECOND, 0);
		Calendar far = (Calendar) s.clone(), e = (Calendar) s.clone();
		far.add(Calendar.DAY_OF_MONTH, 20);
		// The DVR's clock goes to one hour past s + 20 days, so the loop below has recordings to
		// step through.
		dvr.clockOffset = far.getTimeInMillis() + 3600_000 - System.currentTimeMillis();
		// Each pass moves e to the end of the 256th file found from e onward, so after two passes
		// e is the end of file 512 counted from s.
		for (int n = 0; n < 2; n++) e.setTimeInMillis(end(recorded("CH4", e, far).get(255)) * 1000);
		// Rounds e up to the next whole minute, since the picker has no seconds: 10:15:30.000
		// becomes 10:16:00.
		e.setTimeInMillis((e.getTimeInMillis() + 59999) / 60000 * 60000);
		// The single search must return exactly 512 files for this range.
		assertEquals(512, searchCH4(s, e).size());
	}

	/** Searches CH4 from s to e through the first cell's add button and returns the files handed back. */
	private List<TVideoFile> searchCH4(Calendar s, Calendar e) {
		// The end is picked before the start; tick with no names only expands the DVRs so the CH4
		// row exists.
		FgPlayBack fg = (FgPlayBack) tab(2);
		fg.playLayout.canvas[0].btnAdd.performClick();
		AcAddToPlay add = addToPlay(5);
		pick(add, R.id.cbox_time_end, e);
		pick(add, R.id.cbox_time_start, s);
		tick(add);
		((ListView) add.findViewById(R.id.lvLive)).performItemClick(null, row(add, "CH4"), 0);
		until(add::isFinishing);
		// The single search returns one VideoListResult under "vedioList", while the multi search
		// returns a list of them.
		return ((VideoListResult) shadowOf(add).getResultIntent().getSerializableExtra("vedioList")).multiData;
	}

	@Test
	public void rangeWithinOneMonthEndsOnTheStartDay() {
		// The range runs from the 10th of last month at 00:00 to the 12th at 12:00, with the DVR's
		// clock set one hour past the end.
		Calendar s = Calendar.getInstance();
		s.add(Calendar.MONTH, -1);
		s.set(Calendar.DAY_OF_MONTH, 10);
		s.set(Calendar.HOUR_OF_DAY, 0);
		s.set(Calendar.MINUTE, 0);
		s.set(Calendar.SECOND, 0);
		Calendar e = (Calendar) s.clone();
		e.set(Calendar.DAY_OF_MONTH, 12);
		e.set(Calendar.HOUR_OF_DAY, 12);
		dvr.clockOffset = e.getTimeInMillis() + 3600_000 - System.currentTimeMillis();
		FgPlayBack fg = (FgPlayBack) tab(2);
		fg.getView().findViewById(R.id.menu_btn1).performClick();
		AcAddToPlay add = addToPlay(3);
		pick(add, R.id.cbox_time_end, e);
		pick(add, R.id.cbox_time_start, s);
		tick(add, "CH1");
		add.findViewById(R.id.start_liveview).performClick();
		until(add::isFinishing);
		Intent r = shadowOf(add).getResultIntent();
		TDateTime end = (TDateTime) r.getSerializableExtra("endTDateTime");
		// The end in the result is cut to 23:59 on the 10th, the start day, and every file
		// returned starts on that day.
		assertEquals(10, end.iDay);
		assertEquals(23, end.iHour);
		assertEquals(59, end.iMinute);
		@SuppressWarnings("unchecked")
		List<TVideoFile> files = ((List<VideoListResult>) r.getSerializableExtra("vedioList")).get(0).multiData;
		for (TVideoFile f : files) assertEquals(10, f.sday);
		// More than 30 files must still come back for that single day.
		assertTrue(files.size() > 30);
	}

	// ---- job 2 and the count slip ----

	@Test
	public void multiSearchNamesTheChannelWithoutRecordings() {
		FgPlayBack fg = (FgPlayBack) tab(2);
		fg.getView().findViewById(R.id.menu_btn1).performClick();
		AcAddToPlay add = addToPlay(3);
		pick(add, R.id.cbox_time_start, day(-1, 0, 0));
		tick(add, "CH1", "Late");
		add.findViewById(R.id.start_liveview).performClick();
		// Late has no recordings in range, so the toast names it with message_title followed by
		// not_found_record, and the screen stays open.
		until(() -> lastToast() != null && lastToast().contains("Late"));
		assertEquals(String.format(main.getString(R.string.message_title), "Late") + main.getString(R.string.not_found_record), lastToast());
		settle(500);
		assertFalse(add.isFinishing());
	}

	@Test
	public void multiSearchAcceptsChannelsWithThreeOrFourFiles() {
		Calendar s = null, e = null;
		// Looks for a two-hour slot of yesterday, stepping 2 h from 02:00, in which both CH1 and
		// CH2 hold three or four files.
		for (int h = 2; h < 22 && s == null; h += 2) {
			Calendar a = day(-1, h, 0), b = day(-1, h + 2, 0);
			int n1 = recorded("CH1", a, b).size(), n2 = recorded("CH2", a, b).size();
			if ((n1 == 3 || n1 == 4) && (n2 == 3 || n2 == 4)) {
				s = a;
				e = b;
			}
		}
		assertNotNull(s);
		FgPlayBack fg = (FgPlayBack) tab(2);
		fg.getView().findViewById(R.id.menu_btn1).performClick();
		AcAddToPlay add = addToPlay(3);
		pick(add, R.id.cbox_time_start, s);
		pick(add, R.id.cbox_time_end, e);
		tick(add, "CH1", "CH2");
		add.findViewById(R.id.start_liveview).performClick();
		deliver(add, 3);
		PlayBackLayout pl = fg.playLayout;
		// Each cell must get exactly the files the SDK search finds for its channel.
		assertEquals(recorded("CH1", s, e).size(), pl.canvas[0].vediodData.multiData.size());
		assertEquals(recorded("CH2", s, e).size(), pl.canvas[1].vediodData.multiData.size());
		assertTrue(pl.canvas[0].isPlayed() && pl.canvas[1].isPlayed());
		long t = pl.canvas[1].player.GetCurrentTime_Int();
		// The second cell must be playing inside the chosen range.
		assertTrue(t >= s.getTimeInMillis() / 1000 && t < e.getTimeInMillis() / 1000);
	}

	// ---- job 3: AcRemoteSearch from a device's settings ----

	private Activity remoteSearch() {
		// Just after login main_content holds FgMkListManager, and the Shop row is found in its
		// adapter by name.
		DeviceManagerAdapterNew ad = ((FgMkListManager) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).deviceManagerAdapter;
		int i = 0;
		while (!ad.getNodeList().get(i).getName().equals("Shop")) i++;
		while (shadowOf(main).getNextStartedActivity() != null) ;
		// Builds the Shop row from the adapter and taps its settings button; that opens
		// AcModifyDevice, whose remote item opens AcRemoteSearch.
		ad.getView(i, null, (ListView) main.findViewById(R.id.lvLive)).findViewById(R.id.item_stting).performClick();
		Activity modify = startedBy(main);
		assertEquals(AcModifyDevice.class, modify.getClass());
		modify.findViewById(R.id.layout_m_remote).performClick();
		Activity search = startedBy(modify);
		assertEquals(AcRemoteSearch.class, search.getClass());
		return search;
	}

	/** Waits for AcRemotePlay's next poll of its player (each poll sets the requested orientation): the time bar then shows the played time. */
	private static void polled(Activity play) {
		// Resets the orientation so the wait below ends only after a later poll sets it again.
		play.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		until(() -> play.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/** Opens the device list of a search screen and taps the named device. */
	private static void choose(View root, String name) {
		// Tapping the header opens the device list; the ListView wraps its adapter in a
		// HeaderViewListAdapter, so the RemoteDevAdapter is unwrapped to find the row by name.
		root.findViewById(R.id.list_header).performClick();
		ListView lv = (ListView) root.findViewById(R.id.lv_device);
		RemoteDevAdapter ad = (RemoteDevAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		int i = 0;
		while (!ad.nodeList.get(i).getName().equals(name)) i++;
		// Builds the row's view and taps it, as a user would tap that row.
		ad.getView(i, null, lv).performClick();
	}

	@Test
	public void remoteSearchPlaysThePickedRange() {
		Activity search = remoteSearch();
		choose(search.getWindow().getDecorView(), "CH2");
		// A two-hour window from yesterday 06:00 onward with at least one CH2 file.
		Calendar[] w = window("CH2", 2, 1);
		Calendar s = w[0], e = w[1];
		// Start and end are swapped first: the search is refused with start_big_end, and then the
		// range is set the right way round.
		pickDialog(search.findViewById(R.id.et_start), e);
		pickDialog(search.findViewById(R.id.et_end), s);
		search.findViewById(R.id.search_btn).performClick();
		assertEquals(main.getString(R.string.start_big_end), lastToast());
		pickDialog(search.findViewById(R.id.et_start), s);
		pickDialog(search.findViewById(R.id.et_end), e);
		search.findViewById(R.id.search_btn).performClick();
		AcRemotePlay play = (AcRemotePlay) startedBy(search);
		settle(1500);
		assertFalse(play.isFinishing());
		polled(play);
		PlayNode ch2 = node("CH2");
		// The time shown must lie in the picked range and inside one of CH2's files.
		long t = play.timeBar.getTime();
		assertTrue(t >= s.getTimeInMillis() / 1000 && t < e.getTimeInMillis() / 1000);
		assertTrue(inAFile(recorded("CH2", s, e), t));
		assertNotNull(((android.widget.ImageView) play.findViewById(R.id.imgLive)).getDrawable());

		// The play button pauses playback and a second tap resumes it, checked by time bar
		// readings 1 s apart.
		play.findViewById(R.id.btn_play).performClick();
		settle(1000);
		polled(play);
		long paused = play.timeBar.getTime();
		settle(1000);
		polled(play);
		assertEquals(paused, play.timeBar.getTime());
		play.findViewById(R.id.btn_play).performClick();
		settle(1500);
		polled(play);
		assertTrue(play.timeBar.getTime() > paused);

		SeekTimeBar bar = play.timeBar;
		// Drags from the middle of the bar a quarter of its width to the left; the time shown
		// moves at least 1700 s past the paused time.
		float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - bar.getWidth() / 4f, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x - bar.getWidth() / 4f, y, 0));
		long target = bar.getTime();
		assertTrue(target >= paused + 1700);
		settle(3000);
		polled(play);
		// After 3 s playback is at or past the dragged time and still inside a CH2 file.
		assertTrue(bar.getTime() >= target && inAFile(recorded("CH2", s, e), bar.getTime()));

		Set<File> jpg = files(new File(Config.UserImageDir).getParentFile(), ".jpg", new HashSet<>());
		Set<File> mp4 = files(new File(Config.UserImageDir).getParentFile(), ".mp4", new HashSet<>());
		play.findViewById(R.id.btn_snap).performClick();
		assertEquals(1, newFiles(jpg, ".jpg").size());
		assertTrue(lastToast().startsWith(main.getString(R.string.image_save_in)));
		play.findViewById(R.id.btn_record).performClick();
		settle(1000);
		play.findViewById(R.id.btn_record).performClick();
		assertTrue(lastToast().startsWith(main.getString(R.string.video_save_in)));
		Set<File> rec = newFiles(mp4, ".mp4");
		assertEquals(1, rec.size());
		// The recording's path contains the channel's route with each ### turned into a path
		// separator.
		assertTrue(rec.iterator().next().getPath().contains(ch2.getRoute().replace("###", "/")));
		assertTrue(rec.iterator().next().length() > 0);

		// Landscape hides the title bar and makes the window full screen.
		Configuration land = new Configuration(play.getResources().getConfiguration());
		land.orientation = Configuration.ORIENTATION_LANDSCAPE;
		play.onConfigurationChanged(land);
		assertEquals(View.GONE, play.findViewById(R.id.title_layout).getVisibility());
		assertTrue((play.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void remoteSearchOfADeviceWithoutRecordingsSaysSo() {
		Activity search = remoteSearch();
		choose(search.getWindow().getDecorView(), "Late");
		// Late with the screen's default range: AcRemotePlay opens, shows not_found_record and
		// finishes.
		search.findViewById(R.id.search_btn).performClick();
		AcRemotePlay play = (AcRemotePlay) startedBy(search);
		until(() -> main.getString(R.string.not_found_record).equals(lastToast()));
		assertTrue(play.isFinishing());
	}

	@Test
	public void remotePlayLeftDuringTheSearchStartsNoPlayback() {
		Activity search = remoteSearch();
		choose(search.getWindow().getDecorView(), "CH2");
		search.findViewById(R.id.search_btn).performClick();
		// The play screen is created and destroyed before its search can come back.
		ActivityController<AcRemotePlay> c = Robolectric.buildActivity(AcRemotePlay.class, shadowOf(search).getNextStartedActivity()).create();
		AcRemotePlay play = c.get();
		c.destroy();
		// With the orientation reset, 2 s later it is still UNSPECIFIED, so no poll ever ran for
		// the destroyed screen.
		play.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		settle(2000);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, play.getRequestedOrientation());
	}

	// ---- job 4: record search tab ----

	@Test
	public void recordSearchTabKeepsToThePickedEventType() {
		Calendar s = null, e = null;
		int motion = 0;
		// Looks for a four-hour slot of yesterday, stepping 2 h from 00:00, in which some but not
		// all CH1 files have nFileType 4.
		for (int h = 0; h < 20 && s == null; h += 2) {
			List<TVideoFile> all = recorded("CH1", day(-1, h, 0), day(-1, h + 4, 0));
			motion = 0;
			for (TVideoFile f : all) if (f.nFileType == 4) motion++;
			if (motion > 0 && motion < all.size()) {
				s = day(-1, h, 0);
				e = day(-1, h + 4, 0);
			}
		}
		assertNotNull(s);
		FgRemoteSearch fg = (FgRemoteSearch) tab(3);
		View v = fg.getView();
		choose(v, "CH1");
		((Spinner) v.findViewById(R.id.sp_event)).setSelection(2);
		settle(300);
		AcSearchRecordResult result = searchOnTab(v, s, e);
		assertEquals(motion, ((ListView) result.findViewById(R.id.lvResult)).getAdapter().getCount());
	}

	@Test
	public void recordSearchTabListsFilesPlaysOneAndDownloadsIt() {
		FgRemoteSearch fg = (FgRemoteSearch) tab(3);
		View v = fg.getView();
		choose(v, "CH1");
		// A two-hour window holding at least two CH1 files, so rows 0 and 1 both exist.
		Calendar[] w = window("CH1", 2, 2);
		Calendar s = w[0], e = w[1];
		AcSearchRecordResult result = searchOnTab(v, s, e);
		List<TVideoFile> want = recorded("CH1", s, e);
		ListView lv = (ListView) result.findViewById(R.id.lvResult);
		assertEquals(want.size(), lv.getAdapter().getCount());
		assertEquals("CH1", ((TextView) result.findViewById(R.id.tvTitle)).getText().toString());

		// Tapping row 1 opens AcVod titled CH1, playing inside the second file.
		lv.performItemClick(null, 1, 1);
		AcVod vod = (AcVod) startedBy(result);
		settle(1500);
		assertEquals("CH1", ((TextView) vod.findViewById(R.id.tv_title)).getText().toString());
		long t = ((SeekTimeBar) vod.findViewById(R.id.seekbar)).getTime();
		assertTrue(t >= start(want.get(1)) && t <= end(want.get(1)));
		assertNotNull(((android.widget.ImageView) vod.findViewById(R.id.imgLive)).getDrawable());

		// A long press on row 0 starts the download of the first file.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// A second download of the same file supplies AllFileSize; the wait ends once the saved
		// file reaches that length.
		PlayerDownFileCore ref = new PlayerDownFileCore(node("CH1").getDeviceId());
		assertEquals(1, ref.StartDownFile(want.get(0).FileName, want.get(0).nFileSize, 0, new TDateTime(), new TDateTime()));
		File saved = new File(Config.UserVideoDir, want.get(0).FileName);
		until(() -> saved.length() == ref.AllFileSize);
	}

	@Test
	public void recordSearchTabTimeModePlaysTheRange() {
		FgRemoteSearch fg = (FgRemoteSearch) tab(3);
		View v = fg.getView();
		// Time mode searches by range and opens AcRemotePlay straight from main, without a result
		// list.
		v.findViewById(R.id.btn_time).performClick();
		choose(v, "Door");
		Calendar[] w = window("Door", 1, 1);
		Calendar s = w[0], e = w[1];
		pickDialog(v.findViewById(R.id.et_start), s);
		pickDialog(v.findViewById(R.id.et_end), e);
		v.findViewById(R.id.search_btn).performClick();
		AcRemotePlay play = (AcRemotePlay) startedBy(main);
		settle(1500);
		long t = play.timeBar.getTime();
		assertTrue(t >= s.getTimeInMillis() / 1000 && t < e.getTimeInMillis() / 1000);
	}

	@Test
	public void recordSearchWithoutRecordingsSaysSo() {
		FgRemoteSearch fg = (FgRemoteSearch) tab(3);
		View v = fg.getView();
		choose(v, "Late");
		// With no recordings the tab shows not_found_record and starts nothing.
		v.findViewById(R.id.search_btn).performClick();
		until(() -> main.getString(R.string.not_found_record).equals(lastToast()));
		assertNull(shadowOf(main).peekNextStartedActivity());
	}

	// ---- job 5: AcRemoteSearchList ----

	@Test
	public void remoteSearchListPlaysTheTappedFile() {
		// At least three files, so index 2 exists; AcRemoteSearchList reads them from the static
		// AcRemoteSearch.data.
		Calendar[] w = window("CH3", 2, 3);
		AcRemoteSearch.data = recorded("CH3", w[0], w[1]);
		AcRemoteSearchList list = build(AcRemoteSearchList.class, new Intent(main, AcRemoteSearchList.class)
				.putExtra("title", "Shop").putExtra("currentId", node("CH3").getDeviceId()));
		ListView lv = (ListView) list.findViewById(R.id.lvLive);
		assertEquals(AcRemoteSearch.data.size(), lv.getAdapter().getCount());
		TVideoFile f = AcRemoteSearch.data.get(2);
		// Tapping row 2 opens AcRemotePlay at a time inside that file.
		lv.performItemClick(null, 2, 2);
		AcRemotePlay play = (AcRemotePlay) startedBy(list);
		settle(1500);
		assertFalse(play.isFinishing());
		long t = play.timeBar.getTime();
		assertTrue(t >= start(f) && t <= end(f));
	}
}
