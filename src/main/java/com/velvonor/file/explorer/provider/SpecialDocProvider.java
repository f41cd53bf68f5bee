/*
 * A documents provider that sends each document request to a root handler chosen from the document
 * ID. resolveRoot takes the ID's first path segment, derives a root key from the text before the
 * first colon, and passes that key with the segment to a handler object. Handler objects do the
 * cursor queries, stream opens and file-descriptor opens. Methods that override framework
 * signatures without checked exceptions rethrow failures unchanged through sneakyThrow. The
 * provider advertises no roots and registers its authority with the base class in onCreate.
 */
package com.velvonor.file.explorer.provider;

import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;
import unnamed.CursorQuery;
import kotlin.collections.MapsKt;
import unnamed.FileDescriptorOpener;
import kotlin.collections.CollectionsKt;
import unnamed.RootHandler;
import unnamed.SpecialRoot;
import unnamed.StreamOpener;
import kotlin.text.StringsKt;

public final class SpecialDocProvider extends DocumentsProviderBase {

    /**
     * Ten column names: the standard document columns plus path, display_path and
     * display_name_override.
     */
    public static final String[] defaultProjection = {
            "document_id",
            "mime_type",
            "path",
            "_display_name",
            "last_modified",
            "flags",
            "_size",
            "summary",
            "display_path",
            "display_name_override",
    };
    /**
     * Starts empty and keeps insertion order.
     */
    public final LinkedHashMap cursorCache;
    /**
     * Maps each SpecialRoot's id to the root object, in list order; a later root with the same id
     * would replace an earlier one.
     */
    public final LinkedHashMap rootsById;

    public SpecialDocProvider() {
        new AtomicInteger();
        cursorCache = new LinkedHashMap();
        // Builds the id map from a one-element list. It uses Kotlin's map-capacity rule with a
        // floor of 16, so a single root still gets a table of capacity 16.
        Iterable iterable = (Iterable) CollectionsKt.listOf(new SpecialRoot());
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        for (Object next : iterable) {
            linkedHashMap.put(((SpecialRoot) next).id, next);
        }
        rootsById = linkedHashMap;
    }

    /**
     * Resolves a document ID to a root key and a segment, then returns whatever the handler
     * produces for them. For "a:b/c", the first segment is "a:b", the key is "a", and the handler
     * gets ("a", "a:b"). For "a\0z", the key is "a\0z" and the handler gets "a". An ID that yields
     * no first segment throws FileNotFoundException.
     */
    public static Object resolveRoot(String str, RootHandler resolver) throws FileNotFoundException {
        Pair parts;
        String str2 = File.separator;
        str2.getClass();
        String str3 = (String) CollectionsKt.firstOrNull(StringsKt.split(str, new String[]{str2}, false, 0));
        if (str3 != null) {
            Object obj = CollectionsKt.getOrNull(StringsKt.split(str3, new String[]{":"}, false, 0), 0);
            // Only the text before the first NUL character is passed on; when the segment has no
            // NUL, the whole segment is used.
            int nulIndex = StringsKt.indexOf(str3, '\0', 0, false);
            if (nulIndex == -1) {
                parts = new Pair(str3, (Object) null);
            } else {
                String substring = str3.substring(0, nulIndex);
                String substring2 = str3.substring(nulIndex + 1);
                parts = new Pair(substring, substring2);
            }
            return resolver.invoke(obj, parts.getFirst());
        }
        throw new FileNotFoundException();
    }

    @Override
    public final Cursor queryChildDocuments(String str, String[] strArr, String str2, Map map) {
        try {
            str.getClass();
            map.getClass();
            Cursor cursor = (Cursor) resolveRoot(str, new CursorQuery(this, str, 0));
            if (cursor != null) {
                return cursor;
            }
            throw new FileNotFoundException();
        } catch (Throwable thrown) {
            // Rethrows the original throwable, checked or not, without wrapping it, even though
            // the signature declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Cursor queryDocument(String str, String[] strArr) {
        try {
            str.getClass();
            Cursor cursor = (Cursor) resolveRoot(str, new CursorQuery(this, str, 1));
            if (cursor != null) {
                return cursor;
            }
            throw new FileNotFoundException();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final List getRoots() {
        return CollectionsKt.emptyList();
    }

    @Override
    public final InputStream openInputStream(Uri uri, long j) throws FileNotFoundException {
        uri.getClass();
        String documentId = DocumentsContract.getDocumentId(uri);
        documentId.getClass();
        return (InputStream) resolveRoot(documentId, new StreamOpener(this, uri, j));
    }

    @Override
    public final boolean onCreate() {
        DocumentsProviderBase.registerAuthority("com.velvonor.file.explorer.special.document", this);
        return false;
    }

    @Override
    public final ParcelFileDescriptor openDocument(String str, String str2, CancellationSignal cancellationSignal, Uri uri) {
        try {
            if (str != null) {
                ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) resolveRoot(str, new FileDescriptorOpener(this, str, str2, cancellationSignal, uri, 5));
                if (parcelFileDescriptor != null) {
                    return parcelFileDescriptor;
                }
            }
            throw new FileNotFoundException();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so this throws the original object. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler sees the method end.
        throw (T) thrown;
    }
}
