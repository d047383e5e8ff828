/*
 * Displays and edits one device channel's video and audio encoding settings for a main stream and
 * a sub stream. onCreate starts getData, which calls PlayerClient.CallCustomFunc with a JSON
 * request on a worker thread and posts the parsed result to handler. On GET_OK, handler stores
 * devCodeInfo and calls initData to fill the views. Each settings row opens a single-choice dialog
 * that changes either the M_ or the S_ fields of devCodeInfo, chosen by CurrentStream, and then
 * redraws. Save runs sendData, which sends both streams' values; on success the screen closes.
 */
package com.garlatia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.DevCodeInfo;
import com.garlatia.entity.DevCodeInfoRet;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.rview.R;

public class AcDevCode extends Activity implements View.OnClickListener {

	Activity con;
	private TextView titleName;
	private TextView tvCh;
	private TextView tv_stream;// 主码流 子码流
	private TextView tv_resolution;// 分辨率
	private TextView tv_frame;// 帧率 fps
	private TextView tv_image_quality;// 画面质量
	private TextView tv_audio;
	private String deviceName;

	private int iChNo;

	private String deviceId;

	private ShowProgress progressDialog;

	DevCodeInfo devCodeInfo;

	/**
	 * Index 0 holds the main stream label and index 1 the sub stream label; CurrentStream indexes
	 * this array.
	 */
	String[] StreamArray = new String[2];
	/**
	 * Resolution codes from the device are 1-based, so code n is shown as ResolutionArray[n - 1].
	 */
	String[] ResolutionArray;
	String[] AudioArray;
	String[] QualityArray;
	
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_1080P = 1;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_720P  = 2;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_D1    = 3;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_HD1   = 4;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_BCIF  = 5;

	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_CIF   = 6;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_QCIF  = 7;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_VGA   = 8;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_QVGA  = 9;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_SVCD  =10;

	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_QQVGA =11;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_SXVGA =12;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_UXGA  =13;
	public final int NPC_D_MON_CSD_VEDIO_RESOLUTION_960H  =14;
	
	
	/**
	 * Values for Message.what, handled in handler; a GET_OK message carries the DevCodeInfo in
	 * obj.
	 */
	public final int OK = 0;
	public final int ERROR = 1;
	public final int GET_OK = 2;
	public final int GET_ERROR = 3;
	public final int SET_OK = 4;
	public final int SET_ERROR = 5;

	
	/**
	 * 0 selects the main stream and 1 the sub stream; it decides which fields initData shows and
	 * which fields the dialogs change.
	 */
	int CurrentStream = 0;

