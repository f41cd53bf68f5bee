/*
 * Returns a new list copied from the model's sorter files, so the base view can change what it
 * gets without altering the sorter's own list.
 */
package com.velvonor.lib.fileanalyzer.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.scan.FileEntry;

/** Images in the storage roots' Screenshots folders. */
public class ScreenShotFloatingView extends EntryListFloatingView {
    public ScreenShotFloatingView(Context context) {
        super(context);
    }

    @Override
    public List<FileEntry> getEntries() {
        return new ArrayList<>(model.sorter.files);
    }
}
