/*
 * Puts a file in the "audio" table when it is not a directory and its extension is in
 * FileExtensions.AUDIO.
 */
package com.velvonor.file.explorer.file.store.category;

import common.FileExtensions;

import fileinfo.FileEntryInfo;

public class AudioCategory extends FileCategory {


    @Override
    public final String getTableName() {
        return "audio";
    }


    @Override
    public final boolean accept(FileEntryInfo fileEntryInfo) {
        return !fileEntryInfo.isDirectory && FileExtensions.AUDIO.contains(fileEntryInfo.extension);
    }
}
