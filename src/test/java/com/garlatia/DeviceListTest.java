/*
 * Drives the main screen's device list against a fake cloud account and fake devices: expanding a
 * DVR into its channels, playing a channel or a whole DVR, refreshing, periodic online-state
 * updates, adding, editing, renaming, deleting and favouriting. The static helpers build the
 * logged-in main screen and read or tap rows through the list fragment's adapter, and
 * CloudStoragePagesTest reuses them. Child screens are started with next() and their results
 * handed back by hand through returnResult, which needs the launching intent saved beforehand with
 * peekNextStartedActivity.
 */
package com.garlatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.FakeDevices;
import com.Player.web.websocket.FakeCloud;
import com.garlatia.entity.PlayNode;
import com.garlatia.fragment.FgFavorite;
import com.garlatia.fragment.FgMkListManager;
import com.garlatia.fragment.FgPlay;
import com.rview.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.garlatia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	/**
	 * Reassigned on each mainWithDevices call; tests change these objects' state to steer what the
	 * app sees.
	 */
	static FakeCloud.Account account;
	static FakeDevices.Device dvrDevice, camDevice;

	/** alice's tree: DVR "Shop" (2 channels, online) and camera "Gate" (offline), both at the root. */
	static Activity mainWithDevices() {
		account = FakeCloud.addAccount("alice", "secret1", "alice@example.com", "5550100");
		dvrDevice = FakeDevices.add("DVR0001", "admin", "pw", 2);
		camDevice = FakeDevices.add("CAM0001", "admin", "", 1);
		// Registered but offline, so tapping its row must only toast.
		camDevice.online = false;
		FakeCloud.addNode(account, "", "Shop", FakeCloud.DVR, 1009, "DVR0001", "", 0, "admin", "pw", 2, 1);
		FakeCloud.addNode(account, "", "Gate", FakeCloud.CAMERA, 1009, "CAM0001", "", 0, "admin", "", 1, 1);
		// Favourites live in these preferences; clearing them keeps a favourite from an earlier
		// test from showing up ticked.
		RuntimeEnvironment.getApplication().getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).edit().clear().commit();
		Activity main = loginToMain("alice", "secret1");
		idle(1);
		return main;
	}

	static FgMkListManager list(Activity main) {
		// The cast assumes the device list fragment is on screen; once a channel starts playing it
		// is not, and this throws.
		return (FgMkListManager) MainScreenTest.shown(main);
	}

	static List<String> names(Activity main) {
		List<String> l = new ArrayList<>();
		// The adapter holds only the rows now shown, so channel rows appear only while their DVR
		// is expanded.
		for (PlayNode n : list(main).deviceManagerAdapter.getNodeList()) l.add(n.getName());
		return l;
	}

	static int row(Activity main, String name) {
		// Gives -1 for a name not listed, which then fails in the callers' getView or item click.
		return names(main).indexOf(name);
	}

	static View rowView(Activity main, String name) {
		ListView lv = (ListView) main.findViewById(R.id.lvLive);
		// A fresh row view from the adapter, not the one on screen; clicks on its children still
		// reach the listeners the adapter sets in getView.
		return lv.getAdapter().getView(row(main, name), null, lv);
	}

	static void tapRow(Activity main, String name) {
		ListView lv = (ListView) main.findViewById(R.id.lvLive);
		int i = row(main, name);
		// No row view is passed, and the position doubles as the id.
		lv.performItemClick(null, i, i);
		idle(1);
	}

	/** Delivers the result of the screen {@code from} started (and that finished) back to {@code from}. */
	static void returnResult(Activity from, Intent started, Activity finished) {
		assertTrue(finished.isFinishing());
		// Results are not delivered by themselves here; this drives onActivityResult with the
		// finished screen's code and data.
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle(1);
	}

	@Before
	public void setUp() {
		freshWorld();
		// Static flag, reset so a value left by another test cannot change what a row tap does.
		AcMain.isChooseToPlay = false;
	}

	@Test
	public void listShowsTreeExpandsDvrAndOpensCameras() {
		Activity main = mainWithDevices();
		assertEquals(List.of("Shop", "Gate"), names(main));
		tapRow(main, "Shop");
		// Expanding inserts the channels right after their DVR, ahead of the next root node.
		assertEquals(List.of("Shop", "CH1", "CH2", "Gate"), names(main));
		tapRow(main, "Gate");
		assertEquals(main.getString(R.string.camera_offline), lastToast());
		tapRow(main, "CH2");
		FgPlay live = (FgPlay) MainScreenTest.shown(main);
		// The selected stream id is a string of key=value pairs; the second channel has DevChNo=1.
		assertTrue(live.getPlayLayout().getCurrentSelectId().contains("DevId=DVR0001"));
		assertTrue(live.getPlayLayout().getCurrentSelectId().contains("DevChNo=1"));
	}

	@Test
	public void dvrThumbnailPlaysAllItsChannels() {
		Activity main = mainWithDevices();
		rowView(main, "Shop").findViewById(R.id.item_img).performClick();
		idle(2);
		FgPlay live = (FgPlay) MainScreenTest.shown(main);
		List<String> playing = new ArrayList<>();
		for (PlayNode n : live.getPlayLayout().getNodeList()) playing.add(n.getName());
		assertEquals(List.of("CH1", "CH2"), playing);
	}

	@Test
	public void pullRefreshesFromCloudAndPollUpdatesStates() {
		Activity main = mainWithDevices();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
		FakeCloud.addNode(account, "", "Door", FakeCloud.CAMERA, 1009, "CAM0001", "", 0, "admin", "", 1, 1);
		// Sets the spinner as a pull would; onRefresh is then called directly since no gesture
		// runs.
		swipe.setRefreshing(true);
		list(main).onRefresh();
		idle(1);
		assertEquals(List.of("Shop", "Gate", "Door"), names(main));
		assertFalse(swipe.isRefreshing());

		PlayNode shop = list(main).deviceManagerAdapter.getNodeList().get(0);
		assertTrue(shop.isOnline());
		dvrDevice.online = false;
		camDevice.online = true;
		// 31 s of looper time lets the list's periodic state check run; the node taken earlier
		// must be updated in place for the first assertion to pass.
		idle(31);
		assertFalse(shop.isOnline());
		assertTrue(list(main).deviceManagerAdapter.getNodeList().get(1).isOnline());
	}

	@Test
	public void failedRefreshStopsTheSpinnerAndKeepsTheList() {
		Activity main = mainWithDevices();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container);
		// Without a session the cloud request fails, and the list must stay as it was.
		FakeCloud.session = null;
		swipe.setRefreshing(true);
		list(main).onRefresh();
		idle(1);
		assertFalse(swipe.isRefreshing());
		assertEquals(List.of("Shop", "Gate"), names(main));
	}

	@Test
	public void addedDeviceIsListedAndEditShowsTheChange() {
		Activity main = mainWithDevices();
		click(main, R.id.btn_add);
		// Peeking leaves the intent queued so next() still starts the screen, while this copy
		// later serves as the request for returnResult.
		Intent toAdd = shadowOf(main).peekNextStartedActivity();
		Activity add = next(main);
		assertEquals(AcAddP2PDevice.class, add.getClass());
		type(add, R.id.et_user_alias, "Door");
		click(add, R.id.btn_add_device);
		// Only the alias is filled, so the form refuses with a toast and adds nothing.
		assertEquals(add.getString(R.string.input_not_empty), lastToast());
		type(add, R.id.et_umid, "CAM0002");
		type(add, R.id.et_user_name, "admin");
		type(add, R.id.et_channels, "4");
		click(add, R.id.btn_add_device);
		idle(1);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		returnResult(main, toAdd, add);
		assertEquals(List.of("Shop", "Gate", "Door"), names(main));
		// Four channels make the new entry a DVR.
		assertTrue(list(main).deviceManagerAdapter.getNodeList().get(2).IsDvr());

		rowView(main, "Door").findViewById(R.id.item_stting).performClick();
		Intent toModify = shadowOf(main).peekNextStartedActivity();
		Activity modify = next(main);
		click(modify, R.id.layout_m_parameters);
		Intent toEdit = shadowOf(modify).peekNextStartedActivity();
		Activity edit = next(modify);
		assertEquals("Door", ((TextView) edit.findViewById(R.id.et_user_alias)).getText().toString());
		assertEquals("CAM0002", ((TextView) edit.findViewById(R.id.et_umid)).getText().toString());
		type(edit, R.id.et_user_alias, "Back door");
		type(edit, R.id.et_user_password, "newpw");
		click(edit, R.id.btn_add_device);
		idle(1);
		// Results go back innermost first: edit form to settings, then settings to the list.
		returnResult(modify, toEdit, edit);
		returnResult(main, toModify, modify);
		assertEquals(List.of("Shop", "Gate", "Back door"), names(main));
		// The new password is carried inside the node's device id string.
		assertTrue(list(main).deviceManagerAdapter.getNodeList().get(2).getDeviceId().contains("DevUserPwd=newpw"));
	}

	/** Idles the main looper until {@code a} finishes (its work runs on a worker thread). */
	static void waitFinish(Activity a) throws InterruptedException {
		// Up to 100 rounds of 50 ms real sleep, about 5 s, each running what is due on the looper
		// without advancing its clock.
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			Thread.sleep(50);
			idle(0);
		}
		assertTrue(a.isFinishing());
	}

	static Activity openSettings(Activity main, String name) {
		rowView(main, name).findViewById(R.id.item_stting).performClick();
		return next(main);
	}

	static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void settingsShowRowsByNodeTypeAndFoldPanels() {
		// Static setting: with it the local panel starts open, so the first title click folds it
		// and the second opens it again.
		AcModifyDevice.localOpened = 1;
		Activity main = mainWithDevices();
		Activity dvr = openSettings(main, "Shop");
		assertEquals("Shop", ((TextView) dvr.findViewById(R.id.title_name)).getText().toString());
		assertEquals(View.GONE, visibility(dvr, R.id.layout_m_wifi));
		assertEquals(View.VISIBLE, visibility(dvr, R.id.layout_m_time));
		click(dvr, R.id.title_dev_local_config);
		assertEquals(View.GONE, visibility(dvr, R.id.frame_dev_local_config));
		click(dvr, R.id.title_dev_local_config);
		assertEquals(View.VISIBLE, visibility(dvr, R.id.frame_dev_local_config));
		// The remote panel is checked only after the device's answer has hidden the progress bar.
		until(() -> visibility(dvr, R.id.ll_show_pb) == View.GONE);
		assertEquals(View.VISIBLE, visibility(dvr, R.id.frame_dev_remote_config));
		click(dvr, R.id.title_dev_remote_config);
		assertEquals(View.GONE, visibility(dvr, R.id.frame_dev_remote_config));

		Activity cam = openSettings(main, "Gate");
		assertEquals(View.VISIBLE, visibility(cam, R.id.layout_m_wifi));
		assertEquals(View.GONE, visibility(cam, R.id.layout_m_time));
		click(cam, R.id.layout_yun_storage);
		// The camera's cloud storage row also starts the pay page; only the class name is checked.
		assertEquals("com.draveza.PayDraveZaActivity", shadowOf(cam).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteRemovesTheDvrWithItsChannels() {
		Activity main = mainWithDevices();
		rowView(main, "Shop").findViewById(R.id.item_stting).performClick();
		Intent toModify = shadowOf(main).peekNextStartedActivity();
		Activity modify = next(main);
		click(modify, R.id.device_delete);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(1);
		assertEquals(modify.getString(R.string.delete_success), lastToast());
		// Only one cloud node remains for the account after the delete.
		assertEquals(1, account.nodes.size());
		returnResult(main, toModify, modify);
		assertEquals(List.of("Gate"), names(main));
	}

	@Test
	public void renameFromSettingsAndAddDirectory() throws InterruptedException {
		Activity main = mainWithDevices();
		Activity modify = openSettings(main, "Gate");
		click(modify, R.id.layout_m_name);
		Activity rename = next(modify);
		// Renaming reuses the directory form, prefilled with the current name.
		assertEquals(AcAddDir.class, rename.getClass());
		assertEquals("Gate", ((TextView) rename.findViewById(R.id.et_user_alias)).getText().toString());
		type(rename, R.id.et_user_alias, "Main gate");
		click(rename, R.id.btn_save);
		waitFinish(rename);
		assertEquals(rename.getString(R.string.modify_success), lastToast());
		// The list shows the new name only after a periodic reload within these 31 s.
		idle(31);
		assertTrue(names(main).contains("Main gate"));

		// Built without extras, the form adds a new directory instead of renaming.
		Activity dir = Robolectric.buildActivity(AcAddDir.class).setup().get();
		click(dir, R.id.btn_save);
		assertEquals(dir.getString(R.string.input_not_empty_directory), lastToast());
		type(dir, R.id.et_user_alias, "Branch");
		click(dir, R.id.btn_save);
		waitFinish(dir);
		assertEquals(dir.getString(R.string.add_success), lastToast());
		// The newest cloud node must be the directory just added.
		assertEquals(FakeCloud.DIR, account.nodes.get(account.nodes.size() - 1).type);
		assertEquals("Branch", account.nodes.get(account.nodes.size() - 1).name);
	}

	@Test
	public void favouriteMarkedInListShowsPlaysAndClears() {
		Activity main = mainWithDevices();
		rowView(main, "Gate").findViewById(R.id.ck_favorite).performClick();
		// A fresh row view reads the ticked state back, so it is stored outside the view; the
		// untouched DVR stays unticked.
		assertTrue(((CheckBox) rowView(main, "Gate").findViewById(R.id.ck_favorite)).isChecked());
		assertFalse(((CheckBox) rowView(main, "Shop").findViewById(R.id.ck_favorite)).isChecked());
		// The favourites tab shows its list under the same lvLive id.
		MainScreenTest.openTab(main, 5);
		ListView favs = (ListView) main.findViewById(R.id.lvLive);
		assertEquals(1, favs.getAdapter().getCount());
		View fav = favs.getAdapter().getView(0, null, favs);
		assertEquals("Gate", ((TextView) fav.findViewById(R.id.show_name)).getText().toString());
		favs.performItemClick(fav, 0, 0);
		idle(1);
		FgPlay live = (FgPlay) MainScreenTest.shown(main);
		assertTrue(live.getPlayLayout().getCurrentSelectId().contains("DevId=CAM0001"));

		MainScreenTest.openTab(main, 5);
		favs = (ListView) main.findViewById(R.id.lvLive);
		// Clearing the only favourite empties both the adapter and the preferences file.
		favs.getAdapter().getView(0, null, favs).findViewById(R.id.item_clear).performClick();
		assertEquals(0, favs.getAdapter().getCount());
		assertTrue(main.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).getAll().isEmpty());
	}
}
