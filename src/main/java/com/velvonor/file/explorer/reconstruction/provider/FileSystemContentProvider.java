/*
 * Serves files over content URIs for reading only. Both getType and openFile take the path from
 * the URI with ProviderUtils.getPath and run an a4 loader synchronously with runBlocking: mode 3
 * yields a MIME type and mode 4 yields an InputStream, which is wrapped in a ParcelFileDescriptor.
 * query and insert return null, and update and delete return -1.
 */
package com.velvonor.file.explorer.reconstruction.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.InputStream;

import unnamed.AppLog;
import unnamed.ProviderUtils;
import unnamed.a4;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * Read-only `content://` provider that serves files by the path taken from
 * the URI.
 */
public final class FileSystemContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returns true right away; nothing is loaded when the provider starts.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // getClass() serves as a null check: a null uri throws NullPointerException here.
        uri.getClass();
        uri.toString();
        String rawPath = ProviderUtils.getPath(uri);
        // A URI with an empty path has no type.
        if (rawPath.length() == 0) return null;
        String requestedType = uri.getQueryParameter("mimeType");
        // A non-empty mimeType query parameter wins over detection, for example
        // "?mimeType=text/plain" returns "text/plain" without running the loader.
        if (requestedType != null && requestedType.length() != 0) return requestedType;
        try {
            a4 loader = new a4(rawPath, 3, null);
            // runBlocking holds the calling binder thread until the loader finishes. Any failure
            // is logged and reported as an unknown type (null).
            return (String) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, loader);
        } catch (Throwable e) {
            AppLog.error("FileSystemProvider", "getType " + uri + " failed", e);
            return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs,
                        String sortOrder) {
        uri.getClass();
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        uri.getClass();
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        uri.getClass();
        // -1 is returned in place of a count of changed rows.
        return -1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        uri.getClass();
        return -1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        uri.getClass();
        mode.getClass();
        uri.toString();
        String rawPath = ProviderUtils.getPath(uri);
        // Unlike getType, an empty path is reported as FileNotFoundException.
        if (rawPath.length() <= 0) throw new FileNotFoundException(uri.toString());

        // parseMode throws IllegalArgumentException for a mode string it does not know. Any valid
        // mode other than "r" returns null.
        if (ParcelFileDescriptor.parseMode(mode) != ParcelFileDescriptor.MODE_READ_ONLY) {
            // Only read-only access is supported.
            return null;
        }
        try {
            a4 loader = new a4(rawPath, 4, null);
            InputStream stream = (InputStream) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, loader);
            // A loader that finds no stream yields null, not an exception.
            if (stream == null) return null;
            return ProviderUtils.pipeToDescriptor(stream);
        } catch (Throwable e) {
            AppLog.error("FileSystemProvider", "openFile " + uri + " failed", e);
            // Errors from the loader or the pipe are logged and turned into null rather than
            // FileNotFoundException.
            return null;
        }
    }
}
