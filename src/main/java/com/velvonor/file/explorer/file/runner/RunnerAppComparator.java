/*
 * Orders runner entries so those in this app's own package come first, with the rest, and ties
 * within each group, sorted by label through FilenameComparator.
 */
package com.velvonor.file.explorer.file.runner;

import app.sort.FilenameComparator;

import java.util.Comparator;

public class RunnerAppComparator implements Comparator<FileRunnerChooserActivity.AppInfo> {

    public final FilenameComparator collator = new FilenameComparator();

    public RunnerAppComparator(FileRunnerChooserActivity activity) {
    }

    @Override
    public int compare(FileRunnerChooserActivity.AppInfo t0, FileRunnerChooserActivity.AppInfo t1) {
        boolean own0 = "com.velvonor.file.explorer".equals(t0.component.getPackageName());
        boolean own1 = "com.velvonor.file.explorer".equals(t1.component.getPackageName());
        if (own0 && !own1)
            return -1;
        if (own1 && !own0)
            return 1;
        // Two own-package entries or two other entries fall through to label order.
        return collator.compare(t0.label.toString(), t1.label.toString());
    }
}
