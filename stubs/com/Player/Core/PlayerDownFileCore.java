// Stands in for the vendor SDK's record download: the bytes of a computed FakeDevices recording, in chunks.
package com.Player.Core;

import com.Player.Source.TDateTime;
import com.Player.Source.TDownFrame;
import com.Player.Source.TVideoFile;
import java.util.Arrays;

public class PlayerDownFileCore {
	public long CurrentDownSize, AllFileSize;
	private final String deviceId;
	private byte[] data;

	public PlayerDownFileCore(String deviceId) {
		this.deviceId = deviceId;
	}

	/** 1 started, 0 failed (login, or no such recording on the device) */
	public synchronized int StartDownFile(String fileName, int fileSize, int x, TDateTime s, TDateTime e) {
		long[] p = fileName == null ? null : Recordings.parse(fileName);
		FakeDevices.Device d = FakeDevices.find(deviceId);
		if (p == null || FakeDevices.login(deviceId) != 0 || p[0] < 0 || p[0] >= d.channels.size()) return 0;
		for (TVideoFile f : Recordings.find(d, (int) p[0], p[1] == 1, p[2], p[3], 255, 256))
			if (f.FileName.equals(fileName)) {
				data = Recordings.content(d, (int) p[0], p[1] == 1, p[2], p[3]);
				AllFileSize = data.length;
				CurrentDownSize = 0;
				return 1;
			}
		return 0;
	}

	public synchronized TDownFrame GetDownFileData() {
		if (data == null || CurrentDownSize >= AllFileSize) return null;
		TDownFrame f = new TDownFrame();
		f.iData = Arrays.copyOfRange(data, (int) CurrentDownSize, (int) Math.min(AllFileSize, CurrentDownSize + 32768));
		CurrentDownSize += f.iData.length;
		return f;
	}

	public synchronized void StopDownFile() {
		data = null;
	}
}
