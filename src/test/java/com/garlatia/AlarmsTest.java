/*
 * Robolectric tests that drive the alarm features through the UI: the alert settings screen, alarm
 * pop-ups and notifications, the alarm and system message tabs, motion schedules, the local sound
 * settings and the alarm XML file. setUp resets the world, creates an account with one camera node
 * "Door" on UMID and clears the pop-up flag. Most tests then log in with loginToMain and act
 * through click, next, until, idle and lastToast. The helpers below find the node, open the
 * settings screen, read text, subscribe alarm types and inspect the posted notifications and their
 * channels.
 */
package com.garlatia;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.FakeDevices;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.FakeCloud;
import com.garlatia.adapter.DeviceManagerAdapterNew;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.fragment.FgMkListManager;
import com.garlatia.fragment.FgPlay;
import com.garlatia.ui.ShowAlarmPic;
import com.garlatia.ui.component.PullListView;
import com.garlatia.utils.ReadRecord;
import com.garlatia.utils.SaveRecord;
import com.garlatia.utils.SearchMsgThread;
import com.igexin.sdk.PushManager;
import com.qq.xgdemo.receiver.AlarmUtils;
import com.rview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static com.garlatia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
	/**
	 * SDEV is the cloud device id of UMID's channel 0, the key used for subscriptions.
	 */
	static final String USER = "ann", PWD = "pw123", UMID = "CAMA0001", SDEV = FakeCloud.devId(UMID, 0);
	Application app;
	FakeCloud.Account acc;

	@Before
	public void setUp() {
		freshWorld();
		// The flag is static and shared across tests; it is reset so that a pop-up left from an
		// earlier test can't suppress the pop-up here.
		AcShowAlarm.isAlaramOnShowing = false;
		app = RuntimeEnvironment.getApplication();
		acc = FakeCloud.addAccount(USER, PWD, "ann@example.com", "5550100");
		// The camera is registered on the device side first and then added as node "Door" in the
		// account, so the device list shows it after login.
		FakeDevices.add(UMID, "admin", "", 1);
		FakeCloud.addNode(acc, "", "Door", FakeCloud.CAMERA, 1009, UMID, "", 0, "admin", "", 1, 1);
	}

	PlayNode door() {
		// Searches AppMain's current node list by name, so the result reflects the most recent
		// load.
		for (PlayNode n : ((AppMain) app).getNodeList())
			if (n.getName().equals("Door")) return n;
		throw new AssertionError("no node");
	}

	/** The settings button of the camera's row in the device list (AcModifyDevice), then its defence settings row. */
	Activity alertSettings() {
		Activity main = (Activity) AcMain.mContext;
		DeviceManagerAdapterNew ad = ((FgMkListManager) MainScreenTest.shown(main)).deviceManagerAdapter;
		int i = ad.getNodeList().indexOf(door());
		// Builds Door's row through the adapter at its index and clicks that row's settings
		// button.
		ad.getView(i, null, (ListView) main.findViewById(R.id.lvLive)).findViewById(R.id.item_stting).performClick();
		// Waits until the click has started an activity before next picks it up.
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Activity modify = next(main);
		click(modify, R.id.layout_m_defence_settings);
		Activity a = next(modify);
		assertEquals(AcAlertSettings.class, a.getClass());
		// Ready once the sensor text has loaded, or once the screen closes itself, as it does when
		// the node is gone.
		until(() -> a.isFinishing() || text(a, R.id.tv_sensor).length() > 0);
		return a;
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void subscribe() {
		// Subscribes SDEV to types 1 to 5; a type outside this set, such as 11 in the push test,
		// is not pushed.
		acc.subscriptions.put(SDEV, new HashSet<>(Arrays.asList(1, 2, 3, 4, 5)));
	}

	NotificationChannel channel(Notification n) {
		// Finds the channel a notification was posted on, so a test can check its sound.
		return app.getSystemService(NotificationManager.class).getNotificationChannel(n.getChannelId());
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void alertSettingsLoadsAndSavesPushAndMotion() {
		FakeDevices.Channel ch = FakeDevices.byUmid(UMID).channels.get(0);
		// The device starts with motion on at level 2, which the screen shows as sensor_type[1].
		// Level is index plus one, so picking row 3 later saves level 4.
		ch.motion = true;
		ch.motionLevel = 2;
		loginToMain(USER, PWD);
		Activity s = alertSettings();
		String[] sensor = app.getResources().getStringArray(R.array.sensor_type);
		assertEquals("Door", text(s, R.id.tv_name));
		// Notify starts off because nothing is subscribed yet.
		assertFalse(((ToggleButton) s.findViewById(R.id.toggle_notify)).isChecked());
		assertTrue(((ToggleButton) s.findViewById(R.id.toggle_action_switch)).isChecked());
		assertEquals(sensor[1], text(s, R.id.tv_sensor));

		click(s, R.id.rl_sensor_level);
		Activity picker = next(s);
		assertEquals(AcAlarmMotionDetect.class, picker.getClass());
		ListView list = picker.findViewById(R.id.list);
		list.performItemClick(null, 3, 3);
		// The picker's result is handed to the settings screen by hand so it can update tv_sensor.
		shadowOf(s).receiveResult(new Intent(s, AcAlarmMotionDetect.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(sensor[3], text(s, R.id.tv_sensor));

		((ToggleButton) s.findViewById(R.id.toggle_notify)).setChecked(true);
		click(s, R.id.save_btn);
		// Saving with notify on has to set the level on the device and arm the node (ucIfArming 1)
		// before the screen closes.
		until(() -> s.isFinishing() && ch.motionLevel == 4 && door().node.ucIfArming == 1);
		assertEquals(app.getString(R.string.modify_success), lastToast());
		// Turning notify on subscribes all five types.
		assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5)), acc.subscriptions.get(SDEV));

		Activity again = alertSettings();
		assertTrue(((ToggleButton) again.findViewById(R.id.toggle_notify)).isChecked());
		((ToggleButton) again.findViewById(R.id.toggle_notify)).setChecked(false);
		click(again, R.id.save_btn);
		until(again::isFinishing);
		// Turning notify off removes SDEV's subscription entirely.
		assertNull(acc.subscriptions.get(SDEV));
	}

	@Test
	public void alertSettingsFailuresRevertAndNoClientIdLeavesNoDialog() {
		loginToMain(USER, PWD);
		Activity s = alertSettings();
		// With the device offline the save fails and the screen stays open.
		FakeDevices.byUmid(UMID).online = false;
		ToggleButton motion = s.findViewById(R.id.toggle_action_switch);
		motion.setChecked(!motion.isChecked());
		click(s, R.id.save_btn);
		until(() -> app.getString(R.string.modify_failed).equals(lastToast()));
		assertFalse(s.isFinishing());
		// After the failure the switch has gone back to the device's value.
		assertEquals(FakeDevices.byUmid(UMID).channels.get(0).motion, motion.isChecked());

		FakeDevices.byUmid(UMID).online = true;
		// After the reset there is no push client id, so turning notify on must neither show a
		// progress dialog nor subscribe.
		PushManager.getInstance().reset();
		Activity noId = alertSettings();
		((ToggleButton) noId.findViewById(R.id.toggle_notify)).setChecked(true);
		click(noId, R.id.save_btn);
		idle(1);
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		assertNull(acc.subscriptions.get(SDEV));

		// With no nodes left in the account, the settings screen closes itself.
		acc.nodes.clear();
		assertTrue(alertSettings().isFinishing());
	}

	@Test
	public void alertSettingsLevelOnlyFailureKeepsSwitchAndRetriesLevel() {
		FakeDevices.Channel ch = FakeDevices.byUmid(UMID).channels.get(0);
		loginToMain(USER, PWD);
		Activity s = alertSettings();
		ToggleButton motion = s.findViewById(R.id.toggle_action_switch);
		click(s, R.id.rl_sensor_level);
		Activity picker = next(s);
		((ListView) picker.findViewById(R.id.list)).performItemClick(null, 3, 3);
		shadowOf(s).receiveResult(new Intent(s, AcAlarmMotionDetect.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Only the level changed; the failed save must leave the motion switch off, matching the
		// device.
		FakeDevices.byUmid(UMID).online = false;
		click(s, R.id.save_btn);
		until(() -> app.getString(R.string.modify_failed).equals(lastToast()));
		assertFalse(motion.isChecked());
		assertEquals(ch.motion, motion.isChecked());

		FakeDevices.byUmid(UMID).online = true;
		// The retry after coming back online writes level 4 and still leaves motion off.
		click(s, R.id.save_btn);
		until(s::isFinishing);
		assertEquals(4, ch.motionLevel);
		assertFalse(ch.motion);
	}

	@Test
	public void alarmWithoutCameraNameShowsChannelNumber() {
		// Without cameraName the device text is empty and the channel comes from alarmChNo. With
		// only a name, its trailing number becomes the channel, so "Front Door 3" gives "Front
		// Door" and channel 3.
		AcShowAlarm a = Robolectric.buildActivity(AcShowAlarm.class,
				new Intent(app, AcShowAlarm.class).putExtra("alarmChNo", 2)).setup().get();
		assertEquals("", text(a, R.id.tv_show_alarm_dev));
		assertEquals("Channel: 2", text(a, R.id.tv_show_alarm_channel));
		a = Robolectric.buildActivity(AcShowAlarm.class, new Intent(app, AcShowAlarm.class).putExtra("cameraName", "Front Door 3")).setup().get();
		assertEquals("Front Door", text(a, R.id.tv_show_alarm_dev));
		assertEquals("Channel: 3", text(a, R.id.tv_show_alarm_channel));
	}

	@Test
	public void alarmOnSubscribedCameraPopsUpUpdatesAndCloses() {
		loginToMain(USER, PWD);
		subscribe();
		// A type 2 alarm on channel 0, shown as "Channel: 1" with the move text.
		FakeDevices.raiseAlarm(UMID, 0, 2);
		idle(0);
		Intent it = shadowOf(app).getNextStartedActivity();
		assertEquals(AcShowAlarm.class.getName(), it.getComponent().getClassName());
		ActivityController<AcShowAlarm> c = Robolectric.buildActivity(AcShowAlarm.class, it).setup();
		AcShowAlarm a = c.get();
		assertEquals("Door", text(a, R.id.tv_show_alarm_dev));
		assertEquals("Channel: 1", text(a, R.id.tv_show_alarm_channel));
		assertEquals(app.getString(R.string.alarminfo_move), text(a, R.id.tv_show_alarm_type));
		assertEquals(acc.alarms.get(0).time, text(a, R.id.tv_show_alarm_time));
		// One notification, posted on the current channel, and that channel has a sound.
		assertEquals(1, notifications().size());
		assertEquals(AlarmUtils.CHANNEL_ID, notifications().get(0).getChannelId());
		assertNotNull(channel(notifications().get(0)).getSound());

		idle(1);
		FakeDevices.raiseAlarm(UMID, 0, 3);
		idle(0);
		// The pop-up is still showing, so the second alarm starts no activity but still posts a
		// second notification.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(2, notifications().size());
		// Delivering the second notification's intent to the open pop-up switches it to the type 3
		// text.
		c.newIntent(shadowOf(notifications().get(1).contentIntent).getSavedIntent());
		assertEquals(app.getString(R.string.alarminfo_video_cover), text(a, R.id.tv_show_alarm_type));
		// The pop-up closes itself after a delay: still open after idle(2), finished after another
		// idle(2), with the showing flag cleared.
		idle(2);
		assertFalse(a.isFinishing());
		idle(2);
		assertTrue(a.isFinishing());
		assertFalse(AcShowAlarm.isAlaramOnShowing);
	}

	@Test
	public void pushOnlyForSubscribedTypesWithPushOnAndLiveButtonByLogin() {
		loginToMain(USER, PWD);
		// Three alarms that must not push: one before subscribing, one of type 11 outside the
		// subscribed set, and one with client push off.
		FakeDevices.raiseAlarm(UMID, 0, 2);
		subscribe();
		FakeDevices.raiseAlarm(UMID, 0, 11);
		new com.Player.Core.PlayerClient().SetClientPush(false);
		FakeDevices.raiseAlarm(UMID, 0, 2);
		idle(0);
		assertNull(shadowOf(app).getNextStartedActivity());
		// All three are still recorded in the account even though none was pushed.
		assertEquals(3, acc.alarms.size());
		assertTrue(notifications().isEmpty());

		new com.Player.Core.PlayerClient().SetClientPush(true);
		FakeDevices.raiseAlarm(UMID, 0, 4);
		idle(0);
		Intent it = shadowOf(app).getNextStartedActivity();
		AcShowAlarm a = Robolectric.buildActivity(AcShowAlarm.class, it).setup().get();
		// While logged in, the live button opens AcMain carrying the node and isAlarmCalling, and
		// closes the pop-up.
		click(a, R.id.btn_to_live_alarm);
		Intent live = shadowOf(a).getNextStartedActivity();
		assertEquals(AcMain.class.getName(), live.getComponent().getClassName());
		assertEquals("Door", ((PlayNode) live.getSerializableExtra("alarmNode")).getName());
		assertTrue(live.getBooleanExtra("isAlarmCalling", false));
		assertTrue(a.isFinishing());

		// After logout the same button opens AcLogo instead.
		ClientCore.getInstance().logoutServer(1, null);
		a = Robolectric.buildActivity(AcShowAlarm.class, it).setup().get();
		click(a, R.id.btn_to_live_alarm);
		assertEquals(AcLogo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static View row(ListView lv, int i) {
		// Adds the header count so that i is the data index; PullListView has a header row in
		// front.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void pull(PullListView lv) {
		long t = SystemClock.uptimeMillis();
		// A drag from y 5 down to 700 triggers pull-to-refresh, and idle lets the refresh finish.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 700, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 700, 0));
		idle(1);
	}

	static void confirm() {
		// Presses the positive button of the newest alert dialog and lets the resulting work run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
	}

	@Test
	public void alarmsTabListsNewestFirstWithMarkersBadgeAndSystemTab() {
		Activity main = loginToMain(USER, PWD);
		FakeDevices.raiseAlarm(UMID, 0, 2);
		FakeDevices.raiseAlarm(UMID, 0, 3);
		// Tab 6 is the alarms list.
		MainScreenTest.openTab(main, 6);
		PullListView lv = main.findViewById(R.id.lvLive);
		// One is subtracted for the pull header, leaving the two alarms.
		assertEquals(2, lv.getCount() - 1);
		View first = row(lv, 0);
		// Newest first: the type 3 alarm is on top.
		assertEquals(app.getString(R.string.alarm_type) + app.getString(R.string.alarminfo_video_cover), text(first, R.id.tv_message));
		assertEquals(app.getString(R.string.modify_device_name) + "Door", text(first, R.id.show_name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_new).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_alarm).getVisibility());
		// The badge counts the two new alarms.
		assertEquals("2", text(main, R.id.tv_alarm));

		// Opening one row and tapping the other row's marker clears both new flags, and the alarm
		// file is updated to match.
		lv.performItemClick(first, 1, 1);
		row(lv, 1).findViewById(R.id.item_new).performClick();
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.item_new).getVisibility());
		for (MessageInfo m : ReadRecord.readEventRecord(SearchMsgThread.ALARM_FILE_PATH))
			assertFalse(m.isNew());

		// A later alarm appears only after a pull, on top and marked new. The header is back to
		// height 0 after each refresh.
		FakeDevices.raiseAlarm(UMID, 0, 4);
		pull(lv);
		assertEquals(3, lv.getCount() - 1);
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.item_new).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.item_new).getVisibility());
		idle(1);
		View header = ((HeaderViewListAdapter) lv.getAdapter()).getView(0, null, lv);
		assertEquals(0, header.getHeight());
		FakeDevices.raiseAlarm(UMID, 0, 5);
		pull(lv);
		assertEquals(4, lv.getCount() - 1);
		assertEquals(0, header.getHeight());

		// A system message containing an HTML link; its row shows the text with the tags removed.
		FakeCloud.systemMessage(acc, "Maintenance", "See <a href=\"http://cloud.example/n\">notes</a>");
		idle(0);
		MessageInfo notice = ((AppMain) app).getMsgList().get(0);
		((CheckBox) main.findViewById(R.id.rb_system)).setChecked(true);
		idle(1);
		assertEquals(app.getString(R.string.event_system), text(main, R.id.title_name));
		assertEquals(View.GONE, main.findViewById(R.id.menu_btn1).getVisibility());
		ListView sys = main.findViewById(R.id.lvLive);
		View n = row(sys, 0);
		assertEquals("Maintenance", text(n, R.id.show_title));
		assertEquals("See notes", text(n, R.id.show_txt));
		n.findViewById(R.id.item_new).performClick();
		assertFalse(notice.isNew());
		((CheckBox) main.findViewById(R.id.rb_alarm)).setChecked(true);
		idle(1);
		assertEquals(app.getString(R.string.event_alarm), text(main, R.id.title_name));
		assertTrue(main.findViewById(R.id.lvLive) instanceof PullListView);
	}

	@Test
	public void alarmsTabDeletesOneOrAllAndKeepsRowsOnFailure() {
		// The alarms exist before login, so they load when the tab opens.
		FakeDevices.raiseAlarm(UMID, 0, 2);
		FakeDevices.raiseAlarm(UMID, 0, 3);
		FakeDevices.raiseAlarm(UMID, 0, 4);
		Activity main = loginToMain(USER, PWD);
		MainScreenTest.openTab(main, 6);
		PullListView lv = main.findViewById(R.id.lvLive);
		String gone = acc.alarms.get(1).id;
		// A long press on row 1 (position 2 counting the header) deletes the middle one of the
		// three alarms.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 2, 2);
		confirm();
		assertEquals(app.getString(R.string.delete_success), lastToast());
		assertEquals(2, acc.alarms.size());
		assertFalse(acc.alarms.stream().anyMatch(x -> x.id.equals(gone)));
		assertEquals(2, lv.getCount() - 1);

		// Once logged out the delete fails and the rows stay.
		ClientCore.getInstance().logoutServer(1, null);
		idle(1);
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 1, 1);
		confirm();
		assertEquals(app.getString(R.string.delete_failed), lastToast());
		assertEquals(2, lv.getCount() - 1);

		// Restoring the session lets delete-all clear both the account and the list.
		FakeCloud.session = acc;
		click(main, R.id.menu_btn1);
		confirm();
		assertTrue(acc.alarms.isEmpty());
		assertEquals(0, lv.getCount() - 1);
	}

	@Test
	public void alarmRowShowsPictureAndPlaysCamera() {
		Activity main = loginToMain(USER, PWD);
		FakeDevices.raiseAlarm(UMID, 0, 2);
		MainScreenTest.openTab(main, 6);
		PullListView lv = main.findViewById(R.id.lvLive);
		View r = row(lv, 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.btn_showpic).getVisibility());
		// Lays the row out 480 pixels wide to check that the message text gets some width and the
		// picture button stays inside.
		r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		r.layout(0, 0, 480, r.getMeasuredHeight());
		assertTrue(r.findViewById(R.id.tv_message).getWidth() > 0);
		assertTrue(r.findViewById(R.id.btn_showpic).getRight() <= 480);
		r.findViewById(R.id.btn_showpic).performClick();
		Intent show = shadowOf(main).getNextStartedActivity();
		ShowAlarmPic pic = Robolectric.buildActivity(ShowAlarmPic.class, show).setup().get();
		ImageView img = pic.findViewById(R.id.img_alarm_picshow);
		until(() -> img.getDrawable() != null);
		// The loaded picture's width matches channel 0's subW.
		assertEquals(FakeDevices.byUmid(UMID).channels.get(0).subW, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		// With no pictures the viewer shows no_pic_show and closes.
		FakeCloud.pictures.clear();
		ShowAlarmPic none = Robolectric.buildActivity(ShowAlarmPic.class, show).setup().get();
		until(none::isFinishing);
		assertEquals(app.getString(R.string.no_pic_show), lastToast());

		// By default the play button switches to FgPlay; with theme style 1 it starts AcLive
		// carrying the node.
		r.findViewById(R.id.item_play).performClick();
		idle(1);
		assertTrue(MainScreenTest.shown(main) instanceof FgPlay);
		((AppMain) app).setThemeStyle(1);
		r.findViewById(R.id.item_play).performClick();
		Intent live = shadowOf(main).getNextStartedActivity();
		assertEquals(AcLive.class.getName(), live.getComponent().getClassName());
		PlayNode node = (PlayNode) live.getSerializableExtra("node");
		assertEquals(Arrays.asList(SDEV, "Door"), Arrays.asList(node.node.sDevId, node.node.sNodeName));
	}

	@Test
	public void motionScheduleAddsEditedTimesAndRemovesRows() {
		Activity main = loginToMain(USER, PWD);
		MainScreenTest.openTab(main, 8);
		ListView lv = main.findViewById(R.id.lvLive);
		// Tab 8 starts with three schedule rows, not counting footers.
		assertEquals(3, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		main.findViewById(R.id.add_time).performClick();
		ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
		AcAlertAddTime add = Robolectric.buildActivity(AcAlertAddTime.class, req.intent).setup().get();
		ListView times = add.findViewById(R.id.lvLive);
		BaseAdapter ad = (BaseAdapter) times.getAdapter();
		// Four adds from the last row give five time rows and five clears leave one, so the last
		// row is never removed; one more add makes two.
		for (int i = 0; i < 4; i++)
			ad.getView(ad.getCount() - 1, null, times).findViewById(R.id.item_add).performClick();
		assertEquals(5, ad.getCount());
		for (int i = 0; i < 5; i++)
			ad.getView(0, null, times).findViewById(R.id.item_clear).performClick();
		assertEquals(1, ad.getCount());
		ad.getView(0, null, times).findViewById(R.id.item_add).performClick();

		// One view is reused for rows 0 and 1. Start is set on row 0, then the view is rebound to
		// row 1 and end and start are set there.
		View reused = ad.getView(0, null, times);
		((EditText) reused.findViewById(R.id.tv_start)).setText("07:15:00");
		ad.getView(1, reused, times);
		((EditText) reused.findViewById(R.id.tv_end)).setText("23:30:00");
		((EditText) reused.findViewById(R.id.tv_start)).setText("24:00:00");
		((CheckBox) add.findViewById(R.id.rb_1)).setChecked(true);
		((CheckBox) add.findViewById(R.id.rb_3)).setChecked(true);
		click(add, R.id.save_btn);
		assertTrue(add.isFinishing());
		// The result is handed back by hand, which adds a fourth row; clearing it returns to
		// three.
		shadowOf(main).receiveResult(req.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

		assertEquals(4, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		View r = lv.getAdapter().getView(3, null, lv);
		// The edits stayed on their own rows and seconds are dropped. 24:00:00 was not accepted,
		// so row 1 keeps its start of 08:00, and row 0 keeps an end of 12:00.
		assertEquals("07:15~12:00  08:00~23:30  ", text(r, R.id.tv_time));
		assertEquals(app.getString(R.string.week_1) + "  " + app.getString(R.string.week_3) + "  ", text(r, R.id.tv_weeks));
		r.findViewById(R.id.item_clear).performClick();
		assertEquals(3, lv.getAdapter().getCount() - lv.getFooterViewsCount());
	}

	@Test
	public void localSettingsSilenceAlarmsAndCancelAllPush() {
		subscribe();
		Activity main = loginToMain(USER, PWD);
		// Tab 9 followed by rl_settings opens the local settings screen, where the voice toggle
		// starts on.
		MainScreenTest.openTab(main, 9);
		click(main, R.id.rl_settings);
		Activity settings = next(main);
		assertTrue(((ToggleButton) settings.findViewById(R.id.cbvoice)).isChecked());
		// Turning voice off makes the next alarm's notification channel silent.
		click(settings, R.id.cbvoice);
		FakeDevices.raiseAlarm(UMID, 0, 2);
		idle(0);
		assertNull(channel(notifications().get(0)).getSound());

		// Cancel-all clears every subscription; once logged out it reports failure.
		click(settings, R.id.layout_cancel_all_alarm);
		confirm();
		assertEquals(app.getString(R.string.cancel_all_alarm_success), lastToast());
		assertTrue(acc.subscriptions.isEmpty());

		ClientCore.getInstance().logoutServer(1, null);
		idle(1);
		click(settings, R.id.layout_cancel_all_alarm);
		confirm();
		assertEquals(app.getString(R.string.cancel_all_alarm_faild), lastToast());
	}

	@Test
	public void settingsTabMutesThenSilencesTheNextAlarms() {
		subscribe();
		Activity main = loginToMain(USER, PWD);
		MainScreenTest.openTab(main, 7);
		// Muting on tab 7 silences the channel, but the pop-up still opens.
		click(main, R.id.cbvoice);
		FakeDevices.raiseAlarm(UMID, 0, 2);
		idle(0);
		assertNull(channel(notifications().get(0)).getSound());
		assertNotNull(shadowOf(app).getNextStartedActivity());

		// cbwurao then blocks both the pop-up and the notification, so the count stays at 1.
		click(main, R.id.cbwurao);
		FakeDevices.raiseAlarm(UMID, 0, 3);
		idle(0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(1, notifications().size());
	}

	@Test
	public void alarmFileRoundTrip() {
		MessageInfo a = new MessageInfo(), b = new MessageInfo();
		// Names with &, < and quotes check that escaping survives the round trip.
		a.setName("Door & <Gate>");
		a.setType(11);
		a.setMessage("area \"intrusion\"");
		a.setTime("2024-05-06 07:08:09");
		a.setId(SDEV);
		a.setAlarmId("42");
		a.setNew(false);
		b.setAlarmId("43");
		String path = new File(app.getFilesDir(), "AlarmList.xml").getPath();
		assertTrue(SaveRecord.saveEventXml(path, Arrays.asList(a, b)));
		List<MessageInfo> r = ReadRecord.readEventRecord(path);
		assertEquals(2, r.size());
		MessageInfo x = r.get(0), y = r.get(1);
		assertEquals(Arrays.asList(a.getName(), 11, a.getMessage(), a.getTime(), SDEV, "42", false),
				Arrays.asList(x.getName(), x.getType(), x.getMessage(), x.getTime(), x.getId(), x.getAlarmId(), x.isNew()));
		// b has only an alarm id set. Its unset strings come back empty, its type as -1 and its
		// new flag as true.
		assertEquals(Arrays.asList("", -1, "", "43", true), Arrays.asList(y.getName(), y.getType(), y.getTime(), y.getAlarmId(), y.isNew()));
		// Saving a shorter list replaces the file instead of appending to it.
		assertTrue(SaveRecord.saveEventXml(path, Arrays.asList(b)));
		assertEquals(1, ReadRecord.readEventRecord(path).size());
	}
}
