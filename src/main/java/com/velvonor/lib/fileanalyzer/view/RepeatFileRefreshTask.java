/*
 * Deletes the rows the user fully checked in the owner's flat tree list and then prunes them from
 * that list. run() collects the paths of checked nodes and hands them to FileUtils.partitionPaths.
 * The callback posts a progress update to the owner's handler for each path. When partitioning
 * ends, every checked entry whose path is not in the second (failed) list is marked deleted and
 * dropped from its group and from owner.nodes. Groups left empty are removed, checkedCount is
 * lowered, and the UI thread closes the dialog, shows a toast and redraws the list.
 */
package com.velvonor.lib.fileanalyzer.view;

import android.util.Pair;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.analyze.AnalyzeHost;
import app.analyze2.DuplicateFinder.TreeNode;
import app.files.FileUtils;
import app.scan.FileEntry;

import com.velvonor.file.explorer.R;

public class RepeatFileRefreshTask implements Runnable {
    public final RepeatFileFloatingView owner;
    public final TextView progressText;
    public final ProgressBar progressBar;
    public final AlertDialog dialog;

    public RepeatFileRefreshTask(RepeatFileFloatingView repeatFileFloatingView, TextView textView, ProgressBar progressBar, AlertDialog dialog) {
        this.owner = repeatFileFloatingView;
        this.progressText = textView;
        this.progressBar = progressBar;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        List<String> paths = new ArrayList<>(this.owner.checkedCount);
        List<Pair<Integer, TreeNode>> checkedNodes = new ArrayList<>(this.owner.checkedCount);
        // A group node (index < 0) adds all its items. A child node adds only its own item, which
        // covers children checked inside a group that is only partly checked.
        for (int i = 0; i < this.owner.nodes.size(); i++) {
            TreeNode treeNode = this.owner.nodes.get(i);
            if (treeNode.isAllChecked()) {
                checkedNodes.add(new Pair<>(Integer.valueOf(i), treeNode));
                if (treeNode.index < 0) {
                    for (FileEntry fileEntry : treeNode.items) {
                        paths.add(fileEntry.getPath());
                    }
                    // An expanded group is followed by its child rows, whose paths were already
                    // added through items. So the next count() rows are skipped: a group at 3 with
                    // count() 2 moves i to 5, and the loop goes on at 6.
                    if (treeNode.options.expanded) {
                        i += treeNode.count();
                    }
                } else {
                    paths.add(treeNode.getItem().getPath());
                }
            }
        }
        FileUtils.partitionPaths(paths, new FileUtils.PartitionCallback() {
            public int count = 0;

            @Override
            public void onPath(Object s) {
                // done and total are copied into finals so the posted lambda shows the values of
                // this call, not later ones.
                final int done = ++count;
                final int total = paths.size();
                owner.handler.post(() -> {
                    progressBar.setMax(total);
                    progressBar.setProgress(done);
                    progressText.setText(done + "/" + total);
                });
            }

            @Override
            public void onPartitioned(List deleted, List failed) {
                // Paths in the failed list are kept, and the set makes each lookup cheap.
                HashSet<String> keptPaths = new HashSet<String>(failed);
                // Checked nodes are walked from last to first, so removing a later row never
                // shifts the stored position (pair.first) of an earlier one.
                for (int i = checkedNodes.size() - 1; i >= 0; i--) {
                    Pair pair = (Pair) checkedNodes.get(i);
                    ((TreeNode) pair.second).reset();
                    if (((TreeNode) pair.second).index == -1) {
                        int offset = 0;
                        // The group's position is looked up again, because it is needed to address
                        // its child rows.
                        int groupIndex = owner.nodes.indexOf(pair.second);
                        Iterator it = ((TreeNode) pair.second).items.iterator();
                        ArrayList removedPositions = new ArrayList(((TreeNode) pair.second).items.size());
                        while (it.hasNext()) {
                            if (removeIfNotKept((FileEntry) it.next(), keptPaths)) {
                                // offset counts every item, kept or not, so the position matches
                                // the row layout before anything is removed. For a group at 10
                                // with items A, B, C where only B goes, the position is 12.
                                removedPositions.add(Integer.valueOf(groupIndex + offset + 1));
                                it.remove();
                            }
                            offset++;
                        }
                        if (((TreeNode) pair.second).options.expanded) {
                            // Rows are removed from the highest position down. Removing 11 before
                            // 13 would move 13 to 12 and drop the wrong row.
                            for (int size = removedPositions.size() - 1; size >= 0; size--) {
                                int position = ((Integer) removedPositions.get(size)).intValue();
                                if (position >= 0 && position < owner.nodes.size()) {
                                    owner.nodes.remove(position);
                                }
                            }
                        }
                        // A group with no items left is removed at the position it had when it was
                        // collected.
                        if (((TreeNode) pair.second).items.isEmpty()) {
                            int groupPosition = (Integer) pair.first;
                            if (groupPosition >= 0 && groupPosition < owner.nodes.size()) {
                                owner.nodes.remove(groupPosition);
                            }
                        }
                    } else if (removeIfNotKept(((TreeNode) pair.second).getItem(), keptPaths)) {
                        int nodePosition = (Integer) pair.first;
                        if (nodePosition >= 0 && nodePosition < owner.nodes.size()) {
                            owner.nodes.remove(nodePosition);
                        }
                        // walk back to the group that owns this child and drop it there as well
                        int parentIndex = nodePosition;
                        // The scan goes upward from the removed child to the nearest group row
                        // (index == -1). It drops the child's slot from that group's items and
                        // children, resets the group, and removes the group if it is now empty.
                        while (parentIndex > 0) {
                            parentIndex--;
                            TreeNode parent = owner.nodes.get(parentIndex);
                            if (parent.index == -1) {
                                int childIndex = ((TreeNode) pair.second).index;
                                if (childIndex >= 0 && childIndex < parent.items.size()) {
                                    parent.items.remove(childIndex);
                                }
                                if (parent.children != null) {
                                    int childNodeIndex = ((TreeNode) pair.second).index;
                                    if (childNodeIndex >= 0 && childNodeIndex < parent.children.size()) {
                                        parent.children.remove(childNodeIndex);
                                    }
                                }
                                parent.reset();
                                if (parent.items.isEmpty()) {
                                    owner.nodes.remove(parent);
                                }
                                break;
                            }
                        }
                    }
                }
                RepeatFileFloatingView view = owner;
                // Clamped at zero so the count can never go negative.
                view.checkedCount -= deleted.size();
                view.checkedCount = Math.max(view.checkedCount, 0);
                // On the UI thread: the progress dialog goes, the counts are shown and the list is
                // redrawn.
                owner.handler.post(() -> {
                    if (dialog != null && dialog.isShowing()) {
                        try {
                            // An IllegalArgumentException from dismiss is ignored, so the toast
                            // and the list refresh still run.
                            dialog.dismiss();
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                    Toast.makeText(AnalyzeHost.state.context, AnalyzeHost.state.context.getString(
                            R.string.fa_delete_complete_msg, deleted.size(), failed.size()), Toast.LENGTH_LONG).show();
                    owner.adapter.notifyDataSetChanged();
                    owner.updateCheckedCount();
                });
            }

            // Returns true, and marks the entry deleted, only for a non-null entry whose path is
            // not in the kept set.
            public final boolean removeIfNotKept(FileEntry fileEntry, HashSet<String> keptPaths) {
                if (fileEntry == null) {
                    return false;
                }
                if (keptPaths.contains(fileEntry.getPath())) {
                    return false;
                }
                fileEntry.markDeleted(0L, true);
                return true;
            }
        });
    }
}
