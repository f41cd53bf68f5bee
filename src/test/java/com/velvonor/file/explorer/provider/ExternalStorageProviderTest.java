/*
 * Tests ExternalStorageProvider on Robolectric's external storage directory. setUp registers the
 * provider under its authority with MANAGE_DOCUMENTS read and write permissions, writes a
 * five-byte a.txt and an empty dir, and each test then queries or changes documents through the
 * resolver. Document ids are primary: followed by a path relative to storage, and results are
 * checked on disk. The last test builds a ContentNotifier and checks the roots it collects.
 */
package com.velvonor.file.explorer.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.fileutil.ContentNotifier;
import model.DocumentInfo;
import model.DocumentOps;
import model.RootInfo;

/** Shared storage as documents: roots, listing and the file operations, on the real file system. */
@RunWith(RobolectricTestRunner.class)
public class ExternalStorageProviderTest {
    private ContentResolver resolver;
    private File storage;

    @Before
    public void setUp() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // The ProviderInfo carries the authority under which the resolver's queries reach this
        // provider.
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(storage, "a.txt"))) {
            // "hello" is 5 bytes, the size the path test expects.
            out.write("hello".getBytes());
        }
        new File(storage, "dir").mkdirs();
    }

    /**
     * Reads each row's display name through DocumentInfo.fromCursor, keeping the provider's order.
     */
    private List<String> childNames(String docId) {
        List<String> names = new ArrayList<>();
        try (Cursor c = resolver.query(DocumentsContract.buildChildDocumentsUri(
                ExternalStorageProvider.AUTHORITY, docId), null, null, null, null)) {
            while (c.moveToNext()) names.add(DocumentInfo.fromCursor(c, ExternalStorageProvider.AUTHORITY).displayName);
        }
        return names;
    }

    @Test
    public void listsPrimaryRootWithSpace() {
        try (Cursor c = resolver.query(DocumentsContract.buildRootsUri(ExternalStorageProvider.AUTHORITY),
                null, null, null, null)) {
            // The first roots row is expected to be the primary internal storage, with the storage
            // path and its total space.
            assertTrue(c.moveToFirst());
            RootInfo root = RootInfo.fromRootsCursor(ExternalStorageProvider.AUTHORITY, c);
            assertTrue(root.isInternalStorage());
            assertEquals(storage.getAbsolutePath(), root.path);
            assertEquals(storage.getTotalSpace(), root.totalBytes);
        }
    }

    @Test
    public void listsChildrenAndResolvesPaths() throws Exception {
        // The id primary: with an empty path names the storage root itself.
        List<String> names = childNames("primary:");
        assertTrue(names.contains("a.txt"));
        assertTrue(names.contains("dir"));
        Uri uri = ExternalStorageProvider.getUriForPath(new File(storage, "a.txt").getPath());
        DocumentInfo doc = DocumentInfo.fromUri(uri);
        assertNotNull(doc);
        assertEquals(5, doc.size);
        // A path outside the storage directory gives null.
        assertNull(ExternalStorageProvider.getUriForPath("/somewhere/else"));
        // The parent of primary:a.txt is the root id primary:.
        Uri parent = DocumentOps.getParentUri(doc);
        assertEquals(DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:"), parent);
    }

    @Test
    public void createsRenamesCopiesMovesAndDeletes() throws Exception {
        Uri root = DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:");
        Uri dir = DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:dir");
        // The directory MIME type makes a folder rather than a file.
        Uri created = DocumentOps.createDocument(resolver, root, DocumentsContract.Document.MIME_TYPE_DIR, "made");
        assertNotNull(created);
        assertTrue(new File(storage, "made").isDirectory());

        Uri renamed = DocumentsContract.renameDocument(resolver, created, "renamed");
        assertNotNull(renamed);
        assertTrue(new File(storage, "renamed").isDirectory());

        Uri file = DocumentsContract.buildDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:a.txt");
        assertNotNull(DocumentOps.copyDocument(resolver, file, dir));
        assertTrue(new File(storage, "dir/a.txt").isFile());
        assertTrue(new File(storage, "a.txt").isFile());
        // A folder can't be copied into itself.
        assertNull(DocumentOps.copyDocument(resolver, dir, dir));
        assertFalse(new File(storage, "dir/dir").exists());

        // The move into renamed passes no source parent, and the original a.txt must be gone
        // afterwards.
        assertNotNull(DocumentOps.moveDocument(resolver, file, null, renamed));
        assertTrue(new File(storage, "renamed/a.txt").isFile());
        assertFalse(new File(storage, "a.txt").exists());

        // renamed still holds a.txt, so this deletes a folder that isn't empty.
        assertTrue(DocumentsContract.deleteDocument(resolver, renamed));
        assertFalse(new File(storage, "renamed").exists());
    }

    @Test
    public void rootsCacheHoldsStorageAndSpecialRoots() {
        ContentNotifier cache = new ContentNotifier(RuntimeEnvironment.getApplication());
        // updateRoots fills the notifier, and the lookups below read what it collected.
        cache.updateRoots();
        RootInfo primary = cache.getRoot(ExternalStorageProvider.ROOT_ID_PRIMARY, ExternalStorageProvider.AUTHORITY);
        assertNotNull(primary);
        assertEquals(primary, cache.getPrimaryRoot());
        assertEquals(primary, cache.defaultRoot);
        assertTrue(cache.storageCleanRoot.isClean());
        assertTrue(RootInfo.isSpecial(cache.boostRoot) && cache.boostRoot.isBoost());
        assertTrue(cache.specialPageRoot.isAnalyze());
        assertTrue(cache.connectionsRoot.isConnections());
        assertTrue(cache.getRoots().contains(cache.transferRoot));
    }
}
