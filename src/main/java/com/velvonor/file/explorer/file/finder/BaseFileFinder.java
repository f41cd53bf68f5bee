/*
 * Builds the SQL selection the file finders share and runs it against FileStore. buildBaseQuery
 * joins a hidden-flag restriction, the optional filter and the search-path prefixes. queryMedia
 * runs that query for one type and lets a CursorCallback fill the list it returns. applyFilter
 * merges the filter into both the base part and the path part, and SEARCH_PATHS is fixed once,
 * when the class loads.
 */
package com.velvonor.file.explorer.file.finder;

import callback.CursorCallback;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.store.FileStore;

import app.prefs.AppSettings;

import app.util.AppPaths;
import app.util.FileUtils;

public abstract class BaseFileFinder implements FileFinder {

    public static final String[] FILE_PROJECTION = new String[]{"path", "lastModified", "size",
            "name", "extension", "isHide", "inHidePath", "inNoMediaPath", "mimeType"};

    /**
     * Optional extra selection passed in by subclasses; null means no condition is added.
     */
    public final QueryBuilder filter;

    public BaseFileFinder(QueryBuilder filter) {
        this.filter = filter;
    }

    public BaseFileFinder() {
        this(null);
    }

    /**
     * Wraps the current selection in parentheses and ANDs the filter on, so "a=?" with filter
     * "b=?" becomes "(a=?) AND  (b=?)". With no current selection the result is just " (b=?)".
     * Args keep the placeholder order, query args first, and nothing changes when the filter has
     * no selection.
     */
    public final void applyFilter(QueryBuilder queryBuilder) {
        if (filter == null || filter.selection == null) return;

        StringBuilder sb = new StringBuilder();
        if (queryBuilder.selection != null) {
            sb.append("(").append(queryBuilder.selection).append(")").append(" AND ");
        }
        sb.append(" (").append(filter.selection).append(")");
        queryBuilder.selection = sb.toString();

        ArrayList<String> args = new ArrayList<>();
        if (queryBuilder.selectionArgs != null) {
            args.addAll(Arrays.asList(queryBuilder.selectionArgs));
        }
        if (filter.selectionArgs != null) {
            args.addAll(Arrays.asList(filter.selectionArgs));
        }
        queryBuilder.selectionArgs = args.toArray(new String[0]);
    }

    public final QueryBuilder buildBaseQuery() {
        QueryBuilder queryBuilder = new QueryBuilder();
        // When isFileHidden() is false, only rows with all three flags at 0 are kept.
        if (!AppSettings.isFileHidden()) {
            queryBuilder.selection = "inHidePath=? and isHide=? and inNoMediaPath=? ";
            queryBuilder.selectionArgs = new String[]{"0", "0", "0"};
        }
        applyFilter(queryBuilder);

        // The path part carries the filter too, so each side of the "or" holds the filter
        // condition.
        QueryBuilder pathQueryBuilder = buildPathQuery();
        queryBuilder.combine(pathQueryBuilder.selection, "or", pathQueryBuilder.selectionArgs);
        return queryBuilder;
    }

    /**
     * Runs the base query for one type and returns the rows the callback adds, or an empty list
     * when nothing matches.
     */
    public final ArrayList queryMedia(int type) {
        ArrayList results = new ArrayList();
        QueryBuilder queryBuilder = buildBaseQuery();
        FileStore.INSTANCE.queryCursor(false, type, FILE_PROJECTION, queryBuilder.selection, queryBuilder.selectionArgs, null, null, new CursorCallback(8, results));
        return results;
    }

    public static final List SEARCH_PATHS;

    static {
        ArrayList list = new ArrayList();
        // The flag is read only here, so the list holds sixteen paths when it is off and ten when
        // it is on.
        if (!AppConfig.skipAppDataPaths) {
            String storageRoot = AppPaths.STORAGE_ROOT;
            // Each path is added a second time with a zero-width space after the first letter of "Android"
            list.add(storageRoot + "/Android/data/com.tencent.mm/MicroMsg/Download");
            list.add(storageRoot + "/A\u200bndroid/data/com.tencent.mm/MicroMsg/Download");
            list.add(storageRoot + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv");
            list.add(storageRoot + "/A\u200bndroid/data/com.tencent.mobileqq/Tencent/QQfile_recv");
            list.add(storageRoot + "/Android/data/com.tencent.tim/Tencent/TIMfile_recv");
            list.add(storageRoot + "/A\u200bndroid/data/com.tencent.tim/Tencent/TIMfile_recv");
        }
        String sdPath = FileUtils.EXTERNAL_STORAGE.getAbsolutePath();
        list.add(sdPath + "/Download");
        list.add(sdPath + "/Downloads");
        list.add(sdPath + "/DCIM");
        list.add(sdPath + "/Pictures");
        list.add(sdPath + "/Documents");
        list.add(sdPath + "/Movies");
        list.add(sdPath + "/Music");
        list.add(sdPath + "/Tencent/TIMfile_recv");
        list.add(sdPath + "/Tencent/QQfile_recv");
        list.add(sdPath + "/Tencent/MicroMsg/Download");
        SEARCH_PATHS = Collections.unmodifiableList(list);

    }

    /**
     * Turns each search path into a case-insensitive prefix test; ".../Download" becomes the arg
     * ".../Download%", which also matches ".../Downloads/x". The list is never empty, so there is
     * always a trailing "OR " to cut.
     */
    public final QueryBuilder buildPathQuery() {
        QueryBuilder queryBuilder = new QueryBuilder();
        StringBuilder sb = new StringBuilder();
        String[] args = new String[SEARCH_PATHS.size()];
        int i = 0;
        for (String path : (List<String>) SEARCH_PATHS) {
            sb.append("path like ? COLLATE NOCASE OR ");
            args[i++] = FileUtils.removeTrailingSlash(path) + "%";
        }
        // drop the trailing "OR "
        sb.delete(sb.length() - 3, sb.length());
        queryBuilder.selection = sb.toString();
        queryBuilder.selectionArgs = args;

        applyFilter(queryBuilder);
        return queryBuilder;
    }

}
