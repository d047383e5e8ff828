package com.garlatia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.util.List;

/**
 * The flat main screen (theme 1): AcMain's tabs, in the same order, behind a row of tabs instead
 * of the sliding menu.
 */
public class AcMainStyle extends FragmentActivity implements OnClickItemToAddListener, View.OnClickListener {
	private ViewGroup tabs;
	private FgPlay fgPlay;
	private FgPlayBack fgPlayBack;
	private Fragment[] fragments;
	private Fragment current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AcMain.mContext = this;
		AcThemes.preActivity = this;
		setContentView(R.layout.ac_main_style);
		tabs = (ViewGroup) findViewById(R.id.ll_tabs);
		for (int name : AcMain.MENU) {
			TextView tab = new TextView(this);
			tab.setText(name);
			tab.setTextColor(0xFFFFFFFF);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(24, 0, 24, 0);
			tab.setBackgroundResource(R.drawable.tab_bg);
			tab.setOnClickListener(this);
			tabs.addView(tab, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		fgPlay = new FgPlay();
		FgMkListManager list = new FgMkListManager();
		list.setOnClickItemToAddListener(this);
		fgPlayBack = new FgPlayBack();
		FgFavorite favorite = new FgFavorite();
		favorite.setOnClickItemToAddListener(this);
		fragments = new Fragment[] { fgPlay, list, fgPlayBack, new FgRemoteSearch(), new FgImageList(), favorite,
				new FgAlertEvent(), new FgNativeSetting(), new FgActionCheck(), new FgMore() };
		fragmentTransaction(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AcMain.isResume = true;
	}

	@Override
	protected void onPause() {
		AcMain.isResume = false;
		super.onPause();
	}

	@Override
	public void onClick(View tab) {
		fragmentTransaction(tabs.indexOfChild(tab));
	}

	/** Shows tab {@code index} (AcMain's order, 0 = live) and marks it in the row. */
	public void fragmentTransaction(int index) {
		for (int i = 0; i < tabs.getChildCount(); i++)
			tabs.getChildAt(i).setSelected(i == index);
		if (current != fragments[index]) {
			current = fragments[index];
			getSupportFragmentManager().beginTransaction().replace(R.id.main_content, current).commitNow();
		}
	}

	public void toPlay(PlayNode node) {
		fragmentTransaction(0);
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
		if (resultCode != RESULT_OK || data == null)
			return;
		if (requestCode == 1)
			playAllItemNode((List<PlayNode>) data.getSerializableExtra("playList"), null);
		else if (requestCode == 2)
			toPlay((PlayNode) data.getSerializableExtra("playNode"));
		else if (requestCode == 3 || requestCode == 5) {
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
		}
	}
}