	private AppMain appMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_code);
		con = this;
		// Defaults to channel 0 when the extra is missing.
		iChNo = getIntent().getIntExtra("iChNo", 0);
		StreamArray[0] = getString(R.string.maintype);
		StreamArray[1] = getString(R.string.subtype);
		ResolutionArray = getResources().getStringArray(R.array.resolution_type);
		AudioArray = getResources().getStringArray(R.array.toggle);
		QualityArray = getResources().getStringArray(R.array.quality);
		appMain = (AppMain) getApplicationContext();

		findViewById(R.id.layout_m_code_2).setOnClickListener(this);
		findViewById(R.id.layout_m_code_3).setOnClickListener(this);
		findViewById(R.id.layout_m_code_4).setOnClickListener(this);
		findViewById(R.id.layout_m_code_5).setOnClickListener(this);
		findViewById(R.id.layout_m_code_6).setOnClickListener(this);
		findViewById(R.id.btn_coding_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendData(iChNo);
			}
		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleName = (TextView) findViewById(R.id.tv_title);
		tvCh = (TextView) findViewById(R.id.tv_ch);
		tv_stream = (TextView) findViewById(R.id.tv_stream);
		tv_resolution = (TextView) findViewById(R.id.tv_resolution);
		tv_frame = (TextView) findViewById(R.id.tv_frame);
		tv_image_quality = (TextView) findViewById(R.id.tv_image_quality);
		tv_audio = (TextView) findViewById(R.id.tv_audio);
		// Only the stream label can be shown now; the other fields stay empty until the read
		// reaches GET_OK.
		tv_stream.setText(StreamArray[CurrentStream]);


		deviceName = getIntent().getStringExtra("deviceName");
		deviceId = getIntent().getStringExtra("currentId");
		progressDialog = new ShowProgress(this);
		// The call must come after progressDialog and deviceId are set, because getData shows the
		// dialog at once and its thread reads deviceId.
		getData(iChNo);

	}

	/**
	 * Asks the device for the channel's encoding settings. The request is Operation 2 with
	 * Request_Type 0 (read). If deviceId is empty, no request is sent and the read fails.
	 */
	public void getData(final int iChannelNo) {
		progressDialog.show();
		new Thread() {
			public void run() {

				if (!TextUtils.isEmpty(deviceId)) {

					PlayerClient playerClient=appMain.getPlayerclient();
					int iOperationNo=2;
					JSONObject data=new JSONObject();
					JSONObject value=new JSONObject();
					data.put("Operation", iOperationNo);
					data.put("Request_Type", 0);
					value.put("Channel", iChannelNo);
					data.put("Value", value);
					
					String string=data.toString();
					Log.d("CallCustomFunc","inputJson:"+string);
					// This blocking call runs off the UI thread; reads and writes use the same
					// command number, and Request_Type tells them apart, so a null reply counts as
					// a failure.
					byte[] returndata=playerClient.CallCustomFunc(deviceId,66051, string.getBytes());
					if (returndata!=null)
					{
						String retdata=new String(returndata);
						// trim removes leading and trailing characters up to a space, which
						// includes any NUL bytes, so the JSON parser gets only the text.
						retdata=retdata.trim();
						// 获得接口返回的jsonString
						Log.d("CallCustomFunc","CallCustomFunc:"+retdata);
						DevCodeInfoRet ret=JSON.parseObject(retdata, DevCodeInfoRet.class);
						if (ret!=null)
						{
							// Only Result 1 counts as success; ret.Value is passed on to handler
							// as the message object.
							if(ret.Result==1)
							{
								handler.sendMessage(Message.obtain(handler, GET_OK, ret.Value));
							}else {
								handler.sendEmptyMessage(GET_ERROR);
							}
						}else {
							handler.sendEmptyMessage(GET_ERROR);
						}
					}else {
						handler.sendEmptyMessage(GET_ERROR);
					}
				}else {
					handler.sendEmptyMessage(GET_ERROR);
				}

				// This has no effect, because the anonymous Thread has no Runnable target.
				super.run();
			};
		}.start();
	}

	/**
	 * Writes every main and sub stream setting in one request with Request_Type 1. Nothing is sent
	 * until a read has filled devCodeInfo; until then the save fails.
	 */
	public void sendData(final int channel) {
		progressDialog.show();
		new Thread() {
			public void run() {

				// devCodeInfo is read here on the worker thread, while dialogs change it on the UI
				// thread.
				if (!TextUtils.isEmpty(deviceId)&&devCodeInfo!=null) {
					PlayerClient playerClient=appMain.getPlayerclient();
					int iOperationNo=2;
					JSONObject data=new JSONObject();
					JSONObject value=new JSONObject();
					data.put("Operation", iOperationNo);
					data.put("Request_Type", 1);
					// The channel comes from the field iChNo; onCreate passes that same value in
					// as the channel argument.
					value.put("Channel", iChNo);
					// Both streams are always sent, so changes made to both the main and the sub
					// stream before saving go out in one request.
					value.put("M_Audio_Enable", devCodeInfo.M_Audio_Enable);
					value.put("M_Video_FrameRate", devCodeInfo.M_Video_FrameRate);
					value.put("M_Video_Quality", devCodeInfo.M_Video_Quality);
					value.put("M_Video_Resolution", devCodeInfo.M_Video_Resolution);
					value.put("S_Audio_Enable", devCodeInfo.S_Audio_Enable);
					value.put("S_Video_FrameRate", devCodeInfo.S_Video_FrameRate);
					value.put("S_Video_Quality", devCodeInfo.S_Video_Quality);
					value.put("S_Video_Resolution", devCodeInfo.S_Video_Resolution);
					
					data.put("Value", value);
					
					String string=data.toString();
					Log.d("CallCustomFunc",""+string);
					byte[] returndata=playerClient.CallCustomFunc(deviceId,66051, string.getBytes());
					if (returndata!=null)
					{
						String retdata=new String(returndata);
						retdata=retdata.trim();
						// 获得接口返回的jsonString
						Log.d("CallCustomFunc","CallCustomFunc:"+retdata);
						DevCodeInfoRet ret=JSON.parseObject(retdata, DevCodeInfoRet.class);
						if (ret!=null)
						{
							if (ret.Result==1)
							{
								handler.sendEmptyMessage(SET_OK);
								
							} 
							else 
							{
								handler.sendEmptyMessage(SET_ERROR);
							}
						} 
						else 
						{
							handler.sendEmptyMessage(SET_ERROR);
						}
					} 
					else 
					{
						handler.sendEmptyMessage(SET_ERROR);
					}
				}else {
					handler.sendEmptyMessage(SET_ERROR);
				}

				super.run();
			};
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_m_code_2:
			// Switching streams only changes which stored values are shown and edited; no new read
			// is sent to the device.
			new AlertDialog.Builder(this).setSingleChoiceItems(StreamArray, CurrentStream, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					CurrentStream = which;
					initData(CurrentStream);
					dialog.dismiss();
				}
			}).show();
			break;
		case R.id.layout_m_code_3:
			// The resolution list is picked by stream; if no data has been read or the list is
			// null, no dialog opens.
			if (devCodeInfo!=null&&(CurrentStream==0?devCodeInfo.M_Resolution_List:devCodeInfo.S_Resolution_List)!=null) 
			{
				if (CurrentStream==0) {
					final String resolution[]= new String[devCodeInfo.M_Resolution_List.length];
					//初始化分辨率等级
					for (int i = 0; i < devCodeInfo.M_Resolution_List.length; i++) {
						// List entries are 1-based codes; for example, the list {1, 3} gives the
						// labels ResolutionArray[0] and ResolutionArray[2].
						int index=devCodeInfo.M_Resolution_List[i]-1;
						resolution[i]=ResolutionArray[index];
					}
					// The current resolution is found by comparing labels; if it is not in the
					// list, the first item stays selected.
					int currentResolution=0;
					for (int i = 0; i < resolution.length; i++) {
						if (resolution[i].equals(ResolutionArray[devCodeInfo.M_Video_Resolution-1])) {
							currentResolution=i;
							break;
						}
					}
					
					new AlertDialog.Builder(this).setSingleChoiceItems(resolution, currentResolution, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// The chosen label is turned back into a code by searching the full
							// ResolutionArray, so the label at index 2 is stored as code 3.
							for (int i = 0; i < ResolutionArray.length; i++) {
								if (resolution[which].equals(ResolutionArray[i])) {
									// CurrentStream is read when the item is clicked, not when the
									// dialog opens.
									if (CurrentStream==0) {
										devCodeInfo.M_Video_Resolution=i+1;
									}else {
										devCodeInfo.S_Video_Resolution=i+1;
									}
									break;
								}
							}
							
							initData(CurrentStream);
							dialog.dismiss();
						}
					}).show();
				}else {
					// Same steps as the main stream branch, but using S_Resolution_List and
					// S_Video_Resolution.
					final String resolution[]= new String[devCodeInfo.S_Resolution_List.length];
					//初始化分辨率等级
					for (int i = 0; i < devCodeInfo.S_Resolution_List.length; i++) {
						int index=devCodeInfo.S_Resolution_List[i]-1;
						resolution[i]=ResolutionArray[index];
					}
					int currentResolution=0;
					for (int i = 0; i < resolution.length; i++) {
						if (resolution[i].equals(ResolutionArray[devCodeInfo.S_Video_Resolution-1])) {
							currentResolution=i;
							break;
						}
					}
					
					new AlertDialog.Builder(this).setSingleChoiceItems(resolution, currentResolution, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							for (int i = 0; i < ResolutionArray.length; i++) {
								if (resolution[which].equals(ResolutionArray[i])) {
									if (CurrentStream==0) {
										devCodeInfo.M_Video_Resolution=i+1;
									}else {
										devCodeInfo.S_Video_Resolution=i+1;
									}
									break;
								}
							}
							
							initData(CurrentStream);
							dialog.dismiss();
						}
					}).show();
				}
				
			}
			
			break;
		case R.id.layout_m_code_4:// 帧率
			if (devCodeInfo!=null) {
				// Frame rates are offered as the labels "1" to "25", and list position p means
				// rate p + 1.
				String[] frameNum = new String[25];
				for (int i = 0; i < frameNum.length; i++) {
					frameNum[i] = String.valueOf(i + 1);
				}
				int currentFrame=CurrentStream==0?devCodeInfo.M_Video_FrameRate:devCodeInfo.S_Video_FrameRate;
				
				// A stored rate of 15 checks position 14; a stored rate of 0 gives -1, which
				// leaves no item checked.
				new AlertDialog.Builder(this).setSingleChoiceItems(frameNum, currentFrame-1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if (CurrentStream==0) {
							devCodeInfo.M_Video_FrameRate=which+1;
						}else {
							devCodeInfo.S_Video_FrameRate=which+1;
						}
						
						initData(CurrentStream);
						dialog.dismiss();
					}
				}).show();
			}
			
			break;
		case R.id.layout_m_code_5:// 画面质量

			if (devCodeInfo!=null) {
				int currentQuality=CurrentStream==0?devCodeInfo.M_Video_Quality:devCodeInfo.S_Video_Quality;
				// Quality values are 1-based positions in QualityArray, so quality 2 checks
				// position 1.
				new AlertDialog.Builder(this).setSingleChoiceItems(QualityArray, currentQuality-1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (CurrentStream==0) {
							devCodeInfo.M_Video_Quality=which+1;
						}else {
							devCodeInfo.S_Video_Quality=which+1;
						}
						
						initData(CurrentStream);
						dialog.dismiss();
					}
				}).show();
			}
			
			
			break;
		case R.id.layout_m_code_6:
			if (devCodeInfo!=null) {
				
				boolean audio=CurrentStream==0?devCodeInfo.M_Audio_Enable:devCodeInfo.S_Audio_Enable;
				
				// AudioArray position 1 means enabled and position 0 means disabled, matching the
				// mapping in initData.
				new AlertDialog.Builder(this).setSingleChoiceItems(AudioArray, audio?1:0, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						if (CurrentStream==0) {
							devCodeInfo.M_Audio_Enable=which==1?true:false;
						}else {
							devCodeInfo.S_Audio_Enable=which==1?true:false;
						}
						
						initData(CurrentStream);
						dialog.dismiss();
					}
				}).show();
				
			}
			
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Both worker threads show the dialog before they start, so every reply message hides
			// it first.
			progressDialog.dismiss();
			switch (msg.what) {
			case OK:
				finish();
				break;
			case GET_OK:
				// obj is the Value of the reply that getData parsed; the views are then filled for
				// the stream chosen now.
				devCodeInfo=(DevCodeInfo) msg.obj;
				initData(CurrentStream);
				break;
			case GET_ERROR:
				Show.toast(con, R.string.get_failed);
				break;
			case SET_ERROR:
				Show.toast(con, R.string.set_fail);
				break;
			case SET_OK:
				Show.toast(con, R.string.set_ok);
				// The screen closes only after a save succeeds; after a failure it stays open so
				// the user can retry.
				finish();
				break;
			default:
				
				break;
			}
		}

	};

	//初始化数据
	void initData(int num)
	{
		// The stream label is always set, even before any data has arrived.
		tv_stream.setText(StreamArray[num]);
		if (devCodeInfo!=null) {
			// The channel is shown 1-based, so Channel 0 is displayed as "1".
			tvCh.setText(devCodeInfo.Channel+1+"");
			if (num==0) {
				// The stored codes are 1-based, so each one is reduced by one to index its label
				// array.
				tv_resolution.setText(ResolutionArray[devCodeInfo.M_Video_Resolution-1]);
				tv_frame.setText(devCodeInfo.M_Video_FrameRate+"");
				tv_image_quality.setText(QualityArray[devCodeInfo.M_Video_Quality-1]);
				tv_audio.setText(devCodeInfo.M_Audio_Enable?AudioArray[1]:AudioArray[0]);
			} else {
				tv_resolution.setText(ResolutionArray[devCodeInfo.S_Video_Resolution-1]);
				tv_frame.setText(devCodeInfo.S_Video_FrameRate+"");
				tv_image_quality.setText(QualityArray[devCodeInfo.S_Video_Quality-1]);
				tv_audio.setText(devCodeInfo.S_Audio_Enable?AudioArray[1]:AudioArray[0]);
			}
		}
		
	}

}
