/*
 * A list row that inflates a name label and a checkbox into itself and implements Checkable by
 * passing checked state to the checkbox, so a ListView in choice mode can set and read it.
 * setChecked also switches the checkbox background.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rview.R;

public class ChoiceListItemView extends LinearLayout implements Checkable {

	private TextView nameTxt;

	private CheckBox selectBtn;

	public ChoiceListItemView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		View view = LayoutInflater.from(ctx).inflate(R.layout.listview_item_layout, this,
				true);

		nameTxt = (TextView) view.findViewById(R.id.author);

		selectBtn = (CheckBox) view
				.findViewById(R.id.radio);
	}

	public void setName(String name) {
		nameTxt.setText(name);
	}

	public boolean isChecked() {
		return selectBtn.isChecked();
	}

	public void setChecked(boolean checked) {
		selectBtn.setChecked(checked);
		// A checked box uses checkbox_checked as its background, and an unchecked box uses ptz_up.
		if (checked){
			selectBtn.setBackgroundResource(R.drawable.checkbox_checked);

		}
		else {
			selectBtn.setBackgroundResource(R.drawable.ptz_up);
		}
	}

	public void toggle() {
		selectBtn.toggle();
	}
}
