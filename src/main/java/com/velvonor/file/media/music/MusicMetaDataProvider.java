/*
 * Serves album art as a read-only file stream for content URIs whose last path segment is "cover",
 * and defers every other URI to the platform default. openFile first tries the picture embedded in
 * the audio named by the local_uri query parameter. Failing that, it draws a placeholder cover
 * unless the self parameter is set. The placeholder is kept in a soft-referenced cache that
 * onConfigurationChanged empties so it is redrawn with the right day or night colour. Query,
 * insert, update and delete do nothing, so this provider only exists for openFile.
 */
package com.velvonor.file.media.music;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.velvonor.file.explorer.R;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;

import com.velvonor.file.explorer.FileApp;
import unnamed.AppLog;
import app.concurrent.BackgroundExecutor;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import unnamed.CoverColors;
import unnamed.PipeWriteTask;

public final class MusicMetaDataProvider extends ContentProvider {
    /**
     * Holds the placeholder cover. It is soft so the collector may drop it under memory pressure,
     * after which openFile draws it again. Null until the first placeholder request and after any
     * configuration change.
     */
    public SoftReference cachedCoverRef;

    @Override
    public final boolean onCreate() {
        return true;
    }

    @Override
    public final String getType(Uri uri) {
        // The getClass call only forces a NullPointerException on a null uri. No MIME type is
        // reported for any URI.
        uri.getClass();
        return null;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        uri.getClass();
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {
        uri.getClass();
        return null;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        uri.getClass();
        return -1;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        uri.getClass();
        return -1;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        newConfig.getClass();
        super.onConfigurationChanged(newConfig);

        // The placeholder background is picked from night mode at draw time. Dropping the cache
        // here stops a day-mode cover from being served after a switch to night mode, or the
        // reverse.
        SoftReference softReference = this.cachedCoverRef;
        if (softReference != null) {
            softReference.clear();
        }
        this.cachedCoverRef = null;
    }

    @Override
    public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        uri.getClass();
        mode.getClass();
        Thread.currentThread().getName();
        getCallingPackage();
        uri.toString();

        List<String> pathSegments = uri.getPathSegments();
        pathSegments.getClass();
        // Only an exact "cover" last segment is handled here. Any other URI goes to
        // super.openFile, which throws FileNotFoundException by default.
        if (Intrinsics.areEqual(CollectionsKt.last(pathSegments), "cover")) {
            String localUri;
            MediaMetadataRetriever retriever;
            Uri coverUri;
            try {
                // Without local_uri, coverUri stays null and the code goes straight to the
                // placeholder path.
                localUri = uri.getQueryParameter("local_uri");
                if (localUri != null) {
                    coverUri = Uri.parse(localUri);
                    coverUri.getClass();
                } else {
                    coverUri = null;
                }
                if (coverUri != null) {
                    retriever = new MediaMetadataRetriever();
                    ParcelFileDescriptor coverDescriptor = null;
                    try {
                        Context appContext = FileApp.instance;
                        appContext.getClass();
                        // Uses the application-wide context from FileApp.instance for the data
                        // source, not getContext().
                        retriever.setDataSource(appContext, coverUri);
                        byte[] embeddedPicture = retriever.getEmbeddedPicture();
                        // XOR with true negates the emptiness test, so only a present, non-empty
                        // picture is streamed. A null or empty array leaves coverDescriptor null
                        // and falls through to the placeholder.
                        if (embeddedPicture != null && (embeddedPicture.length == 0) ^ true) {
                            byte[] picture = retriever.getEmbeddedPicture();
                            ByteArrayInputStream inputStream = new ByteArrayInputStream(picture);
                            // The pipe lets the caller start reading while the bytes are written
                            // on a background executor. pipe[0] is the read end returned to the
                            // caller. pipe[1] is wrapped so that closing the output stream also
                            // closes the write end.
                            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createReliablePipe();
                            ParcelFileDescriptor.AutoCloseOutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
                            BackgroundExecutor.execute(new PipeWriteTask(6, inputStream, outputStream));
                            coverDescriptor = pipe[0];
                            coverDescriptor.getClass();
                        }
                    } catch (Throwable t) {
                        try {
                            retriever.release();
                        } catch (Throwable ignored) {
                        }
                        throw t;
                    }
                    try {
                        retriever.release();
                    } catch (Throwable ignored) {
                    }
                    if (coverDescriptor != null) {
                        return coverDescriptor;
                    }
                }
            } catch (Exception e2) {
                AppLog.error("MusicMetaDataProvider", "openFile: failed, uri = " + uri, e2);
            }

            // localUri is reused to hold the self parameter. Any non-empty value means only real
            // embedded art is wanted, so null is returned instead of a placeholder.
            localUri = uri.getQueryParameter("self");
            if (localUri != null && localUri.length() != 0) {
                return null;
            }
            Bitmap bitmap = this.cachedCoverRef == null ? null : (Bitmap) this.cachedCoverRef.get();
            // A recycled bitmap cannot be drawn, so it is treated the same as a cleared cache
            // entry.
            if (bitmap == null || bitmap.isRecycled()) {
                Bitmap bmp = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
                bmp.getClass();
                Canvas cvs = new Canvas(bmp);
                Context context3 = getContext();
                Drawable drawable;
                if (context3 != null && (drawable = context3.getDrawable(R.drawable.ic_doc_audio)) != null) {
                    // Bounds 56 to 200 make a 144-pixel icon with a 56-pixel margin on each side
                    // of the 256-pixel square, so the icon sits centred.
                    drawable.setBounds(56, 56, 200, 200);
                    cvs.drawColor(((context3.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? CoverColors.nightBackground : CoverColors.dayBackground));
                    drawable.draw(cvs);
                } else {
                    // With no context or no drawable, the cache ends up holding a reference to
                    // null. This call then returns null, and the next call tries to draw again.
                    bmp = null;
                }
                this.cachedCoverRef = new SoftReference<>(bmp);
            }
            ParcelFileDescriptor fallbackDescriptor = null;
            SoftReference coverRef = this.cachedCoverRef;
            if (coverRef != null) {
                Bitmap bitmap2 = (Bitmap) coverRef.get();
                if (bitmap2 != null) {
                    ParcelFileDescriptor[] pipe;
                    try {
                        pipe = ParcelFileDescriptor.createReliablePipe();
                    } catch (IOException e) {
                        // The pipe's checked IOException is rethrown unchanged even though
                        // openFile only declares FileNotFoundException.
                        throw sneakyThrow(e);
                    }
                    ParcelFileDescriptor.AutoCloseOutputStream outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
                    BackgroundExecutor.execute(new PipeWriteTask(5, bitmap2, outputStream));
                    fallbackDescriptor = pipe[0];
                }
            }
            return fallbackDescriptor;
        } else {
            return super.openFile(uri, mode);
        }
    }

    // Rethrows a checked exception that openFile cannot declare
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased and unchecked, so the original exception escapes as-is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) throwable;
    }
}
