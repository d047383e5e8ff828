/*
 * Creates folders, lists picture and video files under a folder tree, and deletes single files.
 */
package com.garlatia.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalFile {

	public static boolean CreateDirectory(String dir) {
		File f = new File(dir);
		// True for an existing folder, else mkdirs, which also makes any missing parents.
		return f.isDirectory() || f.mkdirs();
	}

	/** Absolute paths of the pictures and videos under dir and its sub-folders, newest first. */
	public static List<String> GetMatchExtFiles(String dir) {
		List<File> found = new ArrayList<File>();
		collect(new File(dir), found);
		Collections.sort(found, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		List<String> list = new ArrayList<String>();
		for (File f : found)
			list.add(f.getAbsolutePath());
		return list;
	}

	private static void collect(File dir, List<File> found) {
		// listFiles gives null for a non-folder or an unreadable one, which is then skipped.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			String n = f.getName().toLowerCase();
			// Extensions are checked case-insensitively; any name containing mp4 counts as a
			// video.
			if (f.isDirectory())
				collect(f, found);
			else if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".bmp") || n.contains("mp4"))
				found.add(f);
		}
	}

	public static boolean deleteFile(String path) {
		File f = new File(path);
		// False for a folder or a missing path.
		return f.isFile() && f.delete();
	}
}
