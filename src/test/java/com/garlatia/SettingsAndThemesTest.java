/*
 * Drives the settings, theme, traffic statistics, about/version/help, update-download and
 * server-list screens under Robolectric, then checks widgets, saved preferences and FakeCloud
 * state. setUp calls freshWorld, registers one account with one camera node, and resets the static
 * settings fields that the tests change. Static fields such as AcNativeSetting.fluent and the
 * stream head type live for the whole JVM, so without this reset one test's result would leak into
 * the next. The small helpers open AcMain's sliding-menu tabs and More rows, read toggles and
 * text, and press buttons on the latest dialog. Most tests call loginToMain first and then reach a
 * screen through more.
 */
package com.garlatia;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.FakeDevices;
import com.Player.Source.TNewVerInfo;
import com.Player.web.response.ServerListInfo;
import com.Player.web.websocket.ClientCore;
import com.Player.web.websocket.FakeCloud;
import com.garlatia.entity.json.AlertOption;
import com.garlatia.fragment.*;
import com.garlatia.utils.SharedPrefsUtil;
import com.garlatia.utils.StreamData;
import com.garlatia.utils.UpdataNewVision;
import com.garlatia.utils.Utils;
import com.qq.xgdemo.receiver.AlarmUtils;
import com.rview.R;
import com.stream.NewAllStreamParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import static com.garlatia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndThemesTest {
	private FakeCloud.Account account;

	@Before
	public void setUp() {
		freshWorld();
		account = FakeCloud.addAccount("carol", "pw", "carol@example.com", "5550100");
		FakeDevices.add("CAM1", "admin", "123", 1);
		FakeCloud.addNode(account, "", "Door", FakeCloud.CAMERA, 1009, "CAM1", "", 0, "admin", "123", 1, 1);
		// These are JVM-wide statics. The tests below assert that fluent becomes 1 and that the
		// head type flips between 1 and 2, so each run must start from 0 and 1.
		AcMain.isChooseToPlay = false;
		AcNativeSetting.fluent = 0;
		AcNativeSetting.specialHead = 1;
		NewAllStreamParser.setHeadType(1);
		((AppMain) RuntimeEnvironment.getApplication()).setDataCount(0);
	}

	/**
	 * Works for both AcMain and AcMainStyle, since both are FragmentActivity hosts with
	 * R.id.main_content. Returns whatever fragment is currently in that container.
	 */
	private static Fragment shown(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	/** AcMain's tab from its sliding menu row. */
	private static Fragment tab(Activity main, int row) {
		((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, row, row);
		// The menu click commits a fragment transaction. idle lets it run before shown looks up
		// the fragment.
		idle(1);
		return shown(main);
	}

	/** A row of the More tab: the screen it opens. */
	private static Activity more(Activity main, int row) {
		// Menu row 9 is the More tab. Switching only when another tab is shown keeps the row id
		// clickable. A repeated tab click is avoided.
		if (!(shown(main) instanceof FgMore)) tab(main, 9);
		click(main, row);
		// next returns the activity that the row click started. The callers cast it to the screen
		// they expect.
		return next(main);
	}

	private static Dialog dialog() {
		// This is the most recently shown dialog anywhere in the app. Callers rely on the screen
		// under test having opened it last.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * button is AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. The cast fails if the latest
	 * dialog is not an AlertDialog.
	 */
	private static void press(int button) {
		((AlertDialog) dialog()).getButton(button).performClick();
		idle(1);
	}

	private static boolean checked(Activity a, int id) {
		return ((ToggleButton) a.findViewById(id)).isChecked();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search for the first view of class c. When text is null, the first instance
	 * matches. Otherwise the view is cast to TextView and its text must equal text exactly.
	 */
	private static <T extends View> T find(View v, Class<T> c, String text) {
		if (c.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return c.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c, text);
				if (t != null) return t;
			}
		return null;
	}

	/** Picks {@code step} in the PTZ picker that layout_ptz opens and confirms it. */
	private static void pickPtz(Activity a, int step) {
		click(a, R.id.layout_ptz);
		View root = dialog().getWindow().getDecorView();
		// Takes the first NumberPicker in the dialog's view tree. The OK button is found by the
		// platform's localized label rather than by an id.
		find(root, NumberPicker.class, null).setValue(step);
		find(root, Button.class, a.getString(android.R.string.ok)).performClick();
		idle(1);
	}

	private static SharedPreferences prefs() {
		// These are the same preferences that SharedPrefsUtil writes. The traffic tests can
		// therefore seed and read the day, month and history totals directly.
		return RuntimeEnvironment.getApplication().getSharedPreferences(SharedPrefsUtil.NAME, Context.MODE_PRIVATE);
	}

	@Test
	public void localSettingsSavePushSoundScaleFluencyAndPtz() {
		Activity main = loginToMain("carol", "pw");
		Activity s = more(main, R.id.rl_settings);
		assertEquals(AcNativeSetting.class, s.getClass());
		// These are the defaults: cbwurao off, cbvoice on, PTZ step 4, and the head-type row
		// hidden until a long press reveals it.
		assertFalse(checked(s, R.id.cbwurao));
		assertTrue(checked(s, R.id.cbvoice));
		assertEquals("4", text(s, R.id.tv_ptz));
		assertEquals(View.GONE, s.findViewById(R.id.rl_specialHeadView).getVisibility());

		click(s, R.id.cbwurao);
		// The push switch reaches FakeCloud asynchronously, so until polls. The alert option file
		// meanwhile already holds ckwurao 1.
		until(() -> !FakeCloud.pushEnabled);
		assertEquals(1, Utils.readAlertOption(AlarmUtils.SETTING_PATH).ckwurao);
		click(s, R.id.cbvoice);
		AlertOption saved = Utils.readAlertOption(AlarmUtils.SETTING_PATH);
		assertEquals(1, saved.ckwurao);
		assertEquals(0, saved.ckVioce);
		// Turning the voice off saves ckVioce 0 and switches the notification channel id to
		// alarm_silent.
		assertEquals("alarm_silent", AlarmUtils.CHANNEL_ID);
		click(s, R.id.tg_scale_screen);
		click(s, R.id.tg_fluent);
		assertEquals(1, AcNativeSetting.fluent);
		pickPtz(s, 7);
		assertEquals("7", text(s, R.id.tv_ptz));
		click(s, R.id.back_btn);
		assertTrue(s.isFinishing());

		// Reopening the screen and toggling cbwurao again turns push back on.
		click(s = more(main, R.id.rl_settings), R.id.cbwurao);
		until(() -> FakeCloud.pushEnabled);
		// Clearing the static forces the next open to reload fluent from storage. A reading of 1
		// then proves the value was saved, not just left in memory.
		AcNativeSetting.fluent = 0;
		s = more(main, R.id.rl_settings);
		assertEquals(1, AcNativeSetting.fluent);
		assertFalse(checked(s, R.id.cbwurao));
		assertFalse(checked(s, R.id.cbvoice));
		assertTrue(checked(s, R.id.tg_scale_screen));
		assertTrue(checked(s, R.id.tg_fluent));
		assertEquals("7", text(s, R.id.tv_ptz));
		// Storage permission is granted here, so the storage note toast must not appear.
		assertNotEquals(s.getString(R.string.permission_storage_note_2), lastToast());
	}

	@Test
	public void deniedStorageShowsNoteButKeepsTheToggle() {
		Activity main = loginToMain("carol", "pw");
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity s = more(main, R.id.rl_settings);
		click(s, R.id.tg_scale_screen);
		// Even with storage denied, the screen shows the note and still saves SCREEN_SCALE as 1.
		assertEquals(s.getString(R.string.permission_storage_note_2), lastToast());
		assertEquals(1, SharedPrefsUtil.getValue(s, AcNativeSetting.SCREEN_SCALE, 0));
	}

	@Test
	public void hiddenHeadTypeConfirmsEveryChange() {
		Activity s = more(loginToMain("carol", "pw"), R.id.rl_settings);
		// setUp leaves the head type at 1. The first pass switches it to 2 with the toggle showing
		// checked, and the second switches it back to 1. Each confirmed change saves SPECIAL_HEAD,
		// updates the parser, restarts ClientCore and hides the row again.
		for (int head : new int[] { 2, 1 }) {
			s.findViewById(R.id.btn_show_function).performLongClick();
			assertEquals(View.VISIBLE, s.findViewById(R.id.rl_specialHeadView).getVisibility());
			assertEquals(head == 1, checked(s, R.id.tg_head_type));
			click(s, R.id.tg_head_type);
			press(AlertDialog.BUTTON_POSITIVE);
			assertEquals(head, SharedPrefsUtil.getValue(s, AcNativeSetting.SPECIAL_HEAD, 0));
			assertEquals(head, NewAllStreamParser.getHeadType());
			assertTrue(lastToast().startsWith("ClientCore has been restarted!"));
			assertEquals(View.GONE, s.findViewById(R.id.rl_specialHeadView).getVisibility());
		}
		s.findViewById(R.id.btn_show_function).performLongClick();
		click(s, R.id.tg_head_type);
		// Declining the confirmation leaves the parser at head type 1 and hides the row.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, NewAllStreamParser.getHeadType());
		assertEquals(View.GONE, s.findViewById(R.id.rl_specialHeadView).getVisibility());
		s.findViewById(R.id.btn_show_function).performLongClick();
		assertFalse(dialog().isShowing());
		assertFalse(checked(s, R.id.tg_head_type));
	}

	@Test
	public void settingsTabSavesWhereAlarmsReadThemAndHidesHeadType() {
		Activity main = loginToMain("carol", "pw");
		// Menu row 7 hosts FgNativeSetting. It writes the same alert file and preferences as
		// AcNativeSetting, but never shows the head-type row.
		assertTrue(tab(main, 7) instanceof FgNativeSetting);
		assertEquals(View.GONE, main.findViewById(R.id.rl_specialHeadView).getVisibility());
		click(main, R.id.cbwurao);
		click(main, R.id.cbvoice);
		click(main, R.id.tg_scale_screen);
		AlertOption saved = Utils.readAlertOption(AlarmUtils.SETTING_PATH);
		assertEquals(1, saved.ckwurao);
		assertEquals(0, saved.ckVioce);
		assertEquals(1, SharedPrefsUtil.getValue(main, FgNativeSetting.SCREEN_SCALE, 0));
		pickPtz(main, 2);
		assertEquals("2", text(main, R.id.tv_ptz));
		// The PTZ step is stored under "progresslength".
		assertEquals(2, SharedPrefsUtil.getValue(main, "progresslength", 0));
		click(main, R.id.back_btn);
		// In the tab version, back opens the sliding menu instead of finishing the activity.
		assertTrue(MainScreenTest.menu(main).isMenuShowing());
	}

	@Test
	public void pictureRatioSettingKeepsProportionsInLiveAndPlayback() {
		Activity main = loginToMain("carol", "pw");
		tab(main, 7);
		click(main, R.id.tg_scale_screen);
		// Rows 0 and 2 are the live and playback tabs. Once the ratio toggle is on, both draw
		// their first canvas with FIT_CENTER.
		assertEquals(ImageView.ScaleType.FIT_CENTER, ((FgPlay) tab(main, 0)).getPlayLayout().canvas[0].imgVideo.getScaleType());
		assertEquals(ImageView.ScaleType.FIT_CENTER, ((FgPlayBack) tab(main, 2)).playLayout.canvas[0].imgVideo.getScaleType());
	}

	@Test
	public void themeSwitchOpensFlatMainAndTheNextStartKeepsIt() {
		Activity main = loginToMain("carol", "pw");
		Activity themes = more(main, R.id.rl_themes);
		assertEquals(themes.getString(R.string.settingstitle1), text(themes, R.id.btn_style1));
		Dialog before = dialog();
		click(themes, R.id.btn_style1);
		// btn_style1 is the current theme, so clicking it opens no new confirmation dialog.
		assertSame(before, dialog());
		click(themes, R.id.btn_style2);
		press(AlertDialog.BUTTON_POSITIVE);
		// The default 0 means this only passes if 1 was actually written.
		assertEquals(1, SharedPrefsUtil.getValue(themes, "theme", 0));
		assertTrue(main.isFinishing());
		assertTrue(themes.isFinishing());
		Activity flat = next(themes);
		assertEquals(AcMainStyle.class, flat.getClass());
		// The new flat main screen is recorded in AcThemes.preActivity.
		assertSame(flat, AcThemes.preActivity);

		ViewGroup tabs = (ViewGroup) flat.findViewById(R.id.ll_tabs);
		// The flat layout has 10 tab buttons, starts on the FgMkListManager list and hides the
		// menu button. Tab 9 is More and tab 1 is the device list.
		assertEquals(10, tabs.getChildCount());
		assertTrue(shown(flat) instanceof FgMkListManager);
		assertEquals(View.GONE, flat.findViewById(R.id.menu_btn).getVisibility());
		tabs.getChildAt(9).performClick();
		assertTrue(shown(flat) instanceof FgMore);
		assertTrue(tabs.getChildAt(9).isSelected());
		tabs.getChildAt(1).performClick();
		FgMkListManager list = (FgMkListManager) shown(flat);
		LiveViewTest.settle(500);
		((ListView) flat.findViewById(R.id.lvLive)).performItemClick(null, 0, 0);
		LiveViewTest.settle(1500);
		FgPlay live = (FgPlay) shown(flat);
		// Picking a list entry moves to the FgPlay fragment and selects tab 0. The stream must
		// then play at 640 by 360.
		assertTrue(tabs.getChildAt(0).isSelected());
		LiveViewTest.assertPlays(live.getPlayLayout().canvas[live.getPlayLayout().index], 640, 360);

		// A fresh launch reads the stored theme 1 and opens AcMainStyle. Logging out and back in
		// keeps the flat style.
		assertEquals(AcMainStyle.class, start().getClass());
		tabs.getChildAt(9).performClick();
		click(flat, R.id.more_logout);
		idle(1);
		Activity login = next(flat);
		type(login, R.id.et_user, "carol");
		type(login, R.id.et_password, "pw");
		click(login, R.id.btn_login);
		idle(2);
		flat = next(login);
		assertEquals(AcMainStyle.class, flat.getClass());

		tabs = (ViewGroup) flat.findViewById(R.id.ll_tabs);
		tabs.getChildAt(9).performClick();
		themes = more(flat, R.id.rl_themes);
		click(themes, R.id.btn_style1);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(flat.isFinishing());
		assertEquals(AcMain.class, next(themes).getClass());
		// The default 1 means this only passes if 0 was stored when switching back to AcMain.
		assertEquals(0, SharedPrefsUtil.getValue(themes, "theme", 1));
	}

	@Test
	public void trafficCountsLiveDataAndClears() {
		Activity main = loginToMain("carol", "pw");
		LiveViewTest.settle(500);
		((ListView) main.findViewById(R.id.lvLive)).performItemClick(null, 0, 0);
		LiveViewTest.settle(1500);
		tab(main, 9);
		long count = ((AppMain) main.getApplication()).getDataCount();
		// Playing live adds the received bytes to AppMain's count, which setUp zeroed. After the
		// settle it must exceed 1 KiB.
		assertTrue(count > 1024);
		AcStatistics stats = (AcStatistics) more(main, R.id.rl_data_count);
		assertEquals(stats.changeValue(count), text(stats, R.id.tv_data));
		assertEquals(stats.changeValue(count), text(stats, R.id.tv_data_today));
		// Every total started at zero in this fresh world. The current, today and history figures
		// are therefore all changeValue of the same count.
		assertEquals(stats.changeValue(count), text(stats, R.id.tv_data_history));
		click(stats, R.id.btn_clear);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0", text(stats, R.id.tv_data_month));
		assertEquals(0, ((AppMain) main.getApplication()).getDataCount());
		// The default -1 tells a written 0 apart from a missing key.
		assertEquals(0L, prefs().getLong("history_data", -1));
		stats = (AcStatistics) more(main, R.id.rl_data_count);
		assertEquals("0K", text(stats, R.id.tv_data_today));
	}

	@Test
	public void trafficDayAndMonthTotalsRollOverAndHistoryKeepsAdding() {
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		// This picks another day in the same month: "02" when today is the 1st, otherwise "01".
		// Only the day then rolls over, not the month.
		String otherDay = today.substring(0, 6) + (today.endsWith("01") ? "02" : "01");
		String[] last = { today, otherDay, "19990115" };
		// Each launch adds the 2048-byte count. On the same day, day gives 1024+2048 and month
		// 1048576+2048. On another day of the month, day resets to 2048 while month keeps adding.
		// In a past month both reset to 2048. History always becomes 3145728+2048.
		long[][] expected = { { 1024 + 2048, 1048576 + 2048 }, { 2048, 1048576 + 2048 }, { 2048, 2048 } };
		AppMain app = (AppMain) RuntimeEnvironment.getApplication();
		for (int i = 0; i < last.length; i++) {
			prefs().edit().putString("last_start", last[i]).putLong("day_data", 1024).putLong("month_data", 1048576)
					.putLong("history_data", 3145728).commit();
			app.setDataCount(2048);
			// The totals roll over during launch. Launch also zeroes the app's count and stamps
			// last_start with today.
			assertEquals(AcLogin.class, start().getClass());
			assertEquals(last[i], expected[i][0], prefs().getLong("day_data", 0));
			assertEquals(last[i], expected[i][1], prefs().getLong("month_data", 0));
			assertEquals(last[i], 3145728 + 2048, prefs().getLong("history_data", 0));
			assertEquals(today, prefs().getString("last_start", ""));
			assertEquals(0, app.getDataCount());
		}
		prefs().edit().putLong("day_data", 2048).putLong("month_data", 2 * 1048576).putLong("history_data", 3 * 1048576 + 102400).commit();
		Activity stats = more(loginToMain("carol", "pw"), R.id.rl_data_count);
		assertEquals("0K", text(stats, R.id.tv_data));
		assertEquals("2K", text(stats, R.id.tv_data_today));
		assertEquals("2M", text(stats, R.id.tv_data_month));
		// The count is 0, so "0K". Day 2048 gives "2K" and month 2097152 gives "2M". History is
		// 3145728+102400 = 3248128 bytes, which is about 3.097 MiB and formats as the locale's
		// "3.1M".
		assertEquals(String.format("%.1fM", 3.1), text(stats, R.id.tv_data_history));
	}

	@Test
	public void aboutVersionAndHelpPages() throws Exception {
		Activity main = loginToMain("carol", "pw");
		Activity about = more(main, R.id.rl_about);
		assertEquals("file:///android_asset/about.html", shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(about.getAssets().open("about.html").available() > 0);
		click(about, R.id.website);
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(Uri.parse(about.getString(R.string.web_site)), site.getData());
		click(about, R.id.back_btn);
		assertTrue(about.isFinishing());

		Activity version = more(main, R.id.rl_update);
		assertTrue(text(version, R.id.version).endsWith(Utils.getVersionName(main)));
		String[] server = ClientCore.getInstance().getCurrentServer();
		// The version screen shows the current server as "Ser:host,port".
		assertEquals("Ser:" + server[0] + "," + server[1], text(version, R.id.server));
		click(version, R.id.check_version);
		// Starting a version check finishes the version screen.
		assertTrue(version.isFinishing());

		Activity help = more(main, R.id.rl_help_about);
		assertEquals(AcHelpAbout.class, help.getClass());
		assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(help.getAssets().open("help.html").available() > 0);
		click(help, R.id.back_btn);
		assertTrue(help.isFinishing());
	}

	private static void publish(int require, String link) {
		TNewVerInfo v = new TNewVerInfo();
		// The tests use 1 and 2. With 2, declining the prompt ends the app, as the forced-update
		// test shows.
		v.iUpRequire = require;
		v.sNewVerNo = "9.0";
		v.sUpPromptMsg = "Faster live view";
		v.sUpDownLinkAddr = link;
		v.sFileName = "app-9.0.apk";
		FakeCloud.publishedVersion = v;
	}

	private static void checkVersion(Activity main) {
		String[] server = ClientCore.getInstance().getCurrentServer();
		// Checks against the server ClientCore currently uses. Callers wait for its result with
		// until.
		new UpdataNewVision(main, server[0], Integer.parseInt(server[1]), StreamData.Version,
				((AppMain) main.getApplication()).getPlayerclient(), true).start();
	}

	/** The version check's prompt of a newer version. */
	private static AlertDialog ask(Activity main) {
		// Remembering the previous dialog lets until detect the prompt by identity.
		Dialog before = dialog();
		checkVersion(main);
		until(() -> dialog() != before);
		AlertDialog ask = (AlertDialog) dialog();
		assertEquals(main.getString(R.string.version_new), shadowOf(ask).getTitle().toString());
		assertEquals("Faster live view", shadowOf(ask).getMessage().toString());
		return ask;
	}

	@Test
	public void publishedVersionIsDownloadedWithProgressAndOpened() throws Exception {
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "published.apk");
		byte[] body = new byte[300 * 1024];
		// A fixed seed gives repeatable contents of 300 KiB. The byte comparison below then checks
		// the whole download.
		new Random(7).nextBytes(body);
		Files.write(apk.toPath(), body);
		publish(1, apk.toURI().toString());
		Activity main = loginToMain("carol", "pw");
		AlertDialog ask = ask(main);
		press(AlertDialog.BUTTON_POSITIVE);
		Dialog progress = dialog();
		assertNotSame(ask, progress);
		assertTrue(ShadowDialog.getShownDialogs().contains(progress));
		until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download lands in the external storage root under the published sFileName, and the
		// install intent points at that file.
		File saved = new File(Environment.getExternalStorageDirectory(), "app-9.0.apk");
		assertEquals(Uri.fromFile(saved), install.getData());
		assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
		assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_percent)).getText().toString());
		assertFalse(progress.isShowing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void noUpdateToastMissingLinkAndForcedUpdateClosesTheApp() {
		Activity main = loginToMain("carol", "pw");
		checkVersion(main);
		// With nothing published, the check only toasts version_noupdata.
		until(() -> main.getString(R.string.version_noupdata).equals(lastToast()));
		publish(1, "");
		ask(main);
		press(AlertDialog.BUTTON_POSITIVE);
		// An empty download link makes accepting the update fail with a toast, and the app keeps
		// running.
		assertEquals(main.getString(R.string.update_fail), lastToast());
		assertFalse(main.isFinishing());

		publish(2, "file:///nowhere/app.apk");
		ask(main);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
		// With a required update, declining finishes the main screen and kills the app's own
		// process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void serverListShowsTheServersOrItsFailureToast() {
		// start runs the launch first, so ClientCore has a server to ask for the list.
		start();
		ServerListInfo second = FakeCloud.addServer("backup.cloud.example", 8301, "pay.cloud.example", 443);
		Activity servers = Robolectric.buildActivity(AcServerMangaer.class).setup().get();
		idle(1);
		ListView lv = (ListView) servers.findViewById(R.id.lv_server);
		assertEquals(FakeCloud.servers.size(), lv.getAdapter().getCount());
		// Each row reads "ip:port", and the server added last is the last row.
		assertEquals(second.ip + ":" + second.port, lv.getAdapter().getItem(lv.getAdapter().getCount() - 1));

		FakeCloud.servers.clear();
		servers = Robolectric.buildActivity(AcServerMangaer.class).setup().get();
		idle(1);
		assertEquals("获取服务器列表失败!", lastToast());
		// With no servers, the screen shows the failure toast and sets no adapter.
		assertNull(((ListView) servers.findViewById(R.id.lv_server)).getAdapter());
	}
}
