/*
 * Robolectric tests of the XVR device screens (device time, video plan, plan editing and general
 * event alarms), each opened directly with the extras AcModifyDevice passes. The tests check the
 * screens against the record dev that they read and write. setUp registers the 4-channel recorder
 * XVR0001 under the account xvr. channel() logs in so the node tree is loaded and picks a channel
 * node, and open() starts a screen for it. Device calls answer on worker threads, so each step
 * polls with await until a condition holds. Pickers are driven by tapping a row and handing their
 * result back with back(). NATIVE graphics mode lets color() read real drawn pixels of the plan
 * bars.
 */
package com.garlatia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.Player.Core.FakeDevices;
import com.Player.web.websocket.FakeCloud;
import com.garlatia.entity.PlayNode;
import com.garlatia.ui.component.TimePickerView;
import com.garlatia.xvrview.AcDevTimeXVRView;
import com.garlatia.xvrview.EditVideoPlanActivity;
import com.garlatia.xvrview.GeneralEventActivity;
import com.garlatia.xvrview.VideoPlanActivity;
import com.rview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static com.garlatia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The XVR device screens, started with AcModifyDevice's extras for a channel of a 4-channel recorder on the account. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XvrScreensTest {
	/**
	 * ARGB colours expected on the plan bars. In these tests ORANGE is read at 0.375 of a bar's
	 * width where a section has motion set, and GREEN at 0.125 where general is set.
	 */
	private static final int GREEN = 0xFF43A047, ORANGE = 0xFFFB8C00;
	/**
	 * Tests set its fields before opening a screen and read them after a save to see what the
	 * screen wrote.
	 */
	private FakeDevices.Device dev;

	@Before
	public void setUp() {
		freshWorld();
		FakeCloud.Account a = FakeCloud.addAccount("xvr", "pw8", "xvr@example.com", "5550108");
		dev = FakeDevices.add("XVR0001", "admin", "", 4);
		// Links XVR0001 to account a, so that logging in as xvr lists its four channel nodes.
		FakeCloud.addNode(a, "", "Shop", FakeCloud.DVR, 1009, "XVR0001", "", 0, "admin", "", 4, 1);
	}

	/** Logs in (the main screen loads the tree) and returns the channel's node. */
	private static PlayNode channel(int ch) {
		// Logging in loads the node tree into AppMain. dev_ch_no is zero-based, so channel(2) is
		// shown on screen as channel 3.
		loginToMain("xvr", "pw8");
		for (PlayNode n : ((AppMain) RuntimeEnvironment.getApplication()).getNodeList())
			if (n.isCamera() && n.dev_ch_no == ch) return n;
		throw new AssertionError("no channel " + ch);
	}

	private static Activity open(Class<? extends Activity> screen, PlayNode n) {
		// title repeats the device name, as deviceName does.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("currentId", n.getDeviceId())
				.putExtra("dwNodeId", n.node.dwNodeId).putExtra("sDevId", n.node.sDevId).putExtra("deviceName", n.getName())
				.putExtra("iChNo", n.dev_ch_no).putExtra("title", n.getName());
		// setup() takes the activity through create, start and resume, so its first device read
		// starts here.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/** Runs the main looper until the device calls on worker threads have answered. */
	private static void await(BooleanSupplier done) {
		// Up to 500 rounds of idling plus a 10 ms sleep, about 5 s, give worker-thread answers
		// time to post to the main looper; if the condition still fails, the assertion after the
		// loop fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean busy() {
		// The latest dialog is taken as the progress dialog: if it is still showing, a device call
		// has not answered yet.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	private static View row(Activity a, int position) {
		// The list is measured and laid out at 480x2000 so it binds view holders; without a layout
		// pass, findViewHolderForAdapterPosition would return null.
		RecyclerView rv = a.findViewById(R.id.recycler);
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 2000);
		return rv.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Taps a row of a picker and hands its answer back to the screen that opened it. */
	private static void pick(Activity caller, Activity picker, int position) {
		row(picker, position).performClick();
		back(caller, picker);
	}

	private static void back(Activity caller, Activity picker) {
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and intent to the caller as onActivityResult, then
		// idles so work posted from it runs.
		shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** Colour the user sees on a bar of a day at (x, y) as fractions of its size. */
	private static int color(Activity a, int viewId, float fx, float fy) {
		View v = a.findViewById(viewId);
		// Draws the view into an ARGB_8888 bitmap, which holds real pixels under NATIVE graphics
		// mode. Example: fx 0.375 on a 40-pixel-wide bar reads column 15.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel((int) (fx * v.getWidth()), (int) (fy * v.getHeight()));
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String[] array(int id) {
		return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
	}

	@Test
	public void deviceTimeLoadsEditsSavesAndReopensWithSavedValues() {
		// A zone other than the GMT-10:00 picked later, so the save shows up as a change in
		// dev.timeZone.
		dev.timeZone = "GMT+08:00";
		PlayNode n = channel(0);
		Activity t = open(AcDevTimeXVRView.class, n);
		await(() -> !busy());
		assertEquals("GMT+08:00", text(t, R.id.tv_time_zone));
		// The device's timeType starts at 1, shown as check_time_types[1], with the device time
		// and zone rows visible and the NTP row hidden.
		assertEquals(array(R.array.check_time_types)[1], text(t, R.id.tv_check_time_type));
		assertTrue(shown(t, R.id.ll_device_time) && shown(t, R.id.ll_time_zone) && !shown(t, R.id.ll_NTP_server));

		click(t, R.id.ll_time_zone);
		pick(t, next(t), 2);
		// The third zone is shown by its first 9 characters, the length of "GMT-10:00", which is
		// the value saved below.
		assertEquals(array(R.array.time_zone_name)[2].substring(0, 9), text(t, R.id.tv_time_zone));
		click(t, R.id.ll_device_time);
		TimePickerView picker = t.findViewById(R.id.time_picker);
		assertTrue(picker.getVisibility() == View.VISIBLE);
		int[] when = {2030, 5, 6, 7, 8};
		// Children 0 to 4 are set to year, month, day, hour and minute. NumberPicker.setValue does
		// not fire the change listener, so onValueChange is called by hand to refresh
		// tv_device_time.
		for (int i = 0; i < 5; i++) ((NumberPicker) picker.getChildAt(i)).setValue(when[i]);
		picker.onValueChange((NumberPicker) picker.getChildAt(4), 0, 8);
		assertEquals("2030-05-06 07:08", text(t, R.id.tv_device_time));
		click(t, R.id.menu_btn1);
		// The save answers on a worker thread; the screen closes only once the device accepts it.
		await(t::isFinishing);
		assertEquals(str(R.string.set_ok), lastToast());
		assertEquals("GMT-10:00", dev.timeZone);

		// Reopening reads back what was saved: the new zone and the time set above.
		t = open(AcDevTimeXVRView.class, n);
		await(() -> !busy());
		assertEquals("GMT-10:00", text(t, R.id.tv_time_zone));
		assertEquals("2030-05-06 07:08", text(t, R.id.tv_device_time));
		click(t, R.id.ll_check_time_type);
		// Type 2 switches to NTP: the NTP server row shows, and the device time and zone rows
		// hide.
		pick(t, next(t), 2);
		assertEquals(array(R.array.check_time_types)[2], text(t, R.id.tv_check_time_type));
		assertTrue(shown(t, R.id.ll_NTP_server) && !shown(t, R.id.ll_device_time) && !shown(t, R.id.ll_time_zone));
		click(t, R.id.ll_NTP_server);
		Activity servers = next(t);
		// Row 2 of the server list is the device's third NTP entry.
		assertEquals("time.windows.com:123", text(row(servers, 2), R.id.textView));
		pick(t, servers, 2);
		assertEquals("time.windows.com:123", text(t, R.id.tv_NTP_server));
		click(t, R.id.menu_btn1);
		await(t::isFinishing);
		// After the NTP save, the device holds timeType 2.
		assertEquals(2, dev.timeType);

		t = open(AcDevTimeXVRView.class, n);
		await(() -> !busy());
		assertEquals(array(R.array.check_time_types)[2], text(t, R.id.tv_check_time_type));
		assertEquals("time.windows.com:123", text(t, R.id.tv_NTP_server));
	}

	@Test
	public void deviceTimeReadFailureClosesAndSaveFailureKeepsTheScreen() {
		PlayNode n = channel(0);
		// An offline device makes the first read fail, so the screen closes with get_failed.
		dev.online = false;
		Activity t = open(AcDevTimeXVRView.class, n);
		await(t::isFinishing);
		assertEquals(str(R.string.get_failed), lastToast());

		dev.online = true;
		t = open(AcDevTimeXVRView.class, n);
		await(() -> !busy());
		// Going offline after a good load makes only the save fail; the screen stays open with
		// set_fail.
		dev.online = false;
		click(t, R.id.menu_btn1);
		await(() -> str(R.string.set_fail).equals(lastToast()));
		assertFalse(t.isFinishing());
	}

	@Test
	public void videoPlanShowsTheGivenChannelAndReloadsAnother() {
		// Channel 2's only section on plan[1] runs 21600 to 64800 s, that is 06:00–18:00, with
		// general 0 and motion 1.
		dev.channels.get(2).plan[1] = new int[][]{{21600, 64800, 0, 0, 1, -1}};
		Activity v = open(VideoPlanActivity.class, channel(2));
		await(() -> !busy());
		// Channel index 2 is shown as channel 3.
		assertEquals(str(R.string.channel) + 3, text(v, R.id.tv_channel));
		View mon = v.findViewById(R.id.videoPlanTimeView_1), tue = v.findViewById(R.id.videoPlanTimeView_2);
		int[] at = new int[2], next = new int[2];
		mon.getLocationInWindow(at);
		tue.getLocationInWindow(next);
		// Day bars are tall and narrow and stand side by side: Tuesday starts right of Monday's
		// end, on the same row.
		assertTrue(mon.getHeight() > 4 * mon.getWidth());
		assertTrue(at[0] + mon.getWidth() <= next[0]);
		assertEquals(at[1], next[1]);
		// On Monday's bar, half height shows ORANGE in the motion column and no GREEN in the
		// general column. Bar 7 keeps the default all-day section (0 to 86340 s, general 1) and
		// shows GREEN.
		assertEquals(ORANGE, color(v, R.id.videoPlanTimeView_1, 0.375f, 0.5f));
		assertNotEquals(GREEN, color(v, R.id.videoPlanTimeView_1, 0.125f, 0.5f));
		assertEquals(GREEN, color(v, R.id.videoPlanTimeView_7, 0.125f, 0.5f));

		// The channel picker lists all four channels, row 3 reading channel 4; picking row 0
		// reloads the plan for channel 1, whose sections are the defaults.
		click(v, R.id.ll_channel);
		Activity channels = next(v);
		assertEquals(str(R.string.channel) + 4, text(row(channels, 3), R.id.textView));
		pick(v, channels, 0);
		await(() -> !busy());
		assertEquals(str(R.string.channel) + 1, text(v, R.id.tv_channel));
		assertEquals(GREEN, color(v, R.id.videoPlanTimeView_1, 0.125f, 0.5f));
		assertNotEquals(ORANGE, color(v, R.id.videoPlanTimeView_1, 0.375f, 0.5f));

		click(v, R.id.menu_btn1);
		Activity e = next(v);
		assertTrue(e instanceof EditVideoPlanActivity);
		// The editor opens on the first section of the day, and the default 0 to 86340 s reads
		// 00:00-23:59.
		assertEquals("00:00-23:59", text(row(e, 0), R.id.tv_time));
	}

	/** Sets the section's time through SelectPlanTimeActivity. */
	private static void time(Activity e, int position, int h1, int m1, int h2, int m2) {
		// Taps ll_time inside the row, not the row itself; the picker's menu_btn1 saves and
		// finishes it, and back() hands the range to the editor.
		row(e, position).findViewById(R.id.ll_time).performClick();
		Activity p = next(e);
		TimePicker start = p.findViewById(R.id.tp_start), end = p.findViewById(R.id.tp_end);
		start.setHour(h1);
		start.setMinute(m1);
		end.setHour(h2);
		end.setMinute(m2);
		click(p, R.id.menu_btn1);
		back(e, p);
	}

	/** Copies the shown day to the given days through SelectWeeksActivity. */
	private static void copyTo(Activity e, int... days) {
		click(e, R.id.ll_copy);
		Activity w = next(e);
		// Rows of SelectWeeksActivity are ticked by index, and that index is the plan day checked
		// on the device afterwards.
		for (int d : days) row(w, d).findViewById(R.id.checkBox).performClick();
		click(w, R.id.menu_btn1);
		back(e, w);
		assertEquals(str(R.string.copy_succeed), lastToast());
	}

	@Test
	public void editVideoPlanChangesDaySectionsEventsStreamsAndSaves() {
		Activity v = open(VideoPlanActivity.class, channel(1));
		await(() -> !busy());
		click(v, R.id.menu_btn1);
		Activity e = next(v);
		// The editor starts on weeks[0]. Record {2, 0} (main by plan, sub off) checks
		// rb_configure_video_main and rb_close_sub.
		assertEquals(array(R.array.weeks)[0], text(e, R.id.tv_week));
		assertTrue(checked(e, R.id.rb_configure_video_main) && checked(e, R.id.rb_close_sub));

		click(e, R.id.ll_week);
		// Switching to day 3 before editing, so days 0 to 2 keep their sections.
		pick(e, next(e), 3);
		assertEquals(array(R.array.weeks)[3], text(e, R.id.tv_week));
		// 08:00–12:30 is saved as 28800–45000 s.
		time(e, 0, 8, 0, 12, 30);
		View r = row(e, 0);
		assertEquals("08:00-12:30", text(r, R.id.tv_time));
		// The default sections carry -1 in the analyalarm slot, and the row hides that checkbox.
		assertEquals(View.GONE, r.findViewById(R.id.cb_analy).getVisibility());
		// Each tap flips a flag of the default section, motion from 0 to 1 and general from 1 to
		// 0, giving {28800, 45000, 0, 0, 1, -1} after the save.
		r.findViewById(R.id.cb_motion).performClick();
		r.findViewById(R.id.cb_general).performClick();

		// Confirming the week picker with no day ticked is refused with no_date_selected and the
		// picker stays open; it is closed by hand before copyTo ticks days 4 and 5.
		click(e, R.id.ll_copy);
		Activity w = next(e);
		click(w, R.id.menu_btn1);
		assertEquals(str(R.string.no_date_selected), lastToast());
		assertFalse(w.isFinishing());
		w.finish();
		copyTo(e, 4, 5);
		// The sub stream is switched to manual, so record becomes {2, 1}: main by plan, sub
		// manual.
		click(e, R.id.rb_manual_video_sub);
		click(e, R.id.menu_btn1);
		await(e::isFinishing);
		assertEquals(str(R.string.set_ok), lastToast());
		FakeDevices.Channel c = dev.channels.get(1);
		for (int d = 3; d <= 5; d++) assertArrayEquals(new int[]{28800, 45000, 0, 0, 1, -1}, c.plan[d][0]);
		// Day 2 was neither edited nor copied, so it keeps general 1.
		assertEquals(1, c.plan[2][0][2]);
		assertArrayEquals(new int[]{2, 1}, c.record);

		// Handing the editor's result back makes VideoPlanActivity reload; day 4 then shows
		// ORANGE, not GREEN, at 0.42 of the bar's height.
		back(v, e);
		await(() -> !busy());
		assertEquals(ORANGE, color(v, R.id.videoPlanTimeView_4, 0.375f, 0.42f));
		assertNotEquals(GREEN, color(v, R.id.videoPlanTimeView_4, 0.125f, 0.42f));
	}

	@Test
	public void copiedDaysKeepTheirSectionsWhenTheSourceDayChangesLater() {
		// Day 0 gets a motion section from 36000 to 39600 s (10:00–11:00) before the editor opens.
		dev.channels.get(0).plan[0] = new int[][]{{36000, 39600, 0, 0, 1, -1}};
		Activity v = open(VideoPlanActivity.class, channel(0));
		await(() -> !busy());
		click(v, R.id.menu_btn1);
		Activity e = next(v);
		// The copy is made first, then the source day changes to 01:00–02:00 with general on. Day
		// 1 must still hold 10:00–11:00, so the copy owns its sections rather than sharing day 0's
		// arrays.
		copyTo(e, 1);
		time(e, 0, 1, 0, 2, 0);
		row(e, 0).findViewById(R.id.cb_general).performClick();
		click(e, R.id.menu_btn1);
		await(e::isFinishing);
		int[][][] plan = dev.channels.get(0).plan;
		// 3600–7200 s is the new 01:00–02:00, with general now 1 and motion still 1.
		assertArrayEquals(new int[]{3600, 7200, 1, 0, 1, -1}, plan[0][0]);
		assertArrayEquals(new int[]{36000, 39600, 0, 0, 1, -1}, plan[1][0]);
	}

	@Test
	public void generalEventTogglesLoadAndSaveTheChannelsAlarms() {
		FakeDevices.Channel c = dev.channels.get(2);
		// All three alarms start on with level 4, so the screen's switches load checked.
		c.cover = c.videoLoss = c.motion = true;
		c.motionLevel = 4;
		Activity g = open(GeneralEventActivity.class, channel(2));
		await(() -> checked(g, R.id.tg_use_hide_alarm) && checked(g, R.id.tg_use_video_lose_alarm) && checked(g, R.id.tg_use_motion_alarm));
		assertFalse(busy());

		click(g, R.id.tg_use_video_lose_alarm);
		// Each tap turns one alarm off. motionLevel stays 4, so writing the motion switch keeps
		// the level, and channel 0 is left untouched.
		await(() -> !c.videoLoss && str(R.string.set_ok).equals(lastToast()));
		click(g, R.id.tg_use_hide_alarm);
		await(() -> !c.cover);
		click(g, R.id.tg_use_motion_alarm);
		await(() -> !c.motion);
		assertEquals(4, c.motionLevel);
		await(() -> !busy());
		FakeDevices.Channel other = dev.channels.get(0);
		assertFalse(other.cover || other.videoLoss || other.motion);
	}

	@Test
	public void generalEventFailuresRevertTogglesAndCloseTheProgress() {
		FakeDevices.Channel c = dev.channels.get(1);
		c.cover = c.motion = true;
		PlayNode n = channel(1);
		Activity g = open(GeneralEventActivity.class, n);
		await(() -> checked(g, R.id.tg_use_hide_alarm) && checked(g, R.id.tg_use_motion_alarm));
		// Offline, each tap fails with set_fail, the switch returns to checked and the device
		// keeps its values. ShadowToast.reset clears the old toast so the next await waits for a
		// new one.
		dev.online = false;
		click(g, R.id.tg_use_hide_alarm);
		await(() -> str(R.string.set_fail).equals(lastToast()));
		assertTrue(checked(g, R.id.tg_use_hide_alarm));
		ShadowToast.reset();
		click(g, R.id.tg_use_motion_alarm);
		await(() -> str(R.string.set_fail).equals(lastToast()));
		assertTrue(checked(g, R.id.tg_use_motion_alarm) && c.cover && c.motion);
		// Back online, the same motion tap goes through and the progress closes.
		dev.online = true;
		click(g, R.id.tg_use_motion_alarm);
		await(() -> !c.motion && !busy());

		dev.online = false;
		ShadowToast.reset();
		// Opening while offline makes the loads fail with toasts and hides the motion row; a tap
		// on its switch then opens no progress.
		Activity off = open(GeneralEventActivity.class, n);
		await(() -> !shown(off, R.id.rl_use_motion_alarm) && ShadowToast.showedToast(str(R.string.get_hide_alarm_fail))
				&& ShadowToast.showedToast(str(R.string.get_video_lose_alarm_fail)));
		off.findViewById(R.id.tg_use_motion_alarm).performClick();
		assertFalse(busy());
	}

	/** A recording mode chosen before another day is picked is the one saved. */
	@Test
	public void recordingModeChosenBeforePickingADayIsSaved() {
		Activity v = open(VideoPlanActivity.class, channel(1));
		await(() -> !busy());
		click(v, R.id.menu_btn1);
		Activity e = next(v);
		// The mode is picked while day 0 is shown, and then day 3 is chosen; switching days keeps
		// the choice, and that choice is what is saved.
		click(e, R.id.rb_manual_video_sub);
		click(e, R.id.ll_week);
		pick(e, next(e), 3);
		assertTrue(checked(e, R.id.rb_manual_video_sub));
		click(e, R.id.menu_btn1);
		await(e::isFinishing);
		assertArrayEquals(new int[]{2, 1}, dev.channels.get(1).record);
	}

	/** A tap on the motion switch while its read is still on the way (a slow device) writes nothing. */
	@Test
	public void motionTapBeforeItsReadEndsWritesNothing() throws InterruptedException {
		FakeDevices.Channel c = dev.channels.get(3);
		c.motionLevel = 4;
		PlayNode n = channel(3);
		Activity g;
		// Holding the FakeDevices.class monitor blocks its static synchronized lookups. A read
		// that goes through them cannot finish during the 300 ms sleep, so the tap lands while the
		// read is pending.
		synchronized (FakeDevices.class) {
			g = open(GeneralEventActivity.class, n);
			Thread.sleep(300);
			g.findViewById(R.id.tg_use_motion_alarm).performClick();
		}
		// Once the lock is released, the read can finish and any late write can surface. There is
		// no set_ok toast, motion stays off on both device and switch, and the level is unchanged.
		await(() -> !busy());
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowToast.showedToast(str(R.string.set_ok)));
		assertFalse(c.motion || checked(g, R.id.tg_use_motion_alarm));
		assertEquals(4, c.motionLevel);
	}
}
