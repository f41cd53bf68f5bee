package com.velvonor.lib.fileanalyzer.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.scan.FileEntry;

/** Files larger than 10 MB, largest first. */
public class LargeFileFloatingView extends EntryListFloatingView {
    public LargeFileFloatingView(Context context) {
        super(context);
    }

    @Override
    public List<FileEntry> getEntries() {
        return new ArrayList<>(model.sizeStats.files);
    }
}
