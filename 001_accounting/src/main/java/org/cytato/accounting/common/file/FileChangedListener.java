package org.cytato.accounting.common.file;

import java.io.File;

/**
 * Told by a FileWatcher when its file has changed.
 */
public interface FileChangedListener {
	/**
	 * Called on the watcher's own thread, so a slow listener delays the next check.
	 */
	void fileChanged(File file);
}
