/*
 * Shows a grid of media thumbnails, each cell with a checkbox and a marker for video items.
 * Selection lives in isSelected, which runs parallel to list by index. This adapter's
 * notifyDataSetChanged rebuilds that array all false, so refreshing through it clears the
 * selection, while setAllSelected refreshes through super to keep it. setList does not resize the
 * array, so notifyDataSetChanged must follow before binding.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.garlatia.entity.MediaListItem;
import com.rview.R;

import java.io.File;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public List<MediaListItem> list;
	public static final int SampleSize = 10;
	public boolean[] isSelected;//选中数组
	public boolean isEdit;//是否编辑
	public ImageAdapter(Context con, List<MediaListItem> lis,int width,int height) {
		this.inflater = LayoutInflater.from(con);
		this.list = lis;
		// The array is sized to the list at construction; it stays valid only while the list
		// length is unchanged.
		isSelected = new boolean[list.size()];
	}

	public List<MediaListItem> getList() {
		return list;
	}

	public void setList(List<MediaListItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	
	public boolean isEdit() {
		return isEdit;
	}
	/**
	 *设置编辑状态
	 * @param isEdit
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		// Invalidation does not pass through the overridden notifyDataSetChanged, so the selection
		// is kept.
		notifyDataSetInvalidated();
	}

	@Override
	public void notifyDataSetChanged() {
		// The array is rebuilt at the current list size, so a shrunk or grown list cannot index
		// out of range.
		isSelected = new boolean[list.size()];
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View itemView = convertView;
		HoldView VH = null;
		if (itemView == null) {
			VH = new HoldView();
			itemView = inflater.inflate(R.layout.grid_photos, null);
			VH.ck = (CheckBox) itemView.findViewById(R.id.gp_ck);
			VH.img = (ImageView) itemView.findViewById(R.id.gp_img);
			VH.imgVideo = (ImageView) itemView.findViewById(R.id.video_img);
			itemView.setTag(VH);
		} else {
			VH = (HoldView) itemView.getTag();
		}

		MediaListItem item = list.get(position);

		if (item.isVideo) {
			VH.imgVideo.setVisibility(View.VISIBLE);
		} else {
			VH.imgVideo.setVisibility(View.GONE);
		}
		VH.img.setImageBitmap(item.bmp);
		// The new listener is set before setChecked, so the recycled checkbox writes into this
		// position rather than the one it showed before.
		VH.ck.setOnCheckedChangeListener(new OclickCBX(position));
		VH.ck.setChecked(isSelected[position]);
		return itemView;
	}

	public boolean[] getIsSelected() {
		return isSelected;
	}

	public void setAllSelected(boolean isSelected) {
		// Every slot gets the same value; the array's length, not the list's, bounds the loop.
		for (int i = 0; i < this.isSelected.length; i++) {
			this.isSelected[i] = isSelected;
		}
		// 不重置选中数组，直接刷新
		super.notifyDataSetChanged();
	}

	private class OclickCBX implements CompoundButton.OnCheckedChangeListener {
		private int position;
		public OclickCBX(int position) {
			this.position = position;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The user's tick is recorded by the index captured when the cell was bound.
			isSelected[position] = isChecked;
		}
	}

	public class HoldView {
		CheckBox ck;
		ImageView img;
		ImageView imgVideo;
	}

	public void ShowEditState() {
		SetDeleteVisible(true);
	}

	public void ShowFinishState() {
		SetDeleteVisible(false);
	}

	public void SetDeleteVisible(boolean IsShowDelete) {
		for (int i = 0; i < list.size(); i++) {
			MediaListItem temp = list.get(i);
			temp.isShowDelete = IsShowDelete;
		}
		// This goes through the override, so toggling delete visibility also clears every
		// selection.
		notifyDataSetChanged();
	}

	public String GetPath(String path) {
		// Returns the parent directory; for example /sdcard/a/b.jpg gives /sdcard/a, and a bare
		// b.jpg gives null.
		return new File(path).getParent();
	}
}
