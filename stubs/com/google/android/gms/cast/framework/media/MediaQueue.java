// Stand-in for Google Play services Cast (com.google.android.gms:play-services-cast-framework),
// which no public registry serves: a queue that holds what it is given, with no receiver.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;

import java.util.ArrayList;
import java.util.List;

public class MediaQueue {
    final List<MediaQueueItem> items = new ArrayList<>();
    private final List<Callback> callbacks = new ArrayList<>();

    public int getItemCount() {
        return items.size();
    }

    public MediaQueueItem getItemAtIndex(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    void notifyChanged() {
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.mediaQueueChanged();
        }
    }

    public abstract static class Callback {
        public void mediaQueueWillChange() {
        }

        public void mediaQueueChanged() {
        }

        public void itemsReloaded() {
        }
    }
}
