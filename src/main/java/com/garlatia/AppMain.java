/*
 * Holds application-wide state shared by the app's screens: the player client, the signed-in user,
 * the device node list, message and alarm lists, a theme value, a data counter and a log-writing
 * thread. onCreate creates the client core, log thread, player client and empty node, message and
 * alarm lists, and it runs before any activity, so those getters return non-null lists from the
 * start. Node, message, player and user accessors are synchronized on the application object; the
 * alarm, theme, counter and log accessors are not. Node lists are filtered to cameras and DVRs on
 * the way in and regrouped for display by getDvrAndCamera.
 */
package com.garlatia;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.web.websocket.ClientCore;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.PlayNode;
import com.garlatia.entity.UserInfo;
import com.garlatia.utils.CommonData;
import com.garlatia.utils.WriteLogThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppMain extends Application {

	private UserInfo userInfo;
	
	private ArrayList<MessageInfo> msgList, alarmList;

	private List<PlayNode> NodeList;
	
	private PlayerClient playerClient;
	
	private boolean isReceive;
	
	private long dataCount = 0;
	
	private int themeStyle = 0;
	
	private ClientCore clientCore;
	
	private WriteLogThread writeLogThread;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		clientCore = ClientCore.getInstance();
		// A static flag on ClientCore, so it applies to every user of that class, not just this
		// instance.
		ClientCore.isSuportLocalAlarmPush = true;
		writeLogThread = new WriteLogThread();
		playerClient = new PlayerClient();
		NodeList = new ArrayList<PlayNode>();
		msgList = new ArrayList<MessageInfo>();
		this.setAlarmList(new ArrayList<MessageInfo>());
		super.onCreate();
	}


	/**
	 * Returns the external storage root as a string only when its state is mounted, otherwise
	 * null.
	 */
	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();
		}
		return sdDir == null ? null : sdDir.toString();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		Log.w("Application", "Application destroy");
		super.onTerminate();
	}

	/**
	 * On API 14 and up, returns true when any process of foreground importance lists this package.
	 * Below 14, returns true when the top activity of the most recent task belongs to this
	 * package. The loop keeps scanning after a match, which does not change the result.
	 */
	public boolean isAppForeground(Context ctx) {  
		boolean isAppRunning = false;  
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);  
		if (Build.VERSION.SDK_INT >= 14) {
			List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();  
			// true if a foreground process carries this package
			for (RunningAppProcessInfo appProcess : appProcesses) {  
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
					String[] activeProcesses = appProcess.pkgList;
					for (String activeProcess : activeProcesses) {  
						if (activeProcess.equals(ctx.getPackageName())) {  
							isAppRunning = true;  
						}  
					}  
				}  
			}  
		} else {  
			// get top activity information
			List<RunningTaskInfo> tasks = am.getRunningTasks(1);  
			ComponentName topActivity = tasks.get(0).topActivity;  
			if (topActivity.getPackageName().equals(ctx.getPackageName())) {  
				isAppRunning = true;  
			}  
		}  
		return isAppRunning;  
	} 

	/**
	 * 获取主题
	 */
	public int getThemeStyle() {
		return themeStyle;
	}

	/**
	 * 设置当前系统主题
	 */
	public void setThemeStyle(int themeStyle) {
		this.themeStyle = themeStyle;
	}
	
	/**
	 * Returns the live list, not a copy; the lock covers only reading the reference, so callers
	 * iterate it unguarded.
	 */
	public synchronized List<PlayNode> getNodeList() {
		return NodeList;
	}

	/**
	 * Builds a display order in which each DVR is followed at once by its camera children when the
	 * DVR's isExanble flag is set. Cameras with an empty or null parent id are added where they
	 * sit. Cameras with a parent id appear only beneath an expanded DVR. Example: [D1 expanded, C1
	 * with parent D1, C2 with no parent] gives [D1, C1, C2]; with D1 collapsed it gives [D1, C2].
	 */
	public synchronized List<PlayNode> getDvrAndCamera() {
		List<PlayNode> list = new ArrayList<PlayNode>();
		for (int i = 0; i < NodeList.size(); i++) {
			PlayNode node = NodeList.get(i);
			if (node.IsDvr()) {
				list.add(node);

				if (node.isExanble) {
					for (int j = 0; j < NodeList.size(); j++) {
						PlayNode node1 = NodeList.get(j);
						if (node1.getParentId().equals(node.getNode().dwNodeId)
								&& node1.isCamera()) {
							// Marks the shared node object itself, so the flag stays set on it
							// after this call returns.
							node1.parentIsDvr = true;
							list.add(node1);
						}
					}

				}

			} else if (node.isCamera()) {

				if (TextUtils.isEmpty(node.getParentId())) {
					list.add(node);
				}
			}

		}
		return list;
	}

	public synchronized List<PlayNode> getAllChildNodeList() {
		return CommonData.GetAllChildren(NodeList);
	}
	
	/**
	 * The parameter shadows the field, so the loop reads the argument. It keeps only cameras and
	 * DVRs, in order, in a new list. The caller's list is not stored, so later changes to it are
	 * not seen here.
	 */
	public synchronized void setNodeList(List<PlayNode> NodeList) {
		List<PlayNode> list = new ArrayList<PlayNode>();
		for (int i = 0; i < NodeList.size(); i++) {
			if (NodeList.get(i).isCamera() || NodeList.get(i).IsDvr()) {
				list.add(NodeList.get(i));
			}

		}
		this.NodeList = list;
	}

	public synchronized ArrayList<MessageInfo> getMsgList() {
		return msgList;
	}

	public synchronized void setMsgList(ArrayList<MessageInfo> msgList) {
		this.msgList = msgList;
	}

	public synchronized PlayerClient getPlayerclient() {
		return playerClient;
	}

	/**
	 * After this, getPlayerclient returns null until setPlayerclient is called.
	 */
	public synchronized void releaseClient() {
		playerClient = null;
	}

	public synchronized void setPlayerclient(PlayerClient playerClient) {
		this.playerClient = playerClient;
	}

	public synchronized UserInfo getUserInfo() {
		return userInfo;
	}

	public synchronized void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setAlarmList(ArrayList<MessageInfo> alarmList) {
		this.alarmList = alarmList;
	}

	public ArrayList<MessageInfo> getAlarmList() {
		return alarmList;
	}

	public long getDataCount() {
		return dataCount;
	}

	public void setDataCount(long dataCount) {
		this.dataCount = dataCount;
	}

	public WriteLogThread getWriteLogThread() {
		return writeLogThread;
	}

	public void setWriteLogThread(WriteLogThread writeLogThread) {
		this.writeLogThread = writeLogThread;
	}

	public void setClientCore(ClientCore clientCore) {
		this.clientCore = clientCore;
	}
	

}
