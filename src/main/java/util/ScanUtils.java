package util;

import java.util.List;

import fragment.RootsAdapter;
import model.RootInfo;

/**
 * Helpers for DocumentsAcViewModel when it sorts the roots into the drawer groups.
 */
public final class ScanUtils {
    private ScanUtils() {
    }

    /** Wraps the root as a drawer row and appends it to the group's list. */
    public static void addRootItem(RootInfo root, List<Object> list) {
        list.add(new RootsAdapter.RootItem(root));
    }
}
