package com.garlatia;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.FakeDevices;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.FakeCloud;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.utils.ReadRecord;
import com.garlatia.utils.SaveRecord;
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
	static final String USER = "ann", PWD = "pw123", UMID = "CAMA0001", SDEV = FakeCloud.devId(UMID, 0);
	Application app;
	FakeCloud.Account acc;

	@Before
	public void setUp() {
		freshWorld();
		AcShowAlarm.isAlaramOnShowing = false;
		app = RuntimeEnvironment.getApplication();
		acc = FakeCloud.addAccount(USER, PWD, "ann@example.com", "5550100");
		FakeDevices.add(UMID, "admin", "", 1);
		FakeCloud.addNode(acc, "", "Door", FakeCloud.CAMERA, 1009, UMID, "", 0, "admin", "", 1, 1);
	}

	PlayNode door() {
		for (PlayNode n : ((AppMain) app).getNodeList())
			if (n.getName().equals("Door")) return n;
		throw new AssertionError("no node");
	}

	/** The device list's settings button (AcModifyDevice with the list's extras), then its defence settings row. */
	Activity alertSettings() {
		PlayNode n = door();
		Activity modify = Robolectric.buildActivity(AcModifyDevice.class, new Intent(app, AcModifyDevice.class)
				.putExtra("iConnMode", n.node.iConnMode).putExtra("iChNo", 0).putExtra("position", n.node.dwNodeId)).setup().get();
		click(modify, R.id.layout_m_defence_settings);
		Activity a = next(modify);
		assertEquals(AcAlertSettings.class, a.getClass());
		until(() -> a.isFinishing() || text(a, R.id.tv_sensor).length() > 0);
		return a;
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	void subscribe() {
		acc.subscriptions.put(SDEV, new HashSet<>(Arrays.asList(1, 2, 3, 4, 5)));
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	@Test
	public void alertSettingsLoadsAndSavesPushAndMotion() {
		FakeDevices.Channel ch = FakeDevices.byUmid(UMID).channels.get(0);
		ch.motion = true;
		ch.motionLevel = 2;
		loginToMain(USER, PWD);
		Activity s = alertSettings();
		String[] sensor = app.getResources().getStringArray(R.array.sensor_type);
		assertEquals("Door", text(s, R.id.tv_name));
		assertFalse(((ToggleButton) s.findViewById(R.id.toggle_notify)).isChecked());
		assertTrue(((ToggleButton) s.findViewById(R.id.toggle_action_switch)).isChecked());
		assertEquals(sensor[1], text(s, R.id.tv_sensor));

		click(s, R.id.rl_sensor_level);
		Activity picker = next(s);
		assertEquals(AcAlarmMotionDetect.class, picker.getClass());
		android.widget.ListView list = picker.findViewById(R.id.list);
		list.performItemClick(null, 3, 3);
		shadowOf(s).receiveResult(new Intent(s, AcAlarmMotionDetect.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(sensor[3], text(s, R.id.tv_sensor));

		((ToggleButton) s.findViewById(R.id.toggle_notify)).setChecked(true);
		click(s, R.id.save_btn);
		until(() -> s.isFinishing() && ch.motionLevel == 4 && door().node.ucIfArming == 1);
		assertEquals(app.getString(R.string.modify_success), lastToast());
		assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4, 5)), acc.subscriptions.get(SDEV));

		Activity again = alertSettings();
		assertTrue(((ToggleButton) again.findViewById(R.id.toggle_notify)).isChecked());
		((ToggleButton) again.findViewById(R.id.toggle_notify)).setChecked(false);
		click(again, R.id.save_btn);
		until(again::isFinishing);
		assertNull(acc.subscriptions.get(SDEV));
	}

	@Test
	public void alertSettingsFailuresRevertAndNoClientIdLeavesNoDialog() {
		loginToMain(USER, PWD);
		Activity s = alertSettings();
		FakeDevices.byUmid(UMID).online = false;
		ToggleButton motion = s.findViewById(R.id.toggle_action_switch);
		motion.setChecked(!motion.isChecked());
		click(s, R.id.save_btn);
		until(() -> app.getString(R.string.modify_failed).equals(lastToast()));
		assertFalse(s.isFinishing());
		assertEquals(FakeDevices.byUmid(UMID).channels.get(0).motion, motion.isChecked());

		FakeDevices.byUmid(UMID).online = true;
		PushManager.getInstance().reset();
		Activity noId = alertSettings();
		((ToggleButton) noId.findViewById(R.id.toggle_notify)).setChecked(true);
		click(noId, R.id.save_btn);
		idle(1);
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		assertNull(acc.subscriptions.get(SDEV));

		acc.nodes.clear();
		assertTrue(alertSettings().isFinishing());
	}

	@Test
	public void alarmOnSubscribedCameraPopsUpUpdatesAndCloses() {
		loginToMain(USER, PWD);
		subscribe();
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
		assertEquals(1, notifications().size());
		assertEquals(AlarmUtils.CHANNEL_ID, notifications().get(0).getChannelId());

		idle(1);
		FakeDevices.raiseAlarm(UMID, 0, 3);
		idle(0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(2, notifications().size());
		c.newIntent(shadowOf(notifications().get(1).contentIntent).getSavedIntent());
		assertEquals(app.getString(R.string.alarminfo_video_cover), text(a, R.id.tv_show_alarm_type));
		idle(2);
		assertFalse(a.isFinishing());
		idle(2);
		assertTrue(a.isFinishing());
		assertFalse(AcShowAlarm.isAlaramOnShowing);
	}

	@Test
	public void pushOnlyForSubscribedTypesWithPushOnAndLiveButtonByLogin() {
		loginToMain(USER, PWD);
		FakeDevices.raiseAlarm(UMID, 0, 2);
		subscribe();
		FakeDevices.raiseAlarm(UMID, 0, 11);
		new com.Player.Core.PlayerClient().SetClientPush(false);
		FakeDevices.raiseAlarm(UMID, 0, 2);
		idle(0);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(3, acc.alarms.size());
		assertTrue(notifications().isEmpty());

		new com.Player.Core.PlayerClient().SetClientPush(true);
		FakeDevices.raiseAlarm(UMID, 0, 4);
		idle(0);
		Intent it = shadowOf(app).getNextStartedActivity();
		AcShowAlarm a = Robolectric.buildActivity(AcShowAlarm.class, it).setup().get();
		click(a, R.id.btn_to_live_alarm);
		Intent live = shadowOf(a).getNextStartedActivity();
		assertEquals(AcMain.class.getName(), live.getComponent().getClassName());
		assertEquals("Door", ((PlayNode) live.getSerializableExtra("alarmNode")).getName());
		assertTrue(live.getBooleanExtra("isAlarmCalling", false));
		assertTrue(a.isFinishing());

		ClientCore.getInstance().logoutServer(1, null);
		a = Robolectric.buildActivity(AcShowAlarm.class, it).setup().get();
		click(a, R.id.btn_to_live_alarm);
		assertEquals(AcLogo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alarmFileRoundTrip() {
		MessageInfo a = new MessageInfo(), b = new MessageInfo();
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
		assertEquals(Arrays.asList("", -1, "", "43", true), Arrays.asList(y.getName(), y.getType(), y.getTime(), y.getAlarmId(), y.isNew()));
		assertTrue(SaveRecord.saveEventXml(path, Arrays.asList(b)));
		assertEquals(1, ReadRecord.readEventRecord(path).size());
	}
}
