/*
 * Walks the whole storage root through FileScanner and classifies each entry the walker reports
 * with an ordered rule list: log files, temp files, empty entries, APKs, thumbnail folders and
 * cache-named entries. The first accepting rule turns the entry into an item, which is appended to
 * results while the entry's size is added to the running total and posted as progress. Rules are
 * created on the first scan and reused; results is cleared at the start of each scan, and the
 * finish callback is posted at the end even when the walk yields no root or is cancelled.
 */
package app.cleaner;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.velvonor.file.explorer.FileApp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.concurrent.BackgroundExecutor;
import app.explorer.item.ApkFileItem;
import app.explorer.item.FileItem;
import app.explorer.item.SpecialFileItem;
import app.scan.FileEntry;
import scan.FileScanner;
import app.util.AppPaths;

public class JunkScanner extends AbstractCacheScanner implements FileScanner.WalkCallback {

    public final FileScanner walker = new FileScanner();
    public List<JunkRule> rules;
    public List<FileItem> results;

    public JunkScanner() {
    }

    @Override
    public List<FileItem> scan() {
        if (listener != null) {
            Runnable dispatchRunnable = () -> listener.onStart();
            BackgroundExecutor.handler.postDelayed(dispatchRunnable, 0);
        }
        if (rules == null) {
            rules = new ArrayList<>();
        }
        // Order matters: an entry can satisfy several rules and onFileEvent stops at the first, so
        // a zero-byte .log file counts as a log file, not as an empty one.
        if (rules.isEmpty()) {
            rules.add(new LogFileRule());
            rules.add(new TempFileRule());
            rules.add(new EmptyDirRule());
            rules.add(new ApkRule());
            rules.add(new ThumbnailRule());
            rules.add(new CacheDirRule());
        }
        if (results == null) {
            results = new ArrayList<>();
        }
        // Every scan returns this same list object, so clearing here also empties any list a
        // caller kept from an earlier scan.
        results.clear();
        final FileScanner walker = this.walker;
        FileEntry root = walker.scan(AppPaths.STORAGE_ROOT);
        // A null root or a cancelled walk skips traversal but still falls through to the finish
        // callback.
        if (root != null && !walker.cancelled) {
            walker.traverse(root, this);
        }
        notifyListener();
        return results;
    }

    public void addSize(long size, Object object) {
        this.totalSize += size;
        if (listener != null) {
            // The total is copied into a local before posting, so the delayed callback reports the
            // value right after this addition.
            final long total = totalSize;
            Runnable dispatchRunnable = () -> listener.onProgress(total, object);
            BackgroundExecutor.handler.postDelayed(dispatchRunnable, 0L);
        }
    }

    @Override
    public void onFileEvent(FileEntry entry) {
        // The first rule that accepts the entry decides what it is
        for (JunkRule rule : rules) {
            if (!rule.accepts(entry)) {
                continue;
            }
            FileItem item = rule.toItem(entry);
            // Each rule here returns a non-null item; the check only matters for a rule that keeps
            // the base toItem result, which is null.
            if (item != null) {
                results.add(item);
                // The object passed with the progress callback is the matching rule, not the new
                // item.
                addSize(entry.size, rule);
            }
            // The break runs even when toItem yields null, so no later rule gets a second chance
            // at the entry.
            break;
        }
    }

    public interface JunkRule {
        boolean accepts(FileEntry entry);

        FileItem toItem(FileEntry entry);
    }

    /**
     * Base toItem only adds the entry's size to the rule's own tally and returns null; each
     * subclass calls it first and then builds its item.
     */
    public abstract static class AbstractJunkRule implements JunkRule {
        public long size = 0L;

        @Override
        public FileItem toItem(FileEntry entry) {
            size += entry.size;
            return null;
        }
    }

    public static class LogFileRule extends AbstractJunkRule {
        @Override
        public boolean accepts(FileEntry entry) {
            return !entry.isDirectory && entry.name.endsWith(".log");
        }

        @Override
        public FileItem toItem(FileEntry entry) {
            super.toItem(entry);
            return new SpecialFileItem(entry.getPath(), 0, entry);
        }
    }

    public static class TempFileRule extends AbstractJunkRule {
        @Override
        public boolean accepts(FileEntry entry) {
            // Lowercased first, so TEMP.TMP and a file named exactly Temp both match.
            String fileName = entry.name.toLowerCase();
            return !entry.isDirectory && (fileName.endsWith(".tmp") || fileName.endsWith(".temp") || fileName.equals("tmp") || fileName.equals("temp"));
        }

        @Override
        public FileItem toItem(FileEntry entry) {
            super.toItem(entry);
            return new SpecialFileItem(entry.getPath(), 1, entry);
        }
    }

    public static class EmptyDirRule extends AbstractJunkRule {

        /**
         * Directory paths never reported as empty; accepts compares the entry's path against them
         * by exact string match.
         */
        public static final Set<String> PROTECTED_PATHS = new HashSet<>();

