package analyzer.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.analyze2.DuplicateFinder;

import com.velvonor.lib.fileanalyzer.view.RepeatFileFloatingView;

public final class RepeatFileToggleTask implements Runnable {

    public final RepeatFileFloatingView view;
    public final int position;
    public final boolean checked;

    @Override
    public final void run() {
        DuplicateFinder.TreeNode node = view.nodes.get(position);
        // This must run before setChecked, because it reads each child's old state. Children with
        // no stored state count as unchecked, so checkedCount never counts a child twice.
        if (node.isGroup()) {
            // 按子项原来的勾选状态调整勾选计数
            for (int i = 0; i < node.count(); i++) {
                boolean childChecked;
                if (!node.isGroup() || i < 0 || i >= node.checkedStates.size()
                        || i >= node.children.size()) {
                    childChecked = false;
                } else {
                    childChecked = node.checkedStates.get(i).booleanValue();
                }
                if (checked) {
                    if (!childChecked) {
                        view.checkedCount++;
                    }
                } else if (childChecked) {
                    view.checkedCount--;
                }
            }
        }
        node.setChecked(checked);
        if (node.isGroup()) {
            if (node.groupInfo.expanded) {
                RecyclerView.g_2 adapter = view.adapter;
                int count = node.count() + position;
                adapter.a.d(position + 1, count, null);
            }
        } else {
            // The group header sits just above its children. A child with indexInGroup 2 at
            // position 13 refreshes header 10.
            view.adapter.h(position - 1 - node.indexInGroup);
            // This changes checkedCount by exactly one, whatever the child's previous state.
            view.checkedCount += checked ? 1 : -1;
        }
        view.updateCheckedCount();
    }

    public RepeatFileToggleTask(RepeatFileFloatingView view, int position, boolean checked) {
        this.view = view;
        this.position = position;
        this.checked = checked;
    }
}
