/*
 * Adapts one target object to several unrelated listener interfaces by casting target to the
 * single type each callback expects and then updating that object's fields, views or collections
 * directly. Most callbacks ignore kind; only the observer callback reads it, choosing among a home
 * screen, a settings list and a roots view model. The scan callback carries most of the logic: it
 * sorts each reported file or folder into the analyzer's size, duplicate, recent, screenshot,
 * large-file and junk groups. A target of the wrong type for the callback invoked fails at the
 * cast with ClassCastException.
 */
package app.callbacks;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import app.analysis.FileAnalyzer;
import app.analysis.FileAnalyzer.AnalysisListener;
import util.FileUtils.FilesAttr;
import util.FileUtils.FilesAttrListener;
import app.folder.BaseSettingsFragment;
import app.folder.DocumentDetailDialog;
import app.folder.HomeFragment;
import app.folder.StoragePermissionFragment;
import app.progress.ProgressInfo;
import app.task.CopyTask;
import app.ui.actions.ExpandableGroupAdapter;
import explorer.viewmodel.NavRootsViewModel;
import app.analyze2.AnalyzeOverview;
import app.analyze2.DuplicateFinder;
import app.analyze2.FileCollector;
import app.analyze2.ProgressStats;
import app.files.FileUtils;
import app.scan.FileEntry;
import scan.FileScanner.WalkCallback;
import thumbnail.StoragePaths;

import com.velvonor.file.explorer.ui.LineColorPicker;
import com.velvonor.file.explorer.ui.MaterialColorPreference;

import java.util.List;
import java.util.Objects;

/**
 * Callback shared by several call sites; {@link #kind} selects which behaviour runs.
 */
