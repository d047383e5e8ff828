// Stands in for the recordings on a simulated device's disk (shared by the vendor SDK's player, search and download stand-ins).
package com.Player.Core;

import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

final class Recordings {
	/** one file per half hour slot; the disk keeps 30 days; nothing is recorded after the device clock's now */
	static final int SLOT = 1800, KEEP = 30 * 86400;

	static long mix(long z) {
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		return z ^ (z >>> 31);
	}

	static int key(FakeDevices.Device d) {
		return d == null ? 0 : (d.umid.isEmpty() ? d.ip + ":" + d.port : d.umid).hashCode();
	}

	/** DevStreamNo of a device id string, -1 when unparsable */
	static int stream(String id) {
		TDevNodeInfor i = TDevNodeInfor.changeToTDevNodeInfor(id, 0);
		return i == null ? -1 : i.streamtype;
	}

	/** Files of channel ch overlapping [s, e) (epoch seconds), ascending, at most max, nFileType matching the type bits. */
	static List<TVideoFile> find(FakeDevices.Device d, int ch, boolean main, long s, long e, int type, int max) {
		List<TVideoFile> r = new ArrayList<>();
		long now = d.now() / 1000, to = Math.min(e, now);
		for (long k = Math.floorDiv(Math.max(s, now - KEEP), SLOT); k * SLOT < to && r.size() < max; k++) {
			long x = mix(key(d) * 1000003L + ch * 8191L + (main ? 0 : 77) + k * 0x9E3779B97F4A7C15L);
			long fs = k * SLOT + (x >>> 8) % 120, fe = (k + 1) * SLOT - (x >>> 16) % 120;
			int kind = (int) ((x >>> 24) % 6), ft = kind < 4 ? 1 : kind == 4 ? 4 : 2;
			if ((x & 7) == 0 || fe > now || fe <= s || fs >= e || (ft & type) == 0) continue;
			TVideoFile f = new TVideoFile();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(fs * 1000);
			f.syear = (short) c.get(Calendar.YEAR); f.smonth = (short) (c.get(Calendar.MONTH) + 1); f.sday = (byte) c.get(Calendar.DAY_OF_MONTH);
			f.shour = (byte) c.get(Calendar.HOUR_OF_DAY); f.sminute = (byte) c.get(Calendar.MINUTE); f.ssecond = (byte) c.get(Calendar.SECOND);
			c.setTimeInMillis(fe * 1000);
			f.eyear = (short) c.get(Calendar.YEAR); f.emonth = (short) (c.get(Calendar.MONTH) + 1); f.eday = (byte) c.get(Calendar.DAY_OF_MONTH);
			f.ehour = (byte) c.get(Calendar.HOUR_OF_DAY); f.eminute = (byte) c.get(Calendar.MINUTE); f.esecond = (byte) c.get(Calendar.SECOND);
			f.Channel = ch;
			f.FileName = String.format(Locale.US, "CH%02d_%d_%d_%d.h264", ch + 1, main ? 0 : 1, fs, fe);
			f.nFileSize = (int) ((fe - fs) * (12 + (main ? 32 * 18 : 16 * 9) * 3));
			f.nFileType = ft; f.iCreateMode = kind < 4 ? 0 : 1; f.iAlarmEvent = kind < 4 ? 0 : kind - 3;
			r.add(f);
		}
		return r;
	}

	/** {channel, main?1:0, start, end} from a file name made by find, null if not one */
	static long[] parse(String name) {
		try {
			String[] p = name.split("[_.]");
			return new long[]{Integer.parseInt(p[0].substring(2)) - 1, p[1].equals("0") ? 1 : 0, Long.parseLong(p[2]), Long.parseLong(p[3])};
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The bytes of a recording: one frame record per second. */
	static byte[] content(FakeDevices.Device d, int ch, boolean main, long s, long e) {
		int w = main ? 32 : 16, h = main ? 18 : 9;
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		int[] p = null;
		for (long t = s; t < e; t++) o.write(packet(p = FrameMaker.pixels(p, d, ch, w, h, t * 1000, null), w, h, t * 1000, 1), 0, 12 + w * h * 3);
		return o.toByteArray();
	}

	/** Frame record: time ms, width, height (after taking every step-th pixel), then RGB bytes. */
	static byte[] packet(int[] p, int w, int h, long t, int step) {
		int pw = Math.max(1, w / step), ph = Math.max(1, h / step);
		ByteBuffer b = ByteBuffer.allocate(12 + pw * ph * 3).putLong(t).putShort((short) pw).putShort((short) ph);
		for (int y = 0; y < ph; y++)
			for (int x = 0; x < pw; x++) {
				int c = p[y * step * w + x * step];
				b.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c);
			}
		return b.array();
	}

	static long sec(Date_Time t) {
		return sec(t.year, t.month, t.day, t.hour, t.minute, t.second);
	}

	static long sec(TDateTime t) {
		return sec(t.iYear, t.iMonth, t.iDay, t.iHour, t.iMinute, t.iSecond);
	}

	static long sec(int y, int mo, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		return c.getTimeInMillis() / 1000;
	}
}
