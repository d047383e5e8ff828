// Stands in for the vendor SDK's log helper; writes to android.util.Log.
package com.Player.Source;

import android.content.Context;
import android.util.Log;

public class LogOut {
	public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

	public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

	public static void IniteWriteLog(Context context, String path) { Log.i("LogOut", "log start " + (path == null ? "" : path)); }
}
