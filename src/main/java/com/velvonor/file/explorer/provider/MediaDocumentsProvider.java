package com.velvonor.file.explorer.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Media documents (authority com.velvonor.file.explorer.media.documents) have ids
 * "type:mediaStoreId"; other apps open them through the media store's own uri.
 */
public class MediaDocumentsProvider {

    public static Uri uriForDocumentId(String documentId) {
        int split = documentId.indexOf(':');
        String type = split >= 0 ? documentId.substring(0, split) : documentId;
        long id = Long.parseLong(documentId.substring(split + 1));
        Uri base;
        if (type.startsWith("image")) {
            base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (type.startsWith("video")) {
            base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (type.startsWith("audio")) {
            base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            base = MediaStore.Files.getContentUri("external");
        }
        return ContentUris.withAppendedId(base, id);
    }
}
