/*
 * openPush has to run first. It moves SETTING_PATH from the temp folder to the app's files folder,
 * starts the push client, records its client id and sets up the channel from the saved options.
 * AlarmPushReceiver calls initCustomPushNotificationBuilder again for each alarm, so CHANNEL_ID
 * follows the sound setting.
 */
package com.qq.xgdemo.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.garlatia.entity.json.AlertOption;
import com.garlatia.utils.Utils;
import com.igexin.sdk.PushManager;
import com.rview.R;

import java.io.File;

/** Alarm push glue: starts the push client, keeps its client id, the alarm options file and the notification channel. */
public class AlarmUtils {
	public static String GETUI_CID = "";
	/**
	 * A temp-folder path until openPush replaces it; reads before then go to that file.
	 */
	public static String SETTING_PATH = new File(System.getProperty("java.io.tmpdir"), "setting.dat").getPath();
	/** Notification channel for alarm notifications: with or without sound (AlertOption.ckVioce). */
	public static String CHANNEL_ID = "alarm_sound";

	public static void openPush(Context context) {
		Context app = context.getApplicationContext();
		SETTING_PATH = new File(app.getFilesDir(), "setting.dat").getPath();
		PushManager.getInstance().initialize(app);
		// Holds whatever getClientid returns at this moment; nothing here refreshes it later.
		GETUI_CID = PushManager.getInstance().getClientid(app);
		initCustomPushNotificationBuilder(app, Utils.readAlertOption(SETTING_PATH));
	}

	public static void initCustomPushNotificationBuilder(Context context, AlertOption option) {
		// A null option counts as sound on; any ckVioce other than 1 means silent.
		boolean sound = option == null || option.ckVioce == 1;
		// Separate ids for sound and silence, because the sound of an existing channel can't be
		// changed by the app; switching ids makes the new setting take effect.
		CHANNEL_ID = sound ? "alarm_sound" : "alarm_silent";
		// Before API 26 only CHANNEL_ID is set and no channel is created.
		if (Build.VERSION.SDK_INT < 26)
			return;
		NotificationChannel ch = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
		// Clearing the sound makes the silent channel play nothing.
		if (!sound)
			ch.setSound(null, null);
		// Creating a channel id that already exists is allowed and keeps the channel's first
		// settings.
		context.getSystemService(NotificationManager.class).createNotificationChannel(ch);
	}
}
