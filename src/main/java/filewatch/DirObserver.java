/*
 * Relays one FileObserver's events for a directory to the PathWatcher listeners registered under
 * the same path. PathWatcher.register creates and starts it.
 */
package filewatch;

import android.os.FileObserver;

import java.util.Set;

public class DirObserver extends FileObserver {
    public final PathWatcher watcher;

    public DirObserver(PathWatcher watcher, String path) {
        super(path);
        this.watcher = watcher;
    }

    @Override
    public void onEvent(int event, String _path) {
        synchronized (PathWatcher.LOCK) {
            Set<PathWatcher> listenerList = PathWatcher.listeners.get(watcher.path);
            if (listenerList == null || listenerList.isEmpty()) return;
            // notify
            for (PathWatcher listener : listenerList) {
                // This is a bit test. A listener whose mask is CLOSE_WRITE fails it for a MODIFY
                // event, so that event is skipped.
                if ((listener.mask & event) != 0) {
                    listener.onFileEvent(event, _path);
                }
            }
        }
    }
}
