package com.velvonor.lib.appinfo;

import android.content.Context;
import android.net.Uri;

/**
 * Writes app details (text or the icon) to a document the user picked; the write itself runs in
 * CleanupRunnable mode 1.
 */
public class AppInfoExporter {
    public final Context context;

    public AppInfoExporter(Context context) {
        this.context = context;
    }

    /** Receives the document picked for the export. */
    public interface UriCallback {
        void onUri(Uri uri);
    }
}
