/*
 * Publishes installed apps and running processes through the documents provider API under three
 * fixed roots: user apps, system apps and processes. Document ids are "rootId:" for a root's top
 * and "rootId:name" below it, where name is a package or process name. Packages are read from
 * PackageManager once, on the first query, into a shared map that PackageReceiver then updates
 * from package broadcasts, notifying the two app roots' child uris so open listings reload.
 * Process rows are read fresh from ActivityManager on each query, and opening a document hands out
 * the APK of the package named in its id, read-only.
 */
package com.velvonor.file.explorer.provider;

import notification.NewAppNotifier;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import com.velvonor.file.explorer.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callbacks.DispatchRunnable;
import app.concurrent.BackgroundExecutor;
import model.DocumentInfo;

/**
 * Installed apps (user and system) and running processes as documents. The process root reports
 * free and total memory as its available and capacity bytes.
 */
public class AppsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.velvonor.file.explorer.apps.documents";
    public static final String ROOT_USER_APPS = "user_apps";
    public static final String ROOT_SYSTEM_APPS = "system_apps";
    public static final String ROOT_PROCESS = "process";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    /**
     * capacity_bytes is a column name of this app's own, not a Root constant; it carries total
     * memory for the process root and -1 for the app roots.
     */
    private static final String[] DEFAULT_ROOT_PROJECTION = {
            Root.COLUMN_ROOT_ID, Root.COLUMN_FLAGS, Root.COLUMN_ICON, Root.COLUMN_TITLE,
            Root.COLUMN_DOCUMENT_ID, Root.COLUMN_AVAILABLE_BYTES, "capacity_bytes",
    };
    private static final String[] DEFAULT_DOCUMENT_PROJECTION = {
            Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_SUMMARY,
            DocumentInfo.COLUMN_PATH,
    };

    public PackageManager packageManager;
    /** Installed packages by name, filled on first use and kept current by {@link PackageReceiver}. */
    public final Map<String, PackageEntry> packages = new HashMap<>();
    /**
     * Guarded by the packages lock; once true, the list is not read from PackageManager again, and
     * later changes come only through PackageReceiver.
     */
    private boolean packagesLoaded;

    /** One installed package. */
    public static class PackageEntry {
        public final PackageInfo info;
        public final String label;

        public PackageEntry(PackageInfo info, String label) {
            this.info = info;
            this.label = label;
        }

        /**
         * The label falls back to the package name when the package has no applicationInfo or
         * loadLabel gives null.
         */
        public static PackageEntry create(PackageManager pm, PackageInfo pi) {
            CharSequence label = pi.applicationInfo != null ? pi.applicationInfo.loadLabel(pm) : null;
            return new PackageEntry(pi, label != null ? label.toString() : pi.packageName);
        }

        /**
         * A package without applicationInfo counts as a user app.
         */
        public boolean isSystem() {
            return info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        }
    }

    /** Keeps {@link #packages} current as apps are installed, updated and removed. */
    public static class PackageReceiver extends BroadcastReceiver {
        public final AppsProvider provider;

        public PackageReceiver(AppsProvider provider) {
            this.provider = provider;
        }

        /**
         * The package name is the scheme-specific part of the data uri, e.g.
         * "package:com.example.app" gives "com.example.app". A removal flagged EXTRA_REPLACING is
         * one half of an update, so it is not taken as a removal and falls through to the refresh
         * path below.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Package broadcasts carry their package as data; without it there is nothing to
            // update.
            if (intent.getData() == null) return;
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // Locked on the map, as loadPackages and queryDocument are, since the receiver
                // runs on the main thread while queries may run on other threads.
                synchronized (provider.packages) {
                    provider.packages.remove(packageName);
                }
                invalidateApps(context);
            } else {
                // A fresh install (not an update) is offered for analysis in a notification.
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    NewAppNotifier.notifyNewInstalledApp(packageName);
                }
                // The refresh of this package is left to DispatchRunnable, run on
                // BackgroundExecutor; the app roots are notified only after it returns.
                DispatchRunnable update = new DispatchRunnable(this, packageName,
                        DispatchRunnable.APPSPROVIDER_PACKAGE_CHANGED);
                BackgroundExecutor.execute(() -> {
                    update.run();
                    invalidateApps(context);
                });
            }
        }
    }

    /**
     * Registers the receiver with the provider's context. The "package" data scheme is needed:
     * these broadcasts carry a package: uri, and a filter with no scheme would not match them.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        packageManager = context.getPackageManager();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(new PackageReceiver(this), filter);
        return true;
    }

    /** Tells the observers of the root's children that they changed. */
    public static void invalidateRoot(Context context, String rootId) {
        // Notifies the children uri of "rootId:", the same uri queryChildDocuments sets as the
        // notification uri for that root, so an open listing of the root reloads.
        context.getContentResolver().notifyChange(
                DocumentsContract.buildChildDocumentsUri(AUTHORITY, rootId + ":"), null, false);
    }

    private static void invalidateApps(Context context) {
        invalidateRoot(context, ROOT_USER_APPS);
        invalidateRoot(context, ROOT_SYSTEM_APPS);
    }

    /** The running processes other than this app's own. */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        // This app's own process is left out by pid; with no ActivityManager or no list from it,
        // the result is empty.
        List<ActivityManager.RunningAppProcessInfo> result = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> running = am != null ? am.getRunningAppProcesses() : null;
        if (running != null) {
            for (ActivityManager.RunningAppProcessInfo info : running) {
                if (info.pid != android.os.Process.myPid()) result.add(info);
            }
        }
        return result;
    }

    /**
     * Fills the map on first use, then returns a copy so callers can iterate without holding the
     * lock while the receiver edits the map.
     */
    private List<PackageEntry> loadPackages() {
        synchronized (packages) {
            if (!packagesLoaded) {
                for (PackageInfo pi : packageManager.getInstalledPackages(0)) {
                    packages.put(pi.packageName, PackageEntry.create(packageManager, pi));
                }
                packagesLoaded = true;
            }
            return new ArrayList<>(packages.values());
        }
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        // A null projection falls back to the default columns, here and in the two document
        // queries; without an ActivityManager the memory fields below stay 0.
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_ROOT_PROJECTION);
        Context context = getContext();
        addRoot(result, ROOT_USER_APPS, context.getString(R.string.root_user_apps), -1, -1);
        addRoot(result, ROOT_SYSTEM_APPS, context.getString(R.string.root_system_apps), -1, -1);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        if (am != null) am.getMemoryInfo(memory);
        addRoot(result, ROOT_PROCESS, context.getString(R.string.root_processes), memory.availMem, memory.totalMem);
        return result;
    }

    private static void addRoot(MatrixCursor result, String rootId, String title, long available, long total) {
        MatrixCursor.RowBuilder row = result.newRow();
        row.add(Root.COLUMN_ROOT_ID, rootId);
        row.add(Root.COLUMN_FLAGS, Root.FLAG_LOCAL_ONLY);
        row.add(Root.COLUMN_ICON, R.drawable.ic_root_apps);
        row.add(Root.COLUMN_TITLE, title);
        // The root's document id ends in ':' with an empty name, which queryDocument answers with
        // a directory row.
        row.add(Root.COLUMN_DOCUMENT_ID, rootId + ":");
        row.add(Root.COLUMN_AVAILABLE_BYTES, available);
        row.add("capacity_bytes", total);
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        // Splits at the first ':', e.g. "user_apps:com.example.app" gives root "user_apps" and
        // name "com.example.app"; an id with no ':' is all root with an empty name.
        int split = documentId.indexOf(':');
        String rootId = split >= 0 ? documentId.substring(0, split) : documentId;
        String name = split >= 0 ? documentId.substring(split + 1) : "";
        // A root's top is a directory named after its root id, with no flags.
        if (name.isEmpty()) {
            MatrixCursor.RowBuilder row = result.newRow();
            row.add(Document.COLUMN_DOCUMENT_ID, documentId);
            row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            row.add(Document.COLUMN_DISPLAY_NAME, rootId);
            row.add(Document.COLUMN_FLAGS, 0);
            return result;
        }
        if (ROOT_PROCESS.equals(rootId)) {
            for (ActivityManager.RunningAppProcessInfo info : getRunningAppProcesses(getContext())) {
                // Matched by exact process name; two running processes of one name would give two
                // rows.
                if (name.equals(info.processName)) includeProcess(result, info);
            }
        } else {
            PackageEntry entry;
            synchronized (packages) {
                // loadPackages takes the same lock again, which Java's reentrant monitors allow;
                // holding it across both calls keeps the map unchanged between the load and the
                // get.
                loadPackages();
                entry = packages.get(name);
            }
            if (entry != null) includePackage(result, rootId, entry);
        }
        // No row means the package is gone or the process has ended, reported as a missing
        // document.
        if (result.getCount() == 0) throw new FileNotFoundException("Missing " + documentId);
        return result;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        MatrixCursor result = new MatrixCursor(projection != null ? projection : DEFAULT_DOCUMENT_PROJECTION);
        // Drops the trailing ':', so "system_apps:" lists the system root.
        String rootId = parentDocumentId.endsWith(":")
                ? parentDocumentId.substring(0, parentDocumentId.length() - 1) : parentDocumentId;
        if (ROOT_PROCESS.equals(rootId)) {
            for (ActivityManager.RunningAppProcessInfo info : getRunningAppProcesses(getContext())) {
                includeProcess(result, info);
            }
        } else {
            boolean system = ROOT_SYSTEM_APPS.equals(rootId);
            for (PackageEntry entry : loadPackages()) {
                // Any root id other than process and system_apps lists the user apps; the
                // FLAG_SYSTEM bit puts each package in one of the two.
                if (entry.isSystem() == system) includePackage(result, rootId, entry);
            }
        }
        // The same uri invalidateRoot notifies, so package changes reload this cursor.
        result.setNotificationUri(getContext().getContentResolver(),
                DocumentsContract.buildChildDocumentsUri(AUTHORITY, parentDocumentId));
        return result;
    }

    /**
     * Size is the APK file's length, 0 when there is no source dir; File.length also gives 0 for a
     * file it cannot read.
     */
    private static void includePackage(MatrixCursor result, String rootId, PackageEntry entry) {
        PackageInfo pi = entry.info;
        String apk = pi.applicationInfo != null ? pi.applicationInfo.sourceDir : null;
        MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, rootId + ":" + pi.packageName);
        row.add(Document.COLUMN_MIME_TYPE, APK_MIME);
        row.add(Document.COLUMN_DISPLAY_NAME, entry.label);
        row.add(Document.COLUMN_SUMMARY, pi.packageName);
        row.add(Document.COLUMN_LAST_MODIFIED, pi.lastUpdateTime);
        row.add(Document.COLUMN_SIZE, apk != null ? new File(apk).length() : 0);
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_COPY);
        // The APK path, or null without applicationInfo.
        row.add(DocumentInfo.COLUMN_PATH, apk);
    }

    /**
     * The label lookup drops any ":suffix" of the process name, e.g. "com.example.app:remote"
     * looks up "com.example.app"; when no package has that name, the process name itself is shown.
     */
    private void includeProcess(MatrixCursor result, ActivityManager.RunningAppProcessInfo info) {
        String label = info.processName;
        try {
            label = packageManager.getApplicationLabel(
                    packageManager.getApplicationInfo(info.processName.split(":")[0], 0)).toString();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        MatrixCursor.RowBuilder row = result.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, ROOT_PROCESS + ":" + info.processName);
        row.add(Document.COLUMN_MIME_TYPE, APK_MIME);
        row.add(Document.COLUMN_DISPLAY_NAME, label);
        row.add(Document.COLUMN_SUMMARY, info.processName);
        row.add(Document.COLUMN_FLAGS, 0);
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        // Everything after the first ':' is taken as a package name, so "process:com.example.app"
        // opens that app's APK while "process:com.example.app:remote" finds no app and throws.
        String name = documentId.substring(documentId.indexOf(':') + 1);
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(name, 0);
            return ParcelFileDescriptor.open(new File(info.sourceDir), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (PackageManager.NameNotFoundException e) {
            throw new FileNotFoundException("No app " + name);
        }
    }
}
