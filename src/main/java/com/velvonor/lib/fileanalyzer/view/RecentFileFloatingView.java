package com.velvonor.lib.fileanalyzer.view;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.scan.FileEntry;

/** Files changed in the last 7 days. */
public class RecentFileFloatingView extends EntryListFloatingView {
    public RecentFileFloatingView(Context context) {
        super(context);
    }

    @Override
    public List<FileEntry> getEntries() {
        return new ArrayList<>(model.hashStats.files);
    }
}
