/*
 * Orders DuplicateFinder.TreeNode values by RepeatFileFloatingView.DEFAULT_COMPARATOR, reversing
 * the result when ascending is false.
 */
package analyzer.ui;

import app.analyze2.DuplicateFinder;

import com.velvonor.lib.fileanalyzer.view.RepeatFileFloatingView;

import java.util.Comparator;

public final class OrderedComparator implements Comparator {
    public final boolean ascending;

    @Override
    public final int compare(Object obj, Object obj2) {
        boolean ascending = this.ascending;
        DuplicateFinder.TreeNode node = (DuplicateFinder.TreeNode) obj;
        DuplicateFinder.TreeNode node2 = (DuplicateFinder.TreeNode) obj2;
        // Negating flips the order, so a default result of -3 becomes 3 when descending. An
        // argument that is not a TreeNode fails the cast with ClassCastException.
        return RepeatFileFloatingView.DEFAULT_COMPARATOR.compare(node, node2) * (ascending ? 1 : -1);
    }

    public OrderedComparator(boolean ascending) {
        this.ascending = ascending;
    }
}
