/*
 * Opens each settings screen reached from the device list's settings button, against fake devices,
 * and checks loading, editing, saving and failure handling: encoding, general, network, time,
 * password, camera flip, info with QR code and reboot, Wi-Fi, direct-IP devices and the restart
 * worker. Each test starts from a fresh logged-in main screen with three nodes: a four-channel
 * DVR, a one-channel camera, and a four-channel device reached by IP and port. Screens do their
 * device work on worker threads, so the helpers wait through until(), which runs the main looper
 * until a condition holds or 10 s pass. Failures are injected by taking a device offline or adding
 * entries to its unsupported set.
 */
package com.garlatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.FakeDevices;
import com.Player.Core.PlayerCore;
import com.Player.web.websocket.FakeCloud;
import com.garlatia.adapter.DeviceManagerAdapterNew;
import com.garlatia.entity.PlayNode;
import com.garlatia.fragment.FgMkListManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rview.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import static com.garlatia.AppTestSupport.click;
import static com.garlatia.AppTestSupport.lastToast;
import static com.garlatia.AppTestSupport.next;
import static com.garlatia.AppTestSupport.type;
import static com.garlatia.AppTestSupport.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Device settings screens from the device list's settings button, against simulated devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
	private FakeCloud.Account acc;
	private FakeDevices.Device dvr, cam, direct;
	private Activity main;
	private Intent settingsRequest;

	@Before
	public void setUp() {
		AppTestSupport.freshWorld();
		// Reboots last 200 ms here so reboot tests can wait for the device to come back; the value
		// is static, so tearDown sets it back to 3000.
		FakeDevices.rebootMillis = 200;
		dvr = FakeDevices.add("DVR0001", "admin", "123", 4);
		cam = FakeDevices.add("CAM0001", "admin", "123", 1);
		direct = FakeDevices.addDirect("10.0.0.5", 34567, "admin", "", 4);
		acc = FakeCloud.addAccount("dora", "pw1", "dora@example.com", "5550100");
		FakeCloud.addNode(acc, "", "Office", FakeCloud.DVR, 1009, "DVR0001", "", 0, "admin", "123", 4, 1);
		FakeCloud.addNode(acc, "", "Door", FakeCloud.CAMERA, 1009, "CAM0001", "", 0, "admin", "123", 1, 1);
		// An empty device id with IP and port makes this node the direct device.
		FakeCloud.addNode(acc, "", "Shop", FakeCloud.DVR, 1009, "", "10.0.0.5", 34567, "admin", "", 4, 1);
		main = AppTestSupport.loginToMain("dora", "pw1");
	}

	@After
	public void tearDown() {
		FakeDevices.rebootMillis = 3000;
	}

	// ---- helpers ----

	private PlayNode node(String name) {
		// Searches every node the app holds, channels included, and returns the first one with
		// that name.
		for (PlayNode n : ((AppMain) main.getApplication()).getNodeList())
			if (n.getName().equals(name)) return n;
		throw new AssertionError("no node " + name);
	}

	/** The settings button of the device's row in the main screen's device list: AcModifyDevice. */
	private Activity settings(String name) {
		DeviceManagerAdapterNew ad = ((FgMkListManager) ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.main_content)).deviceManagerAdapter;
		int i = 0;
		while (!ad.getNodeList().get(i).getName().equals(name)) i++;
		while (shadowOf(main).getNextStartedActivity() != null) ;
		// The index loop runs past the end if the name is missing. Pending started activities are
		// drained first so the peek returns this settings request and not an older launch.
		ad.getView(i, null, (ListView) main.findViewById(R.id.lvLive)).findViewById(R.id.item_stting).performClick();
		// Kept so the password test can hand the settings screen's result back to the main screen.
		settingsRequest = shadowOf(main).peekNextStartedActivity();
		Activity m = next(main);
		assertEquals(AcModifyDevice.class, m.getClass());
		return m;
	}

	/** Waits for the device's build check to answer: it opens the remote panel. */
	private static Activity checked(Activity modify) {
		// Tests that need the remote rows wait here until the progress bar is hidden.
		until(() -> modify.findViewById(R.id.ll_show_pb).getVisibility() == View.GONE);
		return modify;
	}

	/** Opens the settings row of a device as a user does (the flip row stays hidden) and waits until its screen has its first answer. */
	private Activity open(String name, int row, Predicate<Activity> loaded) {
		return open(checked(settings(name)), row, loaded);
	}

	private static Activity open(Activity modify, int row, Predicate<Activity> loaded) {
		// performClick works on hidden views too, so this assertion is what checks the row is
		// reachable by a user.
		if (row != R.id.layout_m_camera)
			assertTrue(modify.findViewById(row).isShown());
		click(modify, row);
		Activity a = next(modify);
		assertNotNull(a);
		// Fails through until() if the screen has not loaded within 10 s.
		until(() -> loaded.test(a));
		return a;
	}

	/** Lets worker threads and their replies run for a moment. */
	private static void settle() {
		// Runs the looper for about 300 ms of real time, for cases with no condition to wait for.
		long end = System.currentTimeMillis() + 300;
		until(() -> System.currentTimeMillis() > end);
	}

	private static boolean toasted(int res) {
		// Runs posted work first so a toast shown from a reply is counted.
		ShadowLooper.idleMainLooper();
		// Compares with the latest toast only, so an equal toast left by an earlier step also
		// passes; some waits add a second condition for that reason.
		return str(res).equals(lastToast());
	}

	private static String str(int res) {
		return org.robolectric.RuntimeEnvironment.getApplication().getString(res);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String[] array(int res) {
		return org.robolectric.RuntimeEnvironment.getApplication().getResources().getStringArray(res);
	}

	private static void pick(int item) {
		// Clicks an item of the latest alert dialog's list and runs the looper so its handler
		// acts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	private static void setClock(FakeDevices.Device d, int y, int mo, int day, int h, int mi, int s) {
		Calendar c = Calendar.getInstance(d.zone());
		c.clear();
		c.set(y, mo - 1, day, h, mi, s);
		// Calendar months start at 0, hence mo - 1, and clear() also zeroes the milliseconds. The
		// offset is target minus now, so the device clock reads now plus offset, e.g. 4 March 2021
		// 05:06:07 in the device's zone.
		d.clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
	}

	// ---- 0 the build check ----

	/** A device that does not answer the build check: the panel opens without the rows that need it. */
	@Test
	public void unansweredBuildCheckHidesTheRemoteRows() {
		// Taken offline before the check, so the check never gets an answer.
		dvr.online = false;
		Activity modify = checked(settings("Office"));
		assertTrue(modify.findViewById(R.id.frame_dev_remote_config).isShown());
		for (int row : new int[] { R.id.layout_m_netconfig, R.id.layout_m_general_config, R.id.layout_m_video_config, R.id.layout_m_time })
			assertFalse(modify.findViewById(row).isShown());
	}

	// ---- 1 encoding ----

	@Test
	public void encodingLoadsEditsAndSavesBothStreams() {
		// Loaded once the frame rate text is filled.
		Activity a = open("Door", R.id.layout_m_code, x -> !text(x, R.id.tv_frame).isEmpty());
		assertEquals("1", text(a, R.id.tv_ch));
		assertEquals(array(R.array.resolution_type)[1], text(a, R.id.tv_resolution));
		assertEquals("25", text(a, R.id.tv_frame));
		assertEquals(array(R.array.toggle)[1], text(a, R.id.tv_audio));
		click(a, R.id.layout_m_code_3);
		// The device stores the first resolution entry as 1, and it reads back as the first entry.
		pick(0);
		click(a, R.id.layout_m_code_4);
		// Item 11 of the frame rate list saves 12 frames per second.
		pick(11);
		click(a, R.id.layout_m_code_2);
		// Item 1 switches to the sub stream; the audio pick that follows applies to it.
		pick(1);
		assertEquals(str(R.string.subtype), text(a, R.id.tv_stream));
		click(a, R.id.layout_m_code_6);
		pick(1);
		click(a, R.id.btn_coding_save);
		until(() -> toasted(R.string.set_ok));
		// A successful save closes the screen.
		assertTrue(a.isFinishing());
		FakeDevices.Channel c = cam.channels.get(0);
		assertEquals(1, c.mainRes);
		assertEquals(12, c.mainFps);
		assertTrue(c.subAudio);
		Activity again = open("Door", R.id.layout_m_code, x -> !text(x, R.id.tv_frame).isEmpty());
		assertEquals(array(R.array.resolution_type)[0], text(again, R.id.tv_resolution));
	}

	@Test
	public void encodingFailuresToastGetOrSet() {
		// The device refuses any request listed in its unsupported set, so loading fails with a
		// toast.
		cam.unsupported.add(2);
		open("Door", R.id.layout_m_code, x -> toasted(R.string.get_failed));
		cam.unsupported.clear();
		Activity a = open("Door", R.id.layout_m_code, x -> !text(x, R.id.tv_frame).isEmpty());
		// Offline after loading: the save fails and the screen stays open.
		cam.online = false;
		click(a, R.id.btn_coding_save);
		until(() -> toasted(R.string.set_fail));
		assertFalse(a.isFinishing());
	}

	// ---- 2 general ----

	@Test
	public void generalLoadsRefreshesAndSavesWithThePhoneTime() {
		// With these settings the date shows day first with slashes: 4/3/2021 for 4 March 2021.
		dvr.dateFormat = 2;
		dvr.separator = 2;
		setClock(dvr, 2021, 3, 4, 5, 6, 7);
		Activity a = open("Office", R.id.layout_m_general_config, x -> !text(x, R.id.ed_day_config).isEmpty());
		assertEquals("4/3/2021", text(a, R.id.ed_day_config));
		// Seconds keep running, so only hours and minutes are compared.
		assertTrue(text(a, R.id.ed_time_show).startsWith("5:6:"));
		assertEquals(2, ((Spinner) a.findViewById(R.id.sp_date_format)).getSelectedItemPosition());
		assertTrue(((CheckBox) a.findViewById(R.id.ck_general_guide)).isChecked());

		dvr.language = 1;
		click(a, R.id.btn_general_refresh);
		// Refresh reads the device again and picks up the changed language.
		until(() -> ((Spinner) a.findViewById(R.id.sp_language_choose)).getSelectedItemPosition() == 1);

		((Spinner) a.findViewById(R.id.sp_time_format)).setSelection(1);
		// Unticks the startup guide, which is saved as 0.
		click(a, R.id.ck_general_guide);
		click(a, R.id.btn_general_save);
		until(() -> toasted(R.string.set_ok));
		assertTrue(a.isFinishing());
		assertEquals(1, dvr.timeFormat);
		assertEquals(0, dvr.bootWizard);
		assertEquals(1, dvr.language);
		// Saving writes the phone's time, so the earlier offset disappears.
		assertTrue("device clock follows the phone, off by " + dvr.clockOffset, Math.abs(dvr.clockOffset) < 5000);
	}

	@Test
	public void generalPickersAndDstBox() {
		Activity a = open("Office", R.id.layout_m_general_config, x -> !text(x, R.id.ed_day_config).isEmpty());
		View dst = a.findViewById(R.id.iptext_left);
		click(a, R.id.ck_isDst);
		// Ticking DST enables its field, and unticking disables it again.
		assertTrue(dst.isEnabled());
		click(a, R.id.ck_isDst);
		assertFalse(dst.isEnabled());
		click(a, R.id.ed_day_config);
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(dp.isShowing());
		// Month 0 is January, shown as 2020/1/2.
		dp.updateDate(2020, 0, 2);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("2020/1/2", text(a, R.id.ed_day_config));
		click(a, R.id.ed_time_show);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// A tap on the screen's root layout dismisses the open time dialog.
		click(a, R.id.rl_gen_all);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void generalUnreadableDeviceCloses() {
		// The check runs while the device is online, so the row is shown; the device drops out
		// before the screen loads.
		Activity modify = checked(settings("Office"));
		dvr.online = false;
		Activity a = open(modify, R.id.layout_m_general_config, x -> toasted(R.string.get_failed));
		assertTrue(a.isFinishing());
	}

	// ---- 3 network ----

	@Test
	public void networkLoadsTogglesDhcpAndSaves() {
		Activity a = open("Shop", R.id.layout_m_netconfig, x -> !text(x, R.id.ed_ip).isEmpty());
		CheckBox dhcp = (CheckBox) a.findViewById(R.id.ck_isauto_get_ip);
		assertEquals(direct.lanIp, text(a, R.id.ed_ip));
		assertEquals("1500", text(a, R.id.ed_mtu));
		assertFalse(dhcp.isChecked());

		// The box applies at once, without the save button.
		click(a, R.id.ck_isauto_get_ip);
		until(() -> toasted(R.string.set_ok));
		assertEquals(1, direct.dhcp);
		assertTrue(dhcp.isChecked());
		assertFalse(a.findViewById(R.id.ed_ip).isEnabled());
		assertFalse(a.isFinishing());

		// The device refuses the change, and the box returns to the device's value.
		direct.unsupported.add(1);
		click(a, R.id.ck_isauto_get_ip);
		until(() -> toasted(R.string.set_fail));
		assertTrue("box back to what the device has", dhcp.isChecked());
		assertEquals(1, direct.dhcp);
		direct.unsupported.clear();
		click(a, R.id.ck_isauto_get_ip);
		// The dhcp condition keeps the earlier set_ok toast from ending the wait too soon.
		until(() -> direct.dhcp == 0 && toasted(R.string.set_ok));
		assertFalse(dhcp.isChecked());
		assertTrue(a.findViewById(R.id.ed_ip).isEnabled());

		type(a, R.id.ed_ip, "192.168.7.77");
		type(a, R.id.ed_http_set, "8080");
		click(a, R.id.btn_ip_save);
		// Save applies the typed address and HTTP port, then closes.
		until(() -> toasted(R.string.set_ok) && a.isFinishing());
		assertEquals("192.168.7.77", direct.lanIp);
		assertEquals(8080, direct.httpPort);
		Activity again = open("Shop", R.id.layout_m_netconfig, x -> !text(x, R.id.ed_ip).isEmpty());
		assertEquals("192.168.7.77", text(again, R.id.ed_ip));
	}

	@Test
	public void networkUnreadableClosesAndDhcpLoadWritesNothing() {
		direct.unsupported.add(1);
		// A refused read closes the screen.
		Activity a = open("Shop", R.id.layout_m_netconfig, x -> toasted(R.string.get_failed));
		assertTrue(a.isFinishing());
		direct.unsupported.clear();
		direct.dhcp = 1;
		a = open("Shop", R.id.layout_m_netconfig, x -> !text(x, R.id.ed_ip).isEmpty());
		// With DHCP on, loading still ends with a get_failed toast, yet the screen stays open, the
		// box ticked and the device unchanged.
		settle();
		assertEquals(str(R.string.get_failed), lastToast());
		assertTrue(((CheckBox) a.findViewById(R.id.ck_isauto_get_ip)).isChecked());
		assertEquals(1, direct.dhcp);
		assertFalse(a.isFinishing());
	}

	@Test
	public void networkValidationAndReset() {
		Activity a = open("Shop", R.id.layout_m_netconfig, x -> !text(x, R.id.ed_ip).isEmpty());
		String ip = direct.lanIp;
		// 300 is above 255, so the address is rejected before anything is sent.
		type(a, R.id.ed_ip, "300.1.1.1");
		click(a, R.id.btn_ip_save);
		assertEquals(str(R.string.ip_invalid), lastToast());
		type(a, R.id.ed_ip, "192.168.1.9");
		// Two octets are not a valid netmask.
		type(a, R.id.ed_netmask, "255.255");
		click(a, R.id.btn_ip_save);
		assertEquals(str(R.string.netmask_invalid), lastToast());
		type(a, R.id.ed_netmask, "255.255.255.0");
		type(a, R.id.ed_gateway, "1.2.3");
		click(a, R.id.btn_ip_save);
		assertEquals(str(R.string.gateway_invalid), lastToast());
		// Gives any stray worker time to reach the device; the address must still be unchanged.
		AppTestSupport.idle(1);
		assertEquals(ip, direct.lanIp);
		assertFalse(a.isFinishing());

		// Reset empties every field and moves focus to the IP field.
		click(a, R.id.btn_ip_reset);
		for (int id : new int[]{R.id.ed_ip, R.id.ed_netmask, R.id.ed_gateway, R.id.ed_dns_st, R.id.ed_dns_ed, R.id.ed_tcp_set,
				R.id.ed_http_set, R.id.ed_client_port, R.id.ed_mtu})
			assertEquals("", text(a, id));
		assertTrue(a.findViewById(R.id.ed_ip).hasFocus());
	}

	// ---- 4 time ----

	@Test
	public void timeShowsTheDeviceClockAndSetsThePhoneTime() {
		setClock(dvr, 2021, 3, 4, 5, 6, 7);
		Activity a = open("Office", R.id.layout_m_time, x -> !text(x, R.id.etYear).isEmpty());
		// The device clock shows as day.month.year hour:minute with no zero padding.
		assertTrue(text(a, R.id.etYear), text(a, R.id.etYear).startsWith("4.3.2021 5:6:"));
		// The phone's date is shown in year-month-day form.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), text(a, R.id.mobile_Year).substring(0, 10));
		// The menu button sets the device to the phone's time.
		click(a, R.id.menu_btn1);
		until(() -> toasted(R.string.set_ok));
		assertTrue(a.isFinishing());
		assertTrue(Math.abs(dvr.clockOffset) < 5000);
	}

	@Test
	public void timeOfUnreachableDeviceCloses() {
		Activity modify = checked(settings("Office"));
		dvr.online = false;
		Activity a = open(modify, R.id.layout_m_time, x -> toasted(R.string.get_failed));
		assertTrue(a.isFinishing());
	}

	// ---- 5 password ----

	@Test
	public void passwordChangeIsStoredAndPlays() {
		// No build-check wait here: the password row is used right away.
		Activity modify = settings("Office");
		click(modify, R.id.layout_m_set_password);
		Intent req = shadowOf(modify).peekNextStartedActivity();
		Activity a = next(modify);
		type(a, R.id.old_password, "123");
		type(a, R.id.new_password, "456");
		// Mismatched new passwords are caught before the device is contacted.
		type(a, R.id.again_password, "457");
		click(a, R.id.btnSave);
		assertEquals(str(R.string.different_password), lastToast());

		type(a, R.id.old_password, "999");
		type(a, R.id.again_password, "456");
		click(a, R.id.btnSave);
		// A wrong old password is rejected by the device, which keeps 123.
		until(() -> toasted(R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS));
		assertEquals("123", dvr.pwd);

		type(a, R.id.old_password, "123");
		click(a, R.id.btnSave);
		until(a::isFinishing);
		assertEquals(str(R.string.modify_success), lastToast());
		assertEquals("456", dvr.pwd);
		// Hands results up the chain: password screen to settings, which then finishes, then
		// settings to the main screen with no data.
		shadowOf(modify).receiveResult(req, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertTrue(modify.isFinishing());
		shadowOf(main).receiveResult(settingsRequest, shadowOf(modify).getResultCode(), null);
		String office = node("Office").node.dwNodeId;
		// The trailing comma pins the whole value, so a longer password starting with 456 would
		// not pass.
		until(() -> channel1(office).getDeviceId().contains("DevUserPwd=456,"));

		PlayerCore p = new PlayerCore(a);
		// Plays the first channel with the stored id to show the new password works on the device;
		// waits for player state 2, then stops.
		p.InitParam(channel1(office).getDeviceId(), 1, new ImageView(a));
		p.Play();
		until(() -> p.GetPlayerState() == 2);
		p.Stop();
	}

	private PlayNode channel1(String dvrId) {
		for (PlayNode n : ((AppMain) main.getApplication()).getNodeList())
			if (n.getParentId().equals(dvrId) && n.getName().equals("CH1")) return n;
		throw new AssertionError("no CH1");
	}

	// ---- 6 camera ----

	@Test
	public void cameraFlipLoadsSavesAndOpensTheDeviceTime() {
		cam.channels.get(0).flip = true;
		// The flip row is hidden, so the open helper skips its visibility check; the toggle starts
		// ticked because the channel is flipped.
		Activity a = open("Door", R.id.layout_m_camera, x -> ((ToggleButton) x.findViewById(R.id.camera_rotate)).isChecked());
		// The camera screen can open the device time screen, which loads while the camera screen
		// stays behind it.
		click(a, R.id.layout_m_time);
		Activity time = next(a);
		until(() -> !text(time, R.id.etYear).isEmpty());
		assertFalse(time.isFinishing());
		// Toggling writes the flip off at once, and success closes the screen.
		click(a, R.id.camera_rotate);
		until(() -> toasted(R.string.modify_success));
		assertTrue(a.isFinishing());
		assertFalse(cam.channels.get(0).flip);
	}

	@Test
	public void cameraFailuresCloseOrRevert() {
		cam.online = false;
		// An unreadable camera closes its screen.
		Activity a = open("Door", R.id.layout_m_camera, x -> toasted(R.string.get_parameters_failed));
		assertTrue(a.isFinishing());
		cam.online = true;
		// Loaded once the loading dialog is gone.
		Activity b = open("Door", R.id.layout_m_camera, x -> !ShadowDialog.getLatestDialog().isShowing());
		ToggleButton t = (ToggleButton) b.findViewById(R.id.camera_rotate);
		cam.online = false;
		click(b, R.id.camera_rotate);
		until(() -> toasted(R.string.modify_failed));
		// A failed write reverts the toggle and keeps the screen open.
		assertFalse(t.isChecked());
		assertFalse(b.isFinishing());
	}

	// ---- 7 info ----

	@Test
	public void infoShowsTheDeviceItsQrAndReboots() throws Exception {
		Activity a = open("Office", R.id.layout_m_info, x -> !text(x, R.id.tv_ch1).isEmpty());
		assertEquals(dvr.name, text(a, R.id.tv_ch1));
		assertEquals("DVR-4CH", text(a, R.id.tv_ch2));
		assertEquals(dvr.sysVersion, text(a, R.id.tv_ch3));
		assertEquals("4", text(a, R.id.tv_ch6));
		// The cloud status row joins one entry from each of two string arrays with a colon.
		assertEquals(array(R.array.cloud_status)[2] + ":" + array(R.array.cloud_fails)[0], text(a, R.id.tv_ch9));
		click(a, R.id.layout_m_code_8);
		AlertDialog qr = ShadowAlertDialog.getLatestAlertDialog();
		ImageView iv = (ImageView) shadowOf(qr).getView();
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// Pixels are read from the dialog's bitmap and decoded with ZXing; the QR code must hold
		// the device id.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		assertEquals("DVR0001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
		qr.dismiss();
		click(a, R.id.btn_reboot);
		until(() -> toasted(R.string.device_reboot_s));
		assertTrue(a.isFinishing());
		// The device goes offline at once and returns after the shortened reboot time.
		assertFalse(dvr.online);
		until(() -> dvr.online);
	}

	// ---- 8 wi-fi ----

	@Test
	public void wifiListsAndJoins() {
		Activity a = open("Door", R.id.layout_m_wifi, x -> ((ListView) x.findViewById(R.id.list)).getAdapter() != null);
		ListView list = (ListView) a.findViewById(R.id.list);
		// Three networks are listed, each entry giving the name and a percentage.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Office (61%)", list.getAdapter().getItem(1));
		assertEquals(str(R.string.current_wifi), text(a, R.id.tv_current_wifi));

		shadowOf(list).performItemClick(1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		EditText pwd = (EditText) shadowOf(d).getView();
		pwd.setText("wrong");
		// The fake device rejects this password and joins nothing.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> toasted(R.string.set_fail));
		assertEquals("", cam.wifiJoined);

		shadowOf(list).performItemClick(1);
		d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("office2024");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> toasted(R.string.set_ok));
		// Joining closes the screen.
		assertTrue(a.isFinishing());
		assertEquals("Office", cam.wifiJoined);

		Activity again = open("Door", R.id.layout_m_wifi, x -> ((ListView) x.findViewById(R.id.list)).getAdapter() != null);
		// On reopening, the current network's name follows the label.
		assertEquals(str(R.string.current_wifi) + "Office", text(again, R.id.tv_current_wifi));
		shadowOf((ListView) again.findViewById(R.id.list)).performItemClick(2);
		// The third network is joined without answering a password dialog.
		until(() -> "Guest".equals(cam.wifiJoined));
	}

	// ---- 9 direct device ----

	@Test
	public void directDeviceFormAddsAndEdits() {
		// Built directly with an explicit intent and no extras, so the form is in add mode.
		Activity a = Robolectric.buildActivity(AcAddDirectDevice.class, new Intent(main, AcAddDirectDevice.class)).setup().get();
		assertEquals("1", text(a, R.id.et_channels));
		click(a, R.id.btn_add_device);
		assertEquals(str(R.string.input_not_empty), lastToast());
		type(a, R.id.et_user_alias, "Depot");
		type(a, R.id.et_ip_address, "10.0.0.9");
		type(a, R.id.et_port, "34567");
		click(a, R.id.btn_add_device);
		// The user name is checked only after alias, address and port.
		assertEquals(str(R.string.enter_user_name), lastToast());
		type(a, R.id.et_user_name, "admin");

		// The box swaps the typed channel count for a spinner; item 2 gives 8 channels.
		click(a, R.id.ck_channels);
		assertEquals(View.VISIBLE, a.findViewById(R.id.sp_channels).getVisibility());
		assertEquals(str(R.string.maxchannel_dev), text(a, R.id.et6));
		((Spinner) a.findViewById(R.id.sp_channels)).setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals("8", text(a, R.id.et_channels));

		click(a, R.id.et_stream);
		Intent req = shadowOf(a).getNextStartedActivity();
		// The form passes the current stream, 1, to the selector, which checks that row.
		assertEquals(1, req.getIntExtra("stream", -1));
		Activity sel = Robolectric.buildActivity(AcStreamSelect.class, req).setup().get();
		ListView rows = (ListView) sel.findViewById(R.id.list);
		assertEquals(1, rows.getCheckedItemPosition());
		// Picking row 0 finishes the selector with RESULT_OK; the result is handed back by hand
		// and the form shows the main stream.
		shadowOf(rows).performItemClick(0);
		assertTrue(sel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
		shadowOf(a).receiveResult(req, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
		assertEquals(str(R.string.maintype), text(a, R.id.et_stream));

		click(a, R.id.btn_add_device);
		until(() -> toasted(R.string.add_success));
		assertTrue(a.isFinishing());
		PlayNode depot = node("Depot");
		assertTrue(depot.IsDvr());
		assertTrue(depot.getDeviceId().contains("DevIp=10.0.0.9,DevPort=34567"));
		FakeCloud.Node n = FakeCloud.find(acc, depot.node.dwNodeId);
		// The cloud node stores the spinner's 8 channels and stream 0.
		assertEquals(8, n.chNum);
		assertEquals(0, n.stream);

		// With isModify and the node id, the form is filled from the stored node.
		Activity e = Robolectric.buildActivity(AcAddDirectDevice.class, new Intent(main, AcAddDirectDevice.class)
				.putExtra("isModify", true).putExtra("currentId", depot.node.dwNodeId)).setup().get();
		assertEquals("Depot", text(e, R.id.et_user_alias));
		assertEquals("10.0.0.9", text(e, R.id.et_ip_address));
		assertEquals("34567", text(e, R.id.et_port));
		// A blank-only user name counts as empty; here it is reported as an error on the field,
		// not as a toast.
		type(e, R.id.et_user_name, " ");
		click(e, R.id.btn_add_device);
		assertEquals(str(R.string.input_not_empty), ((EditText) e.findViewById(R.id.et_user_name)).getError().toString());
		type(e, R.id.et_user_name, "admin");
		type(e, R.id.et_user_alias, "Depot 2");
		type(e, R.id.et_port, "34568");
		click(e, R.id.btn_add_device);
		until(() -> toasted(R.string.modify_success));
		assertTrue(e.isFinishing());
		assertEquals("Depot 2", n.name);
		assertEquals(34568, n.port);
		assertTrue(node("Depot 2").getDeviceId().contains("DevPort=34568"));
	}

	// ---- 10 restart worker ----

	@Test
	public void restartWorkerReportsEachOutcome() throws Exception {
		// Each call runs one worker to its end and returns the single message it sent.
		assertEquals(AcDevRestartThread.SET_SUCCESS, restart(new AcDevRestartThread(main, false, "DVR0001", "admin", "123", replies)));
		assertFalse(dvr.online);
		// The DVR is still offline from the first reboot, so a second one fails.
		assertEquals(AcDevRestartThread.SET_FAILED, restart(new AcDevRestartThread(main, false, "DVR0001", "admin", "123", replies)));
		// The direct device is addressed by IP and port.
		assertEquals(AcDevRestartThread.SET_SUCCESS, restart(new AcDevRestartThread(main, true, "10.0.0.5", 34567, "admin", "", replies)));
		assertFalse(direct.online);
		cam.unsupported.add(11);
		// A refused request gives NOT_SUPPORT, and a wrong password gives SET_FAILED.
		assertEquals(AcDevRestartThread.NOT_SUPPORT, restart(new AcDevRestartThread(main, false, "CAM0001", "admin", "123", replies)));
		assertEquals(AcDevRestartThread.SET_FAILED, restart(new AcDevRestartThread(main, false, "CAM0001", "admin", "bad", replies)));
		// Waits for both rebooted devices to return, so none is left mid-reboot.
		until(() -> dvr.online && direct.online);
	}

	private final List<Integer> got = new ArrayList<>();
	/**
	 * Tied to the main looper, so the worker's messages reach got only when the looper runs.
	 */
	private final Handler replies = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(msg.what);
		}
	};

	private int restart(Thread t) throws InterruptedException {
		got.clear();
		t.start();
		// join waits for the worker to end; the idle then delivers its message, and exactly one
		// reply is required.
		t.join();
		ShadowLooper.idleMainLooper();
		assertEquals(1, got.size());
		return got.get(0);
	}

	// ---- 11 video config, motion level ----

	@Test
	public void videoConfigOpensAndCloses() {
		// Only opening and the back button are checked, so any first state counts as loaded.
		Activity a = open("Office", R.id.layout_m_video_config, x -> true);
		click(a, R.id.video_back_btn);
		assertTrue(a.isFinishing());
	}

	@Test
	public void motionLevelPickerReturnsTheLevel() {
		Activity a = Robolectric.buildActivity(AcAlarmMotionDetect.class,
				new Intent(main, AcAlarmMotionDetect.class).putExtra("currentId", node("Door").getDeviceId())).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(array(R.array.sensor_type).length, list.getAdapter().getCount());
		shadowOf(list).performItemClick(2);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Picking position 2 returns level 3, the position plus one.
		assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("Sensor", 0));
	}

	@Test
	public void directDeviceWithEmptyChannelCountAsksForOne() {
		Activity a = Robolectric.buildActivity(AcAddDirectDevice.class, new Intent(main, AcAddDirectDevice.class)).setup().get();
		type(a, R.id.et_user_alias, "Depot");
		// An empty channel count is refused as over the channel limit.
		type(a, R.id.et_channels, "");
		click(a, R.id.btn_add_device);
		assertEquals(str(R.string.over_maxchannel), lastToast());
		assertFalse(a.isFinishing());
	}

	// ---- 12 picked clock, sub stream without a resolution list, save after reset ----

	@Test
	public void generalSavesThePickedDateAndTime() {
		Activity a = open("Office", R.id.layout_m_general_config, x -> !text(x, R.id.ed_day_config).isEmpty());
		click(a, R.id.ed_day_config);
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(2020, 0, 2);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(a, R.id.ed_time_show);
		android.app.TimePickerDialog tp = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(10, 20);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Saving sends the picked date and time, not the phone's time.
		click(a, R.id.btn_general_save);
		until(() -> toasted(R.string.set_ok));
		Calendar c = Calendar.getInstance(dvr.zone());
		c.setTimeInMillis(dvr.now());
		assertEquals("2020/1/2 10:20", c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH)
				+ " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
	}

	@Test
	public void encodingSubStreamWithoutResolutionListKeepsTheScreen() {
		// Without a sub stream resolution list, tapping the resolution row shows no dialog and the
		// sub stream stays selected.
		cam.channels.get(0).subResList = null;
		Activity a = open("Door", R.id.layout_m_code, x -> !text(x, R.id.tv_frame).isEmpty());
		click(a, R.id.layout_m_code_2);
		pick(1);
		click(a, R.id.layout_m_code_3);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(str(R.string.subtype), text(a, R.id.tv_stream));
	}

	@Test
	public void networkSaveAfterResetWarnsAndSendsNothing() {
		Activity a = open("Shop", R.id.layout_m_netconfig, x -> !text(x, R.id.ed_ip).isEmpty());
		click(a, R.id.btn_ip_reset);
		// After a reset the save refuses with a toast, and the MTU stays at the loaded 1500.
		click(a, R.id.btn_ip_save);
		assertEquals(str(R.string.input_not_empty), lastToast());
		assertFalse(a.isFinishing());
		assertEquals(1500, direct.mtu);
	}
}
