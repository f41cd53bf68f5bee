// Stand-in for Google Play services Cast (com.google.android.gms:play-services-cast-framework),
// which no public registry serves: queue edits apply to the local MediaQueue, with no receiver.
package com.google.android.gms.cast.framework.media;

import org.json.JSONObject;

public class RemoteMediaClient {
    private final MediaQueue mediaQueue = new MediaQueue();

    public MediaQueue getMediaQueue() {
        return mediaQueue;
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
