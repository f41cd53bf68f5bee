/*
 * Puts a file in the "video" table when it is not a directory and its extension is in
 * FileExtensions.VIDEO.
 */
package com.velvonor.file.explorer.file.store.category;

import common.FileExtensions;

import fileinfo.FileEntryInfo;

public class VideoCategory extends FileCategory {


    @Override
    public final String getTableName() {
        return "video";
    }


    @Override
    public final boolean accept(FileEntryInfo fileEntryInfo) {
        return !fileEntryInfo.isDirectory && FileExtensions.VIDEO.contains(fileEntryInfo.extension);
    }
}
