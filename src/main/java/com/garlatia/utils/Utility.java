/*
 * Static helpers for storage and locale checks, traffic totals, thumbnails, permission status, the
 * current time, and HTTP downloads of text or pictures. isDayOrMonthFirstStart folds the traffic
 * counter held by AppMain into day, month and history totals in the settings file. The network
 * helpers share download, which blocks, so they belong off the main thread.
 */
package com.garlatia.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.Player.Source.TDateTime;
import com.garlatia.AppMain;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utility {

	public static boolean isSDCardAvaible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isZh(Context context) {
		return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	public static boolean isDe(Context context) {
		return "de".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	/**
	 * Adds the traffic counted since the last start to the stored totals: the day total restarts on
	 * a new day, the month total on a new month, the history total keeps adding.
	 */
	public static void isDayOrMonthFirstStart(Context context) {
		String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		// On a first run last_start defaults to today, so the stored day total, zero by default,
		// is kept.
		String last = SharedPrefsUtil.prefs(context).getString("last_start", today);
		long count = 0;
		if (context.getApplicationContext() instanceof AppMain) {
			AppMain app = (AppMain) context.getApplicationContext();
			count = app.getDataCount();
			// The counter is reset after reading so the same traffic is not added again on the
			// next call.
			app.setDataCount(0);
		}
		long day = last.equals(today) ? SharedPrefsUtil.getLongValue(context, "day_data", 0) : 0;
		// Same month when last_start begins with today's yyyyMM; a last start in the previous
		// month resets both day and month, one earlier today keeps both.
		long month = last.startsWith(today.substring(0, 6)) ? SharedPrefsUtil.getLongValue(context, "month_data", 0) : 0;
		SharedPrefsUtil.prefs(context).edit().putString("last_start", today).putLong("day_data", day + count)
				.putLong("month_data", month + count)
				.putLong("history_data", SharedPrefsUtil.getLongValue(context, "history_data", 0) + count).apply();
	}

	public static Bitmap GetThumbImage(String path) {
		return decode(path, 160);
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	private static Bitmap decode(String path, int minSide) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// The bounds-only pass fills outWidth and outHeight without decoding pixels.
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = 1;
		// Doubles the sample while the shorter side would stay at least minSide: 1000x800 with 160
		// gives sample 4, decoding 250x200.
		while (Math.min(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= minSide)
			o.inSampleSize *= 2;
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	/** 1 granted, 0 not granted but requestable, -1 not declared by the app. */
	public static int PermissionCheck(Context context, String permission) {
		if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
			return 1;
		try {
			String[] asked = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			// Permissions listed in the manifest but not granted give 0.
			return asked != null && Arrays.asList(asked).contains(permission) ? 0 : -1;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static String GetCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static TDateTime GetCurrentTime1() {
		Calendar c = Calendar.getInstance();
		TDateTime t = new TDateTime();
		t.iYear = c.get(Calendar.YEAR);
		t.iMonth = c.get(Calendar.MONTH) + 1;
		t.iDay = c.get(Calendar.DAY_OF_MONTH);
		t.iHour = c.get(Calendar.HOUR_OF_DAY);
		t.iMinute = c.get(Calendar.MINUTE);
		t.iSecond = c.get(Calendar.SECOND);
		return t;
	}

	private static byte[] download(String url) throws Exception {
		URLConnection con = new URL(url).openConnection();
		con.setConnectTimeout(5000);
		con.setReadTimeout(10000);
		try (InputStream in = con.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	/** Body of a GET, "" on any failure. */
	public static String getJasonString(String url) {
		try {
			// Decodes the body as UTF-8; any exception, including the 5 s connect and 10 s read
			// timeouts, gives an empty string.
			return new String(download(url), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/** Picture at url scaled down by powers of two to at most maxNumOfPixel pixels; null on failure. */
	public static Bitmap loadImageFromNetwork(String url, int maxNumOfPixel) {
		try {
			byte[] data = download(url);
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			// Data that is not a picture leaves outWidth non-positive.
			if (o.outWidth <= 0)
				return null;
			o.inSampleSize = 1;
			// The sample doubles until the pixel count over its square fits: 4000x3000 with a
			// 1,000,000 limit gives 4, decoding 1000x750; long math keeps large images from
			// overflowing int.
			while ((long) o.outWidth * o.outHeight / ((long) o.inSampleSize * o.inSampleSize) > maxNumOfPixel)
				o.inSampleSize *= 2;
			o.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, o);
		} catch (Exception e) {
			return null;
		}
	}
}
