/*
 * Puts a file in the "image" table when it is not a directory and its extension is in
 * FileExtensions.IMAGE.
 */
package com.velvonor.file.explorer.file.store.category;

import common.FileExtensions;

import fileinfo.FileEntryInfo;

public class ImageCategory extends FileCategory {

    @Override
    public final String getTableName() {
        return "image";
    }


    @Override
    public final boolean accept(FileEntryInfo fileEntryInfo) {
        return !fileEntryInfo.isDirectory && FileExtensions.IMAGE.contains(fileEntryInfo.extension);
    }
}
