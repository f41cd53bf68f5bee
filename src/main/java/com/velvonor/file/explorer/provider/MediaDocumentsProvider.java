package com.velvonor.file.explorer.provider;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.velvonor.file.explorer.R;
import com.velvonor.file.explorer.file.finder.AudioFinder;
import com.velvonor.file.explorer.file.finder.BaseFileFinder;
import com.velvonor.file.explorer.file.finder.HiddenMediaBucketFinder;
import com.velvonor.file.explorer.file.finder.HiddenMediaFinder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import file.info.FileInfo;

/**
 * The images, videos and audio libraries (authority com.velvonor.file.explorer.media.documents),
 * from the file index. Media documents have ids "type:mediaStoreId", which other apps open through
 * the media store's own uri, or "type:/absolute/path" for the files of the index, opened here.
 */
public class MediaDocumentsProvider extends LibraryDocumentsProvider {
    public static final String AUTHORITY = "com.velvonor.file.explorer.media.documents";

    private static final Library[] LIBRARIES = {
            new Library("images_root", "images_root", "image", R.string.fa_root_images, R.drawable.bu_ic_doc_image, "image/*"),
            new Library("videos_root", "videos_root", "video", R.string.fa_root_videos, R.drawable.bu_ic_doc_video, "video/*"),
            new Library("audio_root", "audio_root", "audio", R.string.fa_root_audio, R.drawable.bu_ic_doc_audio,
                    "audio/*\napplication/ogg\napplication/x-flac"),
    };

    public static Uri uriForDocumentId(String documentId) {
        int split = documentId.indexOf(':');
        String type = split >= 0 ? documentId.substring(0, split) : documentId;
        if (documentId.startsWith("/", split + 1)) {
            return DocumentsContract.buildDocumentUri(AUTHORITY, documentId);
        }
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

    @Override
    public Library[] getLibraries() {
        return LIBRARIES;
    }

    /** The file index's code of a media type: 3 images, 2 videos, 1 audio. */
    private static int typeCode(String type) {
        return "image".equals(type) ? 3 : "video".equals(type) ? 2 : 1;
    }

    /**
     * The library's files, then the folders of its hidden media (hidden or under .nomedia), which
     * show as the "show hidden" and file_media_hidden settings ask.
     */
    @Override
    public List<FileInfo> findFiles(Library library) {
        awaitIndex();
        final int type = typeCode(library.type);
        List<FileInfo> files = type == 1 ? new AudioFinder().find() : new BaseFileFinder() {
            @Override
            public ArrayList find() {
                return queryMedia(type);
            }
        }.find();
        files.addAll(new HiddenMediaBucketFinder(type).find());
        return files;
    }

    /** A folder of a media library lists its media of that type. */
    @Override
    public List<FileInfo> findFiles(String type, File folder) {
        return new HiddenMediaFinder(typeCode(type), folder.getAbsolutePath()).find();
    }
}
