/*
 * Turns a radio group of camera buttons into PTZ controls for a PlayLayout. The constructor finds
 * five buttons and sends their clicks to onClick. For zoom, aperture and focus, onClick inflates a
 * small add/subtract layout and shows it in a popup near the bottom of the play layout. Taps in
 * that popup go through PtzClick, which sends a PTZ action to the layout and schedules a stop.
 * selectId records which button is active; tapping it again, or dismissing the popup, clears the
 * check, re-enables scrolling and resets selectId to 0.
 */
package com.garlatia.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlatia.entity.PlayLayout;
import com.garlatia.fragment.FgPlay;
import com.rview.R;

public class PTZControlPanel implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, PopupWindow.OnDismissListener {

	Context context;
	RadioGroup radioGroup;
	/**
	 * Id of the button whose mode is active; 0 means none, and a second tap on the same id turns
	 * the mode off.
	 */
	int selectId = 0;

	RadioButton rbDirection;
	RadioButton rbFocalLength;
	RadioButton rbAperture;
	RadioButton rbFoucs;
	RadioButton rbPreset;

	PopupWindow popupWindow;
	/**
	 * Play layout that receives PTZ commands, has its scrolling toggled and serves as the anchor
	 * for placing the popup.
	 */
	PlayLayout showParentView;

	public PTZControlPanel(Context context, RadioGroup rg,
			PlayLayout showParentView) {
		this.context = context;
		radioGroup = rg;
		radioGroup.setOnCheckedChangeListener(this);
		this.showParentView = showParentView;
		rbDirection = (RadioButton) radioGroup.findViewById(R.id.ptz_auto);
		rbFocalLength = (RadioButton) radioGroup
				.findViewById(R.id.ptz_focal_length);
		rbAperture = (RadioButton) radioGroup.findViewById(R.id.ptz_aperture);
		rbFoucs = (RadioButton) radioGroup.findViewById(R.id.ptz_focus);
		rbPreset = (RadioButton) radioGroup.findViewById(R.id.ptz_preset_point);
		rbDirection.setOnClickListener(this);
		rbFocalLength.setOnClickListener(this);
		rbAperture.setOnClickListener(this);
		rbPreset.setOnClickListener(this);
		rbFoucs.setOnClickListener(this);
	}

	/**
	 * Left empty; the panel reacts to clicks in onClick rather than to checked-state changes.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	void dismissWindowPtz() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	void showPopuWindow(View view) {
		// A popup that is still showing is dismissed first, so popupWindow holds only the one
		// being shown.
		dismissWindowPtz();
		int height = (int) context.getResources().getDimension(
				R.dimen.playback_timebar_height);
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, height);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] viewLoc = new int[2];
		// Worked example: layout top at y=100, layout height 800 and popup height 80 give y = 100
		// + 800 - 80 - 20 = 800, so the popup's bottom sits 20 px (a quarter of its height) above
		// the layout's bottom at 900.
		showParentView.getLocationOnScreen(viewLoc);
		// Place the popup just above the bottom edge of the play layout
		popupWindow.showAtLocation(showParentView,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
				viewLoc[1] + showParentView.getHeight() - height - height / 4);
		// Dismissal, whether by an outside touch or by dismissWindowPtz, runs onDismiss to reset
		// the panel's selection state.
		popupWindow.setOnDismissListener(this);
	}

	public void clearCheck() {
		radioGroup.clearCheck();
	}

	@Override
	public void onClick(View v) {
		// When a layout is present, controls act only if it shows a single page (onePageNums ==
		// 1); in a multi-page layout every tap is ignored.
		if (showParentView != null && showParentView.onePageNums != 1) {
			return;
		}
		// A second tap on the active button toggles it off: scrolling is restored and the group
		// cleared, and no popup opens.
		if (selectId == v.getId()) {
			if (!showParentView.isCanScroll()) {
				showParentView.setCanScroll(true);
			}
			radioGroup.clearCheck();
			selectId = 0;
			return;
		}
		View view = null;
		selectId = v.getId();
		// One listener instance serves both buttons of whichever popup is inflated below.
		PtzClick ptz = new PtzClick();
		switch (v.getId()) {
		case R.id.ptz_aperture:
			view = LayoutInflater.from(context).inflate(
					R.layout.ptz_pop_aperture_frame, null);
			view.findViewById(R.id.ptz_pop_aperture_add).setOnClickListener(ptz);
			view.findViewById(R.id.ptz_pop_aperture_subtract).setOnClickListener(ptz);
			break;
		case R.id.ptz_auto:
			
			// The direction button opens no popup; it only disables the layout's scrolling until
			// the mode is turned off.
			showParentView.setCanScroll(false);
			break;
		case R.id.ptz_focal_length:
			view = LayoutInflater.from(context).inflate(
					R.layout.ptz_pop_focal_length_frame, null);
			view.findViewById(R.id.ptz_pop_focal_length_add).setOnClickListener(ptz);
			view.findViewById(R.id.ptz_pop_focal_length_subtract)
					.setOnClickListener(ptz);
			break;
		case R.id.ptz_focus:
			view = LayoutInflater.from(context).inflate(
					R.layout.ptz_pop_focus_frame, null);
			view.findViewById(R.id.ptz_pop_focus_add).setOnClickListener(ptz);
			view.findViewById(R.id.ptz_pop_focus_subtract).setOnClickListener(ptz);
			break;
		case R.id.ptz_preset_point:
			break;
		default:
			break;
		}
		// Only the zoom, aperture and focus cases inflate a view, so only they open a popup.
		if (view != null) {
			showPopuWindow(view);
		}
	}

	@Override
	public void onDismiss() {
		radioGroup.clearCheck();
		if (!showParentView.isCanScroll()) {
			showParentView.setCanScroll(true);
		}
		selectId = 0;
	}

	/**
	 * Handles the add/subtract buttons inside a popup: each tap sends the matching PTZ action with
	 * argument 3 to the play layout, then sends MD_STOP with 0.
	 */
	class PtzClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(showParentView == null){
				return;
			}
			switch (v.getId()) {
			case R.id.ptz_pop_focal_length_add:
				showParentView.setPTZ(FgPlay.ACTION_ZOOMADD, 3);
				break;
			case R.id.ptz_pop_focal_length_subtract:
				showParentView.setPTZ(FgPlay.ACTION_ZOOMReduce, 3);
				break;
			case R.id.ptz_pop_aperture_add:
				showParentView.setPTZ(FgPlay.ACTION_Circle_Add, 3);
				break;
			case R.id.ptz_pop_aperture_subtract:
				showParentView.setPTZ(FgPlay.ACTION_Circle_Reduce, 3);
				break;
			case R.id.ptz_pop_focus_add:
				showParentView.setPTZ(FgPlay.ACTION_FOCUSADD, 3);
				break;
			case R.id.ptz_pop_focus_subtract:
				showParentView.setPTZ(FgPlay.ACTION_FOCUSReduce, 3);
				break;
			default:
				break;
			} 
			// Stop the PTZ movement after one second
			Handler handler = new Handler();
			// new Handler() binds to the looper of the thread handling the click, so the stop runs
			// on that thread; every tap posts its own stop, so rapid taps send several.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showParentView.setPTZ(FgPlay.MD_STOP, 0);
				}
			}, 1000);
		}
	}

}
