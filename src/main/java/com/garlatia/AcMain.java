/*
 * Builds ten tab fragments once in onCreate, in MENU order, and swaps them into main_content
 * through fragmentTransaction; makeMenu sets the layout and can be replaced by a subclass. Play
 * requests from the device and favourite lists and results from started activities all switch to
 * the live or playback tab and start play there. The static isResume is also set by AcLive and
 * tracks whether either screen is in front. An alarm start opens on the live tab and plays its
 * node in onPostCreate; any other start opens the device tab.
 */
package com.garlatia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Player.Source.TDateTime;
import com.garlatia.entity.OnClickItemToAddListener;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.VideoListResult;
import com.garlatia.fragment.FgActionCheck;
import com.garlatia.fragment.FgFavorite;
import com.garlatia.fragment.FgImageList;
import com.garlatia.fragment.FgMkListManager;
import com.garlatia.fragment.FgMore;
import com.garlatia.fragment.FgNativeSetting;
import com.garlatia.fragment.FgPlay;
import com.garlatia.fragment.FgPlayBack;
import com.garlatia.fragment.FgRemoteSearch;
import com.rview.R;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * The main screen after login: a sliding menu of tabs, one tab shown at a time in main_content.
 * Tab index = menu row: 0 live, 1 devices, 2 playback, 3 record search, 4 pictures, 5 favourites,
 * 6 alarms, 7 local settings, 8 motion schedule, 9 more.
 */
public class AcMain extends FragmentActivity implements OnClickItemToAddListener {
	/**
	 * Set to the most recently created main screen.
	 */
	public static Context mContext;
	public static boolean isChooseToPlay;
	public static boolean isResume;
	/**
	 * String ids of the menu rows; the order must match fragments, since a row's position is its
	 * tab index.
	 */
	static final int[] MENU = { R.string.main_category_live, R.string.menu_devices, R.string.main_category_playback,
			R.string.menu_search, R.string.menu_images, R.string.menu_favorite, R.string.menu_alarm, R.string.menu_settings,
			R.string.menu_motion, R.string.menu_more };
	private SlidingMenu sm;
	private FgPlay fgPlay;
	private FgPlayBack fgPlayBack;
	private FgMkListManager fgList;
	private Fragment[] fragments;
	private Fragment current;
	private PlayNode alarmNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		AcThemes.preActivity = this;
		// makeMenu runs before any fragment exists and sets the content view. It returns null in
		// the flat style, so sm may be null and each fragment gets that null.
		sm = makeMenu();

		fgPlay = new FgPlay();
		fgPlay.setSm(sm);
		fgList = new FgMkListManager();
		fgList.setSm(sm);
		fgList.setOnClickItemToAddListener(this);
		fgPlayBack = new FgPlayBack();
		fgPlayBack.setSm(sm);
		FgRemoteSearch search = new FgRemoteSearch();
		search.setSm(sm);
		FgImageList images = new FgImageList();
		images.setSm(sm);
		FgFavorite favorite = new FgFavorite();
		favorite.setSm(sm);
		favorite.setOnClickItemToAddListener(this);
		FgAlertEvent alarms = new FgAlertEvent();
		alarms.setSm(sm);
		FgNativeSetting settings = new FgNativeSetting();
		settings.setSm(sm);
		FgMore more = new FgMore();
		more.setSm(sm);
		// fragments[i] is shown for menu row i, so this order must track MENU. FgActionCheck is
		// the only tab given no menu.
		fragments = new Fragment[] { fgPlay, fgList, fgPlayBack, search, images, favorite, alarms, settings, new FgActionCheck(), more };

