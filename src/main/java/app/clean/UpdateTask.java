/*
 * Runs a list refresh that is posted to run later; what target and payload mean depends on mode.
 * Mode 0 treats target as a CleanResultAdapter and payload as a group. It refreshes each child row
 * below the group at position with payload 0, which updates only the checkboxes. Any other mode
 * treats target as a duplicate-file view holder and payload as a tree node. It inserts the node's
 * children after position and notifies the adapter of the insertion.
 */
package app.clean;

import app.analyze2.DuplicateFinder;

import com.velvonor.lib.fileanalyzer.view.RepeatFileFloatingView;

import java.util.List;

public final class UpdateTask implements Runnable{
        public final Object target;
        public final int position;
        public final Object payload;
        public final int mode;

        public UpdateTask(Object target, int position, Object list, int mode) {
            this.mode = mode;
            this.target = target;
            this.position = position;
            this.payload = list;
        }

        @Override
        public final void run() {
            switch (mode) {
                case 0:{
                    // Child rows start right after the group: a group at 3 with 2 children
                    // refreshes rows 4 and 5.
                    final int startIdx = position + 1;
                    final CleanItem.GroupItem gi = (CleanItem.GroupItem) payload;
                    // 刷新当前组下方子项的选中状态
                    ((CleanResultAdapter)target).notifyItemRangeChanged(startIdx,gi.children.size(),0);
                }
                break;
                default:{
                    RepeatFileFloatingView.Holder h = (RepeatFileFloatingView.Holder) target;
                    int position = this.position;
                    DuplicateFinder.TreeNode groupNode = (DuplicateFinder.TreeNode) payload;

                    List<DuplicateFinder.TreeNode> children = groupNode.getChildren();

                    // 关键：直接插入到"被点击的那个节点"后面
                    int insertIndex = position + 1;
                    h.outer.nodes.addAll(insertIndex, children);

                    // 通知刷新
                    h.outer.adapter.notifyItemRangeInserted(insertIndex, groupNode.count());
                }
                break;
            }
        }
    }
