/*
 * Lists the devices marked as favorites. Each onCreateView starts GetList, an AsyncTask that
 * matches the keys stored in the "favorite" SharedPreferences against appMain.getNodeList() by
 * device id. Matching nodes are flagged isFavorite and handed to the adapter on the main thread.
 * Tapping a row passes its PlayNode to onClickItemToAddListener when one is set. The menu button
 * opens the SlidingMenu supplied through setSm.
 */
package com.garlatia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.garlatia.AppMain;
import com.garlatia.adapter.FavoriteAdapter;
import com.garlatia.entity.OnClickItemToAddListener;
import com.garlatia.entity.PlayNode;
import com.garlatia.ui.component.ShowProgress;
import com.rview.R;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class FgFavorite extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button btnMenu;
	private View view;
	private ListView list;
	private FavoriteAdapter adapter;
	private List<PlayNode> nodeList;

	private OnClickItemToAddListener onClickItemToAddListener;

	private SlidingMenu sm;

	private Activity con;
	private ShowProgress progressDialog;
	/**
	 * Name of the preferences file; only its keys are read, as device ids, and their values are
	 * ignored.
	 */
	public static String fileName = "favorite";

	SharedPreferences pref;
	public AppMain appMain;

	public OnClickItemToAddListener getOnClickItemToAddListener() {
		return onClickItemToAddListener;
	}

	public void setOnClickItemToAddListener(OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		con = getActivity();
		// The preferences are opened in onCreate, before GetList can run from onCreateView.
		pref = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			initeView(inflater, container);
		}
		// A new GetList starts on every onCreateView, not only the first, so favorites are
		// reloaded whenever the cached view is shown again.
		GetList getList = new GetList();
		getList.execute();
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}
		return view;
	}

	/**
	 * 初始化控件,初始化数据
	 */
	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_favorite, container, false);
		list = (ListView) view.findViewById(R.id.lvLive);
		// Starts empty; GetList later replaces it with the matched favorites.
		nodeList = new ArrayList<PlayNode>();
		adapter = new FavoriteAdapter(con, nodeList);

		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		btnMenu = (Button) view.findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(this);
	}

	/**
	 * 返回slidingMenu
	 */
	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i("slide", "JobFragment--onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "JobFragment--onStop");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.menu_btn:
				// Skipped when setSm has not been called.
				if (sm != null) {
					sm.showMenu();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (onClickItemToAddListener != null) {
			// The position indexes nodeList, which onPostExecute replaces with the result, so a
			// tap maps to the favorite shown in that row.
			onClickItemToAddListener.playItemNode(nodeList.get(position));
		}
	}

	/**
	 * 异步获取收藏的设备列表
	 */
	class GetList extends AsyncTask<Void, Void, List<PlayNode>> {

		@Override
		protected List<PlayNode> doInBackground(Void... params) {
			List<PlayNode> favorites = new ArrayList<PlayNode>();
			List<PlayNode> allNodes = appMain.getNodeList();
			// Favorites follow the key order of the preferences map, not the order of the node
			// list.
			Object[] deviceIds = pref.getAll().keySet().toArray();
			for (int i = 0; i < deviceIds.length; i++) {
				// The inner loop stops at the first node with that id; ids with no node are
				// dropped. For example, keys A and C against nodes A and B give only A.
				for (int j = 0; j < allNodes.size(); j++) {
					if (deviceIds[i].equals(allNodes.get(j).getDeviceId())) {
						favorites.add(allNodes.get(j));
						// The flag is set on the shared node objects and is never cleared here.
						allNodes.get(j).isFavorite = true;
						Log.i("nodeName", "NodeList.get(j):\t" + allNodes.get(j).getName());
						break;
					}
				}
			}
			return favorites;
		}

		@Override
		protected void onPostExecute(List<PlayNode> result) {
			// Dismisses the dialog that onPreExecute created for this run.
			progressDialog.dismiss();
			nodeList = result;
			adapter.setNodeList(nodeList);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Each run creates and shows its own dialog, which a touch outside can cancel.
			progressDialog = new ShowProgress(con);
			progressDialog.setMessage(R.string.loadingText);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
			super.onPreExecute();
		}

	}

}
