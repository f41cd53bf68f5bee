package app.callbacks;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;

import androidx.lifecycle.v_2;

import app.analysis.DefaultFileAnalyzer;
import app.analysis.FileAnalyzer;
import app.analysis.FileAnalyzer.AnalysisListener;
import app.fileutil.FileUtils.FilesAttr;
import app.fileutil.FileUtils.FilesAttrListener;
import app.folder.BaseSettingsFragment;
import app.folder.FileDetailFragment;
import app.folder.HomeFragment;
import app.folder.StoragePermissionFragment;
import app.progress.ProgressInfo;
import app.task.CopyTask;
import app.ui.actions.ExpandableGroupAdapter;
import explorer.viewmodel.NavRootsViewModel;
import groups.DuplicateGroup;
import groups.MediaTypeGroup;
import groups.RecentFileGroup;
import groups.ScreenshotGroup;
import junk.JunkFile;
import mime.MimeTypes;
import scan.FileEntry;
import scan.FileScanner.WalkCallback;
import thumbnail.StoragePaths;

import com.velvonor.file.explorer.ui.LineColorPicker;
import com.velvonor.file.explorer.ui.MaterialColorPreference;

import ha.e0_2;
import ha.l0_2;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import l5.s_2;
import l5.t_2;

/**
 * Callback shared by several call sites; {@link #kind} selects which behaviour runs.
 */
