package app.cast;

import com.google.android.gms.cast.framework.media.MediaQueue;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * The app's cast session: the remote media client while a cast device is connected, null
 * otherwise.
 */
public class CastHelper {
    public RemoteMediaClient remoteMediaClient;

    public boolean isConnected() {
        return remoteMediaClient != null;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return remoteMediaClient;
    }

    /** The queue of the connected device, or null. */
    public MediaQueue getMediaQueue() {
        RemoteMediaClient client = remoteMediaClient;
        return client != null ? client.getMediaQueue() : null;
    }
}
