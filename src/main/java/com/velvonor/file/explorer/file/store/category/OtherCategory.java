/*
 * Fills the "others" table with every non-directory entry whose extension is in none of the image,
 * audio, video, text, archive or APK sets. A file that all six of those categories reject
 * therefore lands here, and a directory never does.
 */
package com.velvonor.file.explorer.file.store.category;

import common.FileExtensions;

import fileinfo.FileEntryInfo;

public class OtherCategory extends FileCategory {


    @Override
    public final String getTableName() {
        return "others";
    }

    @Override
    public final boolean accept(FileEntryInfo fileEntryInfo) {
        return !fileEntryInfo.isDirectory &&
                (!FileExtensions.IMAGE.contains(fileEntryInfo.extension) && !FileExtensions.AUDIO.contains(fileEntryInfo.extension) && !FileExtensions.VIDEO.contains(fileEntryInfo.extension) &&
                        !FileExtensions.TEXT.contains(fileEntryInfo.extension) &&
                        !FileExtensions.ARCHIVE.contains(fileEntryInfo.extension) && !FileExtensions.APK.contains(fileEntryInfo.extension));
    }
}
