// Stands in for the vendor SDK's record search: lists the computed recordings of a FakeDevices channel, 256 per call.
package com.Player.Core;

import android.content.Context;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import java.util.ArrayDeque;

public class PlayerSearchCore {
	private final ArrayDeque<TVideoFile> files = new ArrayDeque<>();

	public PlayerSearchCore(Context context) {
	}

	/** streamType 0 main recordings, 1/-1 default; >0 files ready, -102/-111/-112 login, -139 none */
	public long SearchRecFile(String deviceId, Date_Time s, Date_Time e, int streamType, int eventType, int eventPos, int x) {
		return search(deviceId, s, e, streamType, 255);
	}

	public long SearchRecFile(String deviceId, Date_Time s, Date_Time e, int a, int b, int c) {
		return search(deviceId, s, e, Recordings.stream(deviceId), 255);
	}

	/** recordType bits: 1 regular, 2 alarm input, 4 motion */
	public int SearchRecFileEx(String deviceId, Date_Time s, Date_Time e, int recordType) {
		return (int) search(deviceId, s, e, Recordings.stream(deviceId), recordType);
	}

	private synchronized long search(String id, Date_Time s, Date_Time e, int stream, int type) {
		files.clear();
		int r = FakeDevices.login(id);
		FakeDevices.Channel c = FakeDevices.channel(id);
		if (r != 0 || c == null) return r == 0 || r == -101 ? -111 : r;
		files.addAll(Recordings.find(FakeDevices.find(id), c.index, stream == 0, Recordings.sec(s), Recordings.sec(e), type, 256));
		return files.isEmpty() ? -139 : files.size();
	}

	public synchronized TVideoFile Camera_GetNextFile() {
		return files.poll();
	}

	public synchronized TVideoFile GetNextRecFile() {
		return files.poll();
	}

	public synchronized void Release() {
		files.clear();
	}
}
