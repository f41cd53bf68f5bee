/*
 * Orders DuplicateFinder.TreeNode values by RepeatFileFloatingView.ALT_COMPARATOR in the chosen
 * direction and breaks ties with DEFAULT_COMPARATOR.
 */
package analyzer.ui;

import app.analyze2.DuplicateFinder;

import com.velvonor.lib.fileanalyzer.view.RepeatFileFloatingView;

import java.util.Comparator;

public final class TwoLevelComparator implements Comparator {
    public final boolean ascending;

    @Override
    public final int compare(Object obj, Object obj2) {
        boolean ascending = this.ascending;
        DuplicateFinder.TreeNode node = (DuplicateFinder.TreeNode) obj;
        DuplicateFinder.TreeNode node2 = (DuplicateFinder.TreeNode) obj2;
        int compare = RepeatFileFloatingView.ALT_COMPARATOR.compare(node, node2) * (ascending ? 1 : -1);
        // The tie-break is never reversed: with ascending false, nodes that are equal under
        // ALT_COMPARATOR still keep DEFAULT_COMPARATOR's own order.
        return compare == 0 ? RepeatFileFloatingView.DEFAULT_COMPARATOR.compare(node, node2) : compare;
    }

    public TwoLevelComparator(boolean ascending) {
        this.ascending = ascending;
    }
}
