/*
 * Expands one shared uri into the flat list of FileItems a sender transmits, keeping a running
 * total of their sizes. fromUri picks the walk by scheme. File uris recurse through the local
 * directory with addFile. Other uris get their name and type from DocumentUtils, and a folder is
 * walked through the provider's child-document queries in addChildren.
 */
package com.velvonor.file.explorer.transfer.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import docs.DocumentUtils;

/**
 * One shared uri as a sender sends it: a file is one item; a folder (a document tree or a local
 * directory) is every file below it, each named by its path from the folder's own name on.
 */
public class ItemGroup {
    public final Uri uri;
    public final boolean isDirectory;
    /**
     * Only add changes this: it is the sum of the sizes passed to add.
     */
    public long totalSize;
    public final List<Item> items = new ArrayList<>();

    public ItemGroup(Uri uri, boolean isDirectory) {
        this.uri = uri;
        this.isDirectory = isDirectory;
    }

    public int size() {
        return items.size();
    }

    public Item get(int index) {
        return items.get(index);
    }

    public void add(Item item, long size) {
        items.add(item);
        totalSize += size;
    }

    public static ItemGroup fromUri(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            ItemGroup group = new ItemGroup(uri, file.isDirectory());
            // The top folder's name starts every item path: sharing "/sdcard/Pics" that holds
            // "a/b.jpg" gives the name "Pics/a/b.jpg".
            addFile(group, file, file.getName());
            return group;
        }
        String name = DocumentUtils.getName(context, uri);
        // Only the directory MIME type counts as a folder; anything else is sent as a single item.
        boolean dir = Document.MIME_TYPE_DIR.equals(DocumentUtils.getMimeType(context, uri));
        ItemGroup group = new ItemGroup(uri, dir);
        if (dir) {
            addChildren(resolver, group, uri, DocumentsContract.getDocumentId(uri), name);
        } else {
            long size = DocumentUtils.getSize(context, uri);
            group.add(new FileItem(uri, name, size), size);
        }
        return group;
    }

    private static void addFile(ItemGroup group, File file, String name) {
        File[] children = file.listFiles();
        // listFiles is null for a regular file, and also for a folder it cannot read; either is
        // then sent as one file. An empty folder adds no items.
        if (children == null) {
            group.add(new FileItem(Uri.fromFile(file), name, file.length()), file.length());
            return;
        }
        for (File child : children) {
            addFile(group, child, name + "/" + child.getName());
        }
    }

    private static void addChildren(ContentResolver resolver, ItemGroup group, Uri uri, String docId, String path) {
        // Tree uris need the tree-aware builders, so the access granted on the tree also covers
        // each child.
        Uri children = DocumentUtils.isTreeUri(uri) ? DocumentsContract.buildChildDocumentsUriUsingTree(uri, docId)
                : DocumentsContract.buildChildDocumentsUri(uri.getAuthority(), docId);
        String[] projection = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
                Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE};
        // A null cursor adds nothing; try-with-resources accepts a null resource.
        try (Cursor cursor = resolver.query(children, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                // Columns are read by their position in projection: 0 is the id, 1 the display
                // name, 2 the MIME type and 3 the size.
                String childId = cursor.getString(0);
                String childPath = path + "/" + cursor.getString(1);
                if (Document.MIME_TYPE_DIR.equals(cursor.getString(2))) {
                    // A subfolder recurses with the same root uri and a longer path.
                    addChildren(resolver, group, uri, childId, childPath);
                } else {
                    Uri child = DocumentUtils.isTreeUri(uri) ? DocumentsContract.buildDocumentUriUsingTree(uri, childId)
                            : DocumentsContract.buildDocumentUri(uri.getAuthority(), childId);
                    group.add(new FileItem(child, childPath, cursor.getLong(3)), cursor.getLong(3));
                }
            }
        }
    }
}
