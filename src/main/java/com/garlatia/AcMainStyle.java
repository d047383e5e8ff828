package com.garlatia;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rview.R;
import com.slidingmenu.lib.SlidingMenu;

/**
 * The flat main screen (theme 1): AcMain's tabs, in the same order, behind a row of tabs instead
 * of the sliding menu.
 */
public class AcMainStyle extends AcMain implements View.OnClickListener {
	private ViewGroup tabs;

	@Override
	protected SlidingMenu makeMenu() {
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
		return null;
	}

	@Override
	public void onClick(View tab) {
		fragmentTransaction(tabs.indexOfChild(tab));
	}

	/** Shows tab {@code index} (AcMain's order, 0 = live) and marks it in the row. */
	@Override
	public void fragmentTransaction(int index) {
		for (int i = 0; i < tabs.getChildCount(); i++)
			tabs.getChildAt(i).setSelected(i == index);
		super.fragmentTransaction(index);
	}
}
