// Stands in for the vendor SDK's device file query: alarm pictures or recordings of a FakeDevices device.
package com.Player.Core;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.List;

public class PlayerQueryFile {
	public static final int NPC_D_MON_FILE_TYPE_RECORD = 0, NPC_D_MON_FILE_TYPE_PICTRUE = 1, NPC_D_MON_FILE_CREATE_MODE_ALL = -1, NPC_D_MON_ALARM_EVENT_ALL = -1;
	private final ArrayDeque<TVideoFile> files = new ArrayDeque<>();

	/** ch -1 = all channels; a picture is taken at the start of each alarm recording */
	public synchronized long QueryFile(String deviceId, int ch, Date_Time s, Date_Time e, int fileType, int createMode, int alarmEvent) {
		files.clear();
		int r = FakeDevices.login(deviceId);
		FakeDevices.Device d = FakeDevices.find(deviceId);
		if (r != 0) return r;
		List<TVideoFile> all = new ArrayList<>();
		for (int i = ch < 0 ? 0 : ch; i < d.channels.size() && (ch < 0 || i == ch); i++)
			all.addAll(Recordings.find(d, i, false, Recordings.sec(s), Recordings.sec(e), 255, Integer.MAX_VALUE));
		all.sort((a, b) -> Long.compare(Recordings.parse(a.FileName)[2], Recordings.parse(b.FileName)[2]));
		for (TVideoFile f : all) {
			boolean pic = fileType == NPC_D_MON_FILE_TYPE_PICTRUE;
			if (pic && f.iCreateMode == 0 || createMode != -1 && f.iCreateMode != createMode || alarmEvent != -1 && f.iAlarmEvent != alarmEvent) continue;
			if (pic) {
				f.FileName = f.FileName.replace(".h264", ".jpg");
				f.eyear = f.syear; f.emonth = f.smonth; f.eday = f.sday; f.ehour = f.shour; f.eminute = f.sminute; f.esecond = f.ssecond;
				f.nFileSize = f.nFileSize / 1000 + 20000;
			}
			files.add(f);
		}
		return files.isEmpty() ? -139 : files.size();
	}

	public synchronized TVideoFile GetNextRecFile() {
		return files.poll();
	}

	public synchronized void Release() {
		files.clear();
	}
}
