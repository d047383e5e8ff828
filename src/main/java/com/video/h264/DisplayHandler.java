/*
 * Draws decoded video frames into an ImageView on the thread whose Looper this Handler is bound
 * to. A message with what 0 clears the view and recycles the bitmap, but only when PlayerCore sets
 * its clean flag. Any other message carries the frame width and height in arg1 and arg2. It
 * allocates or resizes bm for that size, copies pixels from pRGBBuffer under that buffer's lock,
 * and shows the result. A failed allocation recycles bm, stops the player on a background thread
 * and makes later frames wait before retrying.
 */
package com.video.h264;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class DisplayHandler extends Handler
{
	/**
	 * Set from outside. It must hold at least the byte count bm needs, or copyPixelsFromBuffer
	 * throws.
	 */
	public ByteBuffer  pRGBBuffer = null;
	public Bitmap bm;
	/**
	 * After a failed allocation, the count rises with each incoming frame until a retry is
	 * allowed.
	 */
	boolean outOfMemory = false;
	int     outOfMemoryCount = 0;
	/**
	 * The size bm was last allocated for, compared against each frame to detect a resolution
	 * change.
	 */
	private int cachedWidth = 352;
	private int cachedHeight = 288;
	/**
	 * Public copies of the latest message's size, taken before the 242-row adjustment.
	 */
	public int VideoWidth = 352, VideoHeight = 288;
	private PlayerCore playerCore;
	private ImageView imageView;

	public DisplayHandler(PlayerCore playerCore,ImageView imageView) {
		this.playerCore = playerCore;
		this.imageView = imageView;
	}

		@Override
		public void handleMessage(Message msg)
		{
			if( msg.what == 0){
				// When PlayerCore's flag is false, the last frame stays on screen.
				if(playerCore.bCleanLastView == false) return;
				if(imageView != null) imageView.setImageBitmap(null);
				if(imageView != null) imageView.postInvalidate();
				if (bm != null) {
					synchronized (bm) {
						if (!bm.isRecycled()) {
							bm.recycle();
							bm = null;
						}
					}
				}
			}
			else {
				int tmpVideoWidth = msg.arg1;
				int tmpVideoHeight = msg.arg2;

				// These are stored before validation, so even a rejected size is published.
				VideoWidth = tmpVideoWidth;
				VideoHeight = tmpVideoHeight;

				imageView.invalidate();

				// A height of 242 is treated as 240. With arg2 242, a bitmap outside DisplayMode 1
				// gets 240 rows, while DisplayMode 1 uses VideoHeight and keeps 242.
				if ( tmpVideoHeight == 242 ) {
					tmpVideoHeight = 240;
				}
				
				// A width or height outside 1..4500 ends handling of the frame without touching
				// bm.
				if ( tmpVideoWidth > 0 && tmpVideoHeight > 0  && tmpVideoWidth <= 4500 && tmpVideoHeight <= 4500)
				{

				}  else {
					Log.e("DisplayHandler","tmpVideoWidth Invalid or tmpVideoHeight Invalid");
					return;
				}
				try {
					if (bm == null) {
						// after an allocation failure, skip a number of frames before retrying
						if (outOfMemory) {
							outOfMemoryCount++;
							if (outOfMemoryCount < 10) {
								Log.e("BmpOutOfMemoryIndex", "BmpOutOfMemoryIndex is " + outOfMemoryCount);
								return;
							}
						}
						cachedWidth = tmpVideoWidth;
						cachedHeight = tmpVideoHeight;
						// DisplayMode 1 always uses RGB_565 at the unadjusted size. Otherwise
						// FMT_RGB 1 gives RGB_565 at 2 bytes per pixel and anything else gives
						// ARGB_8888 at 4, which sets how many bytes pRGBBuffer must supply.
						if (playerCore.DisplayMode == 1) {
							bm = Bitmap.createBitmap(VideoWidth, VideoHeight, Bitmap.Config.RGB_565);
						} else {
							if (playerCore.FMT_RGB == 1)
								bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight, Bitmap.Config.RGB_565);
							else
								bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight, Bitmap.Config.ARGB_8888);
						}
						outOfMemoryCount = 0;
						outOfMemory = false;
					} else if (!(tmpVideoWidth == cachedWidth && tmpVideoHeight == cachedHeight)) {
						synchronized (bm) {
							if (!bm.isRecycled()) {
								bm.recycle();
							}
							bm = null;
							RealeaseGC();
							cachedWidth = tmpVideoWidth;
							cachedHeight = tmpVideoHeight;
							Log.w("Draw....", "tmpVideoWidth is: " + tmpVideoWidth + " tmpVideoHeight is:" + tmpVideoHeight);
							if (playerCore.DisplayMode == 1) {
								bm = Bitmap.createBitmap(VideoWidth, VideoHeight, Bitmap.Config.RGB_565);
							} else {
								if (playerCore.FMT_RGB == 1)
									bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight, Bitmap.Config.RGB_565);
								else
									bm = Bitmap.createBitmap(tmpVideoWidth, tmpVideoHeight, Bitmap.Config.ARGB_8888);
							}
						}
					}
				} catch(java.lang.OutOfMemoryError  e) {
					Log.e("OutOfMemoryError", "Bitmap OutOfMemoryError.........");
					// Sets outOfMemory so that following frames go through the skip-and-retry path
					// above.
					try {
						if (bm != null) {
							synchronized (bm) {
								if (!bm.isRecycled()) {
									bm.recycle();
									Log.e("bm.recycle()", "bm.recycle()");
								}
								bm = null;
							}
						}
						imageView.setImageBitmap(null);
						StopPlayerCore();
						RealeaseGC();
						outOfMemory = true;
						return;
					} catch (Exception ce) {
						ce.printStackTrace();
					}
					// Reached only when the cleanup itself threw; the frame then continues with
					// whatever bm holds.
					e.printStackTrace();
				}


				if( pRGBBuffer == null) return;

				synchronized (pRGBBuffer) {
					if(pRGBBuffer == null) return;
					((Buffer) pRGBBuffer).position(0);
					if (bm != null && pRGBBuffer != null)
						bm.copyPixelsFromBuffer(pRGBBuffer);
				}

				if(bm!=null) {
					synchronized (bm)
					{
						// The frame is shown only while bm is live and playerCore.ThreadisTrue is
						// true.
						if( bm.isRecycled() == false && playerCore.ThreadisTrue == true) {
							imageView.setImageBitmap(bm);
						}
					}
				}
			}
		}

	/**
	 * Requests garbage collection on a new thread so the handler thread is not blocked; the 100 ms
	 * sleep only delays that thread's end.
	 */
	public void RealeaseGC()
	{
		new Thread(new Runnable(){
			@Override
			synchronized public void run() {
				try{
					Log.e("ThreadRealeaseGC", "ThreadRealeaseGC run");
					System.gc();
					Thread.sleep(100);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Calls playerCore.Stop() on a new thread so handleMessage returns without waiting; exceptions
	 * are only printed.
	 */
	public void StopPlayerCore() {
		new Thread(new Runnable() {
			@Override
			synchronized public void run() {
				try {
					Log.e("ThreadStopPlayerCore", "ThreadStopPlayerCore run");
					playerCore.Stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


}
