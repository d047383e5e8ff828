// Stands in for the vendor SDK's player: live view and playback of simulated FakeDevices cameras into one view.
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TDateTime;
import com.Player.Source.TDemoSrvInfo;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;
import com.Player.web.websocket.FakeCloud;
import com.video.h264.DisplayHandler;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public class PlayerCore {
	/** PTZ per channel: pan, tilt, zoom, focus, iris, moving command, speed, since (uptime ms) */
	static final Map<FakeDevices.Channel, long[]> PTZ = new WeakHashMap<>();
	public String DeviceNo = "";
	public boolean isQueryDevInfo, bCleanLastView, ThreadisTrue;
	public int DisplayMode, FMT_RGB;
	public TDevNodeInfor tDevNodeInfor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private DisplayHandler display;
	private ImageView view;
	private volatile int cam, state, fps, kbps;
	private volatile boolean voicePause = true, ppt, snapPending;
	private volatile long dataCount, posMs;
	private String dev = "", albumDir, albumName, videoDir;
	private int stream = 1, session, playModel, winFrames, span;
	private boolean live, pptMode, openLog;
	private long winStart, winBytes;
	private List<long[]> spans;
	private FakeDevices.Device device;
	private FakeDevices.Channel channel;
	private FileOutputStream rec;
	private static int layout = -1;
	private ByteBuffer buf;
	private int[] px;
	private int fw, fh;

	public PlayerCore(Context context) {
	}

	public synchronized void InitParam(String deviceId, int streamNo, ImageView v) {
		end(0, 0);
		DeviceNo = deviceId == null ? "" : deviceId;
		tDevNodeInfor = TDevNodeInfor.changeToTDevNodeInfor(DeviceNo, 0);
		stream = streamNo != -1 || tDevNodeInfor == null ? streamNo : tDevNodeInfor.streamtype;
		if (tDevNodeInfor != null) tDevNodeInfor.streamtype = stream;
		if (display == null || v != view) display = new DisplayHandler(this, view = v);
	}

	public synchronized void Play() {
		begin(DeviceNo, 0, 0);
	}

	/** a shared demo device through the cloud's demo stream server; another server reaches no device */
	public synchronized void PlayDemo(String srvIp, int srvPort, String cameraId, int vendorId, int connMode, String connParam) {
		TDemoSrvInfo s = FakeCloud.demoServer;
		begin(s != null && s.sStreamSrvIpaddr.equals(srvIp) && s.iStreamSrvPort == srvPort ? connParam : "", 0, 0);
	}

	/** as PlayDemo, relayed by an open RTS client (PlayerClient_RTS_CreateClient) */
	public synchronized void PlayP2PDemo(String srvIp, int srvPort, String cameraId, int vendorId, int connMode, String connParam) {
		PlayDemo(srvIp, srvPort, cameraId, vendorId, connMode, PlayerClient.rtsOpen() > 0 ? connParam : "");
	}

	public synchronized void PlayTimeFile(TDateTime start, TDateTime end, int mode) {
		begin(DeviceNo, Recordings.sec(start), Recordings.sec(end));
	}

	private void begin(String id, long s, long e) {
		end(1, 1);
		dev = id == null ? "" : id;
		live = e == 0;
		int mySession = session;
		mainHandler.post(() -> connect(mySession, s, e));
	}

	private synchronized void connect(int mySession, long s, long e) {
		if (mySession != session) return;
		int r = FakeDevices.login(dev);
		device = FakeDevices.find(dev);
		channel = FakeDevices.channel(dev);
		if (r != 0 || channel == null) {
			end(r != 0 ? r : 3, 3);
			return;
		}
		spans = new ArrayList<>();
		if (!live) for (TVideoFile f : Recordings.find(device, channel.index, stream == 0, s, e, 255, Integer.MAX_VALUE)) {
			long[] p = Recordings.parse(f.FileName);
			spans.add(new long[]{Math.max(s, p[2]) * 1000, Math.min(e, p[3]) * 1000});
		}
		if (!live && spans.isEmpty()) {
			end(3, 3);
			return;
		}
		span = 0;
		posMs = live ? 0 : spans.get(0)[0];
		cam = state = 2;
		ThreadisTrue = true;
		winStart = SystemClock.uptimeMillis();
		tick(mySession);
	}

	private synchronized void tick(int mySession) {
		if (mySession != session || cam != 2) return;
		if (!device.online) {
			end(-112, 3);
			return;
		}
		boolean main = stream == 0;
		int w = main ? channel.mainW : channel.subW, h = main ? channel.mainH : channel.subH, step = 1000 / Math.max(1, main ? channel.mainFps : channel.subFps);
		long t = live ? device.now() : posMs, now = SystemClock.uptimeMillis();
		px = FrameMaker.pixels(px, device, channel.index, w, h, t, live ? ptz(channel, null) : null);
		boolean b565 = FMT_RGB == 1 || DisplayMode == 1;
		if (buf == null || fw != w || fh != h) buf = ByteBuffer.allocate(w * h * 4);
		fw = w;
		fh = h;
		buf.position(0);
		if (b565) {
			ShortBuffer sb = buf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
			for (int c : px) sb.put((short) ((c >> 8 & 0xF800) | (c >> 5 & 0x7E0) | (c >> 3 & 0x1F)));
		} else if (layout() == 2) {
			IntBuffer ib = buf.order(ByteOrder.BIG_ENDIAN).asIntBuffer();
			for (int c : px) ib.put(c << 8 | c >>> 24);
		} else buf.order(layout() == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN).asIntBuffer().put(px);
		if (display != null) {
			display.pRGBBuffer = buf;
			display.obtainMessage(1, w, h).sendToTarget();
		}
		byte[] pk = Recordings.packet(px, w, h, t, 16);
		if (now - winStart >= 1000) {
			fps = (int) (winFrames * 1000 / (now - winStart));
			kbps = (int) (winBytes * 8 / (now - winStart));
			winStart = now;
			winFrames = 0;
			winBytes = 0;
		}
		winFrames++;
		winBytes += pk.length;
		dataCount += pk.length;
		if (rec != null) try {
			rec.write(pk);
		} catch (IOException e) {
			closeRec();
		}
		if (snapPending) snap();
		if (!live && (posMs += step) >= spans.get(span)[1]) {
			if (++span == spans.size()) {
				posMs = spans.get(span - 1)[1];
				end(7, -10);
				return;
			}
			posMs = spans.get(span)[0];
		}
		mainHandler.postDelayed(() -> tick(mySession), step);
	}

	/** how ARGB_8888 pixels lie in a buffer here: 0 big-endian ARGB ints (legacy graphics), 1 little-endian ones, 2 RGBA bytes */
	private static synchronized int layout() {
		if (layout < 0) {
			Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
			b.setPixel(0, 0, 0xFF112233);
			ByteBuffer t = ByteBuffer.allocate(4);
			b.copyPixelsToBuffer(t);
			layout = t.getInt(0) == 0xFF112233 ? 0 : t.order(ByteOrder.LITTLE_ENDIAN).getInt(0) == 0xFF112233 ? 1 : 2;
		}
		return layout;
	}

	/** ends the running session, leaving camera state c and player state s */
	private void end(int c, int s) {
		session++;
		mainHandler.removeCallbacksAndMessages(null);
		closeRec();
		ppt = false;
		fps = kbps = 0;
		cam = c;
		state = s;
	}

	public synchronized void Stop() {
		end(4, 0);
		ThreadisTrue = false;
		voicePause = true;
		snapPending = false;
		dataCount = 0;
		posMs = 0;
		if (display != null) display.sendEmptyMessage(0);
	}

	public synchronized void Pause() {
		if (cam != 2) return;
		session++;
		mainHandler.removeCallbacksAndMessages(null);
		fps = kbps = 0;
		cam = state = 6;
	}

	public synchronized void Resume() {
		if (cam != 6) return;
		cam = state = 2;
		int mySession = session;
		winStart = SystemClock.uptimeMillis();
		winFrames = 0;
		winBytes = 0;
		mainHandler.post(() -> tick(mySession));
	}

	public int PlayCoreGetCameraPlayerState() {
		return cam;
	}

	public int GetPlayerState() {
		return state;
	}

	public long GetCurrentTime_Int() {
		return live ? 0 : posMs / 1000;
	}

	public int GetPlayFrameRate() {
		return fps;
	}

	public int GetFrameBitRate() {
		return kbps;
	}

	public synchronized String GetConnectedType() {
		return device == null || cam != 2 ? "" : device.umid.isEmpty() ? "IP" : "P2P";
	}

	public long getDataCount() {
		return dataCount;
	}

	public synchronized int CameraSwitchChannel(int streamNo) {
		if (cam != 2 || !live) return -1;
		setMediaStreamType(streamNo);
		return 0;
	}

	public synchronized void setMediaStreamType(int streamNo) {
		stream = streamNo;
		if (tDevNodeInfor != null) tDevNodeInfor.streamtype = streamNo;
	}

	public void SetPlayModel(int fluent) {
		playModel = fluent;
	}

	public void SetPPtMode(boolean b) {
		pptMode = b;
	}

	public void SetOpenLog(boolean b) {
		openLog = b;
	}

	public void OpenAudio() {
		voicePause = false;
	}

	public void CloseAudio() {
		voicePause = true;
	}

	public boolean GetIsVoicePause() {
		return voicePause;
	}

	/** talk-back needs a live connection */
	public void StartPPTAudio() {
		ppt = cam == 2 && live;
	}

	public void StopPPTAudio() {
		ppt = false;
	}

	public boolean GetIsPPT() {
		return ppt;
	}

	public void SetbCleanLastView(boolean b) {
		bCleanLastView = b;
	}

	public synchronized void SetAlbumPath(String dir) {
		albumDir = dir;
		albumName = null;
	}

	public synchronized void SetAlbumPath(String dir, String fileName) {
		albumDir = dir;
		albumName = fileName;
	}

	/** the current frame is written at once when there is one, else with the next frame */
	public synchronized void SetSnapPicture(boolean b) {
		snapPending = b;
		if (b && px != null && (cam == 2 || cam == 6 || cam == 7)) snap();
	}

	public boolean GetIsSnapPicture() {
		return snapPending;
	}

	private void snap() {
		File f = new File(albumDir, albumName != null ? albumName : stamp() + ".jpg");
		f.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			Bitmap.createBitmap(px, fw, fh, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		} catch (IOException ignored) {
		}
		snapPending = false;
	}

	public synchronized void SetVideoPath(String dir) {
		videoDir = dir;
	}

	/** while on, every frame sent is appended (as its stream record) to a new file in the video path */
	public synchronized void SetSnapVideo(boolean on) {
		if (!on) closeRec();
		else if (rec == null) try {
			File f = new File(videoDir, stamp() + ".mp4");
			f.getAbsoluteFile().getParentFile().mkdirs();
			rec = new FileOutputStream(f);
		} catch (IOException e) {
			rec = null;
		}
	}

	public synchronized boolean GetIsSnapVideo() {
		return rec != null;
	}

	private void closeRec() {
		try {
			if (rec != null) rec.close();
		} catch (IOException ignored) {
		}
		rec = null;
	}

	private static String stamp() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	/** cmd 0 stop, 9/10/11/12 up/down/left/right, 35..38 diagonals, 5/6 zoom, 7/8 focus, 13/14 iris; live only */
	public synchronized int SetPtz(int cmd, int speed) {
		if (cam != 2 || !live) return -1;
		ptz(channel, new int[]{cmd, speed});
		return 0;
	}

	/** a channel's PTZ now: pan, tilt, zoom, focus, iris, moving command, speed */
	public static long[] ptz(FakeDevices.Channel c) {
		return ptz(c, null);
	}

	/** the channel's PTZ position now; with a command, settles the position and starts that movement */
	static long[] ptz(FakeDevices.Channel c, int[] cmd) {
		synchronized (PTZ) {
			long[] z = PTZ.computeIfAbsent(c, k -> new long[8]), r = z.clone();
			long now = SystemClock.uptimeMillis(), n = (now - z[7]) * z[6] / 40;
			int m = (int) z[5];
			r[0] += n * (m == 11 || m == 35 || m == 37 ? -1 : m == 12 || m == 36 || m == 38 ? 1 : 0);
			r[1] += n * (m == 9 || m == 35 || m == 36 ? -1 : m == 10 || m == 37 || m == 38 ? 1 : 0);
			r[2] = Math.max(-40, Math.min(200, r[2] + n * (m == 6 ? 1 : m == 5 ? -1 : 0)));
			r[3] += n * (m == 7 ? 1 : m == 8 ? -1 : 0);
			r[4] = Math.max(-30, Math.min(30, r[4] + n * (m == 13 ? 1 : m == 14 ? -1 : 0)));
			if (cmd != null) {
				System.arraycopy(r, 0, z, 0, 5);
				z[5] = cmd[0];
				z[6] = cmd[0] == 0 ? 0 : cmd[1];
				z[7] = now;
			}
			return r;
		}
	}

	public int CameraGetAlarmMotionEx(int x, String deviceId, TAlarmMotionDetect out) {
		int r = FakeDevices.login(deviceId);
		FakeDevices.Channel c = FakeDevices.channel(deviceId);
		if (r != 0 || c == null || out == null) return r != 0 ? r : -1;
		synchronized (FakeDevices.class) {
			out.bIfEnable = c.motion ? 1 : 0;
			out.iLevel = c.motionLevel;
		}
		return 0;
	}

	public int CameraSetAlarmMotion(String deviceId, TAlarmMotionDetect in) {
		int r = FakeDevices.login(deviceId);
		FakeDevices.Channel c = FakeDevices.channel(deviceId);
		if (r != 0 || c == null || in == null) return r != 0 ? r : -1;
		synchronized (FakeDevices.class) {
			c.motion = in.bIfEnable == 1;
			c.motionLevel = in.iLevel;
		}
		return 0;
	}
}
