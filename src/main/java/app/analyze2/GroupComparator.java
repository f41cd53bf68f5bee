package app.analyze2;

import java.util.Comparator;

/**
 * Orders duplicate groups by their total size, largest first.
 */
public class GroupComparator implements Comparator<DuplicateFinder.TreeNode> {
    public final DuplicateFinder finder;

    public GroupComparator(DuplicateFinder finder) {
        this.finder = finder;
    }

    @Override
    public int compare(DuplicateFinder.TreeNode a, DuplicateFinder.TreeNode b) {
        return Long.compare(b.getSize(), a.getSize());
    }
}
