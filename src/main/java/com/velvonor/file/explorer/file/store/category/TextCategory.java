/*
 * Puts a file in the "text" table when it is not a directory and its extension is in
 * FileExtensions.TEXT.
 */
package com.velvonor.file.explorer.file.store.category;

import common.FileExtensions;

import fileinfo.FileEntryInfo;

public class TextCategory extends FileCategory {


    @Override
    public final String getTableName() {
        return "text";
    }

    @Override
    public final boolean accept(FileEntryInfo fileEntryInfo) {
        return !fileEntryInfo.isDirectory && FileExtensions.TEXT.contains(fileEntryInfo.extension);
    }
}
