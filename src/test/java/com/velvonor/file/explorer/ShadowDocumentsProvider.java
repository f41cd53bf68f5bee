package com.velvonor.file.explorer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContentProvider;

/**
 * Host (registered in robolectric.properties): on a device ContentResolver's five-argument query reaches a
 * DocumentsProvider in the Bundle form; Robolectric's resolver calls the provider's five-argument form, which
 * DocumentsProvider refuses ("Pre-Android-O query format"). This hands it on in the Bundle form, as the device does.
 */
@Implements(DocumentsProvider.class)
public class ShadowDocumentsProvider extends ShadowContentProvider {
    @RealObject private DocumentsProvider realProvider;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return realProvider.query(uri, projection,
                ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
    }
}
