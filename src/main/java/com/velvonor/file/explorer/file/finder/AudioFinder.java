/*
 * Returns the type 1 rows selected by BaseFileFinder's shared base query.
 */
package com.velvonor.file.explorer.file.finder;

import java.util.ArrayList;

public class AudioFinder extends BaseFileFinder {

    public AudioFinder() {
    }

    @Override
    public final ArrayList find() {
        return queryMedia(1);
    }
}
