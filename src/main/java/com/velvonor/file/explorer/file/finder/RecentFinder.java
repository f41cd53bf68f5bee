/*
 * Finds recently modified files for a category, newest first. The category picks a list of types
 * and, for some types, an extra condition. Each type is then queried on its own with the same base
 * selection, and the rows are appended in type order. maxCount and minModified, set by callers
 * before find(), cap each query's row count and age.
 */
package com.velvonor.file.explorer.file.finder;

import callback.CursorCallback;

import category.CategoryTypes;

import com.velvonor.file.explorer.provider.NonMediaDocumentsProvider;

import app.store.FileStore;

import kotlin.collections.ArraysKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class RecentFinder extends BaseFileFinder {

    public static final int TYPE_RECENT = 0;
    public final String category;
    /**
     * Row limit per type, not for the whole result; zero or less means no limit.
     */
    public int maxCount;
    /**
     * Only rows with lastModified above this are kept; zero or less turns the cutoff off.
     */
    public long minModified;

    public RecentFinder(String category) {
        this.category = category;
        maxCount = -1;
        minModified = -1L;
    }

    @Override
    public final ArrayList find() {
        Integer otherType = 1000;
        ArrayList recents = new ArrayList<>();
        String[] args = new String[]{"0", "0"};
        QueryBuilder pathQuery = buildPathQuery();
        // Unlike buildBaseQuery, this ignores the hidden-files setting and keeps no-media paths.
        // The filter is null here, so the path part adds only the prefixes.
        QueryBuilder baseQuery = new QueryBuilder("isHide = ? AND inHidePath = ? ", args);
        baseQuery.combine(pathQuery.selection, "or", pathQuery.selectionArgs);
        // Extra conditions keyed by type; a type with no entry gets only the base selection.
        LinkedHashMap<Integer, QueryBuilder> typeCustomMap = new LinkedHashMap<>();
        int[] types;
        String categoryType = (String) CategoryTypes.typeOf(category);
        if (categoryType == null) {
            types = new int[]{1, 2, 3, 4, 5, 6, 1000};
        } else {
            switch (categoryType) {
                case "apk":
                    types = new int[]{5, 1000};
                    QueryBuilder apkQuery = new QueryBuilder("name like ? and LENGTH(name) > 6", new String[]{"%.apk.1"});
                    String[] apkExtensions = {"apks", "xapk", "apkm"};
                    apkQuery.combine("extension in (" + ArraysKt.joinToString(apkExtensions, ",", "", "", -1, "...", e -> "?") + ") COLLATE NOCASE", "or", apkExtensions);
                    // Only type 1000 rows get the name test; type 5 rows are taken as they are.
                    typeCustomMap.put(otherType, new QueryBuilder(apkQuery.selection, apkQuery.selectionArgs));
                    break;
                case "archive":
                    types = new int[]{6};
                    break;
                case "audio":
                    types = new int[]{1};
                    break;
                case "other":
                    types = new int[]{1000};
                    // Drops document MIME types and text types, then ANDs on a test that excludes
                    // the package names and extensions the apk case matches.
                    QueryBuilder otherQuery = new QueryBuilder();
                    String[] preInstallMimeTypes = NonMediaDocumentsProvider.DOCUMENT_MIME_TYPES;
                    otherQuery.append("mimeType NOT IN (" + ArraysKt.joinToString(preInstallMimeTypes, ",", "", "", -1, "...", e -> "?") + ")", preInstallMimeTypes);
                    otherQuery.append("mimeType NOT LIKE ?", new String[]{"text/%"});//不Text
                    QueryBuilder q1 = new QueryBuilder("name not like ?", new String[]{"%.apk.1"});
                    String[] apkExts = {"apks", "xapk", "apkm"};
                    q1.append("extension not in (" + ArraysKt.joinToString(apkExts, ",", "", "", -1, "...", e -> "?") + ") COLLATE NOCASE", apkExts);
                    otherQuery.combine(q1.selection, "and", q1.selectionArgs);
                    typeCustomMap.put(otherType, otherQuery);
                    break;
                case "image":
                    types = new int[]{3};
                    break;
                case "video":
                    types = new int[]{2};
                    break;
                case "doc":
                    types = new int[]{1000, 4};
                    String docRoot = NonMediaDocumentsProvider.buildSelection("document_root", true);
                    typeCustomMap.put(otherType, new QueryBuilder(docRoot, new String[0]));
                    // Both types share the document-root selection, which has no args.
                    typeCustomMap.put(4, new QueryBuilder(docRoot, new String[0]));
                    break;
                default:
                    // Any other category leaves types empty, so find() returns an empty list.
                    types = new int[0];
            }
        }
        for (int type : types) {
            // Each type starts from a new builder holding the base selection, so the conditions
            // appended below stay out of baseQuery.
            QueryBuilder queryBuilder = new QueryBuilder(baseQuery.selection, baseQuery.selectionArgs);
            QueryBuilder customQuery = typeCustomMap.get(type);
            if (customQuery != null) {
                queryBuilder.append(customQuery.selection, customQuery.selectionArgs);
            }
            if (minModified > 0L) {
                queryBuilder.append("lastModified > ?", new String[]{String.valueOf(minModified)});
            }
            String limit = maxCount > 0 ? String.valueOf(maxCount) : null;
            // Rows are appended per type, so the list is sorted only within each type. With no
            // category and maxCount 20, it can hold up to 7 × 20 = 140 rows.
            FileStore.INSTANCE.queryCursor(false, type, FILE_PROJECTION, queryBuilder.selection, queryBuilder.selectionArgs, "lastModified DESC", limit, new CursorCallback(8, recents));
        }
        return recents;
    }

}
