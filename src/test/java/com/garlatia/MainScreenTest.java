package com.garlatia;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.Player.Core.FakeDevices;
import com.Player.web.websocket.FakeCloud;
import com.garlatia.fragment.*;
import com.rview.R;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.garlatia.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Before
	public void setUp() {
		freshWorld();
		AcMain.isChooseToPlay = false;
	}

	static Fragment shown(Activity main) {
		return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	static SlidingMenu menu(Activity main) {
		return (SlidingMenu) main.findViewById(R.id.lv_menu).getParent();
	}

	static void openTab(Activity main, int row) {
		ListView lv = (ListView) main.findViewById(R.id.lv_menu);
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
		Class<?>[] tabs = { FgPlay.class, FgMkListManager.class, FgPlayBack.class, FgRemoteSearch.class, FgImageList.class,
				FgFavorite.class, FgAlertEvent.class, FgNativeSetting.class, FgActionCheck.class, FgMore.class };
		for (int i = 0; i < tabs.length; i++) {
			openTab(main, i);
			assertEquals(tabs[i], shown(main).getClass());
			assertFalse(menu(main).isMenuShowing());
		}
	}
}
