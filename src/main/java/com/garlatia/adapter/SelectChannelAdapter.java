/*
 * Shows PlayNode rows, DVR parents and their camera children, each with a select button and a
 * favorite checkbox, and keeps a three-way selectState on them. A select click goes to
 * OnClickListstener, which updates the clicked node and its parent or children in the app-wide
 * node list, writes the count of selected cameras onto btnAdd and redraws. stateSetting then turns
 * each selectState into a button image. Favorites are kept in the FgFavorite.fileName preferences
 * as keys equal to the device id; getView reads them and CheckListener writes them. setBtnAdd must
 * be called before the first select click, because the click handler writes to btnAdd.
 */
package com.garlatia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Source.TDevNodeInfor;
import com.garlatia.AppMain;
import com.garlatia.entity.OnClickItemToAddListener;
import com.garlatia.entity.PlayNode;
import com.garlatia.fragment.FgFavorite;
import com.garlatia.utils.CommonData;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

public class SelectChannelAdapter extends BaseAdapter {
	private Context con;
	private LayoutInflater inflater;
	/**
	 * Holder of the row being bound; getView overwrites it on each call, so its value only means
	 * something during that call.
	 */
	private ViewHolder vh = new ViewHolder();
	private List<PlayNode> nodeList;

	private Drawable defaultImg;
	public TextView txtName;
	public TextView txtParameters;
	public TextView txtDelete;
	private TextView btnAdd;
	public static TDevNodeInfor info;
	int currentPosition;
	private Drawable onLineDvrImg;
	private Drawable offLineDvrImg;
	OnClickItemToAddListener onClickItemToAddListener;
	AppMain appMain;
	private SharedPreferences.Editor editor;
	boolean isSingleSelect = false;
	boolean isPlayBack = false;
	private Drawable online;
	private Drawable offline;

	@SuppressLint("HandlerLeak")
	public SelectChannelAdapter(Context con, boolean isSingleSelect) {
		this.con = con;
		this.isSingleSelect = isSingleSelect;
		inflater = LayoutInflater.from(con);
		nodeList = new ArrayList<PlayNode>();
		// Drawables are loaded once here and shared by every row, not loaded again for each
		// getView call.
		defaultImg = con.getResources().getDrawable(R.drawable.list_channel);
		offLineDvrImg = con.getResources().getDrawable(
				R.drawable.list_equipment_dis);
		onLineDvrImg = con.getResources().getDrawable(
				R.drawable.list_equipment);
		appMain = ((AppMain) con.getApplicationContext());
		// One editor is shared by every CheckListener, and each change is committed at once.
		editor = con.getSharedPreferences(FgFavorite.fileName,
				Context.MODE_PRIVATE).edit();
		Resources res = con.getResources();
		online = res.getDrawable(R.drawable.list_channel);
		offline = res.getDrawable(R.drawable.list_channel_offline);
	}

