/*
 * Puts a file in the "apk" table when it is not a directory and its extension is in
 * FileExtensions.APK.
 */
package com.velvonor.file.explorer.file.store.category;

import common.FileExtensions;

import fileinfo.FileEntryInfo;

public class ApkCategory extends FileCategory {


    @Override
    public final String getTableName() {
        return "apk";
    }

    @Override
    public final boolean accept(FileEntryInfo fileEntryInfo) {
        return !fileEntryInfo.isDirectory && FileExtensions.APK.contains(fileEntryInfo.extension);
    }
}