@SuppressWarnings("ALL")
public final class DispatchCallback
        implements Observer<Object>,
                FilesAttrListener,
                LineColorPicker.OnColorSelectedListener,
                AnalysisListener,
        WalkCallback {

    /**
     * Only onChanged switches on this value. Every other callback casts target to one fixed
     * type, so it must be built with a target of that type.
     */
    public final int kind;
    public final Object target;

    /**
     * Stores both values as given, with no type check, so a mismatched target only shows up when a
     * callback casts it.
     */
    public DispatchCallback(final Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onUpdate(final FilesAttr filesAttr) {
        CopyTask task = (CopyTask) target;
        ProgressInfo info = task.progress;
        info.totalLength = filesAttr.totalLength;
        // Folders count toward the total as well as files, so 10 files spread over 2 folders give
        // 12.
        info.totalCount = filesAttr.fileCount + filesAttr.dirCount;
        // The task's own ProgressInfo is changed in place and then published.
        task.publishProgress(info);
    }

    public void d(final Object result) {
        DocumentDetailDialog fragment = (DocumentDetailDialog) target;
        Bitmap bitmap = (Bitmap) result;
        Objects.requireNonNull(fragment);
        // Nothing is touched when no bitmap arrived or the dialog is already finishing.
        if (bitmap != null && !fragment.isFinishing()) {
            // Package archives are fitted whole inside the view; every other document is cropped
            // to fill it.
            ImageView.ScaleType scaleType = fragment.doc.mimeType.equals("application/vnd.android.package-archive")
                    ? ImageView.ScaleType.FIT_CENTER
                    : ImageView.ScaleType.CENTER_CROP;

            fragment.thumbnailView.setScaleType(scaleType);
            fragment.thumbnailView.setTag(null);
            fragment.thumbnailView.setImageBitmap(bitmap);

            boolean enabled = fragment.iconView.isEnabled();
            // The thumbnail's target opacity follows the icon's state: 1 when enabled, 0.5 when
            // disabled.
            float alpha = enabled ? 1f : .5f;

            // Cross-fade: the placeholder and icon fade out while the thumbnail starts fully
            // transparent and fades up to the chosen alpha.
            fragment.placeholderView.animate().alpha(0f).start();
            fragment.iconView.setAlpha(alpha);
            fragment.iconView.animate().alpha(0f).start();
            fragment.thumbnailView.setAlpha(0f);
            fragment.thumbnailView.animate().alpha(alpha).start();
        }
    }

    public void e(final Object result) {
        StoragePermissionFragment fragment = (StoragePermissionFragment) target;
        Objects.requireNonNull(fragment);
        Boolean v = (Boolean) result;
        // The pending document is loaded only on true; a null result would throw when unboxed.
        if (v) fragment.load(fragment.pendingDoc);
    }

    @Override
    public void onFileEvent(final FileEntry entry) {
        FileAnalyzer analyzer = (FileAnalyzer) target;
        AnalyzeOverview mediaTypeGroup = analyzer.grouper;
        Objects.requireNonNull(mediaTypeGroup);
        // Only files add their size and MIME type to the overview, and the contains check keeps
        // the group from appearing twice in the entry's group list.
        if (!entry.isDirectory) {
            mediaTypeGroup.addSize(entry.size, FileUtils.getMimeType(entry.name));
            if (!entry.groups.contains(mediaTypeGroup)) {
                entry.groups.add(mediaTypeGroup);
            }
        }
        if (entry.isDirectory) {
            // A folder counts as empty only when it has no children; folders take no further part
            // in the analysis.
            if (entry.children.isEmpty()) {
                analyzer.junkGroup.emptyFolders.add(entry.getPath());
            }
        } else {
            // Zero-byte files are left out of duplicate matching, and the key is name plus size,
            // so two files named a.jpg of 2048 bytes fall into the same bucket.
            if (entry.size > 0L) {
                DuplicateFinder duplicateGroup = analyzer.fileGroups;
                Objects.requireNonNull(duplicateGroup);
                duplicateGroup.addToGroup(
                        new DuplicateFinder.FileKey(entry.name, entry.size), entry, duplicateGroup.groupsByHash);
            }
            String name = entry.name;
            // hidden files and .nomedia markers are not analyzed further
            if (!(name.startsWith(".") || name.equalsIgnoreCase(".nomedia"))) {
                FileCollector recentGroup = analyzer.hashStats;
                Objects.requireNonNull(recentGroup);
                // modified within the last 7 days
                if (System.currentTimeMillis() - entry.lastModified < 604800000L && !entry.isDirectory) {
                    recentGroup.files.add(entry);
                    if (!entry.groups.contains(recentGroup)) {
                        entry.groups.add(recentGroup);
                    }
                }
                ProgressStats screenshotGroup = analyzer.sorter;
                Objects.requireNonNull(screenshotGroup);
                if (!entry.isDirectory) {
                    String path = entry.getPath();
                    boolean inScreenshots = false;
                    for (String root : StoragePaths.mediaDirs) {
                        // Matching ignores case and only checks the prefix, so a root R matches
                        // any path that begins with R followed by "/Screenshots".
                        if (path.toLowerCase().startsWith((root + "/Screenshots").toLowerCase())) {
                            inScreenshots = true;
                            break;
                        }
                    }
                    // Only image MIME types are collected, and their sizes are summed into the
                    // group total.
                    if (inScreenshots && FileUtils.getMimeType(entry.name).startsWith("image")) {
                        screenshotGroup.files.add(entry);
                        if (!entry.groups.contains(screenshotGroup)) {
                            entry.groups.add(screenshotGroup);
                        }
                        screenshotGroup.totalSize += entry.size;
                    }
                }
                // larger than 10 MB
                if (entry.size > 10485760L) {
                    analyzer.sizeStats.files.add(entry);
                }
                String lowerName = entry.name.toLowerCase();
                // Log names are checked first, then temp names, and only files that are neither
                // can be counted as empty, so a zero-byte app.log is listed as a log file and not
                // as an empty file.
                if (lowerName.endsWith(".log")) {
                    analyzer.junkGroup.logFiles.add(entry.getPath());
                    analyzer.junkGroup.totalSize += entry.size;
                } else if (!lowerName.endsWith(".tmp")
                        && !lowerName.endsWith(".temp")
                        && !lowerName.equals("temp")
                        && !lowerName.equals("tmp")) {
                    if (entry.size == 0L) {
                        analyzer.junkGroup.emptyFiles.add(entry.getPath());
                    }
                } else {
                    // Names ending in .tmp or .temp, or named exactly tmp or temp, land here and
                    // add their size to the junk total.
                    analyzer.junkGroup.tempFiles.add(entry.getPath());
                    analyzer.junkGroup.totalSize += entry.size;
                }
            }
        }
    }

    @Override
    public void onColorSelected(int color) {
        MaterialColorPreference.ColorPickerDialogFragment fragment =
                (MaterialColorPreference.ColorPickerDialogFragment) target;
        // The dialog title is recoloured on every selection, before any confirmation.
        fragment.titleView.setBackgroundColor(color);
    }

    @Override
    public void onChanged(final Object result) {
        switch (kind) {
            case 13:
                {
                    HomeFragment homeFragment = (HomeFragment) target;
                    // A true result hides the content; a null result would throw when unboxed.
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

                    // The first delivery builds the adapter, saving the list state before
                    // setAdapter and restoring it afterwards so the position is kept.
                    if (adapter == null) {
                        fragment.adapter = new ExpandableGroupAdapter(paths);
                        Parcelable recyclerState = fragment.listView.onSaveInstanceState();
                        fragment.listView.setAdapter(fragment.adapter);
                        fragment.listView.onRestoreInstanceState(recyclerState);
                    } else {
                        // Later deliveries replace the groups in the existing adapter rather than
                        // building a new one.
                        adapter.groups.clear();
                        fragment.adapter.groups.addAll(paths);
                        adapter.notifyDataSetChanged();
                    }

                    int groupCount = fragment.adapter.getGroupCount();

                    // When the group count is nonzero and unchanged, for example 3 before and 3
                    // after, the saved expansion is reapplied and listener setup is skipped. The
                    // first delivery, with lastGroupCount still 0, always goes on past this.
                    if (fragment.lastGroupCount != 0 && fragment.lastGroupCount == groupCount) {
                        if (fragment.expandedGroupIds != null) {
                            fragment.restoreExpandedGroups(fragment.expandedGroupIds);
                        }
                        return;
                    }

                    fragment.lastGroupCount = groupCount;
                    // Expanded groups are captured before the expand and collapse listeners are
                    // attached.
                    fragment.expandedGroupIds = fragment.collectExpandedGroups();

                    fragment.listView.setOnGroupExpandListener(fragment.onGroupExpandListener);
                    fragment.listView.setOnGroupCollapseListener(fragment.onGroupCollapseListener);
                }
                break;
            default:
                {
                    // Every kind other than 13 and 14 reaches this branch, so the target must then
                    // be a NavRootsViewModel.
                    NavRootsViewModel viewModel = (NavRootsViewModel) target;
                    List roots = (List) result;
                    Objects.requireNonNull(viewModel);
                    viewModel.getRootsSource().setValue(roots);
                }
                break;
        }
    }
}
