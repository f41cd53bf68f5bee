// Stand-in for Google Play services Cast (com.google.android.gms:play-services-cast-framework),
// which no public registry serves: queue edits apply to the local MediaQueue, with no receiver.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;

import org.json.JSONObject;

import java.util.Arrays;

public class RemoteMediaClient {
    private final MediaQueue mediaQueue = new MediaQueue();

    public MediaQueue getMediaQueue() {
        return mediaQueue;
    }

    /** Loads a queue onto the receiver, as a sender does; here it becomes the local queue. */
    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        mediaQueue.items.clear();
        mediaQueue.items.addAll(Arrays.asList(items));
        mediaQueue.notifyChanged();
    }

    /** Stops playback; the receiver then drops its queue. */
    public void stop() {
        mediaQueue.items.clear();
        mediaQueue.notifyChanged();
    }

    public void queueRemoveItem(int itemId, JSONObject customData) {
        mediaQueue.items.removeIf(item -> item.getItemId() == itemId);
        mediaQueue.notifyChanged();
    }
}
