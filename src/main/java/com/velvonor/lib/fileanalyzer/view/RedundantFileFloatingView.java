package com.velvonor.lib.fileanalyzer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.velvonor.file.explorer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import analyzer.ui.AnalyzeItemView;
import analyzer.ui.CleaningAnimatorListener;
import analyzer.ui.EmptyFolderRunnable;
import analyzer.ui.LogFileRunnable;
import analyzer.ui.ShowCleanCompleteRunnable;
import app.analysis.FileAnalyzer;
import app.concurrent.BackgroundExecutor;
import app.scan.FileEntry;

/**
 * Redundant files the walk found, counted in three rows: empty folders (and empty files), log
 * files and temporary files. Clean deletes them; each row's count then runs down to zero in turn,
 * and the view reports the clean as complete and closes.
 */
public class RedundantFileFloatingView extends AnalyzeItemView {
    /** Milliseconds each row's count takes to run down. */
    public static final int COUNT_DURATION = 400;

    public View actionView;
    public TextView statusText;

    public RedundantFileFloatingView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        actionView = findViewById(R.id.btn_clean);
        statusText = findViewById(R.id.tv_status);
        actionView.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fa_floating_redundant;
    }

    @Override
    public boolean isCleanable() {
        return false;
    }

    @Override
    public void reset() {
        FileAnalyzer.JunkGroup junk = model.junk;
        setCount(findViewById(R.id.empty_folder), junk == null ? 0 : junk.emptyFolders.size() + junk.emptyFiles.size());
        setCount(findViewById(R.id.log_file), junk == null ? 0 : junk.logFiles.size());
        setCount(findViewById(R.id.tmp_file), junk == null ? 0 : junk.tempFiles.size());
        actionView.setVisibility(VISIBLE);
        actionView.setAlpha(1f);
        actionView.setEnabled(true);
        statusText.setVisibility(GONE);
    }

    /** Clean: the button fades into the "cleaning" status, the files go, the counts run down. */
    @Override
    public void onClick(View v) {
        if (v != actionView || model.junk == null) return;
        actionView.setEnabled(false);
        actionView.animate().alpha(0f).setListener(new CleaningAnimatorListener(this)).start();
        FileAnalyzer.JunkGroup junk = model.junk;
        List<String> paths = new ArrayList<>();
        paths.addAll(junk.logFiles);
        paths.addAll(junk.tempFiles);
        paths.addAll(junk.emptyFiles);
        paths.addAll(junk.emptyFolders);
        BackgroundExecutor.execute(() -> {
            for (String path : paths) {
                File file = new File(path);
                long size = file.isFile() ? file.length() : 0;
                if (file.delete()) {
                    junk.totalSize -= size;
                    // The file leaves the other lists, their totals and the overview, as any delete.
                    FileEntry entry = entryOf(path);
                    if (entry != null) entry.markDeleted(0L, true);
                }
            }
            junk.logFiles.clear();
            junk.tempFiles.clear();
            junk.emptyFiles.clear();
            junk.emptyFolders.clear();
            BackgroundExecutor.post(() -> post(new EmptyFolderRunnable(this, COUNT_DURATION,
                    new LogFileRunnable(this, COUNT_DURATION, new ShowCleanCompleteRunnable(this, COUNT_DURATION)))));
        });
    }

    /** The analysed tree's entry of the path, or null. */
    private FileEntry entryOf(String path) {
        FileEntry entry = model.root;
        if (entry == null || !path.startsWith(entry.path + File.separator)) return null;
        for (String name : path.substring(entry.path.length() + 1).split(File.separator)) {
            entry = entry.children.get(name);
            if (entry == null) return null;
        }
        return entry;
    }

    private static void setCount(View row, int count) {
        ((TextView) row.findViewById(R.id.count)).setText(String.valueOf(count));
    }

    /** Runs the row's count from its current value to {@code to} in {@code duration} ms. */
    public void animateCount(View row, int duration, int to, Runnable end) {
        TextView countText = row.findViewById(R.id.count);
        int from;
        try {
            from = Integer.parseInt(countText.getText().toString());
        } catch (NumberFormatException e) {
            from = to;
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> countText.setText(String.valueOf(a.getAnimatedValue())));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (end != null) end.run();
            }
        });
        animator.start();
    }
}
