/*
 * Runs a whole analysis in one blocking call. It scans a path into an entry tree and walks that
 * tree to fill the owner analyzer's collectors. It then builds an AnalysisState with summary
 * categories and posts it to the main thread, and finally hashes candidate groups on a thread pool
 * to find duplicate files. The lock and the scanTask field let each instance start only one
 * analysis. Cancellation is checked at several points, and each check ends the method without
 * publishing anything further.
 */
package app.analysis;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.velvonor.file.explorer.R;

import app.analyze2.AnalysisState;
import app.analyze2.AnalyzeOverview;
import app.analyze2.CategoryItem;
import app.analyze2.DuplicateFinder;
import app.analyze2.FileCollector;
import app.analyze2.GroupComparator;
import app.analyze2.Md5Task;
import app.analyze2.SizeCollector;
import app.analyze2.SizeComparator;
import app.callbacks.ActionDispatcher;
import app.callbacks.DispatchCallback;
import app.callbacks.DispatchRunnable;
import config.AnalyzeConfig;
import app.files.FileUtils;
import app.files.DrawableUtils;
import app.scan.FileEntry;
import scan.FileScanner;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RepeatFileAnalyzer extends FileAnalyzer {
    public FileScanner scanTask;
    public final Object lock = new Object();

    @Override
    public void startAnalysis(String path, AnalysisListener listener) {
        FileScanner task;
        // Claiming scanTask under the lock makes a second call from any thread fail with
        // IllegalStateException, so two scans never share these collectors. Nothing in this class
        // clears scanTask, so an instance starts only once.
        synchronized (lock) {
            if (scanTask != null) {
                throw new IllegalStateException("已经启动了分析任务，不要重复启动。");
            }
            task = scanTask = createScanner();
        }
        // scan returns the root of the entry tree, and a null root ends the call with no results.
        final FileEntry root = task.scan(path);
        if (root == null) return;
        // cancel() sets scanTask.cancelled, so a cancel that arrives during the scan is caught
        // here, before the walk starts.
        if (scanTask.cancelled) {
            // cancelled
            return;
        }
        scanTask.traverse(root, new DispatchCallback(this, 19));
        // the listener carries the analyzer whose collected results are published
        FileAnalyzer owner = (FileAnalyzer) ((DispatchCallback) listener).target;
        // Without a callback there is nothing to show results to, so the state and the duplicate
        // search are both skipped.
        if (owner.cancelled || owner.callback == null) {
            return;
        }
        // The state holds references to the owner's collector objects, not copies, so later
        // changes to them, such as the duplicate results below, are visible through it.
        AnalysisState state = new AnalysisState();
        state.root = root;
        state.groups = owner.scanner;
        state.sizeStats = owner.sizeStats;
        state.duplicates = owner.fileGroups;
        AnalyzeOverview overview = owner.grouper;
        // A new AnalysisState may have no LiveData yet. postValue delivers the overview on the
        // main thread, whichever thread this method runs on.
        if (state.overview == null) {
            state.overview = new MutableLiveData<>();
        }
        state.overview.postValue(overview);
        state.hashStats = owner.hashStats;
        state.sorter = owner.sorter;
        state.junk = owner.junkGroup;
        owner.scanner.computeTotalLength();

        SizeCollector sizeStats = owner.sizeStats;
        // names is rebuilt after the sort, so names.get(i) matches files.get(i). totalSize adds
        // onto its current value; for example, files of 5 and 3 bytes add 8.
        sizeStats.names = new ArrayList<>(sizeStats.files.size());
        Collections.sort(sizeStats.files, new SizeComparator(sizeStats));
        for (FileEntry entry : sizeStats.files) {
            // The contains check stops the collector from being registered twice on the same
            // entry.
            if (!entry.listeners.contains(sizeStats)) {
                entry.listeners.add(sizeStats);
            }
            sizeStats.names.add(entry.name);
            sizeStats.totalSize += entry.size;
        }
        owner.grouper.refresh();
        FileCollector hashStats = owner.hashStats;
        // The hash collector's total is the sum of its files' sizes, which TitleProvider shows for
        // recent files.
        for (FileEntry entry : hashStats.files) {
            hashStats.totalSize += entry.size;
        }

        ArrayList<CategoryItem> categories = new ArrayList<>();
        AnalyzeConfig.Options options = AnalyzeConfig.options;
        Context context = options.context;
        // Categories follow the order of the configured types. Types 4, 5 and 8 are built from the
        // type alone, and an unknown type aborts the whole analysis with IllegalArgumentException.
        for (int type : options.categoryTypes) {
            switch (type) {
                case 0:
                    categories.add(new CategoryItem(context.getString(R.string.fa_all_files), new TitleProvider(state, 0),
                            context.getString(R.string.fa_summary_display_by_size), 0));
                    break;
                case 1:
                    // The lambda runs whenever the item asks for its title, so it reflects
                    // junk.totalSize at that moment.
                    categories.add(new CategoryItem(context.getString(R.string.fa_redundant_file),
                            () -> FileUtils.formatSize(state.junk.totalSize),
                            AnalyzeConfig.options.context.getString(R.string.fa_summary_redundant_file), 1));
                    break;
                case 2:
                    categories.add(new CategoryItem(context.getString(R.string.fa_repeat_file),
                            new ActionDispatcher(state, context, 9),
                            context.getString(R.string.fa_repeat_file_summary), 2));
                    break;
                case 3:
                    categories.add(new CategoryItem(context.getString(R.string.fa_large_files), new SummaryProvider(state, 0),
                            context.getString(R.string.fa_summary_large_files), 3));
                    break;
                case 4:
                    categories.add(new CategoryItem(4));
                    break;
                case 5:
                    categories.add(new CategoryItem(5));
                    break;
                case 6:
                    categories.add(new CategoryItem(context.getString(R.string.fa_recent_file), new TitleProvider(state, 1),
                            context.getString(R.string.fa_recent_file_summary), 6));
                    break;
                case 7:
                    // The screenshots category is added only when the sorter collected a positive
                    // byte total.
                    if (state.sorter.totalSize > 0L) {
                        categories.add(new CategoryItem(context.getString(R.string.fa_screen_shots),
                                new SummaryProvider(state, 1),
                                context.getString(R.string.fa_screen_shots_summary), 7));
                    }
                    break;
                case 8:
                    categories.add(new CategoryItem(8));
                    break;
                default:
                    throw new IllegalArgumentException("unknown type: " + type);
            }
        }
        state.categories = categories;
        // The state goes to the main thread before hashing starts. Duplicate results reach the
        // DuplicateFinder listeners separately, further below.
        owner.mainHandler.post(new DispatchRunnable(owner, state, 20));

        DuplicateFinder finder = owner.fileGroups;
        long startTime = System.currentTimeMillis();
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // The core size equals the processor count. Because the queue is unbounded, the pool never
        // grows past the core threads; for example, 4 processors give 4 hashing threads.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(availableProcessors, availableProcessors * 2, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>());
        // Each list in groupsByHash with two or more entries becomes one Md5Task, since a single
        // file cannot have a duplicate.
        for (List<FileEntry> sameSize : finder.groupsByHash.values()) {
            if (finder.cancelled) {
                // shutdown refuses new tasks but still lets tasks already queued run.
                executor.shutdown();
                return;
            }
            if (sameSize.size() > 1) {
                executor.execute(new Md5Task(finder, sameSize));
            }
        }
        // Clearing the map does not affect the lists that the submitted tasks already hold.
        finder.groupsByHash.clear();
        // wait until every hash task has finished
        // (the pool's counts below alone miss a task a worker has taken from the queue but not started)
        executor.shutdown();
        try {
            // This waits with no practical timeout, and an interrupt ends the method without
            // publishing any duplicates.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return;
        }
        do {
            // Once the pool has terminated, no task is active and the completed count equals the
            // task count, so this branch is taken on the first pass.
            if (executor.getActiveCount() == 0 && executor.getCompletedTaskCount() == executor.getTaskCount()) {
                executor.shutdown();
                ArrayList<String> singleKeys = new ArrayList<>();
                // Holding the DuplicateFinder class monitor keeps other code that locks the same
                // monitor away from the map while groups are built.
                synchronized (DuplicateFinder.class) {
                    for (Map.Entry entry : finder.groupsByName.entrySet()) {
                        if (finder.cancelled) {
                            return;
                        }
                        // Keys with two or more files become a duplicate group. Single-file keys
                        // are collected and removed after the loop, so the map is not changed
                        // while its entries are being iterated.
                        if (((List) entry.getValue()).size() > 1) {
                            ArrayList files = new ArrayList<>((Collection) entry.getValue());
                            // Every file in a new group starts unchecked, with one flag per file.
                            ArrayList<Boolean> checked = new ArrayList<>(files.size());
                            for (int i = 0; i < files.size(); i++) {
                                checked.add(Boolean.FALSE);
                            }
                            DuplicateFinder.TreeOptions selection = new DuplicateFinder.TreeOptions();
                            DuplicateFinder.TreeNode group = new DuplicateFinder.TreeNode(-1, files, checked, selection,
                                    (String) entry.getKey());
                            // The group icon comes from the MIME type of the first file's name.
                            // The SoftReference lets the drawable be reclaimed under memory
                            // pressure.
                            String mimeType = FileUtils.getMimeType(((FileEntry) files.get(0)).name);
                            Drawable icon = DrawableUtils.getIcon(AnalyzeConfig.options.context, mimeType);
                            if (icon != null) {
                                group.icon = new SoftReference<>(icon);
                            }
                            finder.subsets.add(group);
                            // The counts include every file in each group. For example, groups of
                            // 2 and 3 files of 10 bytes each give fileCount 5 and totalSize 50.
                            finder.fileCount += ((List) entry.getValue()).size();
                            for (FileEntry file : (List<FileEntry>) entry.getValue()) {
                                if (!file.listeners.contains(finder)) {
                                    file.listeners.add(finder);
                                }
                                finder.totalSize += file.size;
                            }
                            continue;
                        }
                        singleKeys.add((String) entry.getKey());
                    }
                    for (String key : singleKeys) {
                        if (finder.cancelled) {
                            return;
                        }
                        finder.groupsByName.remove(key);
                    }
                }
                singleKeys.clear();
                // Groups are sorted before collecting is set and before listeners are told.
                Collections.sort(finder.subsets, new GroupComparator(finder));
                finder.collecting = true;
                if (finder.cancelled) {
                    return;
                }
                synchronized (DuplicateFinder.class) {
                    // Each listener receives both the remaining multi-file map and the sorted
                    // groups. The list is then cleared, so each listener is notified once.
                    for (DuplicateFinder.ResultCallback resultListener : finder.listeners) {
                        resultListener.onResult(finder.groupsByName, finder.subsets);
                    }
                }
                finder.listeners.clear();
                // After the removals, the count equals the number of duplicate groups found.
                Log.d("AnalyzeRepeatFile",
                        "checkRepeatFile: count = " + finder.groupsByName.size() + ", time = "
                        + (System.currentTimeMillis() - startTime));
                return;
            }
        } while (!finder.cancelled);
    }

    @Override
    public void cancel() {
        // Sets both this analyzer's flag and the running scanner's flag. If no scanner has been
        // claimed yet, only the first is set.
        cancelled = true;
        if (scanTask != null) scanTask.cancelled = true;
    }

    /**
     * startAnalysis calls this to get its scanner, so a subclass can override it to supply a
     * different FileScanner.
     */
    public FileScanner createScanner() {
        return new FileScanner();
    }
}
