/*
 * Returns every type 6 row that BaseFileFinder's shared base query selects.
 */
package com.velvonor.file.explorer.file.finder;

import java.util.ArrayList;

public class ArchiveFinder extends BaseFileFinder {

    public ArchiveFinder() {
    }

    @Override
    public final ArrayList find() {
        return queryMedia(6);
    }
}
