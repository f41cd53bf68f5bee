package com.velvonor.file.explorer.reconstruction.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import com.velvonor.file.explorer.AppHostTest;
import com.velvonor.file.explorer.FileApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.util.AppPaths;

/** The app's file-system providers as another app reaches them: queries, opens and thumbnails by uri. */
@RunWith(RobolectricTestRunner.class)
public class FileSystemProvidersTest extends AppHostTest {
    /**
     * Authority of the document provider. The path-based and special-folder providers use other
     * authorities, written inline in their own tests.
     */
    private static final String DOCUMENTS = "com.velvonor.file.explorer.fileSystemDocument";
    private ContentResolver resolver;
    private File download;

    @Before
    public void setUp() throws Exception {
        resolver = FileApp.instance.getContentResolver();
        download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        // Two entries are enough to check the listing order and the thumbnail flag: a.txt comes
        // first, and b.png is the image.
        write(new File(download, "a.txt"), "hello");
        write(new File(download, "b.png"), "png");
    }

    private static void write(File file, String text) throws Exception {
        // Creates any missing parent folders, so callers can write into subfolders that don't
        // exist yet, such as Received/r.txt in the special-folder test.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws Exception {
        // Closes the given stream once it is fully read, so callers can pass a freshly opened
        // stream inline.
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Host: Robolectric's pipe is a file that the reader sees as ended while the provider's copier
     * is still writing (a device's pipe blocks), so this reads until the expected bytes have come.
     */
    private static String readPipe(InputStream in, int length) throws Exception {
        try (InputStream stream = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            // Makes at most 200 reads and pauses 10 ms after each empty one. A copier that never
            // delivers therefore fails the test after about two seconds instead of hanging it. The
            // loop stops as soon as length bytes have arrived.
            for (int i = 0; i < 200 && out.size() < length; i++) {
                int n = stream.read(buffer);
                // On this host a read of 0 or -1 means nothing has arrived yet, not the end of the
                // data, so the loop waits and tries again.
                if (n > 0) out.write(buffer, 0, n);
                else Thread.sleep(10);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private List<String> names(Uri uri) {
        List<String> names = new ArrayList<>();
        // Only the display name column is read. The list keeps the cursor's row order, so
        // asserting the whole list also checks how the provider sorts.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndex(Document.COLUMN_DISPLAY_NAME)));
        }
        return names;
    }

    @Test
    public void fileSystemDocumentsAnswerQueriesOpensAndThumbnails() throws Exception {
        // A document uri for the folder itself answers one row that describes the folder, not its
        // contents.
        Uri folder = DocumentsContract.buildDocumentUri(DOCUMENTS, "local://primary/Download");
        try (Cursor c = resolver.query(folder, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Download", c.getString(c.getColumnIndex(Document.COLUMN_DISPLAY_NAME)));
            assertEquals(Document.MIME_TYPE_DIR, c.getString(c.getColumnIndex(Document.COLUMN_MIME_TYPE)));
        }
        // The children uri built from the same id lists the folder's entries instead.
        Uri children = DocumentsContract.buildChildDocumentsUri(DOCUMENTS, "local://primary/Download");
        assertEquals(List.of("a.txt", "b.png"), names(children));
        try (Cursor c = resolver.query(children, null, null, null, null)) {
            // Position 1 is b.png, by the order asserted just above. The flags column must equal
            // the thumbnail flag exactly, so no other flag may be set on that row.
            c.moveToPosition(1);
            // Only the image offers a thumbnail.
            assertEquals(Document.FLAG_SUPPORTS_THUMBNAIL, c.getInt(c.getColumnIndex(Document.COLUMN_FLAGS)));
        }

        Uri text = DocumentsContract.buildDocumentUri(DOCUMENTS, "local://primary/Download/a.txt");
        assertEquals("hello", read(resolver.openInputStream(text)));

        Bundle size = new Bundle();
        // The requested 96 by 96 size goes in as the Point extra that openTypedAssetFileDescriptor
        // passes on to the provider.
        size.putParcelable(ContentResolver.EXTRA_SIZE, new Point(96, 96));
        Uri image = DocumentsContract.buildDocumentUri(DOCUMENTS, "local://primary/Download/b.png");
        try (AssetFileDescriptor thumbnail = resolver.openTypedAssetFileDescriptor(image, "image/*", size)) {
            // The test file holds only the bytes png, and the assertion expects those raw bytes
            // back, so for this file the provider hands out the file itself.
            assertEquals("png", read(thumbnail.createInputStream()));
        }
    }

    @Test
    public void missingOrForeignDocumentsAnswerNoCursor() {
        assertNull(resolver.query(DocumentsContract.buildDocumentUri(DOCUMENTS, "local://primary/nothing"),
                null, null, null, null));
        assertNull(resolver.query(DocumentsContract.buildChildDocumentsUri(DOCUMENTS, "local://sdcard1/Download"),
                null, null, null, null));
        assertNull(resolver.query(DocumentsContract.buildDocumentUri(DOCUMENTS, "not-an-id"), null, null, null, null));
    }

    @Test
    public void childDocumentsLieBelowTheirParent() {
        // Gets the provider object in this process, so isChildDocument can be called on it
        // directly.
        FileSystemDocumentsProvider provider = (FileSystemDocumentsProvider)
                resolver.acquireContentProviderClient(DOCUMENTS).getLocalContentProvider();
        assertTrue(provider.isChildDocument("local://primary", "local://primary/Download"));
        assertTrue(provider.isChildDocument("local://primary/Download", "local://primary/Download/a.txt"));
        assertFalse(provider.isChildDocument("local://primary/Down", "local://primary/Download/a.txt"));
        // Here the path matches but the volume differs, so being a parent also requires the same
        // volume part of the id.
        assertFalse(provider.isChildDocument("local://primary/Download", "local://other/Download/a.txt"));
    }

    @Test
    public void contentProviderServesFilesByPath() throws Exception {
        File file = new File(download, "a.txt");
        // The uri path is the file's absolute path on disk, under the fileSystem authority.
        Uri uri = new Uri.Builder().scheme("content").authority("com.velvonor.file.explorer.fileSystem")
                .path(file.getAbsolutePath()).build();
        // With no query parameter, the type follows the file name, so a.txt gives text/plain.
        assertEquals("text/plain", resolver.getType(uri));
        // A mimeType query parameter takes precedence over the file's own extension.
        assertEquals("image/png", resolver.getType(uri.buildUpon().appendQueryParameter("mimeType", "image/png").build()));
        // This provider streams through a pipe, so the read goes through readPipe and waits for
        // the 5 bytes of hello.
        assertEquals("hello", readPipe(resolver.openInputStream(uri), 5));

        Uri missing = uri.buildUpon().path(file.getAbsolutePath() + ".gone").build();
        // getType answers null for a path that doesn't exist.
        assertNull(resolver.getType(missing));
        // The provider answers no descriptor, so the caller gets no stream.
        assertNull(resolver.openInputStream(missing));
    }

    @Test
    public void specialDocumentsAreTheAppFolderById() throws Exception {
        // AppPaths.APP_DIR is the folder behind the special: ids, so Received/r.txt there becomes
        // the document special:Received/r.txt.
        write(new File(AppPaths.APP_DIR, "Received/r.txt"), "received");
        String authority = "com.velvonor.file.explorer.special.document";
        // The id special: on its own is the top of the app folder, and here its only listed child
        // is Received.
        assertEquals(List.of("Received"), names(DocumentsContract.buildChildDocumentsUri(authority, "special:")));
        assertEquals(List.of("r.txt"), names(DocumentsContract.buildChildDocumentsUri(authority, "special:Received")));
        assertEquals("received", read(resolver.openInputStream(
                DocumentsContract.buildDocumentUri(authority, "special:Received/r.txt"))));
        // It lists no roots, and an id of no root of its own finds nothing.
        try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(authority), null, null, null, null)) {
            assertEquals(0, roots.getCount());
        }
        assertNull(resolver.query(DocumentsContract.buildDocumentUri(authority, "other:Received"), null, null, null, null));
        // A path that climbs out with .. resolves to nothing, and query answers null.
        assertNull(resolver.query(DocumentsContract.buildDocumentUri(authority, "special:../.."), null, null, null, null));
    }
}
