/*
 * Polls one file's modification time from a daemon thread that the constructor starts, and calls
 * the listener each time that time differs from the last one seen. Interval and listener may be
 * set afterwards from any thread, and a new interval counts from the next sleep. stop clears the
 * loop flag and interrupts the sleep, so the thread ends at once.
 */
package org.cytato.accounting.common.file;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Watches a file from a daemon thread, started on construction, and tells its listener whenever
 * the file's modification time changes.
 */
public class FileWatcher implements Runnable {

	private static Logger logger = Logger.getLogger(FileWatcher.class);

	private final File file;
	private volatile long interval = 1000L;
	private volatile FileChangedListener listener;
	private volatile boolean running = true;
	private long lastModified;
	private final Thread thread;

	public FileWatcher(String path) {
		file = new File(path);
		lastModified = file.lastModified();
		thread = new Thread(this, "FileWatcher " + path);
		thread.setDaemon(true);
		thread.start();
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setListener(FileChangedListener listener) {
		this.listener = listener;
	}

	public void stop() {
		running = false;
		thread.interrupt();
	}

	@Override
	public void run() {
		while (running) {
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				return;
			}
			long modified = file.lastModified();
			if (modified != lastModified) {
				// Updated even with no listener set, so a change seen before setListener is never
				// reported later.
				lastModified = modified;
				logger.debug("file changed: " + file);
				if (listener != null)
					listener.fileChanged(file);
			}
		}
	}
}