        static {
            String storageRoot = AppPaths.STORAGE_ROOT.toLowerCase();
            PROTECTED_PATHS.add(storageRoot + "/Android/data");
            PROTECTED_PATHS.add(storageRoot + "/Android/obb");
            PROTECTED_PATHS.add(storageRoot + "/Download");
            PROTECTED_PATHS.add(storageRoot + "/Pictures");
            PROTECTED_PATHS.add(storageRoot + "/DCIM");
        }

        @Override
        public boolean accepts(FileEntry entry) {
            // A .nomedia marker is never counted, even at zero bytes.
            if (".nomedia".equalsIgnoreCase(entry.name)) {
                return false;
            }
            if (entry.isDirectory) {
                String path = entry.getPath();
                if (TextUtils.isEmpty(path)) {
                    return false;
                }
                if (PROTECTED_PATHS.contains(path)) {
                    return false;
                }
                // A directory with no recorded children, null or empty, counts as empty; a file
                // counts only at zero bytes.
                return entry.children == null || entry.children.isEmpty();
            }
            return entry.size == 0L;
        }

        @Override
        public FileItem toItem(FileEntry entry) {
            super.toItem(entry);
            return new SpecialFileItem(entry.getPath(), 2, entry);
        }
    }

    public static class ApkRule extends AbstractJunkRule {
        public final PackageManager packageManager;
        public PackageInfo info;

        public ApkRule() {
            this.packageManager = FileApp.instance.getPackageManager();
        }

        @Override
        public boolean accepts(FileEntry entry) {
            // info is reset on every call and then read by toItem, so toItem must follow the
            // accepts call for the same entry.
            info = null;
            if (!entry.isDirectory && entry.name.endsWith(".apk")) {
                try {
                    // A thrown failure or a null result leaves info null; the APK is still
                    // accepted.
                    info = packageManager.getPackageArchiveInfo(entry.getPath(), PackageManager.GET_ACTIVITIES);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }

        @Override
        public FileItem toItem(FileEntry entry) {
            super.toItem(entry);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                if (appInfo != null) {
                    // Archive info carries no install location, so both source paths are pointed
                    // at this file for the label to be loaded from it.
                    appInfo.sourceDir = entry.getPath();
                    info.applicationInfo.publicSourceDir = entry.getPath();
                }
                CharSequence appName;
                appName = appInfo != null ? appInfo.loadLabel(packageManager) : null;
                long versionCodeApk;
                // API 28 and later expose the long version code; older releases use the int field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCodeApk = info.getLongVersionCode();
                } else {
                    versionCodeApk = info.versionCode;
                }
                long versionCodeInstalled;
                try {
                    // Throws when the package is not installed; that case and a null result both
                    // give -1 for the installed version.
                    PackageInfo packageInfo = packageManager.getPackageInfo(info.packageName, PackageManager.GET_ACTIVITIES);
                    if (packageInfo != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            versionCodeInstalled = packageInfo.getLongVersionCode();
                        } else {
                            versionCodeInstalled = packageInfo.versionCode;
                        }
                    } else {
                        versionCodeInstalled = -1;
                    }
                } catch (Exception e) {
                    versionCodeInstalled = -1;
                }
                return new ApkFileItem(entry.getPath(), info.applicationInfo, appName,
                        info.packageName, versionCodeInstalled, versionCodeApk, entry);
            } else {
                // Unreadable APK: all package fields null and both version codes -1.
                return new ApkFileItem(entry.getPath(), null, null,
                        null, -1, -1, entry);
            }
        }
    }

    public static class ThumbnailRule extends AbstractJunkRule {
        public ThumbnailRule() {
        }

        @Override
        public boolean accepts(FileEntry entry) {
            String fileName = entry.name.toLowerCase();
            // Matches names ending in .thumbnails or .thumbnail in any case, whether file or
            // folder.
            if (!fileName.endsWith(".thumbnails") && !fileName.endsWith(".thumbnail")) {
                return false;
            }
            if (entry.children != null) {
                Collection<FileEntry> children = entry.children.values();
                // A folder whose only child is .nomedia is left alone; any other contents, or
                // none, make it match.
                if (children.size() == 1) {
                    for (FileEntry child : children) {
                        if (".nomedia".equalsIgnoreCase(child.name)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }

        @Override
        public FileItem toItem(FileEntry entry) {
            super.toItem(entry);
            // Uses the item constructor that also takes the entry size, as CacheDirRule does.
            return new SpecialFileItem(entry.getPath(), entry.size, 3, entry);
        }
    }

    public static class CacheDirRule extends AbstractJunkRule {
        @Override
        public boolean accepts(FileEntry entry) {
            // Matches any name containing cache in any case, file or folder, except paths under
            // Android/data, which CacheScanner measures.
            return entry.name.toLowerCase().contains("cache") &&
                    !entry.getPath().contains("Android/data");
        }

        @Override
        public FileItem toItem(FileEntry entry) {
            super.toItem(entry);
            SpecialFileItem specialFileItem = new SpecialFileItem(entry.getPath(), entry.size, 4, entry);
            // directory is set from the entry type, not from its name.
            if (entry.isDirectory) {
                specialFileItem.isDir = true;
            }
            return specialFileItem;
        }
    }
}
