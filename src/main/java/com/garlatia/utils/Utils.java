/*
 * Static helpers for the app: a phone subscriber id with a stored random fallback, the app version
 * name, the alarm option file stored as JSON, a Java-serialized NodeMemory file, the alarm push
 * check and a QR code bitmap. readAlertOption and writeAlertOption share the same two JSON keys.
 * writeAlertOption and writeNodeMemory create missing parent folders before they write. Failures
 * are swallowed: readers fall back to defaults, an empty string or null, and writers only print
 * the stack trace.
 */
package com.garlatia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.Player.Source.TAlarmSetInfor;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlatia.entity.NodeMemory;
import com.garlatia.entity.json.AlertOption;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

public class Utils {

	/** Subscriber id of the phone; without one, an id made once for this install. */
	public static String getImsi(Context context) {
		String id = null;
		// getSubscriberId can throw, for example without the phone-state permission; the catch
		// leaves id null so the stored fallback is used.
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(id)) {
			id = SharedPrefsUtil.prefs(context).getString("imsi", null);
			if (id == null) {
				// The unsigned shift clears the sign bit so the remainder is never negative;
				// modulo 10^15 keeps at most 15 digits and %015d pads with zeros, so 42 becomes
				// 000000000000042 and the id is always 15 digits long.
				id = String.format(Locale.US, "%015d", (new Random().nextLong() >>> 1) % 1000000000000000L);
				// Stored so later calls return the same id; a new one is made only while the
				// preference is absent.
				SharedPrefsUtil.prefs(context).edit().putString("imsi", id).apply();
			}
		}
		return id;
	}

	/**
	 * Returns an empty string when the package info can't be read or has no versionName.
	 */
	public static String getVersionName(Context context) {
		try {
			String v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return v == null ? "" : v;
		} catch (Exception e) {
			return "";
		}
	}

	/** Defaults (no do-not-disturb, sound on) for whatever the file does not hold. */
	public static AlertOption readAlertOption(String path) {
		AlertOption o = new AlertOption();
		o.ckwurao = 0;
		o.ckVioce = 1;
		try {
			// A missing file or unreadable JSON is caught and leaves both defaults. Each key is
			// applied only if present, so a file holding only ckVioce still gets ckwurao 0.
			JSONObject j = JSON.parseObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
			if (j.containsKey("ckwurao"))
				o.ckwurao = j.getIntValue("ckwurao");
			if (j.containsKey("ckVioce"))
				o.ckVioce = j.getIntValue("ckVioce");
		} catch (Exception e) {
		}
		return o;
	}

	public static void writeAlertOption(AlertOption o, String path) {
		JSONObject j = new JSONObject();
		j.put("ckwurao", o.ckwurao);
		j.put("ckVioce", o.ckVioce);
		// Writes the same two keys that readAlertOption looks for and replaces the whole file.
		write(j.toJSONString().getBytes(StandardCharsets.UTF_8), path);
	}

	/**
	 * Creates missing parent folders, then overwrites the file; errors are only printed, so
	 * callers get no sign of failure.
	 */
	private static void write(byte[] data, String path) {
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeNodeMemory(NodeMemory memory, String path) {
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		// Java serialization, so readNodeMemory can only read the file back as the same NodeMemory
		// class; a write error is printed and the file may be left partial.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(memory);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** null when nothing readable was saved. */
	public static NodeMemory readNodeMemory(String path) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			// Any failure, such as a missing file, a class mismatch or a bad stream, comes back as
			// null.
			return (NodeMemory) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/** Whether the device's alarms are pushed to this phone: push set on the device and this phone has a push client. */
	public static boolean showIfNotify(Context context, TAlarmSetInfor info) {
		// bIfSetAlarm must be exactly 1; a null info or an empty push client id gives false.
		return info != null && info.bIfSetAlarm == 1 && !TextUtils.isEmpty(PushManager.getInstance().getClientid(context));
	}

	/** QR code of text, null on failure. */
	public static Bitmap createImage(String text) {
		try {
			// Fixed at 400x400 pixels; the hint makes the writer encode the text as UTF-8.
			int size = 400;
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			int[] px = new int[size * size];
			// Row-major copy: module (x, y) goes to index y*400+x, so (3, 1) lands at 403; set
			// modules are black and the rest white.
			for (int y = 0; y < size; y++)
				for (int x = 0; x < size; x++)
					px[y * size + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
			return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			// An encoding error, such as text too long for a QR code, gives null.
			return null;
		}
	}
}
