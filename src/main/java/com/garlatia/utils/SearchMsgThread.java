/*
 * Fetches the cloud alarm list, turns each alarm into a MessageInfo named after its matching
 * device, and stores the result on the application object and in a local XML record. execute shows
 * a progress dialog and starts the query. Its handler calls querySuccess, then reports the
 * new-alarm count and closes the dialog. querySuccess restores each alarm's "new" flag from the
 * saved record, recounts new alarms and rewrites the file. For alarms with cloud images,
 * queryImgByIds fetches their URLs in one batch and notifies the image listener after filling them
 * in.
 */
package com.garlatia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Player.web.response.AlarmInfo;
import com.Player.web.response.CloudFiles;
import com.Player.web.response.ResponseBatchQueryFileUrl;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.websocket.ClientCore;
import com.garlatia.AppMain;
import com.garlatia.FgAlertEvent;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.Show;
import com.garlatia.ui.component.ShowProgress;
import com.rview.R;

import java.util.ArrayList;
import java.util.List;

public class SearchMsgThread {

	private AppMain appMain;
	/**
	 * Count of alarms still flagged new after the last successful query, passed as the second
	 * argument to showNumber.
	 */
	int newAlarmNumber = 0;
	private ArrayList<MessageInfo> alarmlist;
	Context context;
	ShowProgress sp;
	FgAlertEvent.ShowMsgNumberListener showNumber;
	OnQryImgListener qryImgListener;
	public static String ALARM_FILE_PATH = "AlarmList.xml";
	String customID;
	
	public SearchMsgThread(Context context, FgAlertEvent.ShowMsgNumberListener showNumber
			, OnQryImgListener qryImgListener){
		appMain = (AppMain) context
				.getApplicationContext();
		this.showNumber = showNumber;
		this.qryImgListener = qryImgListener;
		// The static path is reassigned by every constructor, so all instances share the last
		// value, placed beside the app's files directory.
		ALARM_FILE_PATH = context.getFilesDir().getParent() + "//AlarmList.xml";
		this.context = context;
		customID = context.getResources().getString(R.string.custom_name);
	}
	
	@SuppressLint("HandlerLeak")
	public void execute(){
		sp = new ShowProgress(context);
		sp.show();
		alarmlist = new ArrayList<MessageInfo>();
		// The no-argument Handler binds to the calling thread's Looper, so execute must be called
		// from a thread that has one, normally the UI thread.
		ClientCore.getInstance().queryAlarmList(new Handler() {

			public void handleMessage(Message msg) {
				ResponseQueryAlarm response = (ResponseQueryAlarm) msg.obj;
				if (response != null && response.h != null) {
					// Any header code other than 200 is only logged, yet the count left from an
					// earlier query is still reported below.
					if (response.h.e == 200) {
						querySuccess(response);
					} else {
						Log.e("queryAlarm", " 查询报警失败!code=" + response.h.e);
					}
				} else {
					Log.e("queryAlarm", " 查询报警失败! error=" + msg.what);
				}
				if(showNumber != null){
					showNumber.showNumber(0, newAlarmNumber);
				}
				sp.dismiss();
				super.handleMessage(msg);
			}

		});
	}
	
	@SuppressLint("HandlerLeak")
	public void queryImgByIds(final List<String> ids, final List<MessageInfo> alarmBeanList){
		// An empty id list sends no request, so onImgSuccess is not called in that case.
		if(ids.size()>0){
			ClientCore.getInstance().batchCloudQueryFileURL(StreamData.CustomName, StreamData.UserName, 
					ids.toArray(new String[] {}), 0, 1, new Handler(){
				@Override
				public void handleMessage(Message msg) {
					ResponseBatchQueryFileUrl response = (ResponseBatchQueryFileUrl) msg.obj;
					if(response != null && response.h != null){
						if(response.h.e == 200){
							// attach the returned image URLs to the matching alarms
							for(CloudFiles files:response.b.file_list){
								for(MessageInfo info:alarmBeanList){
									// The inner loop does not break, so every alarm sharing a link
									// image id gets the URL.
									if(files.file_id != null && files.file_id.equals(info.getLink_img_id())){
										info.setAlarm_small_image(files.url);
									}
								}
							}
							if(qryImgListener != null){
								qryImgListener.onImgSuccess();
							}
						}
					}
				}
			});
		}
	}


	void querySuccess(ResponseQueryAlarm response) {
		alarmlist.clear();
		AlarmInfo[] alarm = response.b.alarms;
		if (alarm != null) {
			for (int i = 0; i < alarm.length; i++) {
				Log.d("AlarmTest", "alarm["+i+"] = "+alarm[i].toString());
				MessageInfo info = new MessageInfo(context, alarm[i]);
				List<PlayNode> nodeList = appMain.getNodeList();
				if (nodeList != null) {
					for (int j = 0; j < nodeList.size(); j++) {
						PlayNode playNode = nodeList.get(j);

						// The alarm takes the name of the first node whose non-empty device id
						// equals the alarm's dev_id.
						if (!TextUtils.isEmpty(playNode.node.sDevId)) {
							if (playNode.node.sDevId.equals(alarm[i].dev_id)) {
								info.setName(playNode.getName());
								break;
							}
						}
						
					}
					info.setLink_img_id(alarm[i].link_img_id);
					Log.i("pushtest","querySuccess msg.small_img = "+info.getAlarm_small_image());
					alarmlist.add(info);
				}
			}
			if(alarmlist.size()>0 && alarm.length > 0){
				List<String> ids = new ArrayList<String>();
				for (AlarmInfo a:alarm) {
					// Only alarms with file_source_type 1 and a non-empty link image id are
					// queried for images.
					if(a.file_source_type == 1){
						if(!TextUtils.isEmpty(a.link_img_id)){
							ids.add(a.link_img_id);
						}
					}
				}
				queryImgByIds(ids, alarmlist);
			}
		}
		// carry over the "new" flag from the locally saved records
		List<MessageInfo> listMsg = ReadRecord
				.readEventRecord(ALARM_FILE_PATH);
		for (int j = 0; j < listMsg.size(); j++) {
			MessageInfo infolocal = listMsg.get(j);
			for (int k = 0; k < alarmlist.size(); k++) {
				MessageInfo alarmnew = alarmlist.get(k);
				// Records are matched by alarm id. Saved records absent from the new list are
				// dropped when the file is rewritten below.
				if (infolocal.getAlarmId().equals(alarmnew.getAlarmId())) {
					alarmnew.setNew(infolocal.isNew());
					break;
				}
			}
		}
		// The count restarts from zero on each query, e.g. five alarms with two flagged new give
		// 2.
		if (newAlarmNumber > 0) {
			newAlarmNumber = 0;
		}
		for (MessageInfo m : alarmlist)
			if (m.isNew())
				newAlarmNumber++;
		SaveRecord.saveEventXml(ALARM_FILE_PATH, alarmlist);
		// An empty result keeps the application's previous alarm list and only shows a toast.
		if (alarmlist.size() > 0) {
			appMain.setAlarmList(alarmlist);
		} else {
			Show.toast(context, R.string.nodataerro);
		}
	}
	
	public interface OnQryImgListener{
		void onImgSuccess();
	}
}
