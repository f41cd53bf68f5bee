// Stand-in for Google Play services Cast (com.google.android.gms:play-services-cast), which no
// public registry serves: the members the app uses, with no receiver behind them.
package com.google.android.gms.cast;

public class MediaInfo {
    private final String contentId;
    private final MediaMetadata metadata;

    public MediaInfo(String contentId, MediaMetadata metadata) {
        this.contentId = contentId;
        this.metadata = metadata;
    }

    public String getContentId() {
        return contentId;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }
}
