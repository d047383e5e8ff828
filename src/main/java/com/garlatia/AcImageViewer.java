/*
 * Shows one image at a time, scaled to the screen width, with previous and next paging, touch
 * handling through Imagedeal, and delete. If a drawable was preset through the static setDrawable,
 * it is shown directly. Otherwise a background thread copies the non-video items from
 * AcImageList.data or FgImageList.data, decodes and scales the chosen image, and posts MESSAGE.
 * The handler then shows the bitmap on the UI thread and updates the page label. Paging and
 * deleting replace bitmap and post the same message, and onDestroy clears the static drawable,
 * stops deal and recycles the current bitmap.
 */
package com.garlatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlatia.entity.MediaListItem;
import com.garlatia.fragment.FgImageList;
import com.garlatia.utils.Imagedeal;
import com.garlatia.utils.LocalFile;
import com.garlatia.utils.Utility;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

public class AcImageViewer extends Activity implements View.OnTouchListener, View.OnClickListener{
	
	private ImageView  img;
	private Imagedeal deal;
	private Button last,next,back;
	private  float screenWidth; //获取屏幕的宽度
	private  int position = 0;//点击的第几张图片
	private TextView pageNumber;//图片的页数
	/**
	 * Never assigned, so it keeps the default 0, which is both sent and matched.
	 */
	private static int MESSAGE;//handler 标识的常量
	private Toast toast;
	private  List<MediaListItem>  data;
	private Bitmap bitmap;
	/**
	 * Static, so it outlives an instance until onDestroy clears it; when set before start,
	 * onCreate shows it and builds no list.
	 */
	private static Drawable drawable=null;
	/**
	 * Each MESSAGE shows bitmap, gets a fresh deal for img and sets the label, e.g. position 2 of
	 * 5 gives "3/5".
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==MESSAGE )
			{
				img.setImageBitmap(bitmap);
				deal=Imagedeal.getdeal(img);
				deal.isRealPlay = false;
				pageNumber.setText(position+1+"/"+data.size());	
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_viewer);
		// An index into the source list, videos included, until the loader thread remaps it.
		position=getIntent().getIntExtra("position", 0);
		img=(ImageView) this.findViewById(R.id.img);
		img.setOnTouchListener(this);
		pageNumber=(TextView) this.findViewById(R.id.number_photos);
		back=(Button) this.findViewById(R.id.back_btn);
		last=(Button) this.findViewById(R.id.last_photo);
		next=(Button) this.findViewById(R.id.next_photo);
		
		//对按钮绑定监听器
		last.setOnClickListener(this);
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);	
   	    screenWidth=metrics.widthPixels;//获取屏幕的宽度
		
		
		// Reused as a "please wait" hint whenever nothing is shown yet.
		toast=Toast.makeText(this,this.getResources().getString(R.string.wait_list), Toast.LENGTH_SHORT);
		if(drawable!=null)
		{
			img.setImageDrawable(drawable);
			deal=Imagedeal.getdeal(img);
			deal.isRealPlay = false;
		}else{
			toast.show();
			new Thread(){
				@Override
				public void run() {
					// If the chosen list is null, the thread stops and data stays null, so paging
					// and deleting do nothing.
					List<MediaListItem> mList=getIntent().getBooleanExtra("fromList", false) ? AcImageList.data : FgImageList.data;					
					if(mList==null)return;
					data=new ArrayList<MediaListItem>();
					//过滤掉视频，图片重新排列
					for(int i=0,j=0;i<mList.size();i++)
					{
						
						if(!mList.get(i).isVideo)
						{
							// Checked before the add, so j is this image's index in data.
							if(i==position) 
								position=j;
							if(data.add(mList.get(i)))
								j++;
						}
					}
					
					  bitmap=Utility.getBitmap(data.get(position).fileName);
					  // Keeps the aspect ratio using float division: screen 1080 and a 2000x1500
					  // image give 1080/2000*1500 = 810 pixels high.
					  bitmap=Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)(screenWidth/bitmap.getWidth()*bitmap.getHeight()), false);
					  Log.i("map", bitmap.getWidth()+";"+bitmap.getHeight());
					try {
						// Waits half a second before posting, while the wait toast stays up.
						sleep(500);
						handler.sendEmptyMessage(MESSAGE);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {	
		// Before an image is shown, a touch down re-shows the wait toast; after, touches on img go
		// to deal, and every event is consumed.
		if (img.getDrawable() == null && event.getAction() == MotionEvent.ACTION_DOWN) {
			if(toast!=null)toast.cancel();
			toast.show();
		} else if (img.getDrawable() != null && v.getId() == R.id.img) {
			deal.set(v, event);
		}
		return true;
	}
	
	
	public static Drawable getDrawable() {
		
		return drawable;
	}

	/**
	 * Takes effect only for a viewer created after the call, since onCreate reads it.
	 */
	public static void setDrawable(Drawable drawables) {
		drawable = drawables;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}    
	@Override
	protected void onDestroy() {
		// Cleared so the next viewer builds its own list instead of reusing this drawable.
		drawable=null;
		if(deal!=null)deal.stop();
		img.setImageDrawable(null);
		// Only the bitmap last assigned is recycled; those replaced by paging are just dropped.
		if(bitmap!=null) bitmap.recycle();
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.last_photo://上一页						
				Log.i("last_photo", "last_photo");
				lastPhoto();
				break;	
				
			case R.id.next_photo ://下一页	
				nextPhoto();
				Log.i("next_photo", "next_photo");
				break;
				
			case R.id.back_btn://返回
				finish();
				break;
		}		
	}
	
	/**
	 * 上一页
	 */
	public void lastPhoto(){
		// Wraps from the first image to the last. Nothing to page before the list is built and
		// its first image shown, or with a preset drawable.
		if(data==null||img.getDrawable()==null)return;
		if(position!=0)position--;
		else position=data.size()-1;
		
		// Decoding and scaling here run on the UI thread, unlike the first load.
		bitmap=Utility.getBitmap(data.get(position).fileName);
		bitmap=Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)(screenWidth/bitmap.getWidth()*bitmap.getHeight()), false);
		
		handler.sendEmptyMessage(MESSAGE);
		
		
		
	}
	
	/**
	 * 下一页
	 */
	public void nextPhoto(){
		// Wraps from the last image to the first; nothing to page before that as above.
		if(data==null||img.getDrawable()==null)return;
		if(position!=data.size()-1)position++;
		else position=0;
		
		bitmap=Utility.getBitmap(data.get(position).fileName);
		bitmap=Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)(screenWidth/bitmap.getWidth()*bitmap.getHeight()), false);
		
		handler.sendEmptyMessage(MESSAGE);
	}
	
	/**
	 * 删除图片
	 */
	public void deletePhotos(){
		// After confirmation, deletes the current file and drops it from data; the last remaining
		// image closes the viewer, otherwise index 0 shows the new first item and any other index
		// steps back one, e.g. size 3 at position 2 moves to 1.
		if(data!=null&&data.size()>0)
		{
			new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.delete))
			.setMessage(data.get(position).getFileName())
			.setPositiveButton(this.getResources().getString(R.string.positive), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(LocalFile.deleteFile(data.get(position).getFileName()))
					{
						
						if(data.size()==1)
						{
							Toast.makeText(AcImageViewer.this, R.string.none_files, Toast.LENGTH_SHORT).show();
							data.remove(position);
							bitmap=null;
							AcImageViewer.this.finish();
						}
						else
						{
							data.remove(position);
							if(position==0){
								
								bitmap=Utility.getBitmap(data.get(position).fileName);
								bitmap=Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)(screenWidth/bitmap.getWidth()*bitmap.getHeight()), false);

							}
							else{
								position--;
								bitmap=Utility.getBitmap(data.get(position).fileName);
								bitmap=Bitmap.createScaledBitmap(bitmap, (int)screenWidth, (int)(screenWidth/bitmap.getWidth()*bitmap.getHeight()), false);

							}							
						}								
						handler.sendEmptyMessage(MESSAGE);
					}					
				}
			}).setNegativeButton(this.getResources().getString(R.string.cancel), null).show();
			
		}
	}
	
	public void save(){
		
	}
	
}
