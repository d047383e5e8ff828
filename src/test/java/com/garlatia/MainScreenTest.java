/*
 * Robolectric tests that drive the main screen. They check that each drawer row swaps the fragment
 * shown in `R.id.main_content`, that camera-picker results reach the live and playback tabs, and
 * that an alarm intent opens live view on the alarm camera. They also cover the More tab rows,
 * sharing and logout. `setUp` rebuilds the test world before each test and clears the static
 * choose-to-play flag. The helpers `shown`, `menu` and `openTab` find the current fragment, find
 * the sliding menu and click a drawer row.
 */
package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Source.TDateTime;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.VideoListResult;

import com.garlatia.fragment.*;
import com.rview.R;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.garlatia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Before
	public void setUp() {
		freshWorld();
		// A static field keeps its value from one test to the next in the same JVM, so it is reset
		// here to keep a flag from an earlier test out of this one.
		AcMain.isChooseToPlay = false;
	}

	static Fragment shown(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	static SlidingMenu menu(Activity main) {
		// The sliding menu is reached as the parent of the menu list, so this cast holds only
		// while `lv_menu` sits directly inside the `SlidingMenu`.
		return (SlidingMenu) main.findViewById(R.id.lv_menu).getParent();
	}

	static void openTab(Activity main, int row) {
		ListView lv = (ListView) main.findViewById(R.id.lv_menu);
		// No row view is passed; the row number serves as both position and id, which is enough
		// for the list's item-click listener.
		lv.performItemClick(null, row, row);
		idle(1);
	}

	@Test
	public void menuListsTheTabsAndShowsEachOne() {
		Activity main = loginToMain("alice", "secret1");
		assertSame(main, AcMain.mContext);
		assertSame(main, AcThemes.preActivity);
		assertTrue(AcMain.isResume);
		assertTrue(shown(main) instanceof FgMkListManager);
		click(main, R.id.menu_btn);
		assertTrue(menu(main).isMenuShowing());
		// The order must match the drawer rows: row i is expected to show `tabs[i]` and close the
		// menu, so reordering the menu means reordering this array.
		Class<?>[] tabs = { FgPlay.class, FgMkListManager.class, FgPlayBack.class, FgRemoteSearch.class, FgImageList.class,
				FgFavorite.class, FgAlertEvent.class, FgNativeSetting.class, FgActionCheck.class, FgMore.class };
		for (int i = 0; i < tabs.length; i++) {
			openTab(main, i);
			assertEquals(tabs[i], shown(main).getClass());
			assertFalse(menu(main).isMenuShowing());
		}
	}

	static List<PlayNode> cameras() {
		return ((AppMain) RuntimeEnvironment.getApplication()).getAllChildNodeList();
	}

	@Test
	public void pickerResultsPlayOnTheLiveAndPlaybackTabs() {
		Activity main = DeviceListTest.mainWithDevices();
		openTab(main, 0);
		click(main, R.id.menu_btn1);
		Intent pick = shadowOf(main).peekNextStartedActivity();
		assertEquals(AcAddToPlay.class.getName(), pick.getComponent().getClassName());
		// The first two cameras go back as a multi-select result, so the live layout is expected
		// to hold exactly their names, CH1 then CH2.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("playList", new ArrayList<>(cameras().subList(0, 2))));
		idle(2);
		FgPlay live = (FgPlay) shown(main);
		List<String> playing = new ArrayList<>();
		for (PlayNode n : live.getPlayLayout().getNodeList()) playing.add(n.getName());
		assertEquals(List.of("CH1", "CH2"), playing);

		// Request code 2 with single select: the third camera returned as `playNode` should become
		// the selected cell, whose id is expected to contain `DevId=CAM0001`.
		Intent single = new Intent(main, AcAddToPlay.class).putExtra("isSingleSelect", true);
		main.startActivityForResult(single, 2);
		shadowOf(main).receiveResult(single, Activity.RESULT_OK, new Intent().putExtra("playNode", cameras().get(2)));
		idle(1);
		assertTrue(live.getPlayLayout().getCurrentSelectId().contains("DevId=CAM0001"));

		openTab(main, 2);
		// Request code 5 carries the playback extras, including an empty `multiData` list; the
		// result should keep the playback tab and set the title to the chosen second camera's
		// name, CH2.
		Intent back = new Intent(main, AcAddToPlay.class).putExtra("isSingleSelect", true).putExtra("isPlayBack", true);
		main.startActivityForResult(back, 5);
		VideoListResult files = new VideoListResult();
		files.multiData = new ArrayList<>();
		shadowOf(main).receiveResult(back, Activity.RESULT_OK, new Intent().putExtra("playNode", cameras().get(1))
				.putExtra("startDateTime", new TDateTime()).putExtra("endTDateTime", new TDateTime()).putExtra("tmpStreamType", 0)
				.putExtra("vedioList", files));
		idle(1);
		assertTrue(shown(main) instanceof FgPlayBack);
		assertEquals("CH2", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void alarmCallOpensMainPlayingTheAlarmCamera() {
		DeviceListTest.mainWithDevices();
		PlayNode cam = cameras().get(1);
		// The activity is built straight from an alarm intent, with no drawer click, and the live
		// tab is expected to select the alarm node's device id.
		Intent call = new Intent(RuntimeEnvironment.getApplication(), AcMain.class).putExtra("alarmNode", cam).putExtra("isAlarmCalling", true);
		Activity main = Robolectric.buildActivity(AcMain.class, call).setup().get();
		idle(1);
		FgPlay live = (FgPlay) shown(main);
		assertEquals(cam.getDeviceId(), live.getPlayLayout().getCurrentSelectId());
	}

	@Test
	public void moreRowsOpenTheirScreensShareAndLogout() {
		Activity main = loginToMain("alice", "secret1");
		openTab(main, 9);
		int[] rows = { R.id.rl_image, R.id.rl_test, R.id.rl_data_count, R.id.rl_help_wifi_set, R.id.rl_account, R.id.rl_update,
				R.id.rl_wifi_settings, R.id.rl_help_about, R.id.rl_about, R.id.rl_settings, R.id.rl_themes };
		Class<?>[] screens = { AcImageList.class, AcTest.class, AcStatistics.class, AcApWifiSetting.class, AcAccountManage.class,
				AcCheckUpdate.class, AcWifiTool.class, AcHelpAbout.class, AcHelp.class, AcNativeSetting.class, AcThemes.class };
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		click(main, R.id.rl_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(main.getString(R.string.web_site)));

		// `auto` is preset to 1; after logout it is expected to read 0, and the default of -1
		// would show if the key were removed instead.
		main.getSharedPreferences(AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE).edit().putInt("auto", 1).commit();
		click(main, R.id.more_logout);
		idle(1);
		assertTrue(main.isFinishing());
		assertFalse(ClientCore.getInstance().IsLogin());
		assertEquals(0, main.getSharedPreferences(AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE).getInt("auto", -1));
		assertEquals(AcLogin.class, next(main).getClass());
	}

	@Test
	public void logoutReplyAfterLeavingTheMoreTabStillOpensLogin() {
		Activity main = loginToMain("alice", "secret1");
		openTab(main, 9);
		// Logout is clicked without idling, then the tab changes; its reply lands after the More
		// tab is gone and must still finish main and open login.
		main.findViewById(R.id.more_logout).performClick();
		openTab(main, 0);
		assertTrue(main.isFinishing());
		assertEquals(AcLogin.class, next(main).getClass());
	}
}
