package com.velvonor.lib.fileanalyzer.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analyzer.ui.AnalyzeItemView;
import analyzer.ui.RepeatFileToggleTask;
import app.analyze.AnalyzeHost;
import app.analyze.ResultCallback;
import app.callbacks.ActionDispatcher;
import app.concurrent.BackgroundExecutor;
import app.analyze2.DuplicateFinder;
import app.files.FileUtils;
import app.ui.actions.ViewClickDispatcher;

import com.velvonor.file.explorer.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Duplicate files: one row per group of equal files (expand to see the copies), each copy
 * checkable. Group rows have index -1.
 */
public class RepeatFileFloatingView extends AnalyzeItemView {
    /** Copies by last modification time, oldest first (keep newest/oldest). */
    public static final Comparator<DuplicateFinder.TreeNode> DEFAULT_COMPARATOR = (a, b) ->
            Long.compare(a.getItem() == null ? 0 : a.getItem().lastModified, b.getItem() == null ? 0 : b.getItem().lastModified);
    /** Copies by path length, shortest first (keep longest/shortest path). */
    public static final Comparator<DuplicateFinder.TreeNode> ALT_COMPARATOR = (a, b) ->
            Integer.compare(pathLength(a), pathLength(b));
    /** Smart selection: the copy sorted last is kept, i.e. the one with the shortest path, then the newest. */
    public static final Comparator<DuplicateFinder.TreeNode> COMPARATOR = (a, b) -> {
        int byPath = Integer.compare(pathLength(b), pathLength(a));
        return byPath != 0 ? byPath : DEFAULT_COMPARATOR.compare(a, b);
    };
    /** Groups by their total size, largest first. */
    public static final Comparator<DuplicateFinder.TreeNode> GROUP_COMPARATOR =
            (a, b) -> Long.compare(b.getSize(), a.getSize());
    public static final Comparator<DuplicateFinder.TreeNode> NODE_COMPARATOR = GROUP_COMPARATOR;

    private static int pathLength(DuplicateFinder.TreeNode node) {
        return node.getItem() == null ? 0 : node.getItem().getPath().length();
    }

    /** Rows in display order: each group, followed by its children while expanded. */
    public final List<DuplicateFinder.TreeNode> nodes = new ArrayList<>();
    public RecyclerView listView;
    public NodeAdapter adapter;
    public int checkedCount;
    /** Posts the delete task's progress and result to the UI thread. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** How the groups are ordered: 0 by copy count, 2 by checked count, otherwise by size. */
    public int sortType;

    public RepeatFileFloatingView(Context context) {
        super(context);
    }

    @Override
    public void initViews() {
        listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NodeAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fa_floating_list;
    }

    @Override
    public boolean isCleanable() {
        return false;
    }

