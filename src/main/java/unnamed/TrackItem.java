/*
 * Builds a track's display data from a uri. Tags read by MediaMetadataRetriever give the title and
 * artist, the provider's display name fills in a missing title, and the uri's last path segment is
 * the final fallback. The cover is a content uri that carries the track's own uri as the local_uri
 * query parameter.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.OpenableColumns;

/** The track the music service plays: its uri as media id, its title and its metadata. */
public final class TrackItem {
    public final String mediaId;
    public final TrackMetadata metadata;
    private final String title;

    public TrackItem(Context context, Uri uri) {
        this.mediaId = uri.toString();
        String title = null;
        String artist = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource or extractMetadata may throw on unreadable or non-media sources; title
            // and artist then stay null.
            retriever.setDataSource(context, uri);
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (RuntimeException ignored) {
            // Unreadable tags: the file's name stands for the title.
        } finally {
            try {
                // The retriever is released on every path, and a failure while releasing is
                // swallowed so construction still finishes.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (title == null || title.isEmpty()) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    title = cursor.getString(0);
                }
            } catch (RuntimeException ignored) {
            }
        }
        // With neither a tag nor a display-name row, the last path segment is used, and it is null
        // for a uri without a path.
        this.title = title != null ? title : uri.getLastPathSegment();
        Uri cover = new Uri.Builder().scheme("content").authority("com.velvonor.file.explorer.music.metadata")
                .appendPath("cover").appendQueryParameter("local_uri", mediaId).build();
        this.metadata = new TrackMetadata(artist, cover);
    }

    public String getTitle() {
        return title;
    }
}
