// Stands in for a simulated camera's sensor: computed pictures (channel colour, PTZ-shifted grid, moving bar, time stamp).
package com.Player.Core;

import android.graphics.Bitmap;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FrameMaker {
	/** 3x5 glyphs of "0123456789:- ", bit 14 = top left */
	private static final int[] FONT = {0x7b6f, 0x2c97, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7249, 0x7bef, 0x7bcf, 0x410, 0x1c0, 0};

	public static Bitmap frame(FakeDevices.Device d, int channelIndex, int width, int height, long timeMillis) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.setPixels(pixels(null, d, channelIndex, width, height, timeMillis, null), 0, width, 0, 0, width, height);
		return b;
	}

	/** ARGB pixels into p (reused when big enough); ptz = {pan, tilt, zoom, focus, iris} or null. */
	static int[] pixels(int[] p, FakeDevices.Device d, int ch, int w, int h, long t, long[] ptz) {
		if (p == null || p.length != w * h) p = new int[w * h];
		long x = Recordings.mix(Recordings.key(d) * 31L + ch);
		int light = ptz == null ? 0 : (int) ptz[4] * 4, cell = ptz == null ? 48 : 48 + (int) ptz[2];
		int pan = ptz == null ? 0 : (int) ptz[0], tilt = ptz == null ? 0 : (int) ptz[1];
		int[] c = new int[2];
		for (int i = 0; i < 2; i++) {
			int k = light - i * 28;
			c[i] = 0xFF000000 | clampByte(60 + (int) (x & 0xFF) % 140 + k) << 16 | clampByte(60 + (int) (x >>> 8 & 0xFF) % 140 + k) << 8 | clampByte(60 + (int) (x >>> 16 & 0xFF) % 140 + k);
		}
		int bar = (int) (t / 20 % w), bw = Math.max(2, w / 40);
		for (int y = 0; y < h; y++) {
			int ry = Math.floorDiv(y + tilt, cell);
			for (int i = 0; i < w; i++)
				p[y * w + i] = i >= bar && i < bar + bw ? 0xFFFFFFFF : c[(ry + Math.floorDiv(i + pan, cell)) & 1];
		}
		String s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
		int sc = Math.max(1, h / 90), x0 = 2 * sc;
		fill(p, w, h, x0 - sc, x0 - sc, s.length() * 4 * sc + sc, 7 * sc, 0xFF000000);
		for (int i = 0; i < s.length(); i++) {
			int g = FONT["0123456789:- ".indexOf(s.charAt(i))];
			for (int b = 0; b < 15; b++)
				if ((g >> (14 - b) & 1) != 0) fill(p, w, h, x0 + (i * 4 + b % 3) * sc, x0 + b / 3 * sc, sc, sc, 0xFFFFFFFF);
		}
		return p;
	}

	private static int clampByte(int v) {
		return Math.max(0, Math.min(255, v));
	}

	private static void fill(int[] p, int w, int h, int x, int y, int fw, int fh, int c) {
		for (int j = Math.max(0, y); j < Math.min(h, y + fh); j++)
			for (int i = Math.max(0, x); i < Math.min(w, x + fw); i++) p[j * w + i] = c;
	}
}