	/**
	 * 设置onClickItemToAddListener
	 * 
	 * @param onClickItemToAddListener
	 */
	public void setOnClickItemToAddListener(
			OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	public TextView getBtnAdd() {
		return btnAdd;
	}

	public void setBtnAdd(TextView btnAdd) {
		this.btnAdd = btnAdd;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		// Keeps the caller's list object itself and redraws; the click handler also looks up
		// parents in this list.
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PlayNode playNode = nodeList.get(position);
		// Views are inflated and looked up only for a new row; a recycled row brings its
		// ViewHolder in its tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.channel_list_item, null);
			vh.tvName = (TextView) convertView.findViewById(R.id.show_name);
			vh.btnSetting = (Button) convertView.findViewById(R.id.item_select);
			vh.imgThumb = (ImageView) convertView.findViewById(R.id.item_img);
			vh.imgState = (ImageView) convertView.findViewById(R.id.item_img1);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		stateSetting(convertView, playNode, vh.tvName, vh.imgThumb,
				vh.imgState, vh.btnSetting, position);

		// In single-select mode the select button is hidden and gets no listener, so no click in
		// this list can change selectState.
		if (isSingleSelect) {
			vh.btnSetting.setVisibility(View.GONE);
		} else {
			vh.btnSetting.setOnClickListener(new OnClickListstener(playNode));
		}
		CompoundButton favorite = (CompoundButton) convertView.findViewById(R.id.ck_favorite);
		// The old listener is removed first because a recycled row still carries a CheckListener
		// for its previous position; setChecked would fire it and add or remove that other
		// device's favorite key.
		favorite.setOnCheckedChangeListener(null);
		// A row is checked when the preferences hold any entry whose key is the device id,
		// whatever its value.
		favorite.setChecked(con.getSharedPreferences(FgFavorite.fileName, Context.MODE_PRIVATE).contains("" + playNode.getDeviceId()));
		favorite.setOnCheckedChangeListener(new CheckListener(position));
		return convertView;
	}

	/**
	 * Click handler bound to one node. A camera with no parent among this adapter's rows just
	 * flips between 0 and 1.
	 */
	public class OnClickListstener implements View.OnClickListener {
		public OnClickListstener(PlayNode node) {
			this.node = node;
		}

		PlayNode node;

		@Override
		public void onClick(View v) {
			// The sibling and child scans below run over the app-wide node list, while the parent
			// is looked up among this adapter's rows.
			AppMain appMain = ((AppMain) con.getApplicationContext());
			List<PlayNode> nodeList = appMain.getNodeList();
			PlayNode parent = CommonData.GetCurrentParent(node.getNode().dwParentNodeId,
					SelectChannelAdapter.this.nodeList);
			if (node.isCamera() && parent == null)
				node.selectState = 1 - node.selectState;
			else if (node.isCamera()) {
				if (node.selectState == 0) {
					node.selectState = 1;
					// After a camera is selected, its parent goes to 2 only if no sibling is still
					// at 0. For example, a DVR with three cameras, two of them selected, goes to 2
					// when the third is clicked.
					boolean isAllSelect = true;
					for (int i = 0; i < nodeList.size(); i++) {
						PlayNode n = nodeList.get(i);
						if (n.getParentId().equals(parent.getNode().dwNodeId)) {
							if (n.selectState == 0) {
								isAllSelect = false;
								break;
							}
						}
					}
					if (isAllSelect) {
						parent.selectState = 2;
					} else {
						parent.selectState = 1;
					}
				} else {
					node.selectState = 0;
					// After a camera is cleared, its parent drops to 0 only if no sibling is still
					// at 1; otherwise the parent is set to 1, the partial state.
					boolean isNoneSelect = true;
					for (int i = 0; i < nodeList.size(); i++) {
						PlayNode n = nodeList.get(i);
						if (n.getParentId().equals(parent.getNode().dwNodeId)) {
							if (n.selectState == 1) {
								isNoneSelect = false;
							}
						}
					}
					if (isNoneSelect) {
						parent.selectState = 0;
					} else {
						parent.selectState = 1;
					}
				}
			} else {
				// A parent click from 2 clears the parent and all its children to 0. From 0 or 1
				// it sets the parent to 2 and every child to 1.
				if (node.selectState == 2) {
					node.selectState = 0;
					for (int i = 0; i < nodeList.size(); i++) {
						PlayNode n = nodeList.get(i);
						if (n.getParentId().equals(node.getNode().dwNodeId)) {
							n.selectState = 0;
						}
					}
				} else {
					node.selectState = 2;
					for (int i = 0; i < nodeList.size(); i++) {
						PlayNode n = nodeList.get(i);
						if (n.getParentId().equals(node.getNode().dwNodeId)) {
							n.selectState = 1;
						}
					}
				}
			}
			// Only cameras at state 1 are counted. For example, three selected cameras give the
			// label text followed by (3), and none gives the plain text.
			int selectCount = 0;
			for (PlayNode p : nodeList) {
				if (p.isCamera() && p.selectState == 1) {
					selectCount = selectCount + 1;
				}
			}
			if (selectCount != 0) {
				btnAdd.setText(con.getResources().getString(
						R.string.kStartLiveView)
						+ "(" + selectCount + ")");
			} else {
				btnAdd.setText(con.getResources().getString(
						R.string.kStartLiveView));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Maps a node's flags to its row images. For a DVR, selectState 0, 1 and 2 pick the empty box,
	 * the partial image and the full tick, and isExanble picks the open or closed arrow. A camera
	 * shows a tick only at 1 and hides the arrow with INVISIBLE, which keeps its space in the
	 * layout.
	 */
	void stateSetting(View convertView, PlayNode node, TextView tvName,
			ImageView imgThumb, ImageView imgState, Button btnSetting,
			int position) {
		tvName.setText("" + node.getName());
		if (node.IsDvr()) {
			imgState.setVisibility(View.VISIBLE);
			if (node.isExanble) {
				imgState.setBackgroundResource(R.drawable.list_put_open);
			} else
				imgState.setBackgroundResource(R.drawable.list_put_away);
			if (node.selectState == 1)
				btnSetting.setBackgroundResource(R.drawable.list_rabiobox_btn_sel);
			else if (node.selectState == 0)
				btnSetting.setBackgroundResource(R.drawable.list_checkbox_btn);
			else if (node.selectState == 2) {
				btnSetting
						.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
			}
			if (node.isOnline()) {
				imgThumb.setImageDrawable(onLineDvrImg);
			} else {
				imgThumb.setImageDrawable(offLineDvrImg);
			}

		} else {
			if (node.selectState == 1)
				btnSetting.setBackgroundResource(R.drawable.list_checkbox_btn_sel);
			else
				btnSetting.setBackgroundResource(R.drawable.list_checkbox_btn);
			imgState.setVisibility(View.INVISIBLE);
			if (node.isOnline()) {
				imgThumb.setImageDrawable(online);
			} else {
				imgThumb.setImageDrawable(offline);
			}
		}
	}

	
	class ViewHolder {
		TextView tvName;
		ImageView imgState;
		ImageView imgThumb;
		Button btnSetting;
	}

	/**
	 * Handles a checkbox for one row position; that position must still index nodeList when the
	 * handler fires.
	 */
	public class CheckListener implements CompoundButton.OnCheckedChangeListener {
		int position;

		public CheckListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.ck_favorite:
				if (isChecked) {
					nodeList.get(position).isFavorite = true;
					// The stored value is never read here; only the presence of the device-id key
					// marks a favorite.
					editor.putString(nodeList.get(position).getDeviceId(), "");
				} else {
					nodeList.get(position).isFavorite = false;
					editor.remove(nodeList.get(position).getDeviceId());
				}
				// commit writes the change synchronously before returning.
				editor.commit();
				break;
			default:
				// Any other button marks the row for playback. For a DVR, the same flag goes to
				// every child in the app-wide list whose parent id equals the DVR's node id.
				PlayNode playNode = nodeList.get(position);
				if (playNode.IsDvr()) {
					setChildrenListToChoose(playNode, isChecked,
							appMain.getNodeList());
				}
				if (isChecked) {
					nodeList.get(position).isSelectToPlay = true;
				} else {
					nodeList.get(position).isSelectToPlay = false;
				}
				break;
			}
		}

		private void setChildrenListToChoose(PlayNode parentModel,
				boolean isSelect, List<PlayNode> nodeList) {
			for (int j = 0; j < nodeList.size(); j++) {
				PlayNode childrenModel = nodeList.get(j);
				if (childrenModel.node.dwParentNodeId == parentModel.node.dwNodeId) {
					childrenModel.isSelectToPlay = isSelect;
				}
			}
			notifyDataSetChanged();
		}
	}

}