@SuppressWarnings("ALL")
public final class DispatchCallback
        implements t5.b_2.a_2,
                ma.a_2.a_3,
                th.d_2,
                i7.e,
                oh.f_2,
                e0_2.b_2,
                fe.b_2,
                androidx.activity.result.b_2,
                ge.a_2.b_2,
                v_2,
                FilesAttrListener,
                LineColorPicker.OnColorSelectedListener,
                AnalysisListener,
        WalkCallback {

    /**
     * Only c, m and test switch on this value. Every other callback casts target to one fixed
     * type, so it must be built with a target of that type.
     */
    public final int kind;
    public final Object target;

    public DispatchCallback(final Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onUpdate(final FilesAttr filesAttr) {
        CopyTask task = (CopyTask) target;
        ProgressInfo info = task.progress;
        // The total count adds folders to files, so progress counts directories as items too.
        info.totalLength = filesAttr.length;
        info.totalCount = filesAttr.fileCount + filesAttr.folderCount;
        task.updateProgress(info);
    }

    @Override
    public void b(final oh.e value) {
        Objects.requireNonNull(((ja.i_2) target).a);
    }

    @Override
    public void c(final ma.b_2 provider) {
        switch (kind) {
            case 2:
                {
                    c9.b_2 holder = (c9.b_2) target;
                    Objects.requireNonNull(holder);
                    // Level 3 is Log.DEBUG, so the message is written only when debug logging is
                    // enabled for this tag.
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d(
                                "FirebaseCrashlytics",
                                "Crashlytics native component now available.",
                                null);
                    }
                    holder.b.set((c9.a_2) provider.get());
                }
                break;
            default:
                {
                    l0_2 storage = (l0_2) target;
                    Objects.requireNonNull(storage);
                    storage.a = provider.get();
                }
                break;
        }
    }

    @Override
    public void d(final Object result) {
        FileDetailFragment fragment = (FileDetailFragment) target;
        Bitmap bitmap = (Bitmap) result;
        Objects.requireNonNull(fragment);
        // A null bitmap, or a fragment that is finishing, leaves the current views untouched.
        if (bitmap != null && !fragment.isFinishing()) {
            // APK icons are fitted whole; all other thumbnails are cropped to fill the view. The
            // document's mimeType must be non-null.
            ImageView.ScaleType scaleType = fragment.doc.mimeType.equals("application/vnd.android.package-archive")
                    ? ImageView.ScaleType.FIT_CENTER
                    : ImageView.ScaleType.CENTER_CROP;

            fragment.thumbnailView.setScaleType(scaleType);
            fragment.thumbnailView.setTag(null);
            fragment.thumbnailView.setImageBitmap(bitmap);

            // The thumbnail fades in to the icon's current opacity, 1 when enabled or 0.5 when
            // disabled, so the two stay visually consistent.
            boolean enabled = fragment.iconView.isEnabled();
            float alpha = enabled ? 1f : .5f;

            fragment.placeholderView.animate().alpha(0f).start();
            fragment.iconView.setAlpha(alpha);
            fragment.iconView.animate().alpha(0f).start();
            fragment.thumbnailView.setAlpha(0f);
            fragment.thumbnailView.animate().alpha(alpha).start();
        }
    }

    @Override
    public void e(final Object result) {
        StoragePermissionFragment fragment = (StoragePermissionFragment) target;
        Objects.requireNonNull(fragment);
        Boolean v = (Boolean) result;
        // The result is unboxed, so it must be a non-null Boolean. Only true reloads the pending
        // document.
        if (v) fragment.load(fragment.pendingDoc);
    }

    @Override
    public void onFileEvent(final FileEntry entry) {
        FileAnalyzer analyzer = (DefaultFileAnalyzer) target;
        MediaTypeGroup mediaTypeGroup = analyzer.mediaTypeGroup;
        Objects.requireNonNull(mediaTypeGroup);
        // Media type totals count only files. Each group is added to an entry's group list at most
        // once.
        if (!entry.isDirectory) {
            mediaTypeGroup.add(entry.size, MimeTypes.getMimeType(entry.name));
            if (!entry.groups.contains(mediaTypeGroup)) {
                entry.groups.add(mediaTypeGroup);
            }
        }
        if (entry.isDirectory) {
            // A folder with no children is reported as an empty folder.
            if (entry.children.isEmpty()) {
                analyzer.junkGroup.emptyFolders.add(JunkFile.Item.Companion.of(entry.getPath()));
            }
        } else {
            // Duplicate candidates are keyed by name and size only. Zero-byte files are never
            // candidates.
            if (entry.size > 0L) {
                DuplicateGroup duplicateGroup = analyzer.duplicateGroup;
                Objects.requireNonNull(duplicateGroup);
                duplicateGroup.put(
                        new DuplicateGroup.Key(entry.name, entry.size), entry, duplicateGroup.candidates);
            }
            String name = entry.name;
            // hidden files and .nomedia markers are not analyzed further
            if (!(name.startsWith(".") || name.equalsIgnoreCase(".nomedia"))) {
                RecentFileGroup recentGroup = analyzer.recentGroup;
                Objects.requireNonNull(recentGroup);
                // modified within the last 7 days
                if (System.currentTimeMillis() - entry.lastModified < 604800000L && !entry.isDirectory) {
                    recentGroup.files.add(entry);
                    if (!entry.groups.contains(recentGroup)) {
                        entry.groups.add(recentGroup);
                    }
                }
                ScreenshotGroup screenshotGroup = analyzer.screenshotGroup;
                Objects.requireNonNull(screenshotGroup);
                if (!entry.isDirectory) {
                    String path = entry.getPath();
                    boolean inScreenshots = false;
                    for (String root : StoragePaths.rootPaths) {
                        if (path.toLowerCase().startsWith((root + "/Screenshots").toLowerCase())) {
                            inScreenshots = true;
                            break;
                        }
                    }
                    // The file must sit under a storage root's Screenshots folder, matched
                    // case-insensitively, and also have an image MIME type.
                    if (inScreenshots && MimeTypes.getMimeType(entry.getPath()).startsWith("image")) {
                        screenshotGroup.files.add(entry);
                        if (!entry.groups.contains(screenshotGroup)) {
                            entry.groups.add(screenshotGroup);
                        }
                        screenshotGroup.totalSize += entry.size;
                    }
                }
                // larger than 10 MB
                if (entry.size > 10485760L) {
                    analyzer.largeFileGroup.files.add(entry);
                }
                String lowerName = entry.name.toLowerCase();
                // Each file lands in at most one junk list. A zero-byte .log file counts as a log,
                // not as an empty file, and likewise a zero-byte .tmp file counts as temp.
                if (lowerName.endsWith(".log")) {
                    analyzer.junkGroup.logFiles.add(JunkFile.Item.Companion.of(entry.getPath()));
                } else if (!lowerName.endsWith(".tmp")
                        && !lowerName.endsWith(".temp")
                        && !lowerName.equals("temp")
                        && !lowerName.equals("tmp")) {
                    if (entry.size == 0L) {
                        analyzer.junkGroup.emptyFiles.add(JunkFile.Item.Companion.of(entry.getPath()));
                    }
                } else {
                    analyzer.junkGroup.tempFiles.add(JunkFile.Item.Companion.of(entry.getPath()));
                }
            }
        }
    }

    @Override
    public void onColorSelected(int color) {
        MaterialColorPreference.ColorPickerDialogFragment fragment =
                (MaterialColorPreference.ColorPickerDialogFragment) target;
        fragment.titleView.setBackgroundColor(color);
    }

    public void j(byte[] data) {
        i5.f_2 newDataObserver = (i5.f_2) target;
        i5.a_2 query = new i5.a_2<>(null, data, i5.d_2.DEFAULT);
        ((t_2) newDataObserver).a(query, s_2.p);
    }

    @Override
    public void m(final Object result) {
        switch (kind) {
            case 13:
                {
                    HomeFragment homeFragment = (HomeFragment) target;
                    Boolean invisible = (Boolean) result;
                    Objects.requireNonNull(homeFragment);
                    homeFragment.setContentVisible(!invisible);
                }
                break;
            case 14:
                {
                    BaseSettingsFragment fragment = (BaseSettingsFragment) target;
                    List paths = (List) result;
                    ExpandableGroupAdapter adapter = fragment.adapter;

                    if (adapter == null) {
                        fragment.adapter = new ExpandableGroupAdapter(paths);
                        // The list state is saved before setAdapter and restored after it, so the
                        // scroll position survives the new adapter.
                        Parcelable recyclerState = fragment.listView.onSaveInstanceState();
                        fragment.listView.setAdapter(fragment.adapter);
                        fragment.listView.onRestoreInstanceState(recyclerState);
                    } else {
                        // The existing adapter is reused and its groups are replaced in place.
                        adapter.groups.clear();
                        fragment.adapter.groups.addAll(paths);
                        adapter.notifyDataSetChanged();
                    }

                    int groupCount = fragment.adapter.getGroupCount();

                    // An unchanged, non-zero group count is treated as the same list. Previously
                    // expanded groups are re-expanded, and the listeners are not attached again.
                    if (fragment.lastGroupCount != 0 && fragment.lastGroupCount == groupCount) {
                        if (fragment.expandedGroupIds != null) {
                            fragment.restoreExpandedGroups(fragment.expandedGroupIds);
                        }
                        return;
                    }

                    // The new count and expansion state are recorded before the listeners are
                    // attached.
                    fragment.lastGroupCount = groupCount;
                    fragment.expandedGroupIds = fragment.collectExpandedGroups();

                    fragment.listView.setOnGroupExpandListener(fragment.onGroupExpandListener);
                    fragment.listView.setOnGroupCollapseListener(fragment.onGroupCollapseListener);
                }
                break;
            default:
                {
                    NavRootsViewModel viewModel = (NavRootsViewModel) target;
                    List roots = (List) result;
                    Objects.requireNonNull(viewModel);
                    viewModel.rootsSource.j(roots);
                }
                break;
        }
    }

    @Override
    public boolean test(final Object result) {
        switch (kind) {
            case 3:
                {
                    ha.g_2 storage = (ha.g_2) target;
                    db.e campaignEntry = (db.e) result;
                    Objects.requireNonNull(storage);
                    long expiry = campaignEntry.z();
                    long now = storage.c.a();

                    File fileCache =
                            new File(
                                    storage.b.getApplicationContext().getFilesDir(),
                                    "fiam_eligible_campaigns_cache_file");

                    // A non-zero expiry takes precedence. Otherwise the cache file stays valid for
                    // one day after its last write. For example, a file modified at 1,000,000 ms
                    // is valid until 87,400,000 ms. With no cache file, the result is true.
                    if (expiry != 0) {
                        return now < expiry;
                    } else if (fileCache.exists()) {
                        long ttl = fileCache.lastModified() + TimeUnit.DAYS.toMillis(1);
                        return now < ttl;
                    }

                    return true;
                }
            default:
                {
                    String s = (String) target;
                    cb.c_2 event = (cb.c_2) result;
                    // Here target is the event name. "ON_FOREGROUND" matches when event.A() is
                    // true; any other name must equal one of the trigger's two string forms.
                    if (s.equals("ON_FOREGROUND") && event.A()) {
                        return true;
                    }
                    for (w9.h_2 trigger : event.D()) {
                        if (trigger.y().toString().equals(s)
                                || trigger.x().y().equals(s)) {
                            q6.a_2.O(
                                    String.format(
                                            "The event %s is contained in the list of triggers",
                                            s));
                            return true;
                        }
                    }
                    return false;
                }
        }
    }

    @Override
    public void z0(final Exception e) {
        ai.c_2.a_2 tasker = (ai.c_2.a_2) (oh.i_2) target;
        tasker.b(e);
        tasker.a();
    }

    @Override
    public Object i() {
        return ((s5.c_2) target).c();
    }
}