    /** The selection menu; ActionDispatcher applies the choice. */
    @Override
    public void createMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fa_repeat_select, menu);
    }

    @Override
    public boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.fa_menu_delete) {
            confirmDelete();
            return true;
        }
        if (id == R.id.select_all || id == R.id.select_all_off || id == R.id.select_keep_smart
                || id == R.id.select_keep_newest || id == R.id.select_keep_oldest
                || id == R.id.select_keep_path_longest || id == R.id.select_keep_path_shortest) {
            return new ActionDispatcher(this, AnalyzeHost.state.theme, 0).onMenuItemClick(item);
        }
        return false;
    }

    /** Deletes the checked copies after a confirmation, showing the progress in the dialog. */
    public void confirmDelete() {
        if (checkedCount <= 0) {
            Toast.makeText(getContext(), R.string.fa_select_smart_no_item_taost_tip, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.fa_delete)
                .setMessage(getContext().getString(R.string.fa_delete_confirm, checkedCount))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.fa_delete, (d, which) -> {
                    View progress = LayoutInflater.from(getContext()).inflate(R.layout.fa_dialog_delete_progress, null);
                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.fa_deleting)
                            .setView(progress)
                            .setCancelable(false)
                            .show();
                    BackgroundExecutor.execute(new RepeatFileRefreshTask(this,
                            progress.findViewById(R.id.tv_progress), progress.findViewById(R.id.progressBar), dialog));
                })
                .show();
    }

    /** Shows the groups once the duplicate search is over; until then it waits for the result. */
    @Override
    public void reset() {
        if (model.duplicates.collectGroups(new ResultCallback(this, 1)) != null) {
            refresh();
        }
    }

    /**
     * Rebuilds the rows from the finder's groups, largest first, each expanded with its copies
     * (the rows a delete reads) and unchecked.
     */
    public void refresh() {
        nodes.clear();
        checkedCount = 0;
        List<DuplicateFinder.TreeNode> groups = new ArrayList<>(model.duplicates.subsets);
        groups.sort(NODE_COMPARATOR);
        for (DuplicateFinder.TreeNode group : groups) {
            group.options.expanded = true;
            group.setChecked(false);
            nodes.add(group);
            nodes.addAll(group.getChildren());
        }
        adapter.notifyDataSetChanged();
        updateCheckedCount();
    }

    public void setAllChecked(boolean checked) {
        checkedCount = 0;
        for (DuplicateFinder.TreeNode node : nodes) {
            if (node.isRoot()) {
                node.setChecked(checked);
                if (checked) checkedCount += node.count();
            }
        }
        adapter.notifyDataSetChanged();
        notifyCheckedChanged();
    }

    /** Checks in each group every copy but the one that sorts last by the comparator. */
    public void checkBy(Comparator<DuplicateFinder.TreeNode> comparator) {
        checkedCount = 0;
        for (DuplicateFinder.TreeNode node : nodes) {
            if (!node.isRoot()) continue;
            List<DuplicateFinder.TreeNode> children = new ArrayList<>(node.getChildren());
            node.setChecked(false);
            children.sort(comparator);
            for (int i = 0; i < children.size() - 1; i++) {
                children.get(i).setChecked(true);
                checkedCount++;
            }
        }
        adapter.notifyDataSetChanged();
        notifyCheckedChanged();
    }

    /** How many of the nodes are checked. */
    public int countItems(List<DuplicateFinder.TreeNode> list) {
        int count = 0;
        for (DuplicateFinder.TreeNode node : list) {
            if (node.isAllChecked()) count++;
        }
        return count;
    }

    public void notifyCheckedChanged() {
        updateCheckedCount();
    }

    /** Shows how many copies are checked in the header's size text. */
    public void updateCheckedCount() {
        TextView size = findViewById(R.id.tv_size);
        if (size != null) {
            size.setText(String.valueOf(checkedCount));
        }
    }

    public class NodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final RepeatFileFloatingView outer = RepeatFileFloatingView.this;

        @Override
        public int getItemCount() {
            return nodes.size();
        }

        @Override
        public int getItemViewType(int position) {
            return nodes.get(position).isRoot() ? 0 : ItemHolder.DEFAULT_VIEW_TYPE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(viewType == 0 ? pad : pad * 3, pad, pad, pad);
            CheckBox check = new CheckBox(parent.getContext());
            TextView text = new TextView(parent.getContext());
            row.addView(check);
            row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return viewType == 0 ? new ItemHolder(row, check, text) : new Holder(row, check, text);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DuplicateFinder.TreeNode node = nodes.get(position);
            Holder h = (Holder) holder;
            h.check.setOnCheckedChangeListener(null);
            h.check.setChecked(node.isAllChecked());
            if (node.isRoot()) {
                h.text.setText(node.count() + " × " + FileUtils.formatSize(node.getSize() / Math.max(1, node.count())));
                h.itemView.setOnClickListener(new ViewClickDispatcher(h, -1));
            } else {
                h.text.setText(node.getItem() == null ? "" : node.getItem().getPath());
            }
            h.check.setOnCheckedChangeListener((button, checked) -> {
                int pos = h.getAdapterPosition();
                if (pos >= 0) listView.post(new RepeatFileToggleTask(RepeatFileFloatingView.this, pos, checked));
            });
        }
    }

    /** A copy's row. */
    public class Holder extends RecyclerView.ViewHolder {
        public final RepeatFileFloatingView outer = RepeatFileFloatingView.this;
        public final CheckBox check;
        public final TextView text;

        public Holder(LinearLayout row, CheckBox check, TextView text) {
            super(row);
            this.check = check;
            this.text = text;
        }
    }

    /** A group's row; a click expands or collapses it. */
    public class ItemHolder extends Holder {
        public static final int DEFAULT_VIEW_TYPE = 1;

        public ItemHolder(LinearLayout row, CheckBox check, TextView text) {
            super(row, check, text);
        }
    }
}
