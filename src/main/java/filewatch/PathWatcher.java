/*
 * Keeps a shared registry of directory watchers keyed by path, with one FileObserver per path and
 * one set of PathWatcher listeners per path, both guarded by LOCK. register starts the path's
 * observer when its first listener arrives, and unregister stops it when the last one leaves.
 * DirObserver hands each event to the matching subclasses' onFileEvent.
 */
package filewatch;

import android.os.FileObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class PathWatcher {
    public final static Object LOCK = new Object();
    public final static Map<String, Set<PathWatcher>> listeners = new HashMap<>();
    public final static Map<String, FileObserver> observers = new HashMap<>();

    public final String path;
    public final int mask;

    public PathWatcher(String path, int mask) {
        // Only one trailing slash is dropped, so "/data/logs/" and "/data/logs" share one registry
        // entry.
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        this.path = path;
        this.mask = mask;
    }

    public void register() {
        synchronized (LOCK) {
            FileObserver observer = observers.get(path);
            if (observer == null) {
                observer = new DirObserver(this, path);
                observers.put(path, observer);
            }
            Set<PathWatcher> listenerList = listeners.get(path);
            // Watching starts only when the set goes from missing or empty to used, so a second
            // listener on the same path does not restart the observer.
            if (listenerList == null || listenerList.isEmpty()) {
                observer.startWatching();
            }
            if (listenerList == null) {
                // A copy-on-write set lets DirObserver keep iterating while a listener's
                // onFileEvent unregisters itself on the same thread, without a
                // ConcurrentModificationException.
                listenerList = new CopyOnWriteArraySet<>();
                listeners.put(path, listenerList);
            }
            listenerList.add(this);
        }
    }

    public void unregister() {
        synchronized (LOCK) {
            Set<PathWatcher> listenerList = listeners.get(path);
            if (listenerList == null) return;

            listenerList.remove(this);
            // The observer is stopped but left in the map, so a later register reuses it and
            // restarts it.
            if (listenerList.isEmpty()) {
                FileObserver observer = observers.get(path);
                if (observer != null) {
                    observer.stopWatching();
                }
            }
        }
    }

    public abstract void onFileEvent(int event, String path);
}
