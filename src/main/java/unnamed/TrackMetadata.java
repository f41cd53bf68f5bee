package unnamed;

import android.net.Uri;

/** The artist of a track and the address of its cover. */
public final class TrackMetadata {
    public final String artist;
    public final Uri artworkUri;

    public TrackMetadata(String artist, Uri artworkUri) {
        this.artist = artist;
        this.artworkUri = artworkUri;
    }
}
