/*
 * Lists TDemoDevInfo demo devices with a name, a share name and a thumbnail. Thumbnails are kept
 * by position in listMap, which getView reads, and separately by string key in softMap as soft
 * references the garbage collector may clear. setNodeList sizes listMap to the list, so it must
 * run before rows are drawn or bitmaps are added by position. The synchronized methods keep that
 * resize from mixing with addBitmap calls.
 */
package com.garlatia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Source.TDemoDevInfo;
import com.rview.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestPointAdapter extends BaseAdapter {
	private ViewHolder vh = null;
	Context context;
	Drawable defaultImg;
	int currentNodeId;
	private LayoutInflater inflater;
	private List<TDemoDevInfo> nodeList;
	public Bitmap[] listMap;
	Map<String, SoftReference<Bitmap>> softMap = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * @param con
	 *            this.context
	 */
	public TestPointAdapter(Context con) {
		this.context = con;
		this.nodeList = new ArrayList<TDemoDevInfo>();
		listMap = new Bitmap[nodeList.size()];
		inflater = LayoutInflater.from(con);
		defaultImg = con.getResources().getDrawable(R.drawable.default_img);
	}

	public Bitmap[] getListMap() {
		return listMap;
	}

	/**
	 * position must be below listMap.length, which setNodeList sets to the list size; a larger
	 * index throws ArrayIndexOutOfBoundsException.
	 */
	public synchronized void addBitmap(int position, Bitmap bitmap) {
		if (listMap == null) {
			listMap = new Bitmap[nodeList.size()];
		}
		listMap[position] = bitmap;
	}

	public synchronized void addBitmap(String key, Bitmap bitmap) {
		if (bitmap != null) {
			softMap.put(key, new SoftReference<Bitmap>(bitmap));
		}
	}

	/**
	 * Returns null for an unknown key. A reference that is found may still give null once its
	 * bitmap is reclaimed.
	 */
	public synchronized SoftReference<Bitmap> getBitmap(String key) {
		if (!softMap.containsKey(key)) {
			return null;
		}
		return softMap.get(key);
	}

	public void setListMap(Bitmap[] listMap) {
		this.listMap = listMap;
	}

	public List<TDemoDevInfo> getNodeList() {
		return nodeList;
	}

	public synchronized void setNodeList(List<TDemoDevInfo> nodeList) {
		this.nodeList = nodeList;
		if (listMap == null) {
			listMap = new Bitmap[nodeList.size()];
		}
		// Bitmaps carry over by index up to the shorter length. Going from 5 old entries to 3 new
		// ones keeps indices 0 to 2; going from 2 to 4 keeps 0 and 1 and leaves 2 and 3 empty.
		Bitmap[] lm = new Bitmap[nodeList.size()];
		for (int i = 0; i < lm.length; i++) {
			if (i == listMap.length) {
				break;
			}
			if (listMap[i] != null) {
				lm[i] = listMap[i];
			}
		}
		listMap = lm.clone();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getCurrentNodeId() {
		return currentNodeId;
	}

	public void setCurrentNodeId(int currentNodeId) {
		// Skips the redraw when the id has not changed.
		if(this.currentNodeId == currentNodeId){
			return;
		}
		this.currentNodeId = currentNodeId;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_play_domo_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.show_name);
			vh.tvShare = (TextView) convertView.findViewById(R.id.show_share_name);
			vh.img = (ImageView) convertView.findViewById(R.id.item_img);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final TDemoDevInfo info = nodeList.get(position);
		// Rows with no loaded bitmap show the default image.
		if (listMap[position] != null) {
			vh.img.setImageBitmap(listMap[position]);
		} else {
			vh.img.setImageDrawable(defaultImg);
		}
		vh.tv.setText(info.sDevName);
		vh.tvShare.setText(info.sShareName);

		return convertView;
	}

	class ViewHolder {
		TextView tv;
		TextView tvShare;
		ImageView img;
	}

	
}
