package app.ui2;

import java.io.File;

import app.util.AppPaths;

/** Where the app-info screens save exported files (icons, manifests), and the state of one export. */
public class AppExporter {

    public final File dir = new File(AppPaths.APP_DIR);

    /** Bytes written so far and in total; ProgressRunnable reports them to the screen. */
    public static class ExportTask {
        public volatile long progress;
        public volatile long total;
    }
}
