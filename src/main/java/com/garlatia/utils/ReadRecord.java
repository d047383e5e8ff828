package com.garlatia.utils;

import com.garlatia.entity.MessageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Local config and event records kept as XML files.
 */
public class ReadRecord {

	/**
	 * @param path path of the local config file
	 * @return the PTZ step, or 5 if it cannot be read
	 */
	public static int readLocalConfig(String path) {
		// A missing file is created empty and the default step 5 returned; any read error also
		// yields 5.
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.createNewFile();
				return 5;
			}
			FileInputStream fs = new FileInputStream(file);
			return ReadXML.ReadLocalConfig(fs);
		} catch (IOException e) {
		}
		return 5;
	}
	
	/**
	 * Never returns null: a missing or unreadable file gives an empty list.
	 */
	public static List<MessageInfo> readEventRecord(String path){
		try {
			File file = new File(path);
			if(file.exists()){
				return ReadXML.ReadoutEventXML(new FileInputStream(file));
			}else {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}
}
