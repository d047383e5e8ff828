package com.garlatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.garlatia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	static FakeCloud.Account account;
	static FakeDevices.Device dvrDevice, camDevice;

	/** alice's tree: DVR "Shop" (2 channels, online) and camera "Gate" (offline), both at the root. */
	static Activity mainWithDevices() {
		account = FakeCloud.addAccount("alice", "secret1", "alice@example.com", "5550100");
		dvrDevice = FakeDevices.add("DVR0001", "admin", "pw", 2);
		camDevice = FakeDevices.add("CAM0001", "admin", "", 1);
		camDevice.online = false;
		FakeCloud.addNode(account, "", "Shop", FakeCloud.DVR, 1009, "DVR0001", "", 0, "admin", "pw", 2, 1);
		FakeCloud.addNode(account, "", "Gate", FakeCloud.CAMERA, 1009, "CAM0001", "", 0, "admin", "", 1, 1);
		RuntimeEnvironment.getApplication().getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).edit().clear().commit();
		Activity main = loginToMain("alice", "secret1");
		idle(1);
		return main;
	}

	static FgMkListManager list(Activity main) {
		return (FgMkListManager) MainScreenTest.shown(main);
	}

	static List<String> names(Activity main) {
		List<String> l = new ArrayList<>();
		for (PlayNode n : list(main).deviceManagerAdapter.getNodeList()) l.add(n.getName());
		return l;
	}

	static int row(Activity main, String name) {
		return names(main).indexOf(name);
	}

	static View rowView(Activity main, String name) {
		ListView lv = (ListView) main.findViewById(R.id.lvLive);
		return lv.getAdapter().getView(row(main, name), null, lv);
	}

	static void tapRow(Activity main, String name) {
		ListView lv = (ListView) main.findViewById(R.id.lvLive);
		int i = row(main, name);
		lv.performItemClick(null, i, i);
		idle(1);
	}

	/** Delivers the result of the screen {@code from} started (and that finished) back to {@code from}. */
	static void returnResult(Activity from, Intent started, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		idle(1);
	}

	@Before
	public void setUp() {
		freshWorld();
		AcMain.isChooseToPlay = false;
	}

	@Test
	public void listShowsTreeExpandsDvrAndOpensCameras() {
		Activity main = mainWithDevices();
		assertEquals(List.of("Shop", "Gate"), names(main));
		tapRow(main, "Shop");
		assertEquals(List.of("Shop", "CH1", "CH2", "Gate"), names(main));
		tapRow(main, "Gate");
		assertEquals(main.getString(R.string.camera_offline), lastToast());
		tapRow(main, "CH2");
		FgPlay live = (FgPlay) MainScreenTest.shown(main);
		assertTrue(live.getPlayLayout().getCurrentSelectId().contains("DevId=DVR0001"));
		assertTrue(live.getPlayLayout().getCurrentSelectId().contains("DevChNo=1"));
	}
}
