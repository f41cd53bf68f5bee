/*
 * Lists the folders that hold hidden or no-media files of one bucket type. Two settings choose
 * which flag combination a child file must have. The chosen subquery yields the parent folders of
 * the matching files, and the outer query returns the directory rows with those paths.
 */
package com.velvonor.file.explorer.file.finder;

import callback.CursorCallback;

import app.media.db.DatabaseManager;
import app.store.FileStore;

import app.prefs.AppSettings;
import app.prefs.PrefStore;

import java.util.ArrayList;

public class HiddenMediaBucketFinder extends BaseDirectoryFinder {

    public final int bucketType;

    public HiddenMediaBucketFinder(int bucketType) {
        this.bucketType = bucketType;
    }

    @Override
    public final ArrayList find() {
        ArrayList results = new ArrayList();
        try {

            QueryBuilder queryBuilder = new QueryBuilder("", new String[0]);
            // The type name goes straight into the subquery's from clause as the table to scan.
            String uri = DatabaseManager.typeName(bucketType);
            boolean hidePrivacyEnable = AppSettings.isFileHidden();
            boolean mediaHidden = PrefStore.prefs.getBoolean("file_media_hidden", false);

            // Both settings on: any flagged file counts. Privacy only: files outside no-media
            // paths that are hidden or in a hidden path. Media only: no-media files with neither
            // hidden flag.
            if (hidePrivacyEnable && mediaHidden) {
                // Cutting "/" + name off the end of path leaves the parent directory. For example,
                // "/sdcard/x/a.jpg" with name "a.jpg" gives "/sdcard/x".
                queryBuilder.append("path in (select distinct substr(path,1,length(path)-length(name)-1) from " + uri + " where inNoMediaPath = ? or inHidePath = ? or isHide = ? )", new String[]{"1", "1", "1"});
            } else if (hidePrivacyEnable) {
                //不显示.nomedia媒体
                queryBuilder.append("path in (select distinct substr(path,1,length(path)-length(name)-1) from " + uri + " where inNoMediaPath = ? and (inHidePath = ? or isHide = ? ))", new String[]{"0", "1", "1"});
            } else if (mediaHidden) {
                //不显示隐私空间媒体
                queryBuilder.append("path in (select distinct substr(path,1,length(path)-length(name)-1) from " + uri + " where inNoMediaPath = ? and inHidePath = ? and isHide = ? )", new String[]{"1", "0", "0"});
            } else {
                // With both settings off, no query runs and the empty list is returned.
                return results;
            }
            FileStore.INSTANCE.queryCursor(true, 0, DIR_PROJECTION, queryBuilder.selection, queryBuilder.selectionArgs, null, null, new CursorCallback(11, results));
        } catch (Exception e) {
            // A failure is printed, and whatever the callback added so far is returned.
            e.printStackTrace();
        }
        return results;
    }

}
