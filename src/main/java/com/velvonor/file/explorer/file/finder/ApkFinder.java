/*
 * Gathers package files into one list: first the type 5 rows from the shared base query, then the
 * type 1000 rows whose name or extension marks them as packages.
 */
package com.velvonor.file.explorer.file.finder;

import callback.CursorCallback;

import app.store.FileStore;

import kotlin.collections.ArraysKt;

import java.util.ArrayList;

public final class ApkFinder extends BaseFileFinder {

    public static final int APK_TYPE = 0;

    @Override
    public final ArrayList find() {
        ArrayList apks = queryMedia(5);
        QueryBuilder queryBuilder = buildBaseQuery();
        QueryBuilder apkQuery = new QueryBuilder("name like ? and LENGTH(name) > 6", new String[]{"%.apk.1"});
        String[] apkExtensions = {"apks", "xapk", "apkm"};
        // joinToString maps each extension to "?", so this reads "extension in (?,?,?) COLLATE
        // NOCASE", joined by "or" to the name test, with the three extensions as its args.
        apkQuery.combine("extension in (" + ArraysKt.joinToString(apkExtensions, ",", "", "", -1, "...", e -> "?") + ") COLLATE NOCASE", "or", apkExtensions);
        queryBuilder.append(apkQuery.selection, apkQuery.selectionArgs);
        FileStore.INSTANCE.queryCursor(false, 1000, FILE_PROJECTION, queryBuilder.selection, queryBuilder.selectionArgs, null, null, new CursorCallback(8, apks));
        return apks;
    }

}
