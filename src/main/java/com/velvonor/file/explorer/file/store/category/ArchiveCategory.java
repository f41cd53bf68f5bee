/*
 * Puts a file in the "archive" table when it is not a directory and its extension is in
 * FileExtensions.ARCHIVE.
 */
package com.velvonor.file.explorer.file.store.category;

import common.FileExtensions;

import fileinfo.FileEntryInfo;

public class ArchiveCategory extends FileCategory {

    @Override
    public final String getTableName() {
        return "archive";
    }


    @Override
    public final boolean accept(FileEntryInfo fileEntryInfo) {
        return !fileEntryInfo.isDirectory && FileExtensions.ARCHIVE.contains(fileEntryInfo.extension);
    }
}
