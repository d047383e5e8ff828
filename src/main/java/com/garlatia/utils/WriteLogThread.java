/*
 * Background log writer. writeLog stamps a line with the current time and queues it, and run takes
 * the lines one at a time and appends each to the file at logPath. start must be called before
 * anything is written; lines queued earlier wait in the queue.
 */
package com.garlatia.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

/** Appends the lines given to writeLog to the log file, in order, off the caller's thread. */
public class WriteLogThread extends Thread {
	/**
	 * Given a default when run starts if still null, and read again for every line, so a later
	 * change redirects the lines that follow.
	 */
	public static String logPath;
	private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();

	public WriteLogThread() {
		super("WriteLogThread");
		// Daemon, so this thread does not keep the process alive.
		setDaemon(true);
	}

	public void writeLog(String line) {
		// The time is taken when the line is queued, not when it is written.
		lines.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + line);
	}

	@Override
	public void run() {
		if (logPath == null)
			logPath = new File(Environment.getExternalStorageDirectory(), "Yes-Original/log.txt").getPath();
		while (true) {
			String line;
			try {
				// Blocks until a line arrives; an interrupt ends the thread and drops the lines
				// still queued.
				line = lines.take();
			} catch (InterruptedException e) {
				return;
			}
			File f = new File(logPath);
			f.getParentFile().mkdirs();
			// Opened in append mode for each line, so the file is not held open between lines.
			try (FileWriter w = new FileWriter(f, true)) {
				w.write(line + "\n");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
