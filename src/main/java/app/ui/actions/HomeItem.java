package app.ui.actions;

import model.RootInfo;

/**
 * One entry of the home page list. [type] is the adapter's view type: TYPE_STORAGE shows a
 * storage card with a usage bar, TYPE_ITEM a tile.
 */
public final class HomeItem {
    public static final int TYPE_STORAGE = 1;
    public static final int TYPE_ITEM = 2;

    public final RootInfo root;
    public final int type;

    public HomeItem(RootInfo root, int type) {
        this.root = root;
        this.type = type;
    }

    public static HomeItem fromRoot(RootInfo root, int type) {
        return new HomeItem(root, type);
    }
}
