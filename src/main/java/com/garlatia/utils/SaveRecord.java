/*
 * Writes the event list and the local PTZ configuration to files, creating a file when it is
 * absent and passing the XML writing to WriteXML. Opening a FileOutputStream truncates any
 * existing content, so each call replaces the whole file.
 */
package com.garlatia.utils;

import com.garlatia.entity.MessageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class SaveRecord {

	/**
	 * @param path path of the event record file
	 * @param messageInfo events to write
	 * @return whether the events were written
	 */
	public static boolean saveEventXml(String path, List<MessageInfo> messageInfo) {
		File file = new File(path);
		OutputStreamWriter writer = null;
		boolean saved = false;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream stream = new FileOutputStream(file);
			writer = new OutputStreamWriter(stream);
			// The result is whatever WriteXML returns; an exception anywhere before this call
			// leaves saved false.
			saved = WriteXML.WriteEvent(messageInfo, writer);
		} catch (Exception e) {
			System.out.println("\u4fdd\u5b58\u8bb0\u5f55\u51fa\u9519");
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					// Closing the writer flushes buffered characters and also closes the
					// underlying file stream.
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return saved;

	}

	public static void saveLocalConfig(int config, String path) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fs = new FileOutputStream(file);
			OutputStreamWriter ows = new OutputStreamWriter(fs);
			// Any failure, including one inside WriteLocalConfig, is only printed; the caller gets
			// no result.
			WriteXML.WriteLocalConfig(config, ows);
			ows.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
