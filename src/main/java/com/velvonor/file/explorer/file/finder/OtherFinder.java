/*
 * Runs the shared base query for type 1000; DocumentsFinder passes a filter to narrow it.
 */
package com.velvonor.file.explorer.file.finder;

import java.util.ArrayList;

class OtherFinder extends BaseFileFinder {

    public OtherFinder(QueryBuilder filter) {
        super(filter);
    }

    public OtherFinder() {
    }

    @Override
    public final ArrayList find() {
        return queryMedia(1000);
    }

}
