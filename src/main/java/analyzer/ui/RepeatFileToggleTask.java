/*
 * Applies a check-box toggle at one position of a RepeatFileFloatingView's flat node list and
 * keeps the view's checkedCount in step. A group row checks or unchecks its children and redraws
 * them if expanded. A child row changes itself and redraws its group row.
 */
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
        if (node.isRoot()) {
            // 按子项原来的勾选状态调整勾选计数
            for (int i = 0; i < node.count(); i++) {
                boolean childChecked;
                if (!node.isRoot() || i < 0 || i >= node.checks.size()) {
                    childChecked = false;
                } else {
                    childChecked = node.checks.get(i).booleanValue();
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
        if (node.isRoot()) {
            if (node.options.expanded) {
                RecyclerView.Adapter adapter = view.adapter;
                adapter.notifyItemRangeChanged(position + 1, node.count());
            }
        } else {
            // A child at index i sits at its group's position plus 1 plus i, so this redraws the
            // group row: a child at 13 with index 2 refreshes row 10. The change of one assumes
            // the child's state really flips.
            view.adapter.notifyItemChanged(position - 1 - node.index);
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
