/*
 * Collapses a group row in a RepeatFileFloatingView's flat node list by cutting its children out
 * of the list and then reporting the removed range to the adapter.
 */
package analyzer.ui;

import app.analyze2.DuplicateFinder;

import com.velvonor.lib.fileanalyzer.view.RepeatFileFloatingView;

/**
 * 从列表中删除组的子节点并通知适配器
 */
public final class RemoveChildrenRunnable implements Runnable {

    public final RepeatFileFloatingView.Holder adapter;
    public final int position;
    public final DuplicateFinder.TreeNode group;

    @Override
    public final void run() {
        RepeatFileFloatingView.Holder adapter = this.adapter;
        int position = this.position;
        DuplicateFinder.TreeNode group = this.group;
        // The group's children must sit directly after it. For a group at 4 with count 3, indices
        // 5 to 7 are cleared, because toIndex 8 is exclusive.
        int childPosition = position + 1;
        int count = group.count();
        int toIndex = childPosition + count;
        adapter.outer.nodes.subList(childPosition, toIndex).clear();
        // The list is changed first, so the adapter's item count already reflects the removal when
        // it is notified.
        adapter.outer.adapter.notifyItemRangeRemoved(
                position + 1,
                group.count());
    }

    public RemoveChildrenRunnable(RepeatFileFloatingView.Holder adapter,
            int position,
            DuplicateFinder.TreeNode group) {
        this.adapter = adapter;
        this.position = position;
        this.group = group;
    }
}
