/*
 * Lists the media files found under Config.UserImageDir in a grid, fills in their thumbnails in
 * the background, opens an item when tapped and deletes the ticked items. onCreate shows a busy
 * dialog and starts LoadDataThread. That thread fills the static data list and posts INIT_LIST, or
 * CREATE_FAILED, to MyHandler on the UI thread. The handler binds an ImageAdapter to the grid and
 * starts ImageLoadTask, which sets each item's bmp and refreshes the grid after each one.
 * AcImageViewer reads the same static list when started with fromList, so positions sent by
 * OnItemClick index into it.
 */
package com.garlatia;

import android.app.Activity;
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
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.garlatia.adapter.ImageAdapter;
import com.garlatia.entity.Config;
import com.garlatia.entity.MediaListItem;
import com.garlatia.ui.component.ShowProgress;
import com.garlatia.utils.LocalFile;
import com.garlatia.utils.Utility;
import com.rview.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AcImageList extends Activity {
	private ProgressDialog dlgBusy;	
	
	private Handler handler;
	private Button btnBack, btnEdit;
	/**
	 * Message codes passed from the loading code to MyHandler; they only need to differ from each
	 * other.
	 */
	private final int INIT_LIST = 8888;					// 加载完成
	private final int CREATE_FAILED = 8889; 				// 文件创建失败
	private GridView list;
	private ImageAdapter adapter;
	
	private boolean isEdit = false;
	/**
	 * Replaced by a new list in onCreate and after each delete, so a holder of the old reference
	 * keeps seeing the old items.
	 */
	public static List<MediaListItem> data; 			// 存放Image数据
	
	
	
	// 删除时显示的进度框
	ShowProgress showProgress;
	/**
	 * Screen size in pixels, read in onCreate and passed to ImageAdapter; zero before that.
	 */
	private int width = 0;
	private int height = 0;
	// 显示缩略图任务
	public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Fallback icon, decoded on the first video with no thumbnail and then shared by every
		 * later such item.
		 */
		Bitmap tempBitmap = null;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread while the adapter reads the same items; a video whose file
			// is gone keeps bmp null.
			for (int i = 0; i < data.size(); i++) {
				MediaListItem item = data.get(i);
				// isVideo was set by LoadMediaData from the path, e.g. "clip.mp4" gives true.
				if (item.isVideo) {
					File file = new File(item.fileName);
					if(file.exists()){
						//返回视频缩略图
						Bitmap bmp = ThumbnailUtils.createVideoThumbnail(item.fileName,MediaStore.Video.Thumbnails.MICRO_KIND);
						if (bmp == null) {
							if (tempBitmap == null)
								tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.main_category_record);
							item.bmp = tempBitmap;
						} else {
							item.bmp = bmp;
						}							
					}					
				} else {					
					item.bmp = Utility.GetThumbImage(item.fileName);
				}
				// Once per item, so onProgressUpdate refreshes the grid as each thumbnail arrives
				// rather than once at the end.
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

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_list);
        
        //得到分辨率
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        
        // A fresh list for each creation, which also becomes the list other screens see through
        // the static field.
        data = new ArrayList<MediaListItem>();
        handler = new MyHandler();
        
        btnBack=(Button) findViewById(R.id.back_btn);
        // One listener class serves both buttons and dispatches on the view id.
        btnBack.setOnClickListener(new OnClick());
       
        btnEdit=(Button) findViewById(R.id.menu_btn1);
        btnEdit.setOnClickListener(new OnClick());
        
        if (dlgBusy == null) {
			dlgBusy = new ProgressDialog(AcImageList.this);
			dlgBusy.setCancelable(false);
			dlgBusy.setTitle(getString(R.string.loading_list));
			dlgBusy.setMessage(getString(R.string.wait_list));
		}
		// Dismissed only by MyHandler on INIT_LIST or CREATE_FAILED. Both exits of LoadMediaData
		// send one of these.
		dlgBusy.show();
        LoadDataThread loadThread = new LoadDataThread();
        loadThread.start();
        
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		
		// adapter exists only after INIT_LIST, so a resume before loading ends does nothing; after
		// that, each resume turns the adapter's isEdit on, whereas MyHandler first sets it from
		// isEdit, which is false.
		if (adapter != null) {
			adapter.isEdit = true;
			adapter.notifyDataSetChanged();
		}
	}
    
    public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn://点击返回
				finish();
				break;
			case R.id.menu_btn1://点击编辑
				boolean isAnySelected = false;
				// Index i of adapter.isSelected is taken to be item i of data. The flags are
				// copied over before the delete task reads them.
				// adapter stays null when the folder could not be created; then nothing is selected.
				for (int i = 0; adapter != null && i < adapter.isSelected.length; i++) {
					Log.w("isSelected", i + "isSelected:" + adapter.isSelected[i]);					
					data.get(i).isSelected = adapter.isSelected[i];
					if (adapter.isSelected[i]) {
						isAnySelected = true;
					}
				}
				// Deletion runs only when at least one item is ticked; otherwise a hint toast is
				// shown and nothing changes.
				if (isAnySelected) {
					ImageDeleteTask deleteTask = new ImageDeleteTask();
					deleteTask.execute();
				} else {
					Toast.makeText(AcImageList.this,R.string.tips_select, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}

	}
	
	public void OpenMp4(String name) {
		// The viewer gets the full path in the "fileName" extra.
		Intent intent = new Intent(AcImageList.this, AcVideoPlayback.class);		
		intent.putExtra("fileName", name);
		System.out.println("发过去的的：：~~~！~"+name);
		startActivity(intent);	   
	}
	
	public void OpenImage(String name) {
		System.out.println("文件名："+name);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(name));
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);
	}
	
	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Images open AcImageViewer with the raw grid position and fromList, and the viewer
			// remaps that position after dropping videos; e.g. data [video, img, img] and tap 2
			// gives viewer position 1.
			if (!data.get(position).isVideo) {
				Intent intent = new Intent(AcImageList.this, AcImageViewer.class);				
				intent.putExtra("position", position);
				intent.putExtra("fromList", true);
				startActivity(intent);
				
			} else {
				OpenMp4(data.get(position).getFileName());
			}
		}
	}
    
    class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT_LIST) {
				// The handler was created on the UI thread in onCreate, so this runs there; the
				// adapter takes the current data reference.
				adapter = new ImageAdapter(AcImageList.this, data,width,height);
				if (data.size() == 0) {
					Toast.makeText(AcImageList.this, R.string.none_files, Toast.LENGTH_SHORT).show();
				}
				list = (GridView) findViewById(R.id.menu_gridView);
				list.setAdapter(adapter);
				
				list.setOnItemClickListener(new OnItemClick());
				adapter.setEdit(isEdit);
				dlgBusy.dismiss();
				// Thumbnails start only after the adapter is bound, since onProgressUpdate calls
				// it.
				final ImageLoadTask loadTask = new ImageLoadTask();
				loadTask.execute();
				
			} else if (msg.what == CREATE_FAILED) {
				Toast.makeText(AcImageList.this, "无法创建访问SD卡内容", Toast.LENGTH_SHORT).show();
				dlgBusy.dismiss();
			}
			super.handleMessage(msg);
		}
	}
    
    
    /**
     * Appends to data; reached from LoadMediaData, so on the worker thread during the first load.
     */
    public void AddPicture(Bitmap bmp, String fileName, String description, boolean isVideo) {
		MediaListItem item = new MediaListItem();
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = description;
		item.isVideo = isVideo;
		data.add(item);
	}
	
	public void LoadMediaData() {
		// Stops at once if the folder can't be made, with only CREATE_FAILED sent.
		if (!LocalFile.CreateDirectory(Config.UserImageDir)) {
			handler.sendEmptyMessage(CREATE_FAILED);
			return;
		}
		
		List<String> fileList = LocalFile.GetMatchExtFiles(Config.UserImageDir);
		for (int i = 0; i < fileList.size(); i++) {
			String fileName = fileList.get(i);
			// The description is the text after the last '/', e.g. "/dir/a.jpg" gives "a.jpg".
			AddPicture(null, fileName, fileName.substring(fileName.lastIndexOf("/") + 1), fileName.contains("mp4"));
		}
		// Message.obtain takes a message from the shared pool instead of allocating one.
		Message msg = Message.obtain();
		msg.what = INIT_LIST;
		handler.sendMessage(msg);
	}
    
    /**
     * Keeps the file scan off the UI thread for the first load; after a delete, onPostExecute
     * calls LoadMediaData on the UI thread instead.
     */
    class LoadDataThread extends Thread {
		@Override
		public void run() {
			LoadMediaData();
		}
	}
    
    /**
     * Linear scan with a case-insensitive path match; null when nothing matches.
     */
    public MediaListItem GetItemByName(String fileName) {
		for (int i = 0; i < data.size(); i++) {
			MediaListItem item = data.get(i);
			if (item.fileName.equalsIgnoreCase(fileName))
				return item;
		}
		return null;
	}
    
    /**
	 * 删除指定位置的文件
	 */
	public boolean delete(int pos) {
		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		return new File(data.get(pos).fileName).delete();
	}
	
	//删除图片
	public class ImageDeleteTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// Deletes by index while data is intact. The list is only cleared on the UI thread
			// afterwards. The result is false when any selected file stayed.
			boolean ok = true;
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).isSelected && !delete(i)) {
					ok = false;
				}
			}
			return ok;
		}

		@Override
		protected void onPreExecute() {
			// Made once and reused by later deletes in this activity.
			if (showProgress == null) {
				showProgress = new ShowProgress(AcImageList.this);
			}
			showProgress.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showProgress.dismiss();
			// A new list, as onCreate makes: the shown adapter keeps the old one, matching its
			// selection flags, until INIT_LIST replaces it.
			data = new ArrayList<MediaListItem>();
			Toast.makeText(AcImageList.this, getString(result ? R.string.delete_success : R.string.delete_failed),Toast.LENGTH_SHORT).show();
			// Rescans synchronously; its INIT_LIST builds a new adapter over the new list and
			// restarts thumbnail loading.
			LoadMediaData();
			super.onPostExecute(result);
		}
	}		

}
