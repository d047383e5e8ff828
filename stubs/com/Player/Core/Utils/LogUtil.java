// Stands in for the vendor SDK's error-log helper; writes to android.util.Log.
package com.Player.Core.Utils;

public class LogUtil {
	public static void LOGE(String msg) { android.util.Log.e("LogUtil", String.valueOf(msg)); }
}