		// alarmNode is read only when isAlarmCalling is true.
		if (getIntent().getBooleanExtra("isAlarmCalling", false))
			alarmNode = (PlayNode) getIntent().getSerializableExtra("alarmNode");
		// 0 is the live tab and 1 the device tab.
		fragmentTransaction(alarmNode != null ? 0 : 1);
	}

	/** The menu of tabs; a subclass may show its tabs otherwise and return null (no sliding menu). */
	protected SlidingMenu makeMenu() {
		// The content view is set here, so a subclass that overrides makeMenu must set its own.
		setContentView(R.layout.ac_main);
		SlidingMenu sm = new SlidingMenu(this);
		sm.setMode(SlidingMenu.LEFT);
		sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		sm.setMenu(R.layout.ac_main_menu);
		String[] names = new String[MENU.length];
		for (int i = 0; i < MENU.length; i++)
			names[i] = getString(MENU[i]);
		ListView menu = (ListView) findViewById(R.id.lv_menu);
		menu.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is used directly as the tab index.
				fragmentTransaction(position);
			}
		});
		return sm;
	}

	/** An alarm's camera plays once the live tab has its view. */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (alarmNode != null)
			toPlay(alarmNode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
	}

	@Override
	protected void onPause() {
		isResume = false;
		super.onPause();
	}

	/** Shows tab {@code index} (0 = live) and closes the menu. */
	public void fragmentTransaction(int index) {
		// Replacing only on change keeps a tap on the current tab from recreating it. commitNow
		// applies the swap before returning, so toPlay can use the live fragment right away.
		if (current != fragments[index]) {
			current = fragments[index];
			getSupportFragmentManager().beginTransaction().replace(R.id.main_content, current).commitNow();
		}
		// sm is null when makeMenu returned no sliding menu.
		if (sm != null)
			sm.showContent();
	}

	/** Shows the live tab and plays the node in its selected pane. */
	public void toPlay(PlayNode node) {
		fragmentTransaction(0);
		// The node is added with the live tab's current stream type.
		fgPlay.addNode(node, fgPlay.currentStream);
		fgPlay.initePlayDataAndPlay();
	}

	@Override
	public void playItemNode(PlayNode node) {
		toPlay(node);
	}

	@Override
	public void playAllItemNode(List<PlayNode> children, String dwNodeId) {
		fragmentTransaction(0);
		fgPlay.setNodeList(children, fgPlay.currentStream);
		fgPlay.initeNodeListAndPlay();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data are ignored.
		if (resultCode != RESULT_OK || data == null)
			return;
		switch (requestCode) {
		// Request 1 returns a list of nodes to play on the live tab.
		case 1:
			fragmentTransaction(0);
			fgPlay.setNodeList((List<PlayNode>) data.getSerializableExtra("playList"), fgPlay.currentStream);
			fgPlay.initeNodeListAndPlay();
			break;
		// Request 2 returns one node to play.
		case 2:
			fragmentTransaction(0);
			fgPlay.addNode((PlayNode) data.getSerializableExtra("playNode"), fgPlay.currentStream);
			fgPlay.initePlayDataAndPlay();
			break;
		// Requests 3 and 5 open playback between startDateTime and endTDateTime with
		// tmpStreamType, 0 if absent. Request 3 carries lists of nodes and results; request 5
		// carries one node and one result.
		case 3:
		case 5:
			fragmentTransaction(2);
			TDateTime start = (TDateTime) data.getSerializableExtra("startDateTime");
			TDateTime end = (TDateTime) data.getSerializableExtra("endTDateTime");
			int stream = data.getIntExtra("tmpStreamType", 0);
			if (requestCode == 3) {
				fgPlayBack.setNodeList((List<PlayNode>) data.getSerializableExtra("playNode"));
				fgPlayBack.initePlaybackListAndPlay(start, end, stream, (List<VideoListResult>) data.getSerializableExtra("vedioList"));
			} else {
				fgPlayBack.addNode((PlayNode) data.getSerializableExtra("playNode"));
				fgPlayBack.initePlaybackDataAndPlay(start, end, stream, (VideoListResult) data.getSerializableExtra("vedioList"));
			}
			break;
		}
	}
}
