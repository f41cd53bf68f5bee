/*
 * Runs the shared base query for type 4, narrowed by the optional filter from DocumentsFinder.
 */
package com.velvonor.file.explorer.file.finder;

import java.util.ArrayList;

class TextFinder extends BaseFileFinder {

    public TextFinder(QueryBuilder filter) {
        super(filter);
    }

    public TextFinder() {
    }

    @Override
    public final ArrayList find() {
        return queryMedia(4);
    }

}
