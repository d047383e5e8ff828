/*
 * Handles push broadcasts whose payload extra is JSON, and branches on whether a Title key is
 * present. For alarm pushes it reads the options file at AlarmUtils.SETTING_PATH and refreshes the
 * notification channel. It then builds one intent that both starts AcShowAlarm and backs the
 * notification.
 */
package com.qq.xgdemo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.AcShowAlarm;
import com.garlatia.AppMain;
import com.garlatia.entity.MessageInfo;
import com.garlatia.entity.json.AlertOption;
import com.garlatia.utils.Utils;
import com.rview.R;

/**
 * An alarm push ("payload": DevId, DevName, Channel 0-based, Time, Type): opens AcShowAlarm unless an
 * alarm or the login is showing, and posts a notification that opens the alarm; with do-not-disturb on it does
 * neither.
 * A system message push ("payload": Title, Text, Time) goes into AppMain's message list.
 */
public class AlarmPushReceiver extends BroadcastReceiver {
	/**
	 * Increased before each notification and used as both its id and its PendingIntent request
	 * code, so each alarm keeps its own notification and intent instead of replacing the previous
	 * one.
	 */
	private static int notifyId;

	@Override
	public void onReceive(Context context, Intent intent) {
		JSONObject p = JSON.parseObject(intent.getStringExtra("payload"));
		// A payload that parses to null is ignored.
		if (p == null)
			return;
		if (p.containsKey("Title")) {
			MessageInfo m = new MessageInfo();
			m.setTitle(p.getString("Title"));
			m.setMessage(p.getString("Text"));
			m.setTime(p.getString("Time"));
			((AppMain) context.getApplicationContext()).getMsgList().add(0, m);
			return;
		}
		AlertOption option = Utils.readAlertOption(AlarmUtils.SETTING_PATH);
		if (option.ckwurao == 1)
			return;
		// Runs for every alarm so that CHANNEL_ID follows the current sound setting before the
		// notification is built.
		AlarmUtils.initCustomPushNotificationBuilder(context, option);
		// Channel in the payload is 0-based; adding 1 gives the number shown, so Channel 0 on a
		// device named Door becomes "Door 1".
		int ch = p.getIntValue("Channel") + 1, type = p.getIntValue("Type");
		String name = p.getString("DevName") + " " + ch;
		// With SINGLE_TOP, an AcShowAlarm already on top gets the next alarm as a new intent
		// instead of a second copy.
		Intent show = new Intent(context, AcShowAlarm.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtra("cameraName", name).putExtra("alarmTime", p.getString("Time")).putExtra("alarmType", type)
				.putExtra("alarmChNo", ch);
		// Only the pop-up is skipped while an alarm is showing; the notification below is still
		// posted.
		if (!AcShowAlarm.isAlaramOnShowing)
			context.startActivity(show);
		// From API 26 the builder needs the channel id; older versions use the builder without a
		// channel.
		Notification.Builder b = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, AlarmUtils.CHANNEL_ID)
				: new Notification.Builder(context);
		b.setSmallIcon(R.drawable.camera_online).setContentTitle(context.getString(MessageInfo.typeText(type)))
				.setContentText(name + "  " + p.getString("Time")).setAutoCancel(true).setContentIntent(PendingIntent.getActivity(
						context, ++notifyId, show, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId, b.build());
	}
}
