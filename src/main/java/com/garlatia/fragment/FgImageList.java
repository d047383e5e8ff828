/*
 * Lists the photos and videos found in Config.UserImageDir as a grid, lets the user open or delete
 * them, and fills in thumbnails in the background. loadData shows a blocking dialog and starts
 * LoadDataThread. Its LoadMediaData scans the folder into the static data list and posts INIT_LIST
 * or CREATE_FAILED to MyHandler on the UI thread. On INIT_LIST the handler builds the adapter over
 * that list, dismisses the dialog and runs ImageLoadTask, which sets each item's bitmap and
 * refreshes the grid after each one. Deleting runs ImageDeleteTask and then the same scan again.
 */
package com.garlatia.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.garlatia.AcImageViewer;
import com.garlatia.AcVideoPlayback;
import com.garlatia.AppMain;
import com.garlatia.adapter.ImageAdapter;
import com.garlatia.entity.Config;
import com.garlatia.entity.MediaListItem;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.LocalFile;
import com.garlatia.utils.Utility;
import com.rview.R;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FgImageList extends Fragment {
	private View view;
	private ProgressDialog dlgBusy;
	/**
	 * Message codes that LoadMediaData posts to MyHandler; they only need to differ from each
	 * other.
	 */
	private final int INIT_LIST = 8888;
	private final int CREATE_FAILED = 8889;
	private GridView list;
	private ImageAdapter adapter;
	private boolean isEdit = false;
	/**
	 * Static, so it outlives this fragment instance: onCreateView loads only while it is true and
	 * then clears it, so the folder is scanned on the first view creation unless other code sets
	 * it back to true.
	 */
	public static boolean isLoadData = true;
	private Handler handler;
	private SlidingMenu sm;
	private FragmentActivity con;
	private AppMain appMain;
	/**
	 * Static list shared by the adapter, the tasks and the click handlers. LoadMediaData replaces
	 * it with a new list, so anything still holding the old reference sees only the old contents.
	 */
	public static List<MediaListItem> data;
	private Button btnBack, btnEdit;
	private int width = 0;
	private int height = 0;
	ShowProgress showProgress;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// con must be set here, before onCreateView, because initeView and loadData both use it.
		con = getActivity();
		appMain = (AppMain) con.getApplicationContext();
		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and reused on later onCreateView calls, which keeps the
		// grid and its adapter.
		if (view == null) {
			initeView(inflater, container);
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，
		// 要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}

		// initeView has run by this point, so handler exists when the loader thread posts to it.
		if (isLoadData == true) {
			loadData();
			isLoadData = false;
		}
		return view;
	}

	protected void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.ac_image_list, container, false);

		// Screen width and height in pixels are kept for ImageAdapter, which receives them when
		// the list is built.
		DisplayMetrics dm = new DisplayMetrics();
		con.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		// Created here on the UI thread, so messages posted from LoadDataThread are handled on the
		// UI thread.
		handler = new MyHandler();

		btnBack = (Button) view.findViewById(R.id.back_btn);
		btnBack.setBackgroundResource(R.drawable.playview_menu);
		OnClick onClick = new OnClick();
		btnBack.setOnClickListener(onClick);
		btnEdit = (Button) view.findViewById(R.id.menu_btn1);
		btnEdit.setOnClickListener(onClick);

	}

	/**
	 * The dialog cannot be cancelled and is created once. The handler dismisses it after either
	 * INIT_LIST or CREATE_FAILED.
	 */
	void loadData() {
		if (dlgBusy == null) {
			dlgBusy = new ProgressDialog(con);
			dlgBusy.setCancelable(false);
			dlgBusy.setTitle(getString(R.string.loading_list));
			dlgBusy.setMessage(getString(R.string.wait_list));
		}
		dlgBusy.show();
		new LoadDataThread().start();
	}

	public class OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_btn:
				if (sm != null) {
					sm.showMenu();
				}
				break;

			
			// btnEdit's action: delete the checked items after copying the selection from the
			// adapter.
			case R.id.menu_btn1:
				boolean isSelect = false;
				
				// This copies the adapter's selection flags into data by index. It assumes
				// isSelected has no more entries than data.
				// adapter stays null when the folder could not be created; then nothing is selected.
				for (int i = 0; adapter != null && i < adapter.isSelected.length; i++) {
					Log.w("isSelected", i + "isSelected:"
							+ adapter.isSelected[i]);
					data.get(i).isSelected = adapter.isSelected[i];
					if (adapter.isSelected[i]) {
						isSelect = true;
					}
				}
				// With nothing checked, no task is started and only a hint is shown.
				if (isSelect) {
					new ImageDeleteTask().execute();
				} else {
					Toast.makeText(con, R.string.tips_select, Toast.LENGTH_SHORT).show();
				}
				
				break;

			case R.id.back_btn:
				if (sm != null) {
					sm.showMenu();
				}
				break;
			}
		}
	}
	
	
	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Videos go to AcVideoPlayback with their path; images open AcImageViewer with only
			// the grid position, not the path.
			if (data.get(position).isVideo) {
				OpenMp4(data.get(position).getFileName());
			} else {
				Intent intent = new Intent(con, AcImageViewer.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}

		}
	}

	class LoadDataThread extends Thread {
		@Override
		public void run() {
			// Runs the folder scan off the UI thread; the result reaches the UI only through
			// handler messages.
			LoadMediaData();
		}
	}

	public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Fallback thumbnail, decoded once per task run and shared by every video whose thumbnail
		 * cannot be made.
		 */
		Bitmap tempBitmap;

		@Override
		protected Void doInBackground(Void... param) {
			for (int i = 0; i < data.size(); i++) {
				MediaListItem pItem = data.get(i);
				if (pItem.isVideo) {
					File file = new File(pItem.fileName);
					// A video whose file is missing keeps a null bmp.
					if (file.exists()) {
						Bitmap temp = ThumbnailUtils.createVideoThumbnail(
								pItem.fileName, Thumbnails.MICRO_KIND);
						if (temp == null) {
							if (tempBitmap == null) {
								tempBitmap = BitmapFactory.decodeResource(con.getResources(), R.drawable.main_category_record);
							}

							pItem.bmp = tempBitmap;

						} else {

							pItem.bmp = temp;

						}
					}
				} else {
					
					// Non-video items get their thumbnail from Utility.GetThumbImage.
					pItem.bmp = Utility.GetThumbImage(pItem.fileName);
				}
				// One UI refresh per item, so thumbnails appear as they are made rather than all
				// at the end.
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			adapter.notifyDataSetChanged();
		}
	}

	public class ImageDeleteTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			boolean ok = true;
			for (int i = 0; i < data.size(); i++) {

				// Every selected item is tried even after a failure; delete is not called for
				// unselected items.
				if (data.get(i).isSelected && !delete(i)) {

					ok = false;
				}

			}
			// False when any selected file stayed.
			return ok;
		}

		@Override
		protected void onPreExecute() {
			// The progress view is created on first use and reused by later deletes.
			if (showProgress == null) {
				showProgress = new ShowProgress(con);
			}
			showProgress.show();

			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Boolean result) {
			showProgress.dismiss();
			// The old list object is emptied here on the UI thread, and LoadMediaData then rebuilds
			// data from disk.
			data.clear();
			adapter.notifyDataSetChanged();
			Toast.makeText(con, con.getString(result ? R.string.delete_success : R.string.delete_failed), Toast.LENGTH_SHORT).show();
			// Called here on the UI thread, so the folder scan runs on it too; its INIT_LIST
			// message builds a new adapter and starts a fresh ImageLoadTask.
			LoadMediaData();
			super.onPostExecute(result);
		}

	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT_LIST) {

				adapter = new ImageAdapter(con, data, width, height);
				// An empty folder still gets an adapter, so later clicks and deletes work on an
				// empty list.
				if (data.size() == 0) {
					Toast.makeText(con, R.string.none_files, Toast.LENGTH_SHORT)
							.show();
				}
				list = (GridView) view.findViewById(R.id.menu_gridView);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new OnItemClick());

				// isEdit is only assigned at its declaration, so the adapter starts with editing
				// off.
				adapter.setEdit(isEdit);
				dlgBusy.dismiss();
				new ImageLoadTask().execute();
			} else if (msg.what == CREATE_FAILED) {
				Toast.makeText(con, "无法创建访问SD卡内容", Toast.LENGTH_SHORT).show();
				dlgBusy.dismiss();
			}
			super.handleMessage(msg);
		}
	}

	public void OpenMp4(String fileName) {
		Intent intent = new Intent(con, AcVideoPlayback.class);
		intent.putExtra("fileName", fileName);
		System.out.println("发过去的的：：~~~！~" + fileName);
		startActivity(intent);

	}

	public void OpenImage(String fileName) {
		System.out.println("文件名：" + fileName);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(fileName)), "image/*");
		startActivity(intent);
	}

	/**
	 * Appends one item to the current data list, so data must already have been created by the
	 * caller.
	 */
	public void AddPicture(Bitmap bmp, String fileName, String description,
			boolean isVideo) {
		MediaListItem item = new MediaListItem();
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = description;
		item.isVideo = isVideo;
		data.add(item);
	}

	public void LoadMediaData() {
		// A new list is made on each scan, so results never mix with those of a previous scan.
		data = new ArrayList<MediaListItem>();
		if (!LocalFile.CreateDirectory(Config.UserImageDir)) {
			handler.sendEmptyMessage(CREATE_FAILED);
			return;
		}

		List<String> fileList = LocalFile
				.GetMatchExtFiles(Config.UserImageDir);
		for (int i = 0; i < fileList.size(); i++) {
			String fileName = fileList.get(i);
			// The description is the part after the last '/', e.g. '/sd/img/a.mp4' gives 'a.mp4'.
			// isVideo is true when the path contains 'mp4' anywhere.
			AddPicture(null, fileName,
					fileName.substring(fileName.lastIndexOf("/") + 1),
					fileName.contains("mp4"));
		}
		Message msg = Message.obtain();
		msg.what = INIT_LIST;
		handler.sendMessage(msg);
	}

	/**
	 * Linear search on the full path, ignoring case; returns the first match or null.
	 */
	public MediaListItem GetItemByName(String fileName) {
		for (int i = 0; i < data.size(); i++) {
			MediaListItem pItem = data.get(i);
			if (pItem.fileName.equalsIgnoreCase(fileName)) {
				return pItem;
			}
		}
		return null;
	}

	/**
	 * Deletes the file behind data[index] and returns false when File.delete fails. The list entry
	 * itself stays until the next scan.
	 */
	public boolean delete(int index) {
		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		File file = new File(data.get(index).fileName);
		return file.delete();
	}
}
