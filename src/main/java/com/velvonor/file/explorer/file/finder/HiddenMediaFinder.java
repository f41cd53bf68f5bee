/*
 * Lists the files of one type that sit directly in folderPath, with no hidden-flag or search-path
 * condition.
 */
package com.velvonor.file.explorer.file.finder;

import callback.CursorCallback;

import app.store.FileStore;

import java.util.ArrayList;

public class HiddenMediaFinder extends BaseFileFinder {

    public final int mediaType;
    public final String folderPath;

    public HiddenMediaFinder(int mediaType, String folderPath) {
        this.mediaType = mediaType;
        this.folderPath = folderPath;
    }

    @Override
    public final ArrayList find() {
        QueryBuilder queryBuilder = new QueryBuilder();
        // Cutting the name off leaves the parent with its trailing slash: "/sdcard/x/a.jpg" gives
        // "/sdcard/x/", which equals "/sdcard/x" + "/". Files in subfolders don't match.
        queryBuilder.append("substr(path,1,length(path)-length(name)) = ?", new String[]{folderPath + "/"});
        ArrayList results = new ArrayList();
        FileStore.INSTANCE.queryCursor(false, mediaType, FILE_PROJECTION, queryBuilder.selection, queryBuilder.selectionArgs, null, null, new CursorCallback(8, results));
        return results;
    }

}
